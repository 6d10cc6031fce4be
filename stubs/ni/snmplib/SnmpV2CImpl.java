package ni.snmplib;

import org.snmp4j.mp.SnmpConstants;

/**
 * Stand-in for the SNMP library: an SNMP v2c client, authorised by its community.
 */
public class SnmpV2CImpl extends SnmpV1Impl {

    @Override
    protected int version() {
        return SnmpConstants.version2c;
    }
}
