/*
 * Runs every node job the way the host would. One Felix framework per class has EvroVanActivator
 * started in it, and nodes come from the registered PluginMgmt service. Before each test a new
 * PduAgent serves the sample data file, so changes a test makes to pdu.values end with that test.
 * HostExample.call runs one job and, as these tests use it, returns the handler's result or throws
 * ExecutionException whose cause is the handler's error. Most tests prepare nodes through hostNode
 * and alter the agent's data with removeFromPdu or pdu.values.put to steer which branch a job
 * takes.
 */
package evrovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static standin.HostExample.call;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduPhaseInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

import standin.HostExample;
import standin.PduAgent;

/**
 * Each node job through a node that the registered PluginMgmt service creates, against the PDU
 * stand-in on the sample data.
 */
public class EnlogicPduNodeMgmtTest {
    /**
     * Static so that the instance started in startHost is the one stopped in stopHost.
     */
    private static final EvroVanActivator activator = new EvroVanActivator();
    private static Felix framework;
    /**
     * Shared by all tests; each test still builds its own nodes from it.
     */
    private static PluginMgmt plugin;
    private PduAgent pdu;

    @BeforeClass
    public static void startHost() throws Exception {
        framework = HostExample.startFramework();
        BundleContext context = framework.getBundleContext();
        activator.start(context);
        plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
    }

    @AfterClass
    public static void stopHost() throws Exception {
        activator.stop(framework.getBundleContext());
        framework.stop();
    }

    @Before
    public void startPdu() throws Exception {
        // A fresh agent per test. Its USM user matches the user, protocols and passwords that the
        // V3 connect test passes, so that node can authenticate.
        pdu = new PduAgent(Paths.get("stubs/standin/enlogic-pdu.txt"), 0, new UsmUser(new OctetString("admin"),
                AuthSHA.ID, new OctetString("authpass1"), PrivAES128.ID, new OctetString("privpass1")));
    }

    @After
    public void stopPdu() throws Exception {
        pdu.close();
    }

    /**
     * Takes name, value pairs after SNMP_ADDRESS, which always points at the current agent. For
     * example, node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public") runs the loop at i =
     * 0 and 2 and sets three properties. An odd count throws ArrayIndexOutOfBoundsException at
     * properties[i + 1].
     */
    private EnlogicPduNodeMgmt node(String... properties) throws Exception {
        Properties nodeProperties = new Properties();
        nodeProperties.setProperty("SNMP_ADDRESS", pdu.address);
        for (int i = 0; i < properties.length; i += 2) {
            nodeProperties.setProperty(properties[i], properties[i + 1]);
        }
        // The cast lets tests read the node's public fields.
        return (EnlogicPduNodeMgmt) plugin.getNodeMgmtInstance(nodeProperties);
    }

    /**
     * A V1 node after the host's first calls: connect, system info, capabilities.
     */
    private EnlogicPduNodeMgmt hostNode() throws Exception {
        // Order matters: connect starts the session, and getSysInfo sets the counts and
        // phase_redundant_leaf that later power, outlet and real-time jobs build OIDs from.
        // Results are dropped, but a failure still stops the test because call throws.
        EnlogicPduNodeMgmt node = node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public");
        call(node::connect);
        call(node::getSysInfo);
        call(node::getCapabilities);
        return node;
    }

    private void removeFromPdu(String prefix) {
        // Drops every value at or below prefix, since an OID starts with itself. Run it before
        // hostNode to change what the node learns, or after hostNode to change only later replies.
        pdu.values.keySet().removeIf(oid -> oid.startsWith(new OID(prefix)));
    }

    @Test
    public void connectReadsTheModelOverV1AndV3() throws Exception {
        EnlogicPduNodeMgmt v1 = node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public");
        // call returns true as connect's result.
        assertEquals(true, call(v1::connect));
        assertEquals("EN2.0", v1.deviceModel);

        // Reads the same model over V3 with SHA authentication and AES privacy, which works only
        // with the user set up in startPdu.
        EnlogicPduNodeMgmt v3 = node("SNMP_PROTOCOL", "V3", "SNMP_USER", "admin",
                "SNMP_AUTHENTICATION_PROTOCOL", "SHA", "SNMP_AUTHENTICATION_PASSWORD", "authpass1",
                "SNMP_ENCRYPTION_PROTOCOL", "AES", "SNMP_ENCRYPTION_PASSWORD", "privpass1");
        assertEquals(true, call(v3::connect));
        assertEquals("EN2.0", v3.deviceModel);
    }

