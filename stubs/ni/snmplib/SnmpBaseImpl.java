package ni.snmplib;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.MessageDispatcherImpl;

/**
 * Stand-in for the SNMP library: a client of one agent, handing the work to snmp4j over the one
 * UDP transport that init opens and fina closes for all clients. A request before init is
 * refused; one with no answer within the timeout (seconds) ends in SnmpCommunicationException
 * with reason TIME_OUT.
 */
public abstract class SnmpBaseImpl {
    static {
        SecurityProtocols.getInstance().addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
    }
    static final USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
    private static Snmp snmp;
    private UdpAddress address;
    private int timeout;

    public static synchronized void init() throws IOException {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
        snmp.listen();
    }

    public static synchronized void fina() throws IOException {
        snmp.close();
        snmp = null;
    }

    private static synchronized Snmp open() throws IOException {
        if (snmp == null) {
            throw new IOException("SNMP is not initialized");
        }
        return snmp;
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    /**
     * An address is host, for port 161, or host/port.
     */
    public void setAddress(String address) {
        this.address = new UdpAddress(address.contains("/") ? address : address + "/161");
    }

    protected abstract Target<UdpAddress> newTarget();

    protected PDU newPdu() {
        return new PDU();
    }

    public void asynGet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(req, PDU.GET, listener, userObj);
    }

    public void asynGetNext(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(req, PDU.GETNEXT, listener, userObj);
    }

    public void asynSet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(req, PDU.SET, listener, userObj);
    }

    public SnmpPayloadRespBase get(SnmpPayloadReqBase req) throws IOException, SnmpCommunicationException {
        return send(req, PDU.GET);
    }

    public SnmpPayloadRespBase getNext(SnmpPayloadReqBase req) throws IOException, SnmpCommunicationException {
        return send(req, PDU.GETNEXT);
    }

    private void send(SnmpPayloadReqBase req, int type, SnmpGetResponseListener listener, Object userObj)
            throws IOException {
        open().send(pdu(req, type), target(), userObj, new ResponseListener() {
            @Override
            public <A extends Address> void onResponse(ResponseEvent<A> event) {
                ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                SnmpTransmitCtx ctx = new SnmpTransmitCtx();
                ctx.userObj = userObj;
                ctx.error = failure(event);
                listener.onResponse(ctx.error == null ? new SnmpPayloadRespBase(event.getResponse()) : null, ctx);
            }
        });
    }

    private SnmpPayloadRespBase send(SnmpPayloadReqBase req, int type) throws IOException, SnmpCommunicationException {
        ResponseEvent<UdpAddress> event = open().send(pdu(req, type), target());
        Exception error = failure(event);
        if (error instanceof SnmpCommunicationException) {
            throw (SnmpCommunicationException) error;
        } else if (error != null) {
            throw new IOException(error);
        }
        return new SnmpPayloadRespBase(event.getResponse());
    }

    private Exception failure(ResponseEvent<?> event) {
        if (event.getError() != null) {
            return event.getError();
        }
        return event.getResponse() == null ? new SnmpCommunicationException(
                SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
                "no answer from " + address) : null;
    }

    private PDU pdu(SnmpPayloadReqBase req, int type) {
        PDU pdu = newPdu();
        pdu.setType(type);
        pdu.addAll(req.vars);
        return pdu;
    }

    private Target<UdpAddress> target() {
        Target<UdpAddress> target = newTarget();
        target.setAddress(address);
        target.setTimeout(timeout * 1000L);
        target.setRetries(0);
        return target;
    }
}
