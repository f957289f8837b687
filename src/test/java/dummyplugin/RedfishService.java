/*
 * Serves a fixed four-resource Redfish tree over HTTPS on the loopback address, for the Redfish
 * task tests and for runs by hand. start has the JDK's keytool make a fresh self-signed key pair
 * in a temporary PKCS12 file, then loads it into a TLS context. Each request is answered by its
 * path from a fixed map, once its basic credentials are checked. Wrong or missing credentials give
 * 401 before the path is looked at, an unknown path gives 404, and both send a small JSON error
 * body.
 */
package dummyplugin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small Redfish service on HTTPS at the loopback address, as a BMC serves it: a root, a
 * collection and two members, linked by "@odata.id", behind basic authentication. Its
 * certificate is self-signed, made by the JDK's keytool when it starts.
 * Run it for the README's example with: PORT USERNAME PASSWORD
 */
public class RedfishService {
    /**
     * Keyed by the exact request path, with no trailing slash. Systems/1 links to a fragment
     * "#/Members/0" of the collection; the task test expects no extra file from that link.
     */
    private static final Map<String, String> Resources = Map.of(
        "/redfish/v1", "{\"@odata.id\": \"/redfish/v1\", \"Name\": \"Root Service\","
            + " \"Systems\": {\"@odata.id\": \"/redfish/v1/Systems\"}}",
        "/redfish/v1/Systems", "{\"@odata.id\": \"/redfish/v1/Systems\", \"Members\": ["
            + "{\"@odata.id\": \"/redfish/v1/Systems/1\"}, {\"@odata.id\": \"/redfish/v1/Systems/2\"}]}",
        "/redfish/v1/Systems/1", "{\"@odata.id\": \"/redfish/v1/Systems/1\", \"Id\": \"1\", \"PowerState\": \"On\","
            + " \"Links\": {\"Chassis\": [{\"@odata.id\": \"/redfish/v1/Systems#/Members/0\"}]}}",
        "/redfish/v1/Systems/2", "{\"@odata.id\": \"/redfish/v1/Systems/2\", \"Id\": \"2\", \"PowerState\": \"Off\"}");

    public static HttpsServer start(int port, String username, String password) throws Exception {
        File keystore = File.createTempFile("redfish", ".p12");
        // Only the unique name is kept: the empty file is deleted so that keytool creates the key
        // store itself.
        keystore.delete();
        keystore.deleteOnExit();
        // Uses the keytool of the running JDK, makes a certificate valid for one day, and sends
        // keytool's output to this process's console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "bmc", "-keyalg", "RSA", "-dname", "CN=bmc", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "changeit").inheritIO().start();
        // A nonzero exit means no usable key store, so startup stops here.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the JDK defaults; the server needs
        // only its own key.
        tls.init(keyManagers.getKeyManagers(), null, null);

        // Built once, so each request's header is compared as a plain string; any other spelling
        // of the same credentials gets 401.
        String authorization = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which callers read back from getAddress; a
        // backlog of 0 takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = Resources.get(exchange.getRequestURI().getPath());
            // Credentials are checked first, so an unknown path with a bad login answers 401, not
            // 404.
            int status = !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401
                    : body == null ? 404 : 200;
            byte[] bytes = (status == 200 ? body : "{\"error\": " + status + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact length is sent first, so the body is written in one piece rather than
            // chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // The arguments are the port, the username and the password; the printed URL shows the
        // port actually bound, which is not the argument when that was 0.
        HttpsServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Redfish service at https://127.0.0.1:" + server.getAddress().getPort() + "/redfish/v1");
    }
}
