/*
 * Collects the on/off state of every outlet on one PDU through a chain of asynchronous SNMP gets,
 * one batch per reply. Each onResponse reports a transport or SNMP error to the caller's handler
 * and stops the chain. Otherwise it writes the returned states into the shared outletState array,
 * and sendNextCommand moves queryIndex forward and sends the next batch. Once the index passes the
 * last outlet, the array is delivered instead. queryIndex is never reset, so one instance serves a
 * single run.
 */
package evrovan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetOutletStateCallback implements SnmpGetResponseListener {

	EnlogicPduNodeMgmt node;
	/**
	 * Sized to the node's outlet count; slot i holds outlet i+1, and outlets missing from every
	 * reply stay null.
	 */
	String[] outletState;
	/**
	 * 1-based number of the first outlet in the batch now in flight.
	 */
	private int queryIndex = 1;

	public GetOutletStateCallback(EnlogicPduNodeMgmt node) {
		this.node = node;
		this.outletState = new String[node.outletNumber];
	}

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext) ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		if (ctx.error != null) {

			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				// A timeout is reported as a communication failure; any other transport error is
				// reported as an operation failure.
				if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nceh.handleEvent(null, new PluginCommunicationException(
							ctx.error.getMessage()));
					return;
				}
			}
			nceh.handleEvent(null, new PluginOperationFailedException(
					"Response error:" + ctx.error.getMessage()));
			return;
		}

		// A nonzero SNMP error status or index ends the run, and no further batch is sent.
		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException(
					"Response error:" + response.getErrorStatus()));
			return;
		}
		int index = 0;
		int[] tmpOid;

		try {

			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);
				if (vb.getOid().startsWith(
						new OID(EnlogicPduConfig.getOutletStateCap()))) {
					tmpOid = vb.getOid().toIntArray();
					// The last OID component is the 1-based outlet number, so an OID ending in .5
					// fills outletState[4]; a number beyond outletNumber throws here.
					index = tmpOid[tmpOid.length - 1] - 1;
					outletState[index] = (vb.getVariable().toInt() == EnlogicPduConfig.ON_STATE) ? "On" : "Off";
				}
			}
		} finally {
			// Runs even when parsing throws, so the chain still moves on; the parse exception then
			// propagates out of onResponse.
			sendNextCommand(context);
		}
	}

    private void sendNextCommand(CallbackContext context) {
    	// outlets are queried in batches of 8
    	queryIndex+=EnlogicPduConfig.OUTLET_MAX_VBS_IN_PACKAGE;
    	// With 20 outlets and batches of 8, queryIndex takes the values 1, 9, 17 and then 25, and
    	// at 25 the finished array goes to the caller.
    	if(queryIndex > this.node.outletNumber) {
    		context.callerCallback.handleEvent(outletState, null);
    		return;
    	}
    	try {
			EnlogicPduNodeMgmt node = context.node;
			node.snmp.get(
					EnlogicPduConfig.getOutletOIDs(queryIndex,
							node.outletNumber, context.action),
					this, context);
		}
		catch (Exception e) {
			// A failed send is logged and reported once to the caller, which ends the chain.
			PluginLogger.trace(e.getMessage());
			context.callerCallback.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
    }

}
