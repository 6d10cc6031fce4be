package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: one PDU outlet's readings and state.
 */
public class PduOutletInfo {
    public int index;
    public int load;
    public int power;
    public int voltage;
    public String state;
    public int loadUnitDivisor;
    public int voltageUnitDivisor;
    public int powerUnitDivisor;
}
