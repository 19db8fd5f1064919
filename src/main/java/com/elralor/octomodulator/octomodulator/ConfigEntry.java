package com.elralor.octomodulator.octomodulator;

import java.io.Serializable;

/**
 * One stored configuration as the lists show it: name, reference, zone, date and description.
 */
public class ConfigEntry implements Serializable {
    String name;
    String ref;
    String zone;
    String date;
    String description;
}
