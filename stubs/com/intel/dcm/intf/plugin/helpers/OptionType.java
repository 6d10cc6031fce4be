package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: the kinds of option a declared property carries.
 */
public enum OptionType {
    MANDATORY,
    SELECTION,
    ACCESS_MODE,
    HIDDEN,
    UNIQUE,
    DEFAULT,
}
