package com.intel.dcm.intf.plugin.helpers;

import java.util.Date;

/**
 * Stand-in for the host's plugin API: one real-time reading of a PDU.
 */
public class PduRealTimeInfo {
    private Date time;
    private int power;
    private int outletNumber;
    private PduPhaseInfo[] phaseData;
    private PduOutletInfo[] outletData;

    public void setTime(Date time) {
        this.time = time;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setOutletNumber(int outletNumber) {
        this.outletNumber = outletNumber;
    }

    public PduPhaseInfo[] getPhaseData() {
        return phaseData;
    }

    public void setPhaseData(PduPhaseInfo[] phaseData) {
        this.phaseData = phaseData;
    }

    public PduOutletInfo[] getOutletData() {
        return outletData;
    }

    public void setOutletData(PduOutletInfo[] outletData) {
        this.outletData = outletData;
    }
}
