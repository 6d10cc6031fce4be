/*
 * Adapts a PDU reached over SNMP to the host's node jobs. The constructor configures one
 * SnmpSession from the node properties, and every job goes through send. send packs the job's
 * Operation, the host's handler and this node into a fresh CallbackContext, then issues a GET,
 * GET-NEXT or SET whose callback later answers the handler. Jobs depend on state that earlier
 * replies leave in the public fields, so connect, getSysInfo and getCapabilities must run before
 * power, outlet and real-time jobs; connect is also what starts the session. Exceptions raised
 * while a request is being sent reach the handler rather than the caller.
 */
package evrovan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.IOException;
import java.util.Properties;

import ni.snmplib.SnmpCommunicationException;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * One Enlogic PDU, reached over SNMP; each job answers the host's handler from a response
 * listener. The listeners keep what the PDU reported (model, phase and outlet counts,
 * capabilities) in these fields.
 */
public class EnlogicPduNodeMgmt implements NodeMgmt {

    /**
     * Null until a connect reply arrives, and stays null when the PDU has no model entry, as
     * connectToAPduWithoutTheModelFailsOnceAndNeverSucceeds shows.
     */
    public String deviceModel;
    /**
     * Both counts are filled from the getSysInfo reply (3 phases and 12 outlets on the sample
     * data) and are 0 before that. The phase and outlet OID lists of later jobs are built from
     * them.
     */
    public int phaseNumber;
    public int outletNumber;
    /**
     * Starts false, so getPower reads the device power until a getSysInfo reply reports phase
     * power; it is true on the sample data.
     */
    public boolean phase_redundant_leaf = false;
    public boolean outletMeterCapability = false;
    public boolean outletSwitchCapability = false;
    /**
     * One session per node, built here but started only by connect and stopped by disconnect;
     * every job's request goes through it.
     */
    public SnmpSession snmp = new SnmpSession();

