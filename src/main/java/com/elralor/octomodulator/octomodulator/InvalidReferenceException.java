/*
 * Checked exception that carries only a message string.
 */
package com.elralor.octomodulator.octomodulator;

public class InvalidReferenceException extends Exception {
    public InvalidReferenceException(String msg) {
        super(msg);
    }
}
