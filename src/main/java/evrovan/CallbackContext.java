/*
 * Holds the caller's handler, the node and the operation for one SNMP request.
 */
package evrovan;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CallbackContext {
    public NodeCommEventHandler callerCallback;
    public EnlogicPduNodeMgmt node;
    public Operation action;
}
