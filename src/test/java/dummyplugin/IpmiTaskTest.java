/*
 * Runs IPMI diagnosis tasks through the shared plug-in against a simulated BMC on the loopback
 * address and checks the archive each task leaves. A good login must yield five command outputs
 * with known device values. A wrong password must still yield all five files, each holding the
 * session error. Leaving out the username, password or cipher suite must be refused when the task
 * is created.
 */
package dummyplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import example.RunDiagnosisTask;

import java.util.Map;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The IPMI diagnosis task against OpenIPMI's simulated BMC (src/test/resources/lan.conf).
 */
public class IpmiTaskTest {
    /**
     * The archive names expected from every run, whether its commands succeed or fail; they are
     * compared as a set, so order does not count.
     */
    private static final Set<String> Files = Set.of("mc_info.txt", "chassis_status.txt", "fru_print.txt",
            "sdr_elist.txt", "sel_elist.txt");
    @ClassRule
    public static final PluginRunner runner = new PluginRunner();

    @Test
    public void dumpsTheSimulatedBmc() throws Exception {
        Map<String, String> files = runner.run("IPMI", "127.0.0.1", null,
                "username=admin", "password=ipmipassword", "cipherSuiteId=3");
        assertEquals(Files, files.keySet());
        // "(?s)" lets ".*" cross newlines, so the device ID and firmware lines may sit anywhere,
        // but each must end its own line.
        assertTrue(files.get("mc_info.txt"), files.get("mc_info.txt").matches("(?s).*Device ID +: 0\n.*Firmware Revision +: 9.08\n.*"));
        // With no leading ".*", the power line must be the first line of the file.
        assertTrue(files.get("chassis_status.txt"), files.get("chassis_status.txt").matches("(?s)System Power +: off\n.*"));
    }

    @Test
    public void wrongPasswordIsRecordedForEachCommand() throws Exception {
        Map<String, String> files = runner.run("IPMI", "127.0.0.1", null,
                "username=admin", "password=wrong", "cipherSuiteId=3");
        assertEquals(Files, files.keySet());
        for (String output : files.values()) {
            assertTrue(output, output.contains("Unable to establish IPMI v2 / RMCP+ session"));
        }
    }

    @Test
    public void needsUsernamePasswordAndCipherSuite() {
        // Each row leaves out exactly one of the three required settings.
        String[][] incomplete = {
            {"password=ipmipassword", "cipherSuiteId=3"},
            {"username=admin", "cipherSuiteId=3"},
            {"username=admin", "password=ipmipassword"},
        };
        for (String[] settings : incomplete) {
            // The task is created on the node directly rather than through run, because the
            // exception must come from createDiagnosisTask itself.
            assertThrows(PluginIllegalArgumentException.class, () -> runner.node.createDiagnosisTask(
                    "127.0.0.1", null, "IPMI", RunDiagnosisTask.settings(settings)));
        }
    }
}
