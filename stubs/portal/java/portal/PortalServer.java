// Stand-in for the insurer's portal, for the tests and the local start. Own code: it serves what
// the app asks of the portal, computed from the request, the data files and its in-memory state.
// No real authentication: passwords are compared in plain text, sessions are random ids in memory.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the app's dev host http://localhost:8089: the catalog at /serviceapp/catalog, login,
 * session, mailbox and activation urls, downloads and web resources under /portal and /resources.
 * Users, roles, mailboxes and sessions live in memory per instance, so a fresh start resets them.
 */
public class PortalServer {

    public static final int PORT = 8089;
    public static final String BASE_URL = "http://localhost:" + PORT;
    public static final String DEFAULT_CATALOG = "stubs/portal/data/catalog.txt";
    public static final String DEFAULT_USERS = "stubs/portal/data/users.txt";

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String REFUSED = "Benutzername oder Passwort falsch.";
    private static final List<String> SESSION_ONLY = List.of("/portal/mailbox/activate.do", "/portal/activationOk.html",
            "/portal/getAttachmentDo.do", "/portal/generatePDFDo.do", "/portal/insureFamilyDo.do");

    /** A line of the users file: username;password;role;mailboxActive;extra. */
    private static final class User {
        final String password;
        final String extra;
        volatile String role;
        volatile boolean mailboxActive;

        User(String[] fields) {
            password = fields[1];
            role = fields[2];
            mailboxActive = Boolean.parseBoolean(fields[3]);
            extra = fields.length > 4 ? fields[4] : "";
        }
    }

    private final File catalogFile;
    private final File resourcesDir;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private PortalServer(File catalogFile, File usersFile) throws IOException {
        if (!catalogFile.isFile()) {
            throw new IOException("no catalog file " + catalogFile.getAbsolutePath());
        }
        this.catalogFile = catalogFile;
        // The web resources lie in resources/ beside the catalog file.
        this.resourcesDir = new File(catalogFile.getAbsoluteFile().getParentFile(), "resources");
        for (String line : Files.readAllLines(usersFile.toPath(), UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(";", 5);
            if (fields.length < 4) {
                throw new IOException(usersFile + ": expected username;password;role;mailboxActive;extra: " + line);
            }
            users.put(fields[0], new User(fields));
        }
    }

    /** Starts serving on localhost:PORT; the catalog file is read again for each request. */
    public static PortalServer start(File catalogFile, File usersFile) {
        try {
            PortalServer portal = new PortalServer(catalogFile, usersFile);
            // Created unbound, then bound: the listening socket allows an immediate rebind.
            portal.server = HttpServer.create();
            portal.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            portal.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "portal-stand-in");
                t.setDaemon(true);
                return t;
            });
            portal.server.setExecutor(portal.executor);
            portal.server.createContext("/", portal::handle);
            portal.server.start();
            return portal;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The default data files; System property portal.catalog, if set, names the catalog file. */
    public static PortalServer startDefault() {
        String catalog = System.getProperty("portal.catalog", "");
        return start(new File(catalog.isBlank() ? DEFAULT_CATALOG : catalog), new File(DEFAULT_USERS));
    }

