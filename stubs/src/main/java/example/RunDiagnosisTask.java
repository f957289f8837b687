// Example that does the management server's part, standing in for the server that loads the
// plug-in: it starts the plug-in in an embedded OSGi framework, runs one diagnosis task through
// the PluginMgmt service and prints the archive the task made.
package example;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;

import dummyplugin.Activator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Usage: PROTOCOL ADDRESS PORT [key=value ...], e.g.
 * SNMP 127.0.0.1 161 SNMP_PROTOCOL=V2C SNMP_COMMUNITY_STRING=public oid=1.3.6.1.2.1.1
 */
public class RunDiagnosisTask {

    public static void main(String[] args) throws Exception {
        Framework framework = startFramework();
        BundleContext context = framework.getBundleContext();
        Activator activator = new Activator();
        activator.start(context);
        try {
            PluginMgmt plugin = (PluginMgmt) context.getService(
                    context.getServiceReference(PluginMgmt.class.getName()));
            NodeMgmt node = plugin.getNodeMgmtInstance(new Properties());
            node.connect((result, error) -> System.out.println("connected: " + result));

            String archive = awaitResult(node, node.createDiagnosisTask(args[1], args[2], args[0],
                    settings(Arrays.copyOfRange(args, 3, args.length))));
            System.out.println("result: " + archive);
            readArchive(archive).forEach((name, text) -> System.out.println("--- " + name + "\n" + text));
        } finally {
            activator.stop(context);
            framework.stop();
            framework.waitForStop(0);
        }
    }

    /**
     * Turns key=value settings into a task's additional information.
     */
    public static Map<String, String> settings(String... settings) {
        Map<String, String> map = new HashMap<>();
        for (String setting : settings) {
            String[] pair = setting.split("=", 2);
            map.put(pair[0], pair[1]);
        }
        return map;
    }

    /**
     * Polls the task until it has finished, then reads its result.
     */
    public static String awaitResult(NodeMgmt node, int id) throws Exception {
        while (!node.queryDiagnosisTaskStatus(id).hasFinished()) {
            Thread.sleep(200);
        }
        return node.getDiagnosisTaskResult(id);
    }

    /**
     * Returns the text of each file in the archive, by name.
     */
    public static Map<String, String> readArchive(String archive) throws Exception {
        Map<String, String> files = new TreeMap<>();
        try (ZipFile zip = new ZipFile(archive)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                files.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    /**
     * Starts an embedded Felix framework with a fresh storage folder.
     */
    public static Framework startFramework() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        return framework;
    }
}
