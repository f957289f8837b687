/*
 * Checks the plug-in's management surface: the activator registering and withdrawing the
 * PluginMgmt service, the plug-in's property list, which instances it hands out, and node calls
 * that answer through a handler. Most tests share the class rule's running plug-in. The
 * registration test starts its own framework and activator, so stopping them leaves the shared one
 * alone. Node calls report to a NodeCommEventHandler, and Recorder keeps what it was given so each
 * outcome can be checked after the call.
 */
package dummyplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import example.RunDiagnosisTask;

import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

public class PluginTest {
    @ClassRule
    public static final PluginRunner runner = new PluginRunner();

    /**
     * Records the last event a node call handed to its handler.
     */
    private static class Recorder implements NodeCommEventHandler {
        Object result;
        Exception error;

        /**
         * Each event overwrites both fields, so a check sees only the latest call's outcome, and a
         * null error clears an earlier one.
         */
        public void handleEvent(Object result, Exception error) {
            this.result = result;
            this.error = error;
        }
    }

    @Test
    public void startRegistersPluginMgmtAndStopUnregistersIt() throws Exception {
        Framework framework = RunDiagnosisTask.startFramework();
        BundleContext context = framework.getBundleContext();
        Activator activator = new Activator();
        activator.start(context);
        // The service is looked up by the interface's name, so the activator must register under
        // that name.
        assertTrue(context.getService(context.getServiceReference(PluginMgmt.class.getName())) instanceof PluginMgmt);
        activator.stop(context);
        // After stop the lookup finds no reference, which shows the registration was withdrawn.
        assertNull(context.getServiceReference(PluginMgmt.class.getName()));
        // Only this test's framework stops; the class rule's framework keeps serving the other
        // tests.
        framework.stop();
    }

    @Test
    public void pluginPropertiesAndInstances() throws Exception {
        PropertyEx[] properties = runner.plugin.getPluginProperties();
        // The count and the first two positions are fixed: property 0 is the address, and property
        // 1 is the device type, whose second option is the default "Unknown".
        assertEquals(11, properties.length);
        assertEquals(EntityProperty.DUMMY_ADDRESS.toString(), properties[0].name);
        assertEquals(EntityProperty.DEVICE_TYPE.toString(), properties[1].name);
        assertEquals(OptionType.DEFAULT, properties[1].options[1].type);
        assertEquals("Unknown", properties[1].options[1].value);
        assertNotNull(runner.plugin.getPluginCapabilities());
        // A null property set yields no node, while an empty one, as PluginRunner passes, yields
        // one; no server instance is offered.
        assertNull(runner.plugin.getNodeMgmtInstance(null));
        assertNull(runner.plugin.getServerMgmtInstance(new Properties()));
    }

    @Test
    public void nodeCalls() throws Exception {
        Properties properties = new Properties();
        // The platform id set here must come back unchanged in the node's system info.
        properties.setProperty(EntityProperty.PLATFORM_ID.toString(), "platform-7");
        NodeMgmt node = runner.plugin.getNodeMgmtInstance(properties);
        Recorder recorder = new Recorder();

        node.connect(recorder);
        // The check reads the result right after the call, so the handler must already have run by
        // the time connect returns.
        assertEquals(true, recorder.result);
        assertNull(recorder.error);

        node.getNodeSysInfo(recorder);
        NodeSysInfo sysInfo = (NodeSysInfo) recorder.result;
        assertEquals("platform-7", sysInfo.nodePlatformId);
        // No device type was given, so the reported type is "Unknown", the same as the property's
        // default.
        assertEquals("Unknown", sysInfo.deviceType);

        node.getNodeCapabilities(recorder);
        assertTrue(recorder.result instanceof NodeCapabilities);

        node.disconnect(recorder);
        // disconnect reports neither a result nor an error.
        assertNull(recorder.result);
        assertNull(recorder.error);
    }

    @Test
    public void unsupportedCallsReportThroughTheHandler() throws Exception {
        Recorder recorder = new Recorder();
        runner.node.getNodeSelState(recorder);
        assertNull(recorder.result);
        // assertSame on the class requires exactly this type, not a subclass.
        assertSame(PluginUnsupportedOperationException.class, recorder.error.getClass());
        // With a null handler there is nothing to report through, so the call must throw instead.
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.getNodeSelState(null));
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.connect(null));
    }
}
