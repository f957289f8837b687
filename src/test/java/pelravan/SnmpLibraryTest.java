/*
 * Calls the plug-in's SNMP library directly against the local snmpd; the class rule's plug-in
 * start sets the library up. context turns setting strings into the Properties an SnmpContext
 * checks, and each session comes from that context's getSnmpImpl. The tests cover get, getNext,
 * getBulk, set and walk, both direct and through a listener, plus timeouts against a silent
 * address, rejected settings, the single switch to v1, and a plug-in restart that must release the
 * library's UDP port.
 */
package pelravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.api.helpers.SnmpVariable;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import dummyplugin.PluginRunner;

import example.RunDiagnosisTask;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * The SNMP library's public calls against the local snmpd; the plug-in's start initializes it.
 */
public class SnmpLibraryTest {
    /**
     * A context needs an address among its settings; the task tests pass it as the task's address
     * instead.
     */
    private static final String Local = "SNMP_ADDRESS=127.0.0.1";
    private static final OID System = new OID("1.3.6.1.2.1.1");
    private static final OID SysDescr = new OID("1.3.6.1.2.1.1.1.0");
    /**
     * Both set tests write sysName, so its value depends on which ran last; each check reads back
     * only the value just written.
     */
    private static final OID SysName = new OID("1.3.6.1.2.1.1.5.0");
    @ClassRule
    public static final PluginRunner runner = new PluginRunner();

    /**
     * Takes the same name=value strings as task settings and copies them into Properties; the
     * SnmpContext constructor throws on invalid settings.
     */
    private static SnmpContext context(String... settings) throws PluginIllegalArgumentException {
        Properties properties = new Properties();
        properties.putAll(RunDiagnosisTask.settings(settings));
        return new SnmpContext(properties);
    }

    private static SnmpPayloadReqBase setSysName(SnmpContext context, String name) throws Exception {
        SnmpPayloadReqBase request = context.createSnmpReq();
        request.addVar(new VariableBinding(SysName, new OctetString(name)));
        return request;
    }

    private static String value(SnmpPayloadRespBase response) {
        return response.getVariable(0).getVariable().toString();
    }

    @Test
    public void getAndGetNext() throws Exception {
        SnmpBaseImpl session = context(Local, "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public").getSnmpImpl();
        assertEquals("Dummy plug-in test agent", value(session.get(session.getRequest(SysDescr))));
        // getNext on the column oid, with no instance suffix, must return its .0 instance, the
        // next oid after it.
        SnmpPayloadRespBase next = session.getNext(session.getRequest(new OID("1.3.6.1.2.1.1.1")));
        assertEquals(SysDescr, next.getVariable(0).getOid());
        assertEquals("Dummy plug-in test agent", value(next));
    }

    @Test
    public void walkOfSubtreeAndOfLeaf() throws Exception {
        SnmpBaseImpl session = context(Local, "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public").getSnmpImpl();
        LinkedList<SnmpVariable> system = session.walk(session.getRequest(System), System);
        // The walk of the group gives more than eight variables, and every one lies inside the
        // subtree.
        assertTrue(system.size() > 8);
        assertEquals("1.3.6.1.2.1.1.1.0", system.get(0).getOid());
        assertEquals("Dummy plug-in test agent", system.get(0).getValue());
        // Units are SNMP syntax names: OctetString for the text here and TimeTicks for the value
        // at index 2.
        assertEquals("OctetString", system.get(0).getUnit());
        assertEquals("1.3.6.1.2.1.1.3.0", system.get(2).getOid());
        assertEquals("TimeTicks", system.get(2).getUnit());
        assertTrue(system.stream().allMatch(variable -> variable.getOid().startsWith("1.3.6.1.2.1.1.")));

        // Walking a leaf returns that leaf alone, since the oid after it lies outside the given
        // root.
        LinkedList<SnmpVariable> leaf = session.walk(session.getRequest(SysDescr), SysDescr);
        assertEquals(1, leaf.size());
        assertEquals("Dummy plug-in test agent", leaf.get(0).getValue());
    }

    @Test
    public void setWithReadWriteCommunity() throws Exception {
        // The write goes through the "private" community; an error status of 0 means the agent
        // reported no error.
        SnmpContext context = context(Local, "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=private");
        SnmpPayloadRespBase response = context.getSnmpImpl().set(setSysName(context, "renamed-by-set"));
        assertEquals(0, response.getErrorStatus());
        assertEquals("renamed-by-set", value(context.getSnmpImpl().get(context.getSnmpImpl().getRequest(SysName))));
    }

    /**
     * Takes the next answer a listener was given, checking it carries the caller's user object.
     */
    private static SnmpPayloadRespBase answer(BlockingQueue<Object[]> answers, Object userObject) throws Exception {
        // Waits up to ten seconds; if nothing comes, answer is null and the next line fails.
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        SnmpTransmitCtx ctx = (SnmpTransmitCtx) answer[1];
        // assertSame requires the very object passed in as the user object, not an equal one.
        assertSame(userObject, ctx.userObj);
        assertNull(ctx.error);
        return (SnmpPayloadRespBase) answer[0];
    }

