package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stands in for the device, an Enlogic PDU: a plain SNMP agent on loopback (snmp4j) that serves
 * the OID values of a data file, one "OID value" a line (an integer is an Integer32, anything else
 * an OctetString; a line starting with # is a comment). v1 and v2c answer any community, v3 the
 * one user given. A set of outlet N's on/off command also sets outlet N's state.
 */
public class PduAgent implements CommandResponder, AutoCloseable {
    private static final OID OUTLET_ON_OFF = new OID("1.3.6.1.4.1.38446.1.5.5.1.4.1");
    private static final OID OUTLET_STATE = new OID("1.3.6.1.4.1.38446.1.5.4.1.4.1");

    public final TreeMap<OID, Variable> values = new TreeMap<>();
    public final String address;
    private final Snmp snmp;

    /**
     * Port 0 takes a free port; user may be null for v1 and v2c alone.
     */
    public PduAgent(Path dataFile, int port, UsmUser user) throws IOException {
        for (String line : Files.readAllLines(dataFile)) {
            String[] fields = line.trim().split("\\s+", 2);
            if (fields.length == 2 && !line.startsWith("#")) {
                values.put(new OID(fields[0]), fields[1].matches("-?\\d+")
                        ? new Integer32(Integer.parseInt(fields[1])) : new OctetString(fields[1]));
            }
        }
        SecurityProtocols.getInstance().addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        USM usm = new USM(SecurityProtocols.getInstance(),
                new OctetString(MPv3.createLocalEngineID(new OctetString("PDU stand-in"))), 0);
        if (user != null) {
            usm.addUser(user);
        }
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(this);
        snmp.listen();
        address = "127.0.0.1/" + transport.getListenAddress().getPort();
    }

    @Override
    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // A request of any other type, GETBULK among them, gets no answer at all here, whereas an
        // SNMP v2c or v3 agent that follows the protocol answers GETBULK as well.
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT
                && request.getType() != PDU.SET)) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        for (int i = 0; i < request.size() && response.getErrorStatus() == 0; i++) {
            VariableBinding vb = response.get(i);
            OID oid = request.getType() == PDU.GETNEXT ? values.higherKey(vb.getOid()) : vb.getOid();
            if (oid == null || !values.containsKey(oid)) {
                if (v1 || request.getType() == PDU.SET) {
                    response = (PDU) request.clone();
                    response.setType(PDU.RESPONSE);
                    response.setErrorStatus(v1 ? PDU.noSuchName : PDU.noCreation);
                    response.setErrorIndex(i + 1);
                } else {
                    vb.setVariable(oid == null ? Null.endOfMibView : Null.noSuchObject);
                }
            } else if (request.getType() == PDU.SET) {
                // A set stores whatever value type it is sent, with no check against the type
                // already held for that OID; an agent that follows the protocol refuses a
                // mismatched type with a wrongType error.
                values.put(oid, vb.getVariable());
                if (oid.startsWith(OUTLET_ON_OFF)) {
                    values.put(new OID(OUTLET_STATE).append(oid.last()), vb.getVariable());
                }
            } else {
                vb.setOid(oid);
                vb.setVariable(values.get(oid));
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("PDU stand-in could not answer: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }

    /**
     * Arguments: data file, port, then optionally a v3 user with its SHA authentication and AES
     * privacy passwords. Runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        UsmUser user = args.length < 5 ? null : new UsmUser(new OctetString(args[2]), AuthSHA.ID,
                new OctetString(args[3]), PrivAES128.ID, new OctetString(args[4]));
        System.out.println("PDU stand-in listening on " + new PduAgent(Paths.get(args[0]),
                Integer.parseInt(args[1]), user).address);
        Thread.currentThread().join();
    }
}
