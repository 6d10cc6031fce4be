/*
 * Starts a Felix framework and EvroVanActivator, then checks that the registered PluginMgmt
 * service is the EvroVanMgmt singleton. That service offers only two plugin-level capabilities and
 * no server management, and stopping the activator withdraws it.
 */
package evrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

import java.util.EnumSet;
import java.util.Properties;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import standin.HostExample;

public class EvroVanActivatorTest {

    @Test
    public void startRegistersThePluginServiceAndStopRemovesIt() throws Exception {
        Felix framework = HostExample.startFramework();
        BundleContext context = framework.getBundleContext();
        EvroVanActivator activator = new EvroVanActivator();
        activator.start(context);
        PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
        // assertSame rather than equals: the service is that very instance, so any state it holds
        // is shared with callers of getInstance.
        assertSame(EvroVanMgmt.getInstance(), plugin);
        assertEquals(EnumSet.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.REAL_TIME_MONITORING),
                plugin.getPluginCapabilities().capabilities);
        // Null even for empty properties, rather than an exception.
        assertNull(plugin.getServerMgmtInstance(new Properties()));

        activator.stop(context);
        // Checked before framework.stop, while the bundle context is still valid.
        assertNull(context.getServiceReference(PluginMgmt.class.getName()));
        framework.stop();
    }
}
