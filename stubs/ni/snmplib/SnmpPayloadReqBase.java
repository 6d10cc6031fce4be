package ni.snmplib;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the SNMP library: the variable bindings of a request.
 */
public abstract class SnmpPayloadReqBase {
    final List<VariableBinding> vars = new ArrayList<>();

    public void addVar(int[] oid) {
        vars.add(new VariableBinding(new OID(oid)));
    }

    public void addVar(VariableBinding vb) {
        vars.add(vb);
    }
}
