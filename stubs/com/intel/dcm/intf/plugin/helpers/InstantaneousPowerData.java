package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: a node's instantaneous power, in watts.
 */
public class InstantaneousPowerData {
    public int data;
}
