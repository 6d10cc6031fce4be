/*
 * Serves as the plugin entry point: it returns the PDU property list and capability set, and
 * builds a new node manager from each set of node properties. One shared instance is reached
 * through getInstance. init and fina wrap the SNMP library's setup and shutdown behind a static
 * flag, so a repeated call to either does nothing. Server management is not offered.
 */
package evrovan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

public class EvroVanMgmt implements PluginMgmt {

    private static final EvroVanMgmt instance = new EvroVanMgmt();
    /**
     * True only between a successful SnmpBaseImpl.init and the next fina; init and fina both read
     * and write it without locking.
     */
    static boolean SnmpInitialized = false;

    private EvroVanMgmt() {
    }

    public static void init() throws Exception {
    	if(!SnmpInitialized) {
    	    	try {
    	    		SnmpBaseImpl.init();
    	    		SnmpInitialized = true;
    	    	} catch (Exception e) {
    				// On failure the flag stays false, so a later init tries again; the exception
    				// is logged and rethrown to the caller.
    				PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
    				throw e;
    	    	}
    	}
    }

    public static void fina() throws Exception {
    	if(SnmpInitialized) {
    		SnmpBaseImpl.fina();
    		SnmpInitialized = false;
    	}
    }

    public static EvroVanMgmt getInstance() {
        return instance;
    }

    @Override
    public PropertyEx[] getPluginProperties() {
        return EnlogicPduConfig.pduProperties;
    }

    @Override
    public NodeCapabilities getPluginCapabilities() {

        return EnlogicPduConfig.powerMonitoringCapabilities;

    }

    @Override
    public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
            throws PluginIllegalArgumentException,
            PluginInitializationException {
        // Each call builds a separate node manager, and the properties are passed on as given.
        return new EnlogicPduNodeMgmt(nodeProperties);
    }

    @Override
    public ServerMgmt getServerMgmtInstance(Properties serverProperties)
            throws PluginIllegalArgumentException,
            PluginInitializationException {
       // Callers always get null, because this plugin provides node management only.
       return null;
    }

}
