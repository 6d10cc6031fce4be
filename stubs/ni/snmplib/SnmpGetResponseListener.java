package ni.snmplib;

/**
 * Stand-in for the SNMP library: answered once per asynchronous request, with the response or,
 * when the request failed, null and the error in the context.
 */
public interface SnmpGetResponseListener {

    void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
