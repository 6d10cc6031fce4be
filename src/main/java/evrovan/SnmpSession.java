/*
 * Wraps one SNMP target behind a single API that branches on the version chosen by the latest
 * set*Param call. Each setter builds a new v1, v2c or v3 transport and records that version. Every
 * request method copies the OID rows into a request of that version. The asynchronous get, getNext
 * and set calls pass the listener and CallbackContext on to the transport, while synGet and
 * synGetNext block and return the reply. start and stop toggle a flag that only set checks, so
 * reads still work while stopped but writes fail.
 */
package evrovan;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV2CImpl;
import ni.snmplib.SnmpV2CPayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.VariableBinding;

public class SnmpSession {
	/**
	 * Only the transport that matches version is used; each setter replaces its own field and
	 * leaves the other two as they were.
	 */
	private SnmpV1Impl v1;
	private SnmpV2CImpl v2c;
	private SnmpV3Impl v3;
	protected SnmpVersion version;
	public void stop() {
		state = false;
	}

	public void start() {
		state = true;
	}

	/**
	 * Starts false, so set fails until start has been called.
	 */
	private boolean state = false;

	/**
	 * Switches the session to SNMPv1; if another setter is called later, version changes again, so
	 * the last call wins.
	 */
	public void setParam(String ipAddress, String communityString, int timeout)
			throws IOException {
		version = SnmpVersion.V1;
		v1 = new SnmpV1Impl();
		v1.setTimeout(timeout);
		v1.setAddress(ipAddress);
		v1.setCommunity(communityString);
	}

	public void setV2CParam(String ipAddress, String communityString,
			int timeout) throws IOException {
		version = SnmpVersion.V2C;
		v2c = new SnmpV2CImpl();
		v2c.setTimeout(timeout);
		v2c.setAddress(ipAddress);
		v2c.setCommunity(communityString);
	}

	public void setV3Param(String ipAddress, String user,
			SnmpAlgorithm authAlg, String authPass, SnmpAlgorithm privAlg,
			String privPass, int timeout) throws PluginInitializationException,
			IOException, SnmpCommunicationException,
			PluginIllegalArgumentException {
		version = SnmpVersion.V3;
		v3 = new SnmpV3Impl();
		v3.setTimeout(timeout);
		v3.setAddress(ipAddress);
		// The level follows which passwords are given: both give 2, auth alone gives 1 and neither
		// gives 0, so an authPass with a null privPass yields 1.
		byte secLevel = 0;
		if (authPass != null) {
			if (privPass != null)
				secLevel = 2;
			else
				secLevel = 1;
		} else {
			// Privacy without authentication is rejected after v3 and version are already set, so
			// the session is left on V3 with no USM parameters applied.
			if (privPass != null)
				throw new PluginInitializationException(
						"Priv password is given without Auth password");
			else
				secLevel = 0;
		}
		v3.setUSMParam(secLevel, user, authAlg, authPass, privAlg, privPass);
	}

	/**
	 * Each row of OID becomes one variable, so one request fetches the successor of each; the
	 * reply arrives at the listener along with context.
	 */
	public void getNext(int[][] OID, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		// If no setter has been called, version is null and this switch throws
		// NullPointerException.
		switch (this.version) {
		case V1:
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				req.addVar(OID[i]);
			v1.asynGetNext(req, listener, context);
			break;
		case V2C:
			SnmpV2CPayloadReq v2creq = new SnmpV2CPayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v2creq.addVar(OID[i]);
			v2c.asynGetNext(v2creq, listener, context);
			break;
		case V3:
			SnmpV3PayloadReq v3req = new SnmpV3PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v3req.addVar(OID[i]);
			v3.asynGetNext(v3req, listener, context);
			break;
		default:
			break;
		}
	}

	/**
	 * Same batching as getNext but fetches the exact objects named; the callbacks chain their
	 * batches through this method.
	 */
	public void get(int[][] OID, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		switch (this.version) {
		case V1:

			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				req.addVar(OID[i]);
			v1.asynGet(req, listener, context);
			break;
		case V2C:
			SnmpV2CPayloadReq v2creq = new SnmpV2CPayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v2creq.addVar(OID[i]);
			v2c.asynGet(v2creq, listener, context);
			break;
		case V3:
			SnmpV3PayloadReq v3req = new SnmpV3PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v3req.addVar(OID[i]);
			v3.asynGet(v3req, listener, context);
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks until the transport returns; any version other than V1 or V2C, that is V3, goes to
	 * the v3 transport.
	 */
	public SnmpPayloadRespBase synGet(int[][] OID)
			throws PluginInitializationException, IOException,
			SnmpCommunicationException {
		switch (this.version) {
		case V1:
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				req.addVar(OID[i]);
			return v1.get(req);
		case V2C:
			SnmpV2CPayloadReq v2creq = new SnmpV2CPayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v2creq.addVar(OID[i]);
			return v2c.get(v2creq);
		default:
			SnmpV3PayloadReq v3req = new SnmpV3PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v3req.addVar(OID[i]);
			return v3.get(v3req);
		}
	}

	/**
	 * The blocking form of getNext, with the same fallthrough to v3 for any version other than V1
	 * or V2C.
	 */
	public SnmpPayloadRespBase synGetNext(int[][] OID)
			throws PluginInitializationException, IOException,
			SnmpCommunicationException {
		switch (this.version) {
		case V1:
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				req.addVar(OID[i]);
			return v1.getNext(req);

		case V2C:
			SnmpV2CPayloadReq v2creq = new SnmpV2CPayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v2creq.addVar(OID[i]);
			return v2c.getNext(v2creq);

		default:
			SnmpV3PayloadReq v3req = new SnmpV3PayloadReq();
			for (int i = 0; i < OID.length; ++i)
				v3req.addVar(OID[i]);
			return v3.getNext(v3req);
		}
	}

	public void set(VariableBinding vb, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		// Only writes check the connected flag; reads go ahead regardless.
		if (!state)
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		switch (this.version) {
		case V1:
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			// A set always carries exactly one binding.
			req.addVar(vb);
		    v1.asynSet(req, listener, context);
		    break;

		case V2C:
			SnmpV2CPayloadReq v2creq = new SnmpV2CPayloadReq();
			v2creq.addVar(vb);
			v2c.asynSet(v2creq, listener, context);
			break;
		case V3:
			SnmpV3PayloadReq v3req = new SnmpV3PayloadReq();
			v3req.addVar(vb);
			v3.asynSet(v3req, listener, context);
			break;
		default:
			break;
		}
	}
}
