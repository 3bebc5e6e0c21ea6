// Stand-in for the operator's account server, which can't be had here: answers the app's forms from lines.json, on loopback only.
package viniserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks what the app sends against its lines (number, password, Vini Pass, suspension), sends
 * temporary passwords (printed on the console in place of the SMS), stores new passwords, and
 * answers in the JSON shapes the app reads. State lives in memory: each server starts from the
 * data file.
 */
public class ViniServer {
    private static final Path DATA = Paths.get("stubs", "vini-server", "lines.json");
    private static final String[] TITLES = {"M.", "Mme", "Mlle"};

    private final HttpServer server;
    private final Map<String, JsonObject> lines = new HashMap<>();
    private final Map<String, String> temporaryPasswords = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Port 0 takes a free port. */
    public ViniServer(int port) throws IOException {
        String data = new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8);
        for (JsonElement line : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("lignes")) {
            lines.put(line.getAsJsonObject().get("numero").getAsString(), line.getAsJsonObject());
        }
        // This stub listens only on the loopback address, so only a client on the same machine can
        // reach it, unlike the operator's real account server, which the app reaches over the
        // network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the app's "vini.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last temporary password sent to this number by SMS, or null. */
    public synchronized String temporaryPassword(String number) {
        return temporaryPasswords.get(number);
    }

    /** A line's data, as lines.json gives it; changing it changes what the server answers next. */
    public synchronized JsonObject line(String number) {
        return lines.get(number);
    }

    /** How many requests this path has had. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] answer = answer(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    synchronized String answer(String path, Map<String, String> form) {
        requests.merge(path, 1, Integer::sum);
        String number = form.getOrDefault("numero", "");
        JsonObject line = lines.get(number);
        boolean registered = line != null && line.has("password");
        switch (path) {
            case "/login":
                if (!registered || !line.get("password").getAsString().equals(form.get("password"))) {
                    return type("error-login");
                }
                if (suspended(line)) {
                    return type("error-suspended");
                }
                JsonObject plan = line.getAsJsonObject("forfait").deepCopy();
                plan.addProperty("numero_vini", Integer.parseInt(number));
                plan.addProperty("update_date", System.currentTimeMillis() / 1000);
                return plan.toString();
            case "/verification":
            case "/verification-update":
                // Registration wants a line with no account yet, a password reset one with an account.
                if (line == null || registered != path.equals("/verification-update")) {
                    return type("error-msisdn");
                }
                if (suspended(line)) {
                    return type("error-suspended");
                }
                String temporaryPassword = String.format("%06d", random.nextInt(1000000));
                temporaryPasswords.put(number, temporaryPassword);
                // The temporary password is only printed to the console in this stub; the real
                // server sends it to the line by SMS, and a test can read it back through
                // temporaryPassword.
                System.out.println("SMS to " + number + ": votre mot de passe temporaire Vini est " + temporaryPassword);
                return type("ok");
            case "/inscription":
            case "/password-update":
                if (line == null || registered != path.equals("/password-update")) {
                    return type("error-msisdn");
                }
                String sent = temporaryPasswords.get(number);
                if (sent == null || !sent.equals(form.get("mdp_temporaire"))) {
                    return type("error-temporarypassword");
                }
                String password = form.getOrDefault("password", "");
                if (password.length() < 6) {
                    return type("error");
                }
                temporaryPasswords.remove(number);
                line.addProperty("password", password);
                if (path.equals("/inscription")) {
                    int title = Integer.parseInt(form.getOrDefault("civilite", "0"));
                    line.addProperty("titulaire", TITLES[title] + " " + form.get("prenom") + " " + form.getOrDefault("nom", "").toUpperCase());
                }
                return type("ok");
            case "/facturation":
            case "/internet":
                if (!registered || !line.get("password").getAsString().equals(form.get("password")) || suspended(line)) {
                    return type("error");
                }
                if (!line.get("vinipass").getAsString().equals(form.get("vinipass"))) {
                    return type("error-vinipass");
                }
                if (path.equals("/internet")) {
                    JsonObject internet = new JsonObject();
                    JsonArray plans = line.getAsJsonArray("liste_internet").deepCopy();
                    for (JsonElement internetPlan : plans) {
                        internetPlan.getAsJsonObject().addProperty("update_date", System.currentTimeMillis() / 1000);
                    }
                    internet.add("liste_internet", plans);
                    return internet.toString();
                }
                JsonObject bills = line.getAsJsonObject("facturation").deepCopy();
                bills.addProperty("type", "FACTURATION");
                bills.add("nom", line.get("titulaire"));
                return bills.toString();
            default:
                return type("error");
        }
    }

    private static boolean suspended(JsonObject line) {
        return line.has("suspendue") && line.get("suspendue").getAsBoolean();
    }

    private static String type(String type) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        return answer.toString();
    }
}
