package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: what a node can do.
 */
public enum NodeCapabilityType {
    INSTANT_POWER,
    REAL_TIME_MONITORING,
    REAL_TIME_OUTLET_MONITORING,
    OUTLET_STATE_MONITORING,
    OUTLET_STATE_CONTROL,
    PDU_OUTLET_ON_EVENT,
    PDU_OUTLET_OFF_EVENT,
}
