package ni.snmplib;

/**
 * Stand-in for the SNMP library: an SNMP v3 request.
 */
public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
}
