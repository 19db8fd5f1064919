/*
 * Checked exception with a message, thrown when a driver operation reports failure.
 */
package com.elralor.octomodulator.octomodulator;

public class ModulatorException extends Exception {
	public ModulatorException(String msg) {
	    super(msg);
	}
}
