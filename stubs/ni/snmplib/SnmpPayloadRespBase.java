package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the SNMP library: a response PDU.
 */
public class SnmpPayloadRespBase {
    private final PDU pdu;

    public SnmpPayloadRespBase(PDU pdu) {
        this.pdu = pdu;
    }

    public int getErrorStatus() {
        return pdu.getErrorStatus();
    }

    public int getErrorIndex() {
        return pdu.getErrorIndex();
    }

    public String getErrorText() {
        return pdu.getErrorStatusText();
    }

    public int getVariableNumber() {
        return pdu.size();
    }

    public VariableBinding getVariable(int index) {
        return pdu.get(index);
    }
}
