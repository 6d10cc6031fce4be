/*
 * Builds the SNMP OIDs for an Enlogic PDU by appending column numbers and row indexes to fixed
 * prefixes, and holds the static capability sets and node property descriptors for the plugin.
 * CommonConnectCallback uses the prefix getters to recognise response bindings with
 * OID.startsWith, while the indexed getters produce exact OIDs to request. Outlet OIDs take the
 * form table.column.1.outletIndex and are requested in batches of at most
 * OUTLET_MAX_VBS_IN_PACKAGE. The capability sets are filled once in a static initializer, and
 * callers combine clones of them per node.
 */
package evrovan;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.util.LinkedList;

import org.snmp4j.smi.OID;

/**
 * Purpose: Contains useful SNMP OID and other global
 * data for the enlogic PDU Plugin.
 */
public class EnlogicPduConfig {

    //constants
    public static final int[] IfPhysAddress = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6};
    /**
     * The trailing 1 and 2 select two rows of the IfPhysAddress column; a binding under either one
     * is read as the node's MAC address.
     */
    public static final int[] IfPhysAddress1 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 1};
    public static final int[] IfPhysAddress2 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 2};
    /**
     * Metadata table prefix; each getter below appends one column, for example getModelOID gives
     * 1.3.6.1.4.1.38446.1.1.2.1.11.
     */
    private static final int[] metadata = {1, 3, 6, 1, 4, 1, 38446, 1, 1, 2, 1};
    private static final int modelNumber = 11;
    private static final int pduName = 10;
    private static final int serialNumber = 12;
    private static final int firmwareVersion = 14;
    private static final int[] phaseCount = {1, 3, 6, 1, 4, 1, 38446, 1, 2, 3, 1, 6};
    /**
     * The phase table prefix gets the avgPower column appended by getPhasePowerOID.
     */
    private static final int[] phaseTable = {1, 3, 6, 1, 4, 1, 38446, 1, 3, 4, 1};
    private static final int[] pduActivePower = {1, 3, 6, 1, 4, 1, 38446, 1, 2, 4, 1, 4};
    /**
     * Column number appended to phaseTable, giving the prefix 1.3.6.1.4.1.38446.1.3.4.1.7.
     */
    private static final int avgPower = 7;
    private static final int[] outletCount = {1, 3, 6, 1, 4, 1, 38446, 1, 2, 3, 1, 3};
    public static final int[] outletTable = {1, 3, 6, 1, 4, 1, 38446, 1, 5, 9, 1};
    public static final int[] inletCurrent = {1, 3, 6, 1, 4, 1, 38446, 1, 3, 4, 1, 5};
    public static final int[] inletVoltage = {1, 3, 6, 1, 4, 1, 38446, 1, 3, 4, 1, 6};
    /**
     * Column numbers appended to outletTable by the outlet getters.
     */
    public static final int current = 5;
    public static final int power = 6;
    public static final int powerFactor = 7;
    /**
     * Appending switchedStatus, 1 and the outlet index gives one outlet's switched state.
     */
    public static final int[] outletSwitchedStatusTable = {1, 3, 6, 1, 4, 1, 38446, 1, 5, 4, 1};
    public static final int switchedStatus = 4;
    static final int[] outletstate = {1, 3, 6, 1, 4, 1, 38446, 1, 5, 4, 1, 4};
    //turn on off control
    static final int[] outletonoff = {1, 3, 6, 1, 4, 1, 38446, 1, 5, 5, 1, 4, 1};
    /**
     * State values, with and without delay, for outlet switching.
     */
    public static final int OFF_STATE = 0;
    public static final int ON_STATE = 1;
    public static final int OFF_STATE_DELAY = 3;
    public static final int ON_STATE_DELAY = 4;
    public static int loadUnitDivisor = 1;      //For the enlogic PDU, load(current) is measured in Amps.
    public static int voltageUnitDivisor = 1;
    public static int powerUnitDivisor = 1; // for PDE, power is measured in Watts
    /**
     * Largest number of outlet OIDs getOutletOIDs puts into one request.
     */
    public static final int OUTLET_MAX_VBS_IN_PACKAGE = 8;
    //for event registration
    public static int enterprise = 6;
    public static final int NO_VALUE = -1;
    public static final int START_INDEX = 1;
    public static final int CURRENT_THRESHOLD = 1;
    public static final int OUTLET_STATE = 4;
    public static final int OUTLET = 1;
    public static final int WARNING = 1;
    public static final int CRITICAL = 2;

    /**
     * Returns a copy of the prefix, so callers cannot change the stored array through the result.
     */
    public static int[] getDevicePowerOID() {
        return new OID(EnlogicPduConfig.pduActivePower).toIntArray();
    }

    public static int[] getModelOID() {
        return new OID(EnlogicPduConfig.metadata).append(modelNumber).toIntArray();
    }

    public static int[] getFirmwareVerOID() {
        return new OID(EnlogicPduConfig.metadata).append(firmwareVersion).toIntArray();
    }

    public static int[] getDescriptionOID() {
        return new OID(EnlogicPduConfig.metadata).append(pduName).toIntArray();
    }

    public static int[] getAssetTagOID() {
        return new OID(EnlogicPduConfig.metadata).append(serialNumber).toIntArray();
    }

    /**
     * Returns the stored array itself, not a copy, so a caller writing into it changes the
     * constant for every user.
     */
    public static int[] getPhaseNumberOID() {
        return EnlogicPduConfig.phaseCount;
    }

    /**
     * Prefix without a phase index; CommonConnectCallback matches it for GET_POWER so that every
     * phase row is summed.
     */
    public static int[] getPhasePowerOID() {
        return new OID(EnlogicPduConfig.phaseTable).append(avgPower).toIntArray();
    }

    /**
     * Exact OID for one phase, for example index 2 gives 1.3.6.1.4.1.38446.1.3.4.1.7.2.
     */
    public static int[] getPhasePowerOID(int index) {
        return new OID(EnlogicPduConfig.phaseTable).append(avgPower).append(index).toIntArray();
    }

    /**
     * Each phase's average power, phases 1 to phaseNumber.
     */
    public static int[][] getPhasePowerOIDs(int phaseNumber) {
        // Zero phases gives an empty array; a negative count throws NegativeArraySizeException.
        int[][] oids = new int[phaseNumber][];
        for (int i = 0; i < phaseNumber; i++) {
            oids[i] = getPhasePowerOID(i + 1);
        }
        return oids;
    }

    /**
     * Each phase's load (inletCurrent) and voltage (inletVoltage), phases 1 to phaseNumber.
     */
    public static int[][] getInletOIDs(int phaseNumber) {
        // Current and voltage are interleaved; for phaseNumber 2 the order is current.1,
        // voltage.1, current.2, voltage.2.
        int[][] oids = new int[2 * phaseNumber][];
        for (int i = 0; i < phaseNumber; i++) {
            oids[2 * i] = new OID(EnlogicPduConfig.inletCurrent).append(i + 1).toIntArray();
            oids[2 * i + 1] = new OID(EnlogicPduConfig.inletVoltage).append(i + 1).toIntArray();
        }
        return oids;
    }

    /**
     * The outlet index is appended directly after outletonoff.
     */
    public static int[] getOutletStatusCmdByIndexOID(int index) {
        return new OID(EnlogicPduConfig.outletonoff).append(index).toIntArray();
    }

    /**
     * Like getPhaseNumberOID, this returns the stored array rather than a copy.
     */
    public static int[] getOutletNumberOID() {
        return EnlogicPduConfig.outletCount;
    }

    public static int[] getOutletStateByIndexOID(int outletIndex) {
        // The fixed sub-identifier 1 sits between the column and the outlet index, as in every
        // outlet getter here.
        return new OID(EnlogicPduConfig.outletSwitchedStatusTable).append(switchedStatus).append(1).append(outletIndex)
                .toIntArray();
    }

    public static int[] getOutletCurrentOID(int outletIndex) {
        return new OID(EnlogicPduConfig.outletTable).append(current).append(1).append(outletIndex).toIntArray();
    }

    public static int[] getOutletPowerFactorOID(int outletIndex) {
        return new OID(EnlogicPduConfig.outletTable).append(powerFactor).append(1).append(outletIndex)
                .toIntArray();
    }

    public static int[] getOutletPowerOID(int outletIndex) {
        return new OID(EnlogicPduConfig.outletTable).append(power).append(1).append(outletIndex).toIntArray();
    }

    /**
     * Prefix without an outlet index; any binding under it tells CommonConnectCallback that the
     * PDU supports outlet switching.
     */
    public static int[] getOutletStateCap() {
        return new OID(EnlogicPduConfig.outletSwitchedStatusTable).append(switchedStatus).append(1)
                .toIntArray();
    }

    /**
     * Prefix without an outlet index; any binding under it marks the outlet meter capability.
     */
    public static int[] getOutletPowerCap() {
        return new OID(EnlogicPduConfig.outletTable).append(power).append(1).toIntArray();
    }

    /**
     * Returns one batch of per-outlet OIDs, from startIndex up to OUTLET_MAX_VBS_IN_PACKAGE
     * outlets or outletNumber, whichever ends first. For example startIndex 9 with 12 outlets
     * gives outlets 9 to 12, four OIDs; a startIndex above outletNumber gives an empty array.
     */
    public static int[][] getOutletOIDs(int startIndex, int outletNumber, Operation action) {
        LinkedList<int[]> outletStateList = new LinkedList<>();

        switch (action) {
            case GET_OUTLET_STATE:
                for (int i = 0; i < OUTLET_MAX_VBS_IN_PACKAGE && startIndex + i <= outletNumber; i++) {
                    outletStateList.add(getOutletStateByIndexOID(startIndex + i));
                }
                break;
            case GET_OUTLET_CURRENT:
                for (int i = 0; i < OUTLET_MAX_VBS_IN_PACKAGE && startIndex + i <= outletNumber; i++) {
                    outletStateList.add(getOutletCurrentOID(startIndex + i));
                }
                break;
            case GET_OUTLET_VOLTAGE:
            case GET_OUTLET_POWERFACTOR:
                for (int i = 0; i < OUTLET_MAX_VBS_IN_PACKAGE && startIndex + i <= outletNumber; i++) {
                    outletStateList.add(getOutletPowerFactorOID(startIndex + i));
                }
                break;
            // Every other action, power included, asks for the outlet power column.
            default:
                for (int i = 0; i < OUTLET_MAX_VBS_IN_PACKAGE && startIndex + i <= outletNumber; i++) {
                    outletStateList.add(getOutletPowerOID(startIndex + i));
                }
        }
        // A LinkedList keeps the batch length open until the loop ends, and it is converted to an
        // array here.
        return outletStateList.toArray(new int[][]{});
    }

    //Capabilities

    //defines capabilities of the enlogic pdu plugin
    public static NodeCapabilities outletSwitchCapabilities = new NodeCapabilities();
    /**
     * These sets are shared by every node and filled only once, when the class loads; callers
     * clone them before adding to them.
     */
    public static NodeCapabilities outletSwitchEventCapabilities = new NodeCapabilities();
    public static NodeCapabilities powerMonitoringCapabilities = new NodeCapabilities();
    public static NodeCapabilities outletMonitoringCapabilities = new NodeCapabilities();
    public static NodeCapabilities outletMonitoringEventCapabilities = new NodeCapabilities();
    public static NodeCapabilities sensorEventCapabilites = new NodeCapabilities();

    static {
        // Monitoring and control of outlet state are grouped together, so one capability flag on
        // the node grants both.
        outletSwitchCapabilities.addCapability(NodeCapabilityType.OUTLET_STATE_MONITORING);
        outletSwitchCapabilities.addCapability(NodeCapabilityType.OUTLET_STATE_CONTROL);
        outletSwitchEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_ON_EVENT);
        outletSwitchEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_OFF_EVENT);
        // The base set each node starts from in GET_CAP.
        powerMonitoringCapabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
        powerMonitoringCapabilities.addCapability(NodeCapabilityType.REAL_TIME_MONITORING);
        outletMonitoringCapabilities.addCapability(NodeCapabilityType.REAL_TIME_OUTLET_MONITORING);
    }

    // Node required properties
    public static PropertyEx[] pduProperties;

    static {
        // Property descriptors for a PDU node. SNMP address and protocol are mandatory, the
        // protocol is chosen from V1 or V3, and both passwords are write-only and hidden. The
        // platform id may be written once and must be unique. Device type defaults to PDU, the
        // model to Unknown and the requested timeout to 2.
        pduProperties = new PropertyEx[]{
                // SNMP configuration
                new PropertyEx(EntityProperty.SNMP_COMMUNITY_STRING.toString(), new Option[]{}),
                new PropertyEx(EntityProperty.SNMP_USER.toString(), new Option[]{}),
                new PropertyEx(EntityProperty.SNMP_ADDRESS.toString(), new Option[]{new Option(OptionType.MANDATORY, "True")}),
                new PropertyEx(EntityProperty.SNMP_PROTOCOL.toString(), new Option[]{new Option(OptionType.MANDATORY, "True"), new Option(OptionType.SELECTION, "V1|V3")}),
                new PropertyEx(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True")}),
                new PropertyEx(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True")}),
                new PropertyEx(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
                new PropertyEx(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
                // Node information
                new PropertyEx(EntityProperty.PLATFORM_ID.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"), new Option(OptionType.UNIQUE, "True")}),
                new PropertyEx(EntityProperty.DEVICE_TYPE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "PDU")}),
                new PropertyEx(EntityProperty.DEVICE_MODEL.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "Unknown")}),
                new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_WRITE"), new Option(OptionType.DEFAULT, "2")}),
                new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.OUTLET_NUM.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.PDU_RATING.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.PHASE_NUM.toString(), new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),};
    }
}
