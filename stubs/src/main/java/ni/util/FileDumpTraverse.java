// Stand-in for the management server's diagnosis library, which the plug-in is built against.
package ni.util;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.util.DiagnosisTaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A diagnosis task that dumps a device's data into files of its own result folder, counts what
 * succeeded and failed, and at the end compresses the folder's files into one archive beside it.
 */
public abstract class FileDumpTraverse {

	private final String _taskID;
	private File _resultPath;
	private String _taskResult;

	private long _successful;
	private long _failed;
	private long _successfulSinceLastFailure;
	private long _failureSinceLastSuccessful;

	private volatile boolean _finished = false;
	private volatile boolean _canceled = false;

	public FileDumpTraverse(final String taskID, final String address) {
		_taskID = taskID;
	}

	/**
	 * Makes the task's empty result folder under java.io.tmpdir.
	 */
	public void init() throws PluginIllegalArgumentException {
		try {
			_resultPath = Files.createTempDirectory("diagnosis-" + _taskID + "-").toFile();
		} catch (IOException e) {
			throw new PluginIllegalArgumentException("can not create result folder: " + e.getMessage());
		}
	}

	public String getFullFilename(String name) {
		return new File(_resultPath, name).getPath();
	}

	public synchronized void incSuccessful() {
		_successful++;
		_successfulSinceLastFailure++;
		_failureSinceLastSuccessful = 0;
	}

	/**
	 * Returns the number of failures so far, this one included.
	 */
	public synchronized long incFailed() {
		_failed++;
		_failureSinceLastSuccessful++;
		_successfulSinceLastFailure = 0;
		return _failed;
	}

	public synchronized long successful() {
		return _successful;
	}

	public synchronized long successfulSinceLastFailure() {
		return _successfulSinceLastFailure;
	}

	public synchronized long failureSinceLastSuccessful() {
		return _failureSinceLastSuccessful;
	}

	/**
	 * Zips the result folder's files into one archive named after the folder; its path is the
	 * task's result.
	 */
	public void compressFiles() {
		File archive = new File(_resultPath.getPath() + ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			for (File file : _resultPath.listFiles()) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
			_taskResult = archive.getPath();
		} catch (IOException e) {
			_taskResult = null;
			PluginLogger.error("can not compress the result files: " + e.getMessage());
		}
	}

	public void cleanupResultPath() {
		for (File file : _resultPath.listFiles()) {
			file.delete();
		}
		_resultPath.delete();
	}

	public void finished() {
		_finished = true;
	}

	public void cancelTask() {
		_canceled = true;
	}

	public boolean isCanceled() {
		return _canceled;
	}

	public DiagnosisTaskStatus getTaskStatus() {
		return new DiagnosisTaskStatus(_finished);
	}

	public String getTaskResult() {
		return _taskResult;
	}
}
