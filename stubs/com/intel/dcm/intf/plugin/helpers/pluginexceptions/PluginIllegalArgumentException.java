package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the host's plugin API: a node's properties are not valid.
 */
public class PluginIllegalArgumentException extends Exception {

    public PluginIllegalArgumentException(String message) {
        super(message);
    }
}
