// Stand-in for the management server's Redfish diagnosis library, which the plug-in is built
// against.
package ni.redfishlib;

import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.util.FileDumpTraverse;

/**
 * Walks a Redfish service from /redfish/v1 on its own thread, saving each resource's JSON as one
 * file of the result folder and following every "@odata.id" link under /redfish/v1 once.
 */
public class RedfishTraverse extends FileDumpTraverse {

	private static final String RootPath = "/redfish/v1";
	// the part of a link before any '#' names the resource that holds it
	private static final Pattern ODataId = Pattern.compile("\"@odata\\.id\"\\s*:\\s*\"(" + RootPath + "[^\"#]*)");

	private final String _baseUrl;
	private final String _authorization;

	public RedfishTraverse(final String taskID, final String address, final String port,
			final String username, final String password) {
		super(taskID, address);
		_baseUrl = "https://" + address + ":" + port;
		_authorization = "Basic " + Base64.getEncoder().encodeToString(
				(username + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void init() throws PluginIllegalArgumentException {
		super.init();
		new Thread(this::walk, "redfish-walk").start();
	}

	private void walk() {
		Deque<String> pending = new ArrayDeque<>();
		Set<String> seen = new HashSet<>();
		pending.add(RootPath);
		seen.add(RootPath);
		HttpClient client = HttpClient.newBuilder().sslContext(acceptAnyCertificate())
				.connectTimeout(Duration.ofSeconds(30)).build();

		while (!pending.isEmpty()) {
			if (isCanceled()) {
				cleanupResultPath();
				return;
			}
			String path = pending.poll();
			String filename = path.substring(1).replaceAll("[^A-Za-z0-9.-]", "_") + ".json";
			try {
				HttpRequest request = HttpRequest.newBuilder(URI.create(_baseUrl + path))
						.header("Authorization", _authorization).timeout(Duration.ofSeconds(60)).build();
				HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() / 100 != 2) {
					incFailed();
					writeFile(filename + ".error", "HTTP " + response.statusCode() + "\n" + response.body());
					continue;
				}
				writeFile(filename, response.body());
				incSuccessful();
				Matcher links = ODataId.matcher(response.body());
				while (links.find()) {
					if (seen.add(links.group(1))) {
						pending.add(links.group(1));
					}
				}
			} catch (IOException | InterruptedException | IllegalArgumentException e) {
				incFailed();
				writeFile(filename + ".error", e.toString());
			}
		}

		compressFiles();
		cleanupResultPath();
		finished();
	}

	private void writeFile(String name, String text) {
		try (FileWriter file = new FileWriter(getFullFilename(name), StandardCharsets.UTF_8)) {
			file.write(text);
		} catch (IOException e) {
			PluginLogger.error("Redfish write file error:" + e.getMessage());
		}
	}

	/**
	 * BMCs serve self-signed certificates, so any certificate and host name is accepted.
	 */
	private static SSLContext acceptAnyCertificate() {
		TrustManager anyCertificate = new X509ExtendedTrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { anyCertificate }, null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