    @Test
    public void connectToAPduWithoutTheModelFailsOnceAndNeverSucceeds() throws Exception {
        // Without the model entry, the connect reply cannot supply deviceModel.
        removeFromPdu("1.3.6.1.4.1.38446.1.1.2.1.11");
        EnlogicPduNodeMgmt node = node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public");
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // Uses a raw handler instead of call so the queue would also catch a second answer; the
        // one-second poll returning null shows there is none.
        node.connect((result, error) -> answers.add(error != null ? error : result));
        assertTrue(answers.poll(30, TimeUnit.SECONDS) instanceof PluginOperationFailedException);
        assertNull(answers.poll(1, TimeUnit.SECONDS));
        assertNull(node.deviceModel);
    }

    @Test
    public void connectWithNothingListeningIsACommunicationError() throws Exception {
        // Closing the agent first leaves nothing to answer.
        pdu.close();
        // A one-second timeout keeps the wait short. The timeout arrives as
        // PluginCommunicationException, not the PluginOperationFailedException of other failures.
        EnlogicPduNodeMgmt node = node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public", "REQUESTED_TIMEOUT", "1");
        ExecutionException error = assertThrows(ExecutionException.class, () -> call(node::connect));
        assertTrue(error.getCause() instanceof PluginCommunicationException);
    }

    @Test
    public void nodeCreationRefusesAnUnknownProtocolAndPrivacyWithoutAuthentication() {
        // V4 falls to the constructor's default branch; no community is needed to reach it.
        assertThrows(PluginIllegalArgumentException.class, () -> node("SNMP_PROTOCOL", "V4"));
        // A privacy password without an authentication password fails session setup, and the
        // message must not contain the privacy password.
        assertFalse(assertThrows(PluginInitializationException.class, () -> node("SNMP_PROTOCOL", "V3", "SNMP_USER", "admin",
                "SNMP_ENCRYPTION_PASSWORD", "privpass1")).getMessage().contains("privpass1"));
    }

    @Test
    public void sysInfoReportsThePduAndKeepsItsCounts() throws Exception {
        EnlogicPduNodeMgmt node = node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public");
        call(node::connect);
        // Values come from the sample data; the counts and phase_redundant_leaf land on the node,
        // not only in the returned info.
        NodeSysInfo info = (NodeSysInfo) call(node::getSysInfo);
        assertEquals("Enlogic EN2.0 PDU", info.deviceModel);
        assertEquals("EN20A0012", info.assetTag);
        assertEquals("00:0D:5D:0A:12:34", info.nodeMacAddress);
        assertEquals("Rack A1 PDU", info.nodeDesc);
        assertEquals("2.3.1", info.nodeFirmwareVer);
        assertEquals(3, node.phaseNumber);
        assertEquals(12, node.outletNumber);
        assertTrue(node.phase_redundant_leaf);
    }