    private static void assertAsynCalls(SnmpContext context) throws Exception {
        BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        // Each callback queues the response and its context as a pair at indexes 0 and 1, which
        // answer unpacks.
        SnmpGetResponseListener listener = (response, ctx) -> answers.add(new Object[] {response, ctx});
        SnmpBaseImpl session = context.getSnmpImpl();

        session.asynGet(session.getRequest(SysDescr), listener, "get");
        assertEquals("Dummy plug-in test agent", value(answer(answers, "get")));

        session.asynGetNext(session.getRequest(System), listener, "getNext");
        assertEquals(SysDescr, answer(answers, "getNext").getVariable(0).getOid());

        session.asynGetBulk(session.getRequest(System), listener, "getBulk");
        // A single getBulk on the group root must return more than eight bindings in one response.
        assertTrue(answer(answers, "getBulk").getVariableNumber() > 8);

        session.asynSet(setSysName(context, "renamed-by-asynSet"), listener, "set");
        SnmpPayloadRespBase set = answer(answers, "set");
        assertEquals(0, set.getErrorStatus());
        // The set response carries back the value written.
        assertEquals("renamed-by-asynSet", value(set));
    }

    @Test
    public void asynCallsV2c() throws Exception {
        assertAsynCalls(context(Local, "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=private"));
    }

    @Test
    public void asynCallsV3() throws Exception {
        // The copy has one more slot, so the shared V3 constant keeps its six entries and the
        // address goes last.
        String[] v3 = Arrays.copyOf(PluginRunner.V3, PluginRunner.V3.length + 1);
        v3[v3.length - 1] = Local;
        assertAsynCalls(context(v3));
    }

    private static long millisToFailGet(SnmpBaseImpl session) {
        long start = java.lang.System.nanoTime();
        assertThrows(SnmpCommunicationException.class, () -> session.get(session.getRequest(SysDescr)));
        // Dividing the nanoTime difference by 1,000,000 gives milliseconds.
        return (java.lang.System.nanoTime() - start) / 1000000;
    }

    @Test
    public void silentAgentTimesOutSoonerWithFewerRetries() throws Exception {
        // nothing listens on this loopback address; the test agent is bound to 127.0.0.1 only
        SnmpBaseImpl session = context("SNMP_ADDRESS=127.0.0.2", "SNMP_PROTOCOL=V2C",
                "SNMP_COMMUNITY_STRING=public").getSnmpImpl();
        long defaults = millisToFailGet(session);
        session.setRetries(0);
        session.setTimeout(1);
        long fewer = millisToFailGet(session);
        // The factor of four leaves room for scheduling delay; for example, 5000 ms against 1250
        // ms still passes.
        assertTrue(defaults + " ms against " + fewer + " ms", defaults >= 4 * fewer);

        BlockingQueue<SnmpTransmitCtx> answers = new LinkedBlockingQueue<>();
        // The asynchronous get reports the timeout in the listener's context instead of throwing,
        // and a null user object is accepted.
        session.asynGet(session.getRequest(SysDescr), (response, ctx) -> answers.add(ctx), null);
        SnmpTransmitCtx timedOut = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
                ((SnmpCommunicationException) timedOut.error).getReason());
    }

    @Test
    public void contextRejectsIncompleteSettings() {
        // The rows are: no address, an empty address, an unknown version, v1 with no community, an
        // empty community, v3 with no user, and v3 with encryption but no authentication.
        String[][] rejected = {
            {"SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public"},
            {"SNMP_ADDRESS=", "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public"},
            {Local, "SNMP_PROTOCOL=V4", "SNMP_COMMUNITY_STRING=public"},
            {Local, "SNMP_PROTOCOL=V1"},
            {Local, "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING="},
            {Local, "SNMP_PROTOCOL=V3"},
            {Local, "SNMP_PROTOCOL=V3", "SNMP_USER=snmpuser", "SNMP_ENCRYPTION_PROTOCOL=PrivAES128",
                "SNMP_ENCRYPTION_PASSWORD=privpassword"},
        };
        for (String[] settings : rejected) {
            assertThrows(String.join(" ", settings), PluginIllegalArgumentException.class, () -> context(settings));
        }
    }

    @Test
    public void v1ContextSwitchesToV1Once() throws Exception {
        SnmpContext context = context(Local, "SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=v1only");
        // A V1 setting does not start as v1: the first updateV1SessionForV1V2C switches and
        // returns true, and a second call finds it already switched and returns false.
        assertFalse(context.isV1());
        assertTrue(context.updateV1SessionForV1V2C());
        assertTrue(context.isV1());
        assertFalse(context.updateV1SessionForV1V2C());
        SnmpBaseImpl session = context.getSnmpImpl();
        assertEquals("Dummy plug-in test agent", value(session.get(session.getRequest(SysDescr))));
    }

    private static String walkSysDescr() throws Exception {
        return runner.run("SNMP", "127.0.0.1", "161", "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public",
                "oid=1.3.6.1.2.1.1.1").get("snmpwalk.1.3.6.1.2.1.1.1.txt");
    }

    @Test
    public void pluginRestartReleasesThePortAndWalksAgain() throws Exception {
        String before = walkSysDescr();
        // Reads the listen port of the first transport on the library's static snmp instance.
        int port = ((UdpAddress) SnmpBaseImpl.snmp.getMessageDispatcher().getTransportMappings().iterator().next()
                .getListenAddress()).getPort();
        runner.stop();
        // Binding a socket on that port succeeds only if stop released it; the socket is closed at
        // once.
        new DatagramSocket(port).close();
        // This restarts the same runner, so the class rule's after later stops the new instance.
        runner.before();
        // The restarted plug-in must write the same walk text as before the restart.
        assertEquals(before, walkSysDescr());
        assertTrue(before, before.contains("iso.3.6.1.2.1.1.1.0 = STRING: \"Dummy plug-in test agent\"\n"));
    }
}
