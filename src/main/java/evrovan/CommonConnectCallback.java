/*
 * Turns an asynchronous SNMP GET response for an Enlogic PDU node into the result handed to the
 * caller's NodeCommEventHandler. The CallbackContext carried in ctx.userObj supplies the handler,
 * the EnlogicPduNodeMgmt node and the Operation that decides how the bindings are read. Transport
 * errors and SNMP error status are reported first and end the call. Otherwise each operation
 * matches binding OIDs by prefix against EnlogicPduConfig and either fills a result object or sums
 * values. CONNECT, GET_SYS_INFO and GET_CAP also write fields on the node that later operations
 * read, so CONNECT has to run before GET_SYS_INFO.
 */
package evrovan;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class CommonConnectCallback implements SnmpGetResponseListener {

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        // The request must have been sent with a CallbackContext as its user object, or this cast
        // throws ClassCastException before the handler can be told anything.
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        EnlogicPduNodeMgmt node = context.node;
        Operation action = context.action;

        // A transport-level error wins over any response content; each branch reports exactly one
        // event and returns.
        if (ctx.error != null) {
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                // Only a timeout becomes a PluginCommunicationException; other
                // SnmpCommunicationException reasons and other error types fall through to the
                // generic failure below.
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
                    nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }

            }
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }

        // The agent answered but flagged a failing variable, so no binding is read.
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorText()));
            return;
        }

        switch (action) {
            case CONNECT:
                // Only the first binding is ever examined: it either matches the model OID and
                // breaks, or fails the connect. A response with no bindings skips the loop and
                // still reports success.
                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    // Prefix match against the model column of the metadata table; an exception
                    // value such as noSuchObject fails the connect even when the OID matches.
                    if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getModelOID())) && !vb.isException()) {
                        node.deviceModel = vb.getVariable().toString();
                        break;
                    } else {
                        nceh.handleEvent(null, new PluginOperationFailedException("wrong OID is returned"));
                        return;
                    }
                }
                nceh.handleEvent(true, null);
                break;
            case GET_SYS_INFO:
                NodeSysInfo nodeInfo = new NodeSysInfo();
                String temp;
                nodeInfo.deviceType = "PDU";
                // Uses the model stored by CONNECT; if CONNECT never ran, Java string
                // concatenation yields "Enlogic null PDU".
                nodeInfo.deviceModel = "Enlogic " + node.deviceModel + " PDU";
                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    temp = vb.getVariable().toString();
                    if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getAssetTagOID()))) {
                        nodeInfo.assetTag = temp;
                        // The serial number serves as both asset tag and platform id, which
                        // pduProperties marks write-once and unique.
                        nodeInfo.nodePlatformId = temp;
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.IfPhysAddress1)) || vb.getOid().startsWith(new OID(EnlogicPduConfig.IfPhysAddress2))) {
                        nodeInfo.nodeMacAddress = temp;
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getDescriptionOID()))) {
                        nodeInfo.nodeDesc = temp;
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getPhaseNumberOID()))) {
                        // Stored on the node as well, so later calls that build per-phase OID
                        // lists can size them from it.
                        int phaseNumber = vb.getVariable().toInt();
                        node.phaseNumber = phaseNumber;
                        nodeInfo.phaseNumber = phaseNumber;
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getOutletNumberOID()))) {
                        int outletNumber = vb.getVariable().toInt();
                        node.outletNumber = outletNumber;
                        nodeInfo.outletNumber = outletNumber;
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getFirmwareVerOID()))) {
                        nodeInfo.nodeFirmwareVer = vb.getVariable().toString();
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getPhasePowerOID(1)))) {
                        node.phase_redundant_leaf = true;
                    }


                }
                nceh.handleEvent(nodeInfo, null);
                break;
            case GET_CAP:
                // Outlet capabilities are added to a clone rather than to the shared static set
                // used by every node.
                NodeCapabilities capabilities = EnlogicPduConfig.powerMonitoringCapabilities.clone();
                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    // Any binding under the outlet power or switched-status column, whatever its
                    // outlet index, turns on the matching node flag. The flags are never cleared
                    // here, so a true value from an earlier call persists.
                    if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getOutletPowerCap()))) {
                        node.outletMeterCapability = true;
                    } else if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getOutletStateCap()))) {
                        node.outletSwitchCapability = true;
                    }
                }
                if (node.outletMeterCapability) {
                    capabilities.addCapabilities(EnlogicPduConfig.outletMonitoringCapabilities);
                }
                if (node.outletSwitchCapability) {
                    capabilities.addCapabilities(EnlogicPduConfig.outletSwitchCapabilities);
                }
                nceh.handleEvent(capabilities, null);
                break;
            case GET_POWER:

                // Adds every phase average-power value in the response; for example bindings 1200,
                // 1100 and 900 give data = 3200. Bindings outside that column are ignored, and an
                // empty response yields 0.
                int totalPower = 0;
                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getPhasePowerOID()))) {
                        totalPower += vb.getVariable().toInt();
                    }
                }
                InstantaneousPowerData instantPower = new InstantaneousPowerData();
                instantPower.data = totalPower;
                nceh.handleEvent(instantPower, null);
                break;
            case GET_DEVICE_POWER:
                // Same summing as GET_POWER, but over the whole-PDU active power column.
                int totalPduPower = 0;
                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    if (vb.getOid().startsWith(new OID(EnlogicPduConfig.getDevicePowerOID()))) {
                        totalPduPower += vb.getVariable().toInt();
                    }
                }
                InstantaneousPowerData instantPduPower = new InstantaneousPowerData();
                instantPduPower.data = totalPduPower;
                nceh.handleEvent(instantPduPower, null);
                break;
            default:
                // Operations with no case here get neither a result nor an error.
                nceh.handleEvent(null, null);
        }
    }
}