    /**
     * SNMP_PROTOCOL picks the SNMP version; REQUESTED_TIMEOUT is in seconds.
     */
    public EnlogicPduNodeMgmt(Properties properties)
            throws PluginIllegalArgumentException, PluginInitializationException {
        String address = properties.getProperty(EntityProperty.SNMP_ADDRESS.toString());
        String community = properties.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());
        String protocol = properties.getProperty(EntityProperty.SNMP_PROTOCOL.toString());
        // Seconds, defaulting to 2 when the property is absent. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of the constructor, since this line is
        // outside the try.
        int timeout = Integer.parseInt(properties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString(), "2"));
        try {
            // String.valueOf turns a missing protocol into the text "null", so the switch reaches
            // default and throws PluginIllegalArgumentException instead of a NullPointerException
            // from switching on null.
            switch (String.valueOf(protocol)) {
                case "V1":
                    snmp.setParam(address, community, timeout);
                    break;
                case "V2C":
                    snmp.setV2CParam(address, community, timeout);
                    break;
                case "V3":
                    // V3 ignores the community. Absent protocol properties default to MD5 and DES.
                    // A name that is not an SnmpAlgorithm constant makes valueOf throw
                    // IllegalArgumentException, which the catch below does not turn into a plugin
                    // exception.
                    snmp.setV3Param(address, properties.getProperty(EntityProperty.SNMP_USER.toString()),
                            SnmpAlgorithm.valueOf(properties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString(), "MD5")),
                            properties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString()),
                            SnmpAlgorithm.valueOf(properties.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString(), "DES")),
                            properties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString()), timeout);
                    break;
                default:
                    // The catch below names only IOException and SnmpCommunicationException, so
                    // this exception leaves the constructor unchanged; the V4 test expects exactly
                    // this type.
                    throw new PluginIllegalArgumentException("unknown SNMP protocol: " + protocol);
            }
        } catch (IOException | SnmpCommunicationException e) {
            // Only the cause's message is kept. A V3 node with a privacy password but no
            // authentication password ends here, and the test checks that the password does not
            // appear in the message.
            throw new PluginInitializationException(e.getMessage());
        }
    }

    @Override
    public void connect(NodeCommEventHandler handler) {
        // Starting the session here is what lets every later job send; a SET on a node that never
        // connected is refused.
        snmp.start();
        // A GET-NEXT on the model OID. On the sample data the reply sets deviceModel to EN2.0 and
        // the handler gets true. When nothing answers within the timeout, the handler gets
        // PluginCommunicationException.
        send(Operation.CONNECT, handler, context -> snmp.getNext(new int[][]{EnlogicPduConfig.getModelOID()},
                new CommonConnectCallback(), context));
    }

    @Override
    public void disconnect() {
        snmp.stop();
    }

    @Override
    public void getSysInfo(NodeCommEventHandler handler) {
        // All seven OIDs go in one GET-NEXT, so a single reply fills the NodeSysInfo for the
        // handler and, as the tests show, phaseNumber, outletNumber and phase_redundant_leaf on
        // this node.
        send(Operation.GET_SYS_INFO, handler, context -> snmp.getNext(new int[][]{EnlogicPduConfig.getAssetTagOID(),
                EnlogicPduConfig.IfPhysAddress, EnlogicPduConfig.getDescriptionOID(), EnlogicPduConfig.getPhaseNumberOID(),
                EnlogicPduConfig.getOutletNumberOID(), EnlogicPduConfig.getFirmwareVerOID(), EnlogicPduConfig.getPhasePowerOID()},
                new CommonConnectCallback(), context));
    }

    @Override
    public void getCapabilities(NodeCommEventHandler handler) {
        // Both outlet OIDs go in one GET-NEXT. On the sample data the handler gets five
        // capabilities, but only INSTANT_POWER and REAL_TIME_MONITORING when the PDU lacks the
        // outlet subtree.
        send(Operation.GET_CAP, handler, context -> snmp.getNext(new int[][]{EnlogicPduConfig.getOutletPowerCap(),
                EnlogicPduConfig.getOutletStateCap()}, new CommonConnectCallback(), context));
    }

    /**
     * Sums the phases' power when system info saw phase power, else reads the PDU's active power.
     */
    @Override
    public void getPower(NodeCommEventHandler handler) {
        if (phase_redundant_leaf) {
            // A plain GET of one OID per phase. If the PDU lacks any of them, the reply carries an
            // error status and the job fails with a message starting "Response error:". On the
            // sample data the sum is 1150 + 920 + 1380 = 3450 W.
            send(Operation.GET_POWER, handler, context -> snmp.get(EnlogicPduConfig.getPhasePowerOIDs(phaseNumber),
                    new CommonConnectCallback(), context));
        } else {
            // GET-NEXT on the device power OID, which gives 3440 W on the sample data once phase
            // power is absent.
            send(Operation.GET_DEVICE_POWER, handler, context -> snmp.getNext(
                    new int[][]{EnlogicPduConfig.getDevicePowerOID()}, new CommonConnectCallback(), context));
        }
    }

    @Override
    public void getOutletState(NodeCommEventHandler handler) {
        // One GET for the state OIDs of outlets 1 to outletNumber. The handler gets a String array
        // of On or Off with element 0 for outlet 1, so 12 entries on the sample data. The callback
        // is one of its own and is given this node.
        send(Operation.GET_OUTLET_STATE, handler, context -> snmp.get(EnlogicPduConfig.getOutletOIDs(1, outletNumber,
                Operation.GET_OUTLET_STATE), new GetOutletStateCallback(this), context));
    }

    /**
     * The set is refused until connect.
     */
    @Override
    public void setOutletState(int outletIndex, boolean on, NodeCommEventHandler handler) {
        // outletIndex counts from 1: setOutletState(2, false, ...) turns element 1 of the
        // getOutletState array to Off. The value written is ON_STATE or OFF_STATE as an Integer32.
        send(Operation.POWER_ON_OFF, handler, context -> snmp.set(new VariableBinding(
                new OID(EnlogicPduConfig.getOutletStatusCmdByIndexOID(outletIndex)),
                new Integer32(on ? EnlogicPduConfig.ON_STATE : EnlogicPduConfig.OFF_STATE)), new CommonConnectCallback(), context));
    }

    /**
     * Device data first; RealtimeMonitoringCallback then chains the phase and outlet gets.
     */
    @Override
    public void getRealTimeMonitoringData(NodeCommEventHandler handler) {
        // Uses the same phase power OIDs as getPower, so it also relies on phaseNumber from
        // getSysInfo. On the sample data the result reports 3450 W, three phases and twelve
        // outlets.
        send(Operation.GET_DEVICE_DATA, handler, context -> snmp.get(EnlogicPduConfig.getPhasePowerOIDs(phaseNumber),
                new RealtimeMonitoringCallback(this), context));
    }

    /**
     * Lets each job's lambda throw checked exceptions such as IOException or
     * SnmpCommunicationException, so send can catch them all in one place.
     */
    private interface Request {
        void send(CallbackContext context) throws Exception;
    }

    /**
     * A request that cannot be sent ends the job with an error, as in
     * RealtimeMonitoringCallback.sendNextCommand.
     */
    private void send(Operation action, NodeCommEventHandler handler, Request request) {
        // A new context per job, so jobs in flight never share one. The callback reads the
        // handler, node and action from it, and node lets the callback write this node's fields.
        CallbackContext context = new CallbackContext();
        context.callerCallback = handler;
        context.node = this;
        context.action = action;
        try {
            // Only failures raised while the request is sent come to this catch. A reply timeout
            // reaches the handler as PluginCommunicationException, which this catch never
            // produces.
            request.send(context);
        } catch (Exception e) {
            PluginLogger.trace(e.getMessage());
            // Passes a null result with the error; the handler runs on the caller's thread before
            // send returns.
            handler.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }
}
