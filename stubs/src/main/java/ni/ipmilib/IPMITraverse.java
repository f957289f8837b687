// Stand-in for the management server's IPMI diagnosis library, which the plug-in is built against.
package ni.ipmilib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.util.FileDumpTraverse;

/**
 * Dumps a BMC's data on its own thread by running ipmitool's read-only diagnostic commands over
 * IPMI v2.0 on the LAN, each into one file of the result folder.
 */
public class IPMITraverse extends FileDumpTraverse {

	private static final String[][] Commands = {
		{ "mc", "info" },
		{ "chassis", "status" },
		{ "fru", "print" },
		{ "sdr", "elist" },
		{ "sel", "elist" },
	};

	private final List<String> _ipmitool;

	public IPMITraverse(final String taskID, final String address, final String username,
			final String password, final String cipherSuiteId) {
		super(taskID, address);
		_ipmitool = List.of("ipmitool", "-I", "lanplus", "-H", address, "-U", username, "-P", password,
				"-C", cipherSuiteId);
	}

	@Override
	public void init() throws PluginIllegalArgumentException {
		super.init();
		new Thread(this::dump, "ipmi-dump").start();
	}

	private void dump() {
		for (String[] command : Commands) {
			if (isCanceled()) {
				cleanupResultPath();
				return;
			}
			List<String> args = new ArrayList<>(_ipmitool);
			args.addAll(List.of(command));
			File output = new File(getFullFilename(String.join("_", command) + ".txt"));
			try {
				Process ipmitool = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(output).start();
				if (ipmitool.waitFor() == 0) {
					incSuccessful();
				} else {
					incFailed();
				}
			} catch (IOException | InterruptedException e) {
				incFailed();
				try (FileWriter file = new FileWriter(output, true)) {
					file.write(e.toString());
				} catch (IOException writeError) {
					PluginLogger.error("IPMI write file error:" + writeError.getMessage());
				}
			}
		}

		compressFiles();
		cleanupResultPath();
		finished();
	}
}
