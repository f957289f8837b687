package dummyplugin;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;

import example.RunDiagnosisTask;

import java.util.Map;
import java.util.Properties;

import org.junit.rules.ExternalResource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Starts the plug-in in an embedded OSGi framework as the server does, around a test class that
 * takes it as a class rule, and runs diagnosis tasks through a node that its PluginMgmt service
 * hands out. The settings match the devices' configs in src/test/resources.
 */
public class PluginRunner extends ExternalResource {
    /**
     * Tests change entries by index (1 the user, 3 the authentication password, 5 the encryption
     * password), so keep this order.
     */
    public static final String[] V3 = {"SNMP_PROTOCOL=V3", "SNMP_USER=snmpuser",
        "SNMP_AUTHENTICATION_PROTOCOL=AuthSHA1", "SNMP_AUTHENTICATION_PASSWORD=authpassword",
        "SNMP_ENCRYPTION_PROTOCOL=PrivAES128", "SNMP_ENCRYPTION_PASSWORD=privpassword"};

    private final Activator activator = new Activator();
    private Framework framework;
    public PluginMgmt plugin;
    public NodeMgmt node;

    @Override
    public void before() throws Exception {
        framework = RunDiagnosisTask.startFramework();
        BundleContext context = framework.getBundleContext();
        // The activator runs against the framework's own context, so PluginMgmt is looked up there
        // and not in an installed bundle.
        activator.start(context);
        plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
        node = plugin.getNodeMgmtInstance(new Properties());
    }

    /**
     * Public so a test can stop the plug-in mid-class and call before() again. after() still calls
     * it once more at the end.
     */
    public void stop() throws Exception {
        activator.stop(framework.getBundleContext());
        framework.stop();
        // A timeout of 0 waits for the stop without limit.
        framework.waitForStop(0);
    }

    @Override
    public void after() {
        try {
            stop();
        } catch (Exception e) {
            // ExternalResource.after cannot throw checked exceptions, so a failed stop is wrapped.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a task to its end and returns the text of each file in its archive, by name.
     */
    public Map<String, String> run(String protocol, String address, String port, String... settings) throws Exception {
        int id = node.createDiagnosisTask(address, port, protocol, RunDiagnosisTask.settings(settings));
        return RunDiagnosisTask.readArchive(RunDiagnosisTask.awaitResult(node, id));
    }
}
