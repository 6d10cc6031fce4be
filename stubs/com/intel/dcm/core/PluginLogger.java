package com.intel.dcm.core;

/**
 * Stand-in for the host's plugin logger: writes each message to stderr.
 */
public class PluginLogger {

    public static void error(String message) {
        System.err.println("ERROR " + message);
    }

    public static void trace(String message) {
        System.err.println("TRACE " + message);
    }
}
