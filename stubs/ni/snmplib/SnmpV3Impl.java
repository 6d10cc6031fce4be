package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Stand-in for the SNMP library: an SNMP v3 client of the user-based security model; the agent's
 * engine is discovered on the first request.
 */
public class SnmpV3Impl extends SnmpBaseImpl {
    private OctetString user;
    private int securityLevel;

    /**
     * secLevel is 0 for no authentication, 1 for authentication only, 2 for authentication and
     * privacy.
     */
    public void setUSMParam(byte secLevel, String user, SnmpAlgorithm authAlg, String authPass,
            SnmpAlgorithm privAlg, String privPass) {
        this.user = new OctetString(user);
        this.securityLevel = secLevel + 1;
        OID auth = secLevel > 0 ? protocol(authAlg) : null;
        OID priv = secLevel > 1 ? protocol(privAlg) : null;
        usm.addUser(new UsmUser(this.user, auth, auth == null ? null : new OctetString(authPass),
                priv, priv == null ? null : new OctetString(privPass)));
    }

    private static OID protocol(SnmpAlgorithm algorithm) {
        switch (algorithm) {
            case MD5:
                return AuthMD5.ID;
            case SHA:
                return AuthSHA.ID;
            case DES:
                return PrivDES.ID;
            default:
                return PrivAES128.ID;
        }
    }

    @Override
    protected PDU newPdu() {
        return new ScopedPDU();
    }

    @Override
    protected Target<UdpAddress> newTarget() {
        UserTarget<UdpAddress> target = new UserTarget<>();
        target.setSecurityName(user);
        target.setSecurityLevel(securityLevel);
        target.setVersion(SnmpConstants.version3);
        return target;
    }
}
