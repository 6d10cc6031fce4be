package ni.snmplib;

/**
 * Stand-in for the SNMP library: the caller's object handed back with a response, and the error
 * that ended the request, if any.
 */
public class SnmpTransmitCtx {
    public Object userObj;
    public Exception error;
}
