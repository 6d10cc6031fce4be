package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: SNMP v3 authentication and privacy protocols.
 */
public enum SnmpAlgorithm {
    MD5,
    SHA,
    DES,
    AES,
}
