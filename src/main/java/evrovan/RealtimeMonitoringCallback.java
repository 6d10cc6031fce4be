/*
 * One instance drives one real-time read of a node. The constructor preallocates realTimeData with
 * an entry for each phase and each outlet. onResponse parses each reply according to
 * context.action and fills those entries, and its finally blocks always pass control to
 * sendNextCommand. sendNextCommand rewrites context.action to the next stage and sends that
 * request, reusing this object as the listener with the same context. realTimeData, queryIndex and
 * context.action are the state carried from reply to reply. A transport or SNMP error goes to the
 * caller's handler and ends the chain with no partial result.
 */
package evrovan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduPhaseInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Date;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Builds one PduRealTimeInfo over a chain of SNMP gets: device data, then phase load and voltage,
 * then outlet state, current, power and voltage in batches of 8, as the node's switch and meter
 * capabilities allow.
 */
public class RealtimeMonitoringCallback implements SnmpGetResponseListener {

	/**
	 * Supplies the phase and outlet counts and the capabilities; requests themselves are sent
	 * through context.node.
	 */
	EnlogicPduNodeMgmt node;
	/**
	 * Filled in place across all replies and handed to the caller only when the last stage ends.
	 */
	PduRealTimeInfo realTimeData;
	/**
	 * 1-based first outlet of the current batch; reset to 1 after a stage's last batch, so the
	 * next outlet stage starts from outlet 1.
	 */
	private int queryIndex = 1;

	public RealtimeMonitoringCallback(EnlogicPduNodeMgmt node) {
		this.node = node;
		initRealTimeInfo(node.phaseNumber, node.outletNumber);
	}

