package com.intel.dcm.intf.plugin;

/**
 * Stand-in for the host's plugin API: a managed server, which this plugin does not offer.
 */
public interface ServerMgmt {
}
