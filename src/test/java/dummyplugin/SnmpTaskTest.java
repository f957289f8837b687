/*
 * Runs SNMP walk tasks through the shared plug-in against a local snmpd with v1, v2c and v3
 * logins, and also against a scripted agent and an address where nothing answers. walk appends the
 * system group's oid to the given settings and expects the archive to hold only the walk file
 * named after that oid. Failures such as a wrong v3 password, an agent error or no answer must be
 * written into that file, and the task must still finish. Bad protocols, missing credentials,
 * malformed oids and unknown task ids must be refused with PluginIllegalArgumentException.
 */
package dummyplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import example.RunDiagnosisTask;

import java.util.Arrays;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP diagnosis task against the local snmpd.
 */
public class SnmpTaskTest {
    private static final String SystemGroup = "oid=1.3.6.1.2.1.1";
    @ClassRule
    public static final PluginRunner runner = new PluginRunner();

    /**
     * Walks the system group with these settings and returns the walk's file.
     */
    private static String walk(String... settings) throws Exception {
        // The copy has one extra slot, so the caller's array, which may be the shared V3 constant,
        // is left as it was.
        String[] withOid = Arrays.copyOf(settings, settings.length + 1);
        withOid[settings.length] = SystemGroup;
        Map<String, String> files = runner.run("SNMP", "127.0.0.1", "161", withOid);
        assertEquals(1, files.size());
        // The file is named "snmpwalk." plus the oid plus ".txt", so oid 1.3.6.1.2.1.1 gives
        // snmpwalk.1.3.6.1.2.1.1.txt.
        return files.get("snmpwalk.1.3.6.1.2.1.1.txt");
    }

    private static void assertSystemGroup(String walk) {
        assertTrue(walk, walk.contains("iso.3.6.1.2.1.1.1.0 = STRING: \"Dummy plug-in test agent\"\n"));
        // Only the start of the object id is checked, so the rest may vary with the agent.
        assertTrue(walk, walk.contains("iso.3.6.1.2.1.1.2.0 = OID: iso.3.6.1.4.1.8072."));
        // Timeticks change between runs, so only the start of the value is matched.
        assertTrue(walk, walk.contains("iso.3.6.1.2.1.1.3.0 = Timeticks: ("));
        assertTrue(walk, walk.contains("iso.3.6.1.2.1.1.6.0 = STRING: \"Test rack 1\"\n"));
        assertTrue(walk, walk.endsWith("No more OIDs left."));
        // No oid from the next group may appear, which shows the walk stopped at the end of its
        // subtree.
        assertFalse(walk, walk.contains("1.3.6.1.2.1.2."));
    }

    @Test
    public void walksV2c() throws Exception {
        String walk = walk("SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public");
        // the first GET on the subtree's root finds no object there
        assertTrue(walk, walk.startsWith("iso.3.6.1.2.1.1 = NoSuchObject\n"));
        assertSystemGroup(walk);
    }

    @Test
    public void walksV1AfterTheV2cGetTimesOut() throws Exception {
        String walk = walk("SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=v1only");
        // a v1 GET on the root answers noSuchName, which writes nothing
        assertTrue(walk, walk.startsWith("iso.3.6.1.2.1.1.1.0 = "));
        assertSystemGroup(walk);
    }

    @Test
    public void walksV3() throws Exception {
        assertSystemGroup(walk(PluginRunner.V3));
    }

    @Test
    public void v3WrongPasswordIsRecordedAndTheTaskFinishes() throws Exception {
        // Cloned so the change does not reach the shared V3 array; index 3 holds the
        // authentication password.
        String[] settings = PluginRunner.V3.clone();
        settings[3] = "SNMP_AUTHENTICATION_PASSWORD=wrongpassword";
        // The whole file is the error text, so no walk output was written at all.
        assertEquals("Authentication exception: USM wrong digests.", walk(settings));
    }