	/**
	 * Preallocates every entry with its unit divisors, so the parsers only set values; outlet
	 * entries are numbered from 1 to match the OID suffix.
	 */
	private void initRealTimeInfo(int phaseNumber, int outletNumber) {
		realTimeData = new PduRealTimeInfo();
	    realTimeData.setTime(new Date());
	    realTimeData.setOutletNumber(outletNumber);

	    PduPhaseInfo phaseInfo[] = new PduPhaseInfo[phaseNumber];
	    for (int i = 0; i < phaseNumber; i++) {
	    	phaseInfo[i] = new PduPhaseInfo();
	    	phaseInfo[i].loadUnitDivisor = EnlogicPduConfig.loadUnitDivisor;
	    	phaseInfo[i].voltageUnitDivisor = EnlogicPduConfig.voltageUnitDivisor;
		}
	    realTimeData.setPhaseData(phaseInfo);

	    PduOutletInfo outletInfo[] = new PduOutletInfo[outletNumber];

	    for (int i = 0; i < outletNumber; i++) {
	    	outletInfo[i] = new PduOutletInfo();
	    	outletInfo[i].index = i + 1;
	    	outletInfo[i].loadUnitDivisor = EnlogicPduConfig.loadUnitDivisor;
	    	outletInfo[i].voltageUnitDivisor = EnlogicPduConfig.voltageUnitDivisor;
	    	outletInfo[i].powerUnitDivisor = EnlogicPduConfig.powerUnitDivisor;
		}
	    realTimeData.setOutletData(outletInfo);

    }

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext) ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		// The stage this reply answers; sendNextCommand overwrites it to choose the next request.
		Operation action = context.action;
		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				// Timeouts become communication failures and other transport errors become
				// operation failures, as in the outlet-state callback.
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

		// A nonzero error status or index stops the chain, and realTimeData is never delivered.
		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException(
					"Response error:" + response.getErrorStatus()));
			return;
		}

		PduPhaseInfo[] phaseInfo;
		PduOutletInfo[] outletData;
		int index = 0;
		switch (action) {
		// Sums every per-phase power value in the reply, so phases reading 1200, 1100 and 900 give
		// a total power of 3200.
		case GET_DEVICE_DATA:
			try {
				int totalPower = 0;
				for (int i = 0; i < response.getVariableNumber(); i++) {

					VariableBinding vb = response.getVariable(i);
					if (vb.getOid().startsWith(
							new OID(EnlogicPduConfig.getPhasePowerOID()))) {
						totalPower += vb.getVariable().toInt();
					}
				}
				realTimeData.setPower(totalPower);
			} finally {
				sendNextCommand(context);
			}
			break;
		// Current and voltage bindings are told apart by OID prefix, and both are routed by their
		// last component.
		case GET_INLET_DATA:
			phaseInfo = realTimeData.getPhaseData();
			try {
				int[] tmpOidArray;
				for (int i = 0; i < response.getVariableNumber(); i++) {
					VariableBinding vb = response.getVariable(i);
					if (vb.getOid().startsWith(
							new OID(EnlogicPduConfig.inletCurrent))) {
						tmpOidArray = vb.getOid().toIntArray();
						// The last component is the 1-based phase, so a suffix of .2 writes
						// phaseInfo[1]; an index beyond phaseNumber throws, but the finally block
						// still sends the next request.
						index = tmpOidArray[tmpOidArray.length - 1] - 1;
						phaseInfo[index].load = vb.getVariable().toInt();
					} else if (vb.getOid()
							.startsWith(
									new OID(EnlogicPduConfig.inletVoltage))) {
						tmpOidArray = vb.getOid().toIntArray();
						index = tmpOidArray[tmpOidArray.length - 1] - 1;
						phaseInfo[index].voltage = vb.getVariable().toInt();
					}
				}
			} finally {
				sendNextCommand(context);
			}
			break;

		// All outlet stages share this parser, because each binding carries its own table, column
		// and outlet number in its OID.
		default:
			outletData = realTimeData.getOutletData();
			try {
				for (int i = 0; i < response.getVariableNumber(); i++) {
					VariableBinding vb = response.getVariable(i);
					if (vb.getOid().startsWith(
							new OID(EnlogicPduConfig.outletTable))) {
						int[] tmpOid = vb.getOid().toIntArray();
						// The last component is the 1-based outlet, so a suffix of .3 writes
						// outletData[2].
						index = tmpOid[tmpOid.length - 1] - 1;
						int value = vb.getVariable().toInt();

						// The component two places before the outlet number selects which metric
						// the value is.
						int leaf = tmpOid[tmpOid.length - 3];

						switch (leaf) {
						case EnlogicPduConfig.current:
							outletData[index].load = value;
							break;
						case EnlogicPduConfig.power:
							outletData[index].power = value;
							break;
						case EnlogicPduConfig.powerFactor:
							// voltage is derived from power and load
							if (outletData[index].load == 0 || value == 0) {
								outletData[index].voltage = 0;
								break;
							}
							try {
								outletData[index].voltage = Math.round((float) outletData[index].power /
												outletData[index].load);
							} catch (Exception e) {
								outletData[index].voltage = 0;
							}
							break;
						default:
							break;
						}

					} else if (vb.getOid().startsWith(
							new OID(EnlogicPduConfig.outletSwitchedStatusTable))) {
						int[] tmpOid = vb.getOid().toIntArray();
						index = tmpOid[tmpOid.length - 1] - 1;
						int value = vb.getVariable().toInt();

						int leaf = tmpOid[tmpOid.length - 3];

						switch (leaf) {
						case EnlogicPduConfig.switchedStatus:
							// Any value other than ON_STATE counts as Off.
							outletData[index].state = (value == EnlogicPduConfig.ON_STATE) ? "On" : "Off";
							break;
						default:
							break;
						}
					}
				}
			} finally {
				// The chain moves on even if a binding fails to parse.
				sendNextCommand(context);
			}
			break;
		}

	}

	/**
	 * Advances the stage held in context.action and sends the next request, or hands realTimeData
	 * to the caller once no stage remains. With both capabilities the order is device data, inlet,
	 * outlet state, current, power and then voltage; without switching the order starts at
	 * current, and without metering it stops after state.
	 */
	private void sendNextCommand(CallbackContext context) {
		 // After device data, get each phase's load and voltage. After phase data, go to outlet
		 // state if switchable, else to current if metered, else finish with device and phase data
		 // only; queryIndex is still 1 here.
		 if (context.action == Operation.GET_DEVICE_DATA) {
		     context.action = Operation.GET_INLET_DATA;
		 } else if (context.action == Operation.GET_INLET_DATA) {
	            if (this.node.outletSwitchCapability) {
	                context.action = Operation.GET_OUTLET_STATE;
	            } else {
	                if (this.node.outletMeterCapability) {
	                    context.action = Operation.GET_OUTLET_CURRENT;
	                } else {
	                    context.callerCallback.handleEvent(realTimeData, null);
	                    return;
	                }
	            }
	        } else {
	            // outlets are queried in batches of 8
	            queryIndex += EnlogicPduConfig.OUTLET_MAX_VBS_IN_PACKAGE;
	            // With 12 outlets, batches start at 1 and 9; at 17 the stage is complete, and the
	            // index goes back to 1 for the next stage.
	            if (queryIndex > this.node.outletNumber) {
	                queryIndex = 1;
	                switch (context.action) {
	                    case GET_OUTLET_STATE:
	                        // After the state stage, metering decides whether the current, power
	                        // and voltage stages follow.
	                        if (this.node.outletMeterCapability) {
	                            context.action = Operation.GET_OUTLET_CURRENT;
	                        } else {
	                            context.callerCallback.handleEvent(realTimeData, null);
	                            return;
	                        }
	                        break;
	                    case GET_OUTLET_CURRENT:
	                        context.action = Operation.GET_OUTLET_POWER;
	                        break;
	                    case GET_OUTLET_POWER:
	                        context.action = Operation.GET_OUTLET_VOLTAGE;
	                        break;
	                    // GET_OUTLET_VOLTAGE, like any other stage that reaches here, is final, so
	                    // its last batch ends the run.
	                    default:
	                        context.callerCallback.handleEvent(realTimeData, null);
	                        return;
	                }
	            }
	        }
	        try {
	            EnlogicPduNodeMgmt node = context.node;
	            // Only the inlet stage asks for per-phase OIDs; every outlet stage asks for the
	            // batch that starts at queryIndex for its action.
	            node.snmp.get(context.action == Operation.GET_INLET_DATA ? EnlogicPduConfig.getInletOIDs(node.phaseNumber)
	                    : EnlogicPduConfig.getOutletOIDs(queryIndex, node.outletNumber, context.action), this, context);
	        } catch (Exception e) {
	            // A failed send is logged and reported once to the caller, which ends the chain.
	            PluginLogger.trace(e.getMessage());
	            context.callerCallback.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
	        }
	}

}
