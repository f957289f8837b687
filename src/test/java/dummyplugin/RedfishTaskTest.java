/*
 * Runs Redfish diagnosis tasks through the shared plug-in against a RedfishService started once
 * for the class on a port the system picks. A good login must yield one JSON file per resource,
 * named from its path. A wrong password must leave only an error file for the root while the task
 * still finishes. A missing username or password must be refused when the task is created.
 */
package dummyplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import com.sun.net.httpserver.HttpsServer;

import example.RunDiagnosisTask;

import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The Redfish diagnosis task against a service this test serves on the loopback address.
 */
public class RedfishTaskTest {
    @ClassRule
    public static final PluginRunner runner = new PluginRunner();
    private static HttpsServer service;
    private static String port;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0, so the real port is read back and passed to every task as text.
        service = RedfishService.start(0, "root", "calvin");
        port = Integer.toString(service.getAddress().getPort());
    }

    @AfterClass
    public static void stopService() {
        // Stops with no delay for exchanges still in progress.
        service.stop(0);
    }

    @Test
    public void walksEveryResourceOnce() throws Exception {
        Map<String, String> files = runner.run("REDFISH", "127.0.0.1", port, "username=root", "password=calvin");
        // Four files for four resources, with each path's slashes turned into underscores; the
        // fragment link from Systems/1 back into the collection adds no file.
        assertEquals(Set.of("redfish_v1.json", "redfish_v1_Systems.json", "redfish_v1_Systems_1.json",
                "redfish_v1_Systems_2.json"), files.keySet());
        assertTrue(files.get("redfish_v1_Systems_2.json").contains("\"PowerState\": \"Off\""));
    }

    @Test
    public void wrongPasswordIsRecordedAndTheTaskFinishes() throws Exception {
        Map<String, String> files = runner.run("REDFISH", "127.0.0.1", port, "username=root", "password=wrong");
        // Only the root's error file appears, so nothing further was requested once the root was
        // refused.
        assertEquals(Set.of("redfish_v1.json.error"), files.keySet());
        assertTrue(files.get("redfish_v1.json.error").startsWith("HTTP 401\n"));
    }

    @Test
    public void needsUsernameAndPassword() {
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.createDiagnosisTask(
                "127.0.0.1", port, "REDFISH", RunDiagnosisTask.settings("password=calvin")));
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.createDiagnosisTask(
                "127.0.0.1", port, "REDFISH", RunDiagnosisTask.settings("username=root")));
    }
}
