package com.elralor.octomodulator.octomodulator;

/**
 * One stored configuration as the lists show it: name, reference, zone, date and description.
 */
public class ConfigEntry {
    String name;
    String ref;
    String zone;
    String date;
    String description;
}