    @Test
    public void walksV3WithAuthenticationOnly() throws Exception {
        String[] settings = PluginRunner.V3.clone();
        // Index 1 switches to the authonly user and index 5 empties the encryption password, so
        // the walk uses authentication alone.
        settings[1] = "SNMP_USER=authonly";
        settings[5] = "SNMP_ENCRYPTION_PASSWORD=";
        assertSystemGroup(walk(settings));
    }

    @Test
    public void pduErrorWithoutIndexEndsTheWalk() throws Exception {
        // an agent on another loopback address that answers every request with tooBig, error index 0
        Snmp agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.2/161")));
        // Each request of any type gets a RESPONSE carrying its own request id, so the manager can
        // match it, with tooBig and error index 0, which names no variable.
        agent.addCommandResponder(event -> {
            PDU reply = new PDU();
            reply.setType(PDU.RESPONSE);
            reply.setRequestID(event.getPDU().getRequestID());
            reply.setErrorStatus(PDU.tooBig);
            try {
                event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                        event.getSecurityName(), event.getSecurityLevel(), reply, event.getMaxSizeResponsePDU(),
                        event.getStateReference(), new StatusInformation());
            } catch (MessageException e) {
                throw new IllegalStateException(e);
            }
        });
        // The agent must be listening before the task sends its first request.
        agent.listen();
        try {
            Map<String, String> files = runner.run("SNMP", "127.0.0.2", "161",
                    "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public", SystemGroup);
            // The file holds exactly one line, naming the error and the GetNext on the root, so
            // the walk ended at the first error.
            assertEquals("Error tooBig(1) was found during operation GetNext on iso.3.6.1.2.1.1.\n",
                    files.get("snmpwalk.1.3.6.1.2.1.1.txt"));
        } finally {
            agent.close();
        }
    }

    @Test
    public void v3AgentThatDoesNotAnswerIsRecordedAndTheTaskFinishes() throws Exception {
        Map<String, String> files = runner.run("SNMP", "127.0.0.3", "161", PluginRunner.V3);
        assertTrue(files.toString(), files.get("snmpwalk.1.3.6.1.txt").startsWith("can not create snmp request exception: "));
    }

    @Test
    public void cancelledTaskIsForgotten() throws Exception {
        int id = runner.node.createDiagnosisTask("127.0.0.1", "161", "SNMP",
                RunDiagnosisTask.settings("SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public"));
        // The task is cancelled right after it is created, with no wait, and afterwards its id is
        // unknown.
        runner.node.cancelDiagnosisTask(id);
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.queryDiagnosisTaskStatus(id));
    }

    @Test
    public void taskErrors() throws Exception {
        // Each row is the protocol and then the settings: an unknown protocol, an unknown SNMP
        // version, no community, a v3 user with no passwords, and an oid with a non-numeric part.
        String[][] rejected = {
            {"TELNET", "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public"},
            {"SNMP", "SNMP_PROTOCOL=V4", "SNMP_COMMUNITY_STRING=public"},
            {"SNMP", "SNMP_PROTOCOL=V2C"},
            {"SNMP", "SNMP_PROTOCOL=V3", "SNMP_USER=snmpuser"},
            {"SNMP", "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public", "oid=1.3.x"},
        };
        for (String[] request : rejected) {
            assertThrows(Arrays.toString(request), PluginIllegalArgumentException.class, () -> runner.node.createDiagnosisTask(
                    "127.0.0.1", "161", request[0], RunDiagnosisTask.settings(Arrays.copyOfRange(request, 1, request.length))));
        }

        // -1 is an id that was never issued.
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.queryDiagnosisTaskStatus(-1));
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.getDiagnosisTaskResult(-1));

        int id = runner.node.createDiagnosisTask("127.0.0.1", "161", "SNMP", RunDiagnosisTask.settings(
                "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public", "oid=1.3.6.1.2.1.1.1"));
        RunDiagnosisTask.awaitResult(runner.node, id);
        // awaitResult has already returned this task's result, so fetching it a second time is
        // refused.
        assertThrows(PluginIllegalArgumentException.class, () -> runner.node.getDiagnosisTaskResult(id));
    }
}
