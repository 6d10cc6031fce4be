package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * Stand-in for the host's plugin API: the node jobs the host calls; each answers through the
 * handler.
 */
public interface NodeMgmt {

    void connect(NodeCommEventHandler handler);

    void disconnect();

    void getSysInfo(NodeCommEventHandler handler);

    void getCapabilities(NodeCommEventHandler handler);

    void getPower(NodeCommEventHandler handler);

    void getOutletState(NodeCommEventHandler handler);

    void setOutletState(int outletIndex, boolean on, NodeCommEventHandler handler);

    void getRealTimeMonitoringData(NodeCommEventHandler handler);
}