    /** Stops at once, dropping open exchanges. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            try {
                route(ex);
            } catch (Exception e) {
                send(ex, 500, TEXT, "Fehler im Portal-Stand-in: " + e);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> params = params(query, post ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : "");
        String session = sessionId(ex);
        User user = session == null ? null : sessions.get(session);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "localhost:" + PORT : host);

        if (user == null && SESSION_ONLY.contains(path)) {
            // Without a session the portal answers with its login page (an HTML answer).
            send(ex, 200, HTML, page("Anmeldung", "<p>Bitte melden Sie sich an.</p>"));
            return;
        }
        switch (path) {
            case "/serviceapp/catalog" -> send(ex, 200, JSON, catalogJson());
            case "/portal/login.do" -> login(ex, params);
            case "/portal/loginStatus.do" -> send(ex, 200, JSON, user == null
                    ? json("status", "loggedOut") : json("status", "loggedIn", "role", user.role));
            case "/portal/logout.do" -> {
                if (session != null) {
                    sessions.remove(session);
                }
                send(ex, 200, TEXT, "200");
            }
            case "/portal/mailbox/inbox.do" -> {
                if (user != null && query.contains("step=downloadAttachment")) {
                    download(ex, "attachment", query);
                    return;
                }
                String view = user == null ? null : user.mailboxActive ? "confirmation" : "activation";
                ex.getResponseHeaders().set("Location", view == null
                        ? base + "/portal/login.html" : base + "/portal/mailbox/inbox.do?appView=" + view);
                send(ex, 302, null, "");
            }
            case "/portal/mailbox/activate.do" -> {
                user.mailboxActive = true;
                send(ex, 200, HTML, page("Postfach", "<p>Ihr Postfach ist jetzt aktiv.</p>"));
            }
            case "/portal/activation.html" -> send(ex, 200, HTML, page("Aktivierung",
                    "<p>Bitte bestätigen Sie die Nutzungsbedingungen.</p><p><a href=\"" + base
                    + "/portal/activationOk.html\">Zugang aktivieren</a></p>"));
            case "/portal/activationOk.html" -> {
                user.role = "activated";
                send(ex, 200, HTML, page("Aktivierung", "<p>Ihr Zugang ist aktiviert.</p>"));
            }
            case "/portal/getAttachmentDo.do", "/portal/generatePDFDo.do", "/portal/insureFamilyDo.do" ->
                download(ex, path.substring("/portal/".length(), path.length() - "Do.do".length()), query);
            default -> {
                // A single file name under /resources/, never a path.
                File resource = new File(resourcesDir, path.substring(path.lastIndexOf('/') + 1));
                if (path.startsWith("/portal/") && path.endsWith(".html")) {
                    String title = path.substring("/portal/".length(), path.length() - ".html".length());
                    send(ex, 200, HTML, page(title, "<p>Seite " + escape(title) + " des Portals.</p>"));
                } else if (path.matches("/resources/\\w[\\w.-]*") && resource.isFile()) {
                    String type = path.endsWith(".js") ? "application/javascript; charset=UTF-8"
                            : path.endsWith(".css") ? "text/css; charset=UTF-8" : TEXT;
                    send(ex, 200, type, Files.readString(resource.toPath(), UTF_8));
                } else {
                    send(ex, 404, TEXT, "Nicht gefunden: " + path);
                }
            }
        }
    }

    /** Checks the form fields loginForm.login and loginForm.pwd against the users. */
    private void login(HttpExchange ex, Map<String, String> params) throws IOException {
        User user = users.get(params.getOrDefault("loginForm.login", ""));
        if (user == null || !user.password.equals(params.get("loginForm.pwd"))) {
            send(ex, 200, JSON, json("result", "failed", "message", REFUSED));
        } else if (user.role.equals("interaction")) {
            send(ex, 200, JSON, json("result", "interaction", "url", user.extra));
        } else if (user.role.equals("activated") || user.role.equals("registered")) {
            byte[] id = new byte[16];
            random.nextBytes(id);
            String session = HexFormat.of().formatHex(id);
            sessions.put(session, user);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            send(ex, 200, JSON, json("result", "loggedIn", "role", user.role));
        } else {
            send(ex, 200, JSON, json("result", "failed", "message", user.extra.isEmpty() ? REFUSED : user.extra));
        }
    }

    /** A small PDF naming what was asked for; no charset, the app takes the subtype as extension. */
    private static void download(HttpExchange ex, String what, String query) throws IOException {
        send(ex, 200, "application/pdf", "%PDF-1.4\n% " + what + ": " + URLDecoder.decode(query, UTF_8) + "\n%%EOF\n");
    }

    /** {"properties":[{"key":..,"value":..},...]} in the order of the catalog file. */
    private String catalogJson() throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        readCatalog(catalogFile, entries);
        StringBuilder b = new StringBuilder("{\"properties\":[");
        for (Map.Entry<String, String> e : entries.entrySet()) {
            b.append(b.charAt(b.length() - 1) == '[' ? "\n" : ",\n");
            b.append(json("key", e.getKey(), "value", e.getValue()));
        }
        return b.append("\n]}\n").toString();
    }

    /**
     * Lines key=value; blank lines and # comments are skipped. include=FILE reads FILE (relative
     * to this file's folder) at that point; a key read again keeps its place and takes the new value.
     */
    private static void readCatalog(File file, Map<String, String> entries) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 1) {
                throw new IOException(file + ": expected key=value: " + line);
            }
            String key = line.substring(0, eq).strip();
            String value = line.substring(eq + 1).strip();
            if (key.equals("include")) {
                File included = new File(value);
                File dir = file.getAbsoluteFile().getParentFile();
                readCatalog(included.isAbsolute() ? included : new File(dir, value), entries);
            } else {
                entries.put(key, value);
            }
        }
    }

    /** Query and form body fields, URL-decoded as UTF-8; body fields win. */
    private static Map<String, String> params(String query, String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.strip().startsWith("JSESSIONID=")) {
                    return cookie.strip().substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A flat JSON object of string values from alternating keys and values. */
    private static String json(String... keysAndValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i++) {
            b.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"');
            for (char c : keysAndValues[i].toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
        return b.append('}').toString();
    }
}
