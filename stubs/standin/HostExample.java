package standin;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import evrovan.EnlogicPduNodeMgmt;
import evrovan.EvroVanActivator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Stands in for the data-centre management host, doing its part and no more: starts an OSGi
 * framework (Felix), starts the plugin through EvroVanActivator with the framework's
 * BundleContext, takes the PluginMgmt service, creates a node and calls each node job in the
 * host's order, printing each result.
 * Arguments: address V1|V2C community, or address V3 user authProtocol authPassword privProtocol
 * privPassword. With none, it starts the PDU stand-in on the sample data and uses V1 with
 * community public.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        PduAgent agent = null;
        if (args.length == 0) {
            agent = new PduAgent(Paths.get("stubs/standin/enlogic-pdu.txt"), 0, null);
            args = new String[]{agent.address, "V1", "public"};
        }
        Properties properties = new Properties();
        String[] keys = args[1].equals("V3")
                ? new String[]{"SNMP_USER", "SNMP_AUTHENTICATION_PROTOCOL", "SNMP_AUTHENTICATION_PASSWORD",
                        "SNMP_ENCRYPTION_PROTOCOL", "SNMP_ENCRYPTION_PASSWORD"}
                : new String[]{"SNMP_COMMUNITY_STRING"};
        properties.setProperty(EntityProperty.SNMP_ADDRESS.toString(), args[0]);
        properties.setProperty(EntityProperty.SNMP_PROTOCOL.toString(), args[1]);
        for (int i = 0; i < keys.length && i + 2 < args.length; i++) {
            properties.setProperty(EntityProperty.valueOf(keys[i]).toString(), args[i + 2]);
        }

        Felix framework = startFramework();
        BundleContext context = framework.getBundleContext();
        EvroVanActivator activator = new EvroVanActivator();
        activator.start(context);
        try {
            PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
            print("plugin properties", plugin.getPluginProperties());
            print("plugin capabilities", plugin.getPluginCapabilities());
            print("server management", plugin.getServerMgmtInstance(properties));
            NodeMgmt node = plugin.getNodeMgmtInstance(properties);
            print("connect", call(node::connect));
            print("model", ((EnlogicPduNodeMgmt) node).deviceModel);
            print("system info", call(node::getSysInfo));
            print("capabilities", call(node::getCapabilities));
            print("power", call(node::getPower));
            print("outlet states", call(node::getOutletState));
            print("outlet 1 off", call(handler -> node.setOutletState(1, false, handler)));
            print("outlet states", call(node::getOutletState));
            print("outlet 1 on", call(handler -> node.setOutletState(1, true, handler)));
            print("outlet states", call(node::getOutletState));
            print("real-time data", call(node::getRealTimeMonitoringData));
            node.disconnect();
        } finally {
            activator.stop(context);
            framework.stop();
            framework.waitForStop(0);
            if (agent != null) {
                agent.close();
            }
        }
    }

    public static Felix startFramework() throws Exception {
        Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        return framework;
    }

    /**
     * Runs one node job and waits for its answer: the result, or the job's error thrown as the
     * cause of an ExecutionException.
     */
    public static Object call(Consumer<NodeCommEventHandler> job) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        job.accept((result, error) -> {
            if (error != null) {
                answer.completeExceptionally(error);
            } else {
                answer.complete(result);
            }
        });
        return answer.get(30, TimeUnit.SECONDS);
    }

    private static void print(String name, Object value) throws IllegalAccessException {
        System.out.println(name + ": " + describe(value));
    }

    /**
     * Plain values as they are, arrays element by element, other objects field by field.
     */
    private static String describe(Object value) throws IllegalAccessException {
        if (value == null || value instanceof Enum || value.getClass().getName().startsWith("java.")) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder();
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                text.append(i == 0 ? "" : ", ").append(describe(Array.get(value, i)));
            }
            return "[" + text + "]";
        }
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                text.append(text.length() == 0 ? "" : " ").append(field.getName()).append('=').append(describe(field.get(value)));
            }
        }
        return "{" + text + "}";
    }
}
