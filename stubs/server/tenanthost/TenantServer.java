/*
 * Stand-in for the company's tenant server (stubs/, see README), which can't be had here. It
 * answers the app's calls under https://<companyID>.tenanthost.example/wp-json/wp/v2/ from
 * tenants.json beside this file (accounts, routers, holidays, notices) and from what the app
 * sent before. The app reaches it through the JVM's https.proxyHost and https.proxyPort: the port
 * takes the proxy's CONNECT and tunnels it to the HTTPS server, whose key and certificate for
 * *.tenanthost.example the JDK's keytool makes on first use (keyStore(), PASSWORD).
 * Run alone: see README (arguments: [port] [data file]).
 */
package tenanthost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TenantServer implements HttpHandler {
    private static final String PREFIX = "/wp-json/wp/v2/";
    private final JSONObject tenants;
    public static final String PASSWORD = "tenanthost";
    private static Path keyStore;
    private final HttpsServer server;
    private final ServerSocket proxy;
    // token -> "company/username" while logged in
    private final Map<String, String> sessions = new HashMap<>();
    // "company/username" -> entries such as "checkin 2026-12-13 09:00:00;1.0;1.0"
    private final Map<String, List<String>> attendance = new HashMap<>();
    private final Map<String, JSONArray> leaves = new HashMap<>();

    public TenantServer(int port, String dataFile) throws IOException, JSONException, GeneralSecurityException {
        tenants = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptTunnels);
    }

    // the PKCS12 file with the server's key and its self-signed certificate, made once a run
    public static synchronized String keyStore() throws IOException {
        if (keyStore == null) {
            Path file = Files.createTempDirectory("tenanthost").resolve("tenanthost.p12");
            try {
                int exit = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "tenanthost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=tenanthost.example", "-ext", "SAN=dns:*.tenanthost.example",
                        "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", PASSWORD)
                        .inheritIO().start().waitFor();
                if (exit != 0) {
                    throw new IOException("keytool exited with " + exit);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            keyStore = file;
        }
        return keyStore.toString();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException ignored) {
            }
        }
    }

    // "CONNECT host:443 HTTP/1.1": answers 200 and passes the bytes both ways to the HTTPS server
    private void tunnel(Socket client) {
        try (Socket upstream = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> copy(upstream, client));
            copy(client, upstream);
            back.join();
        } catch (IOException | InterruptedException ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        TenantServer stub = new TenantServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/tenanthost/tenants.json");
        System.out.println("Tenant server on 127.0.0.1:" + stub.port());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        // the company is the first label of the host the request names
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        int status = 200;
        try {
            String company = host.split("\\.")[0];
            JSONObject tenant = tenants.optJSONObject(company);
            if (tenant == null || !path.startsWith(PREFIX)) {
                status = 404;
                reply = result(false, "Unknown company or call");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = answer(tenant, company, path.substring(PREFIX.length()),
                        body.isEmpty() ? new JSONObject() : new JSONObject(body),
                        exchange.getRequestHeaders().getFirst("username"),
                        exchange.getRequestHeaders().getFirst("accessToken"));
                if (reply == null) {
                    status = 404;
                    reply = result(false, "Unknown call");
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(JSONObject tenant, String company, String call, JSONObject body,
                              String username, String token) throws JSONException {
        JSONObject users = tenant.getJSONObject("users");
        switch (call) {
            case "login": {
                JSONObject user = users.optJSONObject(body.optString("username"));
                if (user == null || !user.getString("password").equals(body.optString("password"))) {
                    return result(false, "Invalid username or password");
                }
                String accessToken = UUID.randomUUID().toString();
                sessions.put(accessToken, company + "/" + body.getString("username"));
                return office(tenant, user, "Welcome " + body.getString("username"))
                        .put("accessToken", accessToken);
            }
            case "forgotpassword": {
                JSONObject user = users.optJSONObject(body.optString("username"));
                if (user == null) {
                    return result(false, "No account for " + body.optString("username"));
                }
                return result(true, "A password reset link has been sent to " + user.getString("email"));
            }
        }
        String key = company + "/" + username;
        if (token == null || !key.equals(sessions.get(token))) {
            return result(false, "Your session has ended. Please log in again");
        }
        JSONObject user = users.getJSONObject(username);
        List<String> records = attendance.computeIfAbsent(key, k -> new ArrayList<>());
        JSONArray requests = leaves.computeIfAbsent(key, k -> new JSONArray());
        switch (call) {
            case "checkin":
            case "checkout": {
                boolean isField = user.getString("userType").equals("field");
                if (!isField && !contains(tenant.getJSONArray("routers"), body.optString("currentRouterID"))) {
                    return result(false, "Sorry! You are not connected to an office router");
                }
                String time = body.getString("deviceDateAndTime");
                String day = time.substring(0, 10);
                if (recorded(records, call, day)) {
                    return result(false, "Sorry! You have already " + (call.equals("checkin") ? "checked in" : "checked out") + " today");
                }
                if (call.equals("checkout") && !recorded(records, "checkin", day)) {
                    return result(false, "Sorry! You have not checked in today");
                }
                String place = body.getString("latitude") + ";" + body.getString("longitude");
                records.add(call + " " + time + ";" + place);
                return office(tenant, user, (call.equals("checkin") ? "Checked in at " : "Checked out at ") + time
                        + (isField ? " from " + place.replace(";", ", ") : ""));
            }
            case "sync": {
                JSONArray checkIns = body.getJSONArray("checkIns");
                JSONArray checkOuts = body.getJSONArray("checkOuts");
                for (int i = 0; i < checkIns.length(); i++) {
                    records.add("checkin " + checkIns.getString(i));
                }
                for (int i = 0; i < checkOuts.length(); i++) {
                    records.add("checkout " + checkOuts.getString(i));
                }
                return result(true, "Synced " + checkIns.length() + " check-ins and " + checkOuts.length() + " check-outs");
            }
            case "logout":
                sessions.remove(token);
                return result(true, "You have been logged out");
            case "leave":
                requests.put(new JSONObject().put("fromDate", body.getString("fromDate"))
                        .put("toDate", body.getString("toDate")).put("reason", body.getString("reason"))
                        .put("status", "pending"));
                return result(true, "Your leave request from " + body.getString("fromDate") + " has been sent");
            case "leavelist":
                return result(true, requests.length() + " leave requests").put("leaves", requests);
            case "holidays":
                return result(true, "Holidays").put("holidays", tenant.getJSONArray("holidays"));
            case "notices":
                return result(true, "Notices").put("notices", tenant.getJSONArray("notices"));
        }
        return null;
    }

    private static boolean recorded(List<String> records, String call, String day) {
        for (String record : records) {
            if (record.startsWith(call + " " + day)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    // the reply to login, check-in and check-out: the company's routers and the user's type
    private static JSONObject office(JSONObject tenant, JSONObject user, String message) throws JSONException {
        return result(true, message).put("routerID", tenant.getJSONArray("routers"))
                .put("userType", user.getString("userType"));
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }
}
