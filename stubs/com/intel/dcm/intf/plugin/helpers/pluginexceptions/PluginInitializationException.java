package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the host's plugin API: a node or session could not be set up.
 */
public class PluginInitializationException extends Exception {

    public PluginInitializationException(String message) {
        super(message);
    }
}
