package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: one PDU phase's load and voltage.
 */
public class PduPhaseInfo {
    public int load;
    public int voltage;
    public int loadUnitDivisor;
    public int voltageUnitDivisor;
}
