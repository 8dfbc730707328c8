// Stand-in for the school's web service, which can't be had here; see the class comment.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the school's web service, which can't be had here. Serves the three methods that
 * the app calls (CompanyDetail, CustomizedAppStudentLogin, UpdateNotificationToken_V1) as form
 * POSTs answered with JSON, from the companies and students in stubs/school.txt; any other path
 * is 404. Runs by itself with {@code java stubs/SchoolWebService.java [port]} from the project's
 * root, on the port of the app's web_service_url setting unless another is given.
 */
public class SchoolWebService {
    public static final int PORT = 8642;

    private final Map<String, String[]> companies = new HashMap<>();
    private final List<String[]> students = new ArrayList<>();
    /** Authentication token of each login to {device id, notification token}. */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Paths.get("stubs/school.txt"));
        System.out.println("School web service stand-in on http://localhost:" + port + "/");
    }

    public static SchoolWebService start(int port, Path data) throws IOException {
        SchoolWebService service = new SchoolWebService();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("company")) {
                service.companies.put(f[1], f);
            } else if (f[0].equals("student")) {
                service.students.add(f);
            }
        }
        service.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/CompanyDetail":
                reply = companyDetail(form.get("_strCompanyCode"));
                break;
            case "/CustomizedAppStudentLogin":
                reply = login(form);
                break;
            case "/UpdateNotificationToken_V1":
                reply = updateToken(form.get("_strAuthenticationToken"), form.get("_strNotificationToken"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String companyDetail(String code) {
        String[] company = companies.get(code);
        if (company == null) {
            return json("IsSuccess", false, "Message", "Unknown company code: " + code);
        }
        return json("IsSuccess", true, "LinkName", company[2], "LinkURL", company[3], "Message", "");
    }

    private String login(Map<String, String> form) {
        String code = form.get("_strCompanyCode");
        if (!companies.containsKey(code)) {
            return json("IsSuccess", false, "Message", "Unknown company code: " + code);
        }
        for (String[] student : students) {
            if (student[1].equals(code) && student[2].equals(form.get("_strUserName"))
                    && student[3].equals(form.get("_strPassword"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, new String[]{form.get("_strDeviceID"), form.get("_strNotificationToken")});
                return json("IsSuccess", true, "EntityId", Integer.parseInt(student[4]), "EntityType", student[5],
                        "AuthenticationToken", token, "LiveClassDomainName", student[6], "Message", "");
            }
        }
        return json("IsSuccess", false, "Message", "Wrong username or password.");
    }

    private String updateToken(String authenticationToken, String notificationToken) {
        String[] session = authenticationToken == null ? null : sessions.get(authenticationToken);
        if (session == null) {
            return json("IsSuccess", false, "Message", "Unknown authentication token.");
        }
        session[1] = notificationToken;
        return json("IsSuccess", true, "Message", "");
    }

    /** A JSON object of the given keys and values; strings are quoted, numbers and booleans not. */
    private static String json(Object... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i].toString())).append(':');
            Object value = keysAndValues[i + 1];
            out.append(value instanceof String ? quote((String) value) : String.valueOf(value));
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
