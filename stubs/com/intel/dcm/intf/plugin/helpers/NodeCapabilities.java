package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;

/**
 * Stand-in for the host's plugin API: a set of node capabilities.
 */
public class NodeCapabilities {
    public final EnumSet<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType capability) {
        capabilities.add(capability);
    }

    public void addCapabilities(NodeCapabilities other) {
        capabilities.addAll(other.capabilities);
    }

    @Override
    public NodeCapabilities clone() {
        NodeCapabilities copy = new NodeCapabilities();
        copy.addCapabilities(this);
        return copy;
    }
}
