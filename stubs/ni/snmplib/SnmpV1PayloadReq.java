package ni.snmplib;

/**
 * Stand-in for the SNMP library: an SNMP v1 request.
 */
public class SnmpV1PayloadReq extends SnmpPayloadReqBase {
}
