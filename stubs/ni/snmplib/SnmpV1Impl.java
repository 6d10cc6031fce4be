package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Stand-in for the SNMP library: an SNMP v1 client, authorised by its community.
 */
public class SnmpV1Impl extends SnmpBaseImpl {
    private OctetString community;

    public void setCommunity(String community) {
        this.community = new OctetString(community);
    }

    protected int version() {
        return SnmpConstants.version1;
    }

    @Override
    protected Target<UdpAddress> newTarget() {
        CommunityTarget<UdpAddress> target = new CommunityTarget<>();
        target.setCommunity(community);
        target.setVersion(version());
        return target;
    }
}