    @Test
    public void capabilitiesAddTheOutletSetsOnlyForASwitchedMeteredPdu() throws Exception {
        // Each hostNode call builds a new node, so the second one reads capabilities after the
        // removal. The full set has five members on the sample data.
        assertEquals(EnumSet.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.REAL_TIME_MONITORING,
                NodeCapabilityType.REAL_TIME_OUTLET_MONITORING, NodeCapabilityType.OUTLET_STATE_MONITORING,
                NodeCapabilityType.OUTLET_STATE_CONTROL), ((NodeCapabilities) call(hostNode()::getCapabilities)).capabilities);
        // Without this subtree only two capabilities remain, the same set EvroVanActivatorTest
        // expects from getPluginCapabilities.
        removeFromPdu("1.3.6.1.4.1.38446.1.5");
        assertEquals(EnumSet.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.REAL_TIME_MONITORING),
                ((NodeCapabilities) call(hostNode()::getCapabilities)).capabilities);
    }

    @Test
    public void powerSumsThePhasesOrElseReadsTheDevicePower() throws Exception {
        // The phase sum of 3450 differs from the device power of 3440, so the value shows which
        // branch ran.
        assertEquals(1150 + 920 + 1380, ((InstantaneousPowerData) call(hostNode()::getPower)).data);
        // Removed before the second hostNode, so its getSysInfo leaves phase_redundant_leaf false
        // and getPower reads the device power.
        removeFromPdu("1.3.6.1.4.1.38446.1.3.4.1.7");
        assertEquals(3440, ((InstantaneousPowerData) call(hostNode()::getPower)).data);
    }

    @Test
    public void anErrorStatusInAReplyFailsTheJob() throws Exception {
        EnlogicPduNodeMgmt node = hostNode();
        // Removed after hostNode, so the node still takes the phase branch and its GET names an
        // OID the agent no longer has.
        removeFromPdu("1.3.6.1.4.1.38446.1.3.4.1.7.3");
        ExecutionException error = assertThrows(ExecutionException.class, () -> call(node::getPower));
        assertTrue(error.getCause() instanceof PluginOperationFailedException);
        assertTrue(error.getCause().getMessage().startsWith("Response error:"));
    }

    @Test
    public void outletStatesCoverBothPages() throws Exception {
        // Turns outlet 10 off; outlet 12 is already off in the sample data, so the expected array
        // has Off at indexes 9 and 11.
        pdu.values.put(new OID("1.3.6.1.4.1.38446.1.5.4.1.4.1.10"), new Integer32(0));
        assertArrayEquals(new String[]{"On", "On", "On", "On", "On", "On", "On", "On", "On", "Off", "On", "Off"},
                (String[]) call(hostNode()::getOutletState));
    }

    @Test
    public void switchingAnOutletOffAndOnShowsInItsStateAlone() throws Exception {
        EnlogicPduNodeMgmt node = hostNode();
        // Outlet index 2 is array element 1, and only that element changes.
        call(handler -> node.setOutletState(2, false, handler));
        assertArrayEquals(new String[]{"On", "Off", "On", "On", "On", "On", "On", "On", "On", "On", "On", "Off"},
                (String[]) call(node::getOutletState));
        // Switching the outlet back on restores element 1 to On.
        call(handler -> node.setOutletState(2, true, handler));
        assertEquals("On", ((String[]) call(node::getOutletState))[1]);
    }

    @Test
    public void switchingBeforeConnectIsRefused() throws Exception {
        // Never connected, so the session was never started; the refusal reaches the handler
        // through send's catch as PluginOperationFailedException.
        EnlogicPduNodeMgmt node = node("SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public");
        ExecutionException error = assertThrows(ExecutionException.class,
                () -> call(handler -> node.setOutletState(2, false, handler)));
        assertTrue(error.getCause() instanceof PluginOperationFailedException);
        assertTrue(error.getCause().getMessage().contains("connect first"));
    }

    @Test
    public void realTimeDataFillsThePhasesAndBothPagesOfOutlets() throws Exception {
        PduRealTimeInfo info = (PduRealTimeInfo) call(hostNode()::getRealTimeMonitoringData);
        // The power is the phase sum, as in getPower's phase branch.
        assertEquals(1150 + 920 + 1380, info.getPower());
        PduPhaseInfo[] phases = info.getPhaseData();
        // Load and voltage of phases 1 to 3, paired in order.
        assertArrayEquals(new int[]{5, 230, 4, 231, 6, 229}, new int[]{phases[0].load, phases[0].voltage,
                phases[1].load, phases[1].voltage, phases[2].load, phases[2].voltage});
        // One text entry per outlet makes a mismatch show which outlet and which field differ.
        StringBuilder outlets = new StringBuilder();
        for (PduOutletInfo outlet : info.getOutletData()) {
            outlets.append(outlet.index).append(':').append(outlet.load).append("A ").append(outlet.power)
                    .append("W ").append(outlet.voltage).append("V ").append(outlet.state).append(", ");
        }
        // Indexes run from 1 to 12. Outlet 4 reads zero on every field yet is On, and outlet 12 is
        // Off with zero readings.
        assertEquals("1:2A 460W 230V On, 2:1A 230W 230V On, 3:3A 689W 230V On, 4:0A 0W 0V On, "
                + "5:2A 458W 229V On, 6:1A 231W 231V On, 7:4A 920W 230V On, 8:2A 462W 231V On, "
                + "9:1A 229W 229V On, 10:3A 690W 230V On, 11:2A 460W 230V On, 12:0A 0W 0V Off, ", outlets.toString());
    }

    @Test
    public void realTimeDataOfAPlainPduIsDeviceAndPhaseDataAlone() throws Exception {
        // Without the outlet subtree, the job still returns device and phase data.
        removeFromPdu("1.3.6.1.4.1.38446.1.5");
        PduRealTimeInfo info = (PduRealTimeInfo) call(hostNode()::getRealTimeMonitoringData);
        assertEquals(1150 + 920 + 1380, info.getPower());
        assertEquals(229, info.getPhaseData()[2].voltage);
        // The outlet array is still present, but its first entry has no state.
        assertNull(info.getOutletData()[0].state);
    }
}
