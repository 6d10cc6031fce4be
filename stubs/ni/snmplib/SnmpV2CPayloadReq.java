package ni.snmplib;

/**
 * Stand-in for the SNMP library: an SNMP v2c request.
 */
public class SnmpV2CPayloadReq extends SnmpPayloadReqBase {
}
