/*
 * Registers this PDU plugin as an OSGi service on start and tears it down on stop. SNMP is set up
 * before the shared EvroVanMgmt instance is published, so the service only appears once that setup
 * succeeds.
 */
package evrovan;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class EvroVanActivator implements BundleActivator {

    private ServiceRegistration reg;

    @Override
    public void start(BundleContext context) throws Exception {
        // If SNMP setup throws, start fails before registration, so no service is published.
        EvroVanMgmt.init();
        reg = context.registerService(PluginMgmt.class.getName(),
                EvroVanMgmt.getInstance(), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // SNMP is shut down first, and the service is withdrawn only if that shutdown does not
        // throw.
        EvroVanMgmt.fina();
        reg.unregister();
    }
}
