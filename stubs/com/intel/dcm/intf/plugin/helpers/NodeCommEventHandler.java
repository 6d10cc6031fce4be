package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: receives a node job's result, or its error.
 */
public interface NodeCommEventHandler {

    void handleEvent(Object result, Exception error);
}
