/*
 * Maps a numeric reference to its config file name and display name. 585910 and 585980 are the
 * only valid references and both share "config_585910.xml" and "OCTO MODULATOR". Any other value
 * gets a file name from its own digits, e.g. 123 gives "config_123.xml", and the name "INVALID
 * REFERENCE".
 */
package com.elralor.octomodulator.octomodulator;

public class ReferenceConfig {

    public static String configFileName(int reference) {
        if (isValidReference(reference)) {
            switch (reference) {
                case 585910:
                case 585980:
                    return "config_585910.xml";
                default:
                    return "config_" + String.valueOf(reference) + ".xml";
            }
        } else {
            return "config_" + String.valueOf(reference) + ".xml";
        }
    }

    public static String getReferenceName(int reference) {
        if (isValidReference(reference)) {
            switch (reference) {
                case 585910:
                case 585980:
                    return "OCTO MODULATOR";
                default:
                    return "";
            }
        }
        return "INVALID REFERENCE";
    }

    /**
     * Ignores its argument and returns the empty string for every reference.
     */
    public static String getEmptyName(int reference) {
        return "";
    }

    public static boolean isValidReference(int reference) {
        if ((reference == 585910) || (reference == 585980)) {
            return true;
        }
        return false;
    }
}
