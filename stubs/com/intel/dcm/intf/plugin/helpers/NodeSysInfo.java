package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: what a node reports of itself.
 */
public class NodeSysInfo {
    public String deviceType;
    public String deviceModel;
    public String assetTag;
    public String nodePlatformId;
    public String nodeMacAddress;
    public String nodeDesc;
    public String nodeFirmwareVer;
    public int phaseNumber;
    public int outletNumber;
}
