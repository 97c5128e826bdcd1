package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's three servers (backend.example, api.example, jobs-api.example), which
 * can't be had: one HTTP server on 127.0.0.1 that answers the /api/v3 calls the app makes from the
 * request and from the content data it is given (a JSON object holding one list of assets per @Api
 * path). Point the app at it with the system property qualadex.server.
 * <p>
 * Sign-in accepts any e-mail with a password and returns the user built from it; every other call
 * needs that user's e-mail and token headers. An assistant job (POST jobs) is answered at once from
 * its input: the reply quotes the user's prompt. Lessons are handed out one at a time: POST lessons
 * gives the user the next lesson of the data (by order) and GET lessons lists those given so far.
 * GET purchase_receipts lists the user's receipts in the data (as any list of assets with a
 * user_id lists only the caller's); POST purchase_receipts/{id}/realize starts the access of one.
 * PUT users?user.first_name=... stores the user's new first name in the data.
 * POST user_quizzes creates a custom quiz: a category of its own (of no category type) holding the
 * chosen flashcards, kept in the data and returned with the user quiz. The ids it gives start at 1,000,000, above the data's.
 */
public final class StubServer implements AutoCloseable {

    private final JsonObject content;
    private final HttpServer server;
    private final Map<String, JsonObject> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger jobCount = new AtomicInteger();
    private final Map<String, Integer> lessonsGiven = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1_000_000);

    private StubServer(JsonObject content, int port) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v3/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Serves the content on a free port.
     */
    public static StubServer start(JsonObject content) throws IOException {
        return new StubServer(content, 0);
    }

    /**
     * The base URL to set as qualadex.server.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Runs the stand-in until it is killed: StubServer content.json [port].
     */
    public static void main(String[] args) throws IOException {
        JsonObject content = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8))
                .getAsJsonObject();
        StubServer stub = new StubServer(content, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in server at " + stub.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/v3/".length());
            String method = exchange.getRequestMethod();
            JsonObject body = readBody(exchange);
            if (method.equals("POST") && path.equals("users/sign_in")) {
                signIn(exchange, body);
                return;
            }
            JsonObject user = authenticatedUser(exchange);
            if (user == null) {
                send(exchange, 401, error("Sign in again"));
            } else if (method.equals("POST") && path.equals("flashcard_states")) {
                receiveStates(exchange, user, body);
            } else if (method.equals("POST") && path.equals("jobs")) {
                createJob(exchange, body);
            } else if (method.equals("GET") && path.startsWith("jobs/status/") && jobs.containsKey(path.substring(12))) {
                send(exchange, 200, jobs.get(path.substring(12)));
            } else if (method.equals("POST") && path.matches("purchase_receipts/\\d+/realize")) {
                realize(exchange, user, Integer.parseInt(path.split("/")[1]));
            } else if (method.equals("PUT") && path.equals("users")) {
                rename(exchange, user, exchange.getRequestURI().getQuery());
            } else if (method.equals("POST") && path.equals("user_quizzes")) {
                createUserQuiz(exchange, user, body.getAsJsonObject("user_quiz"));
            } else if (path.equals("lessons")) {
                lessons(exchange, user, method.equals("POST"));
            } else if (method.equals("GET") && !path.contains("/")) {
                list(exchange, user, path);
            } else {
                send(exchange, 404, error("No " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /**
     * The user that an e-mail signs in as: the data's user with that e-mail, else one made from it.
     */
    private JsonObject userFor(String email) {
        JsonObject user = new JsonObject();
        if (content.has("users")) {
            for (JsonElement known : content.getAsJsonArray("users")) {
                if (email.equalsIgnoreCase(known.getAsJsonObject().get("email").getAsString())) {
                    user = known.getAsJsonObject().deepCopy();
                }
            }
        }
        String name = email.substring(0, Math.max(email.indexOf('@'), 0));
        if (!user.has("id")) {
            user.addProperty("id", Math.floorMod(email.toLowerCase(Locale.US).hashCode(), 1_000_000) + 1);
        }
        if (!user.has("first_name") && !name.isEmpty()) {
            user.addProperty("first_name", name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1));
        }
        user.addProperty("email", email);
        user.addProperty("authentication_token", token(email));
        return user;
    }

    private static String token(String email) {
        return Integer.toHexString(("stub-session:" + email.toLowerCase(Locale.US)).hashCode());
    }

    private void signIn(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject credentials = body.has("user") ? body.getAsJsonObject("user") : body;
        String email = credentials.has("email") ? credentials.get("email").getAsString().trim() : "";
        String password = credentials.has("password") ? credentials.get("password").getAsString() : "";
        if (!email.contains("@") || password.isEmpty()) {
            send(exchange, 401, error("Invalid e-mail or password"));
            return;
        }
        send(exchange, 200, wrap("users", single(userFor(email))));
    }

    /**
     * Stores the user's new first name (query "user.first_name=...") in the data, so later
     * sign-ins and calls see it, and returns the user.
     */
    private void rename(HttpExchange exchange, JsonObject user, String query) throws IOException {
        String prefix = "user.first_name=";
        if (query == null || !query.startsWith(prefix)) {
            send(exchange, 400, error("No first name"));
            return;
        }
        String email = user.get("email").getAsString();
        if (!content.has("users")) {
            content.add("users", new JsonArray());
        }
        JsonObject stored = null;
        for (JsonElement known : content.getAsJsonArray("users")) {
            if (email.equalsIgnoreCase(known.getAsJsonObject().get("email").getAsString())) {
                stored = known.getAsJsonObject();
            }
        }
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("id", user.get("id").getAsInt());
            stored.addProperty("email", email);
            content.getAsJsonArray("users").add(stored);
        }
        stored.addProperty("first_name", query.substring(prefix.length()));
        send(exchange, 200, wrap("users", single(userFor(email))));
    }

    /**
     * Creates the quiz ({"quiz_name", "review_after_finish", "flashcard_ids"}) as a category whose
     * associations are its flashcards, in their order.
     */
    private void createUserQuiz(HttpExchange exchange, JsonObject user, JsonObject quiz) throws IOException {
        JsonArray flashcardIds = quiz.getAsJsonArray("flashcard_ids");
        if (flashcardIds.size() == 0) {
            send(exchange, 422, error("A quiz needs questions"));
            return;
        }
        JsonObject category = new JsonObject();
        int categoryId = nextId.getAndIncrement();
        category.addProperty("id", categoryId);
        category.add("name", quiz.get("quiz_name"));
        category.addProperty("published", true);
        JsonArray associations = new JsonArray();
        for (JsonElement flashcardId : flashcardIds) {
            JsonObject association = new JsonObject();
            association.addProperty("id", nextId.getAndIncrement());
            association.addProperty("category_id", categoryId);
            association.addProperty("asset_id", flashcardId.getAsInt());
            association.addProperty("asset_type", "V3Flashcard");
            association.addProperty("sort_order", associations.size());
            associations.add(association);
        }
        JsonObject userQuiz = new JsonObject();
        userQuiz.addProperty("id", nextId.getAndIncrement());
        userQuiz.add("user_id", user.get("id"));
        userQuiz.addProperty("quiz_id", userQuiz.get("id").getAsInt());
        userQuiz.add("quiz_name", quiz.get("quiz_name"));
        userQuiz.add("review_after_finish", quiz.get("review_after_finish"));
        userQuiz.addProperty("category_id", categoryId);
        for (String list : new String[]{"user_quizzes", "categories", "product_associations"}) {
            if (!content.has(list)) {
                content.add(list, new JsonArray());
            }
        }
        content.getAsJsonArray("user_quizzes").add(userQuiz);
        content.getAsJsonArray("categories").add(category);
        content.getAsJsonArray("product_associations").addAll(associations);
        JsonObject created = wrap("user_quizzes", single(userQuiz));
        created.add("categories", single(category));
        created.add("product_associations", associations);
        send(exchange, 201, created);
    }

    private JsonObject authenticatedUser(HttpExchange exchange) {
        String email = exchange.getRequestHeaders().getFirst("X-User-Email");
        String token = exchange.getRequestHeaders().getFirst("X-User-Token");
        return email != null && token(email).equals(token) ? userFor(email) : null;
    }

    /**
     * The assets of a path (none when the data has no such list), keeping those whose fields equal
     * the query's parameters; of assets that belong to a user (user_id), only the caller's.
     */
    private void list(HttpExchange exchange, JsonObject user, String path) throws IOException {
        Map<String, String> query = query(exchange);
        JsonArray assets = new JsonArray();
        for (JsonElement asset : content.has(path) ? content.getAsJsonArray(path) : new JsonArray()) {
            JsonElement owner = asset.getAsJsonObject().get("user_id");
            boolean matches = owner == null || owner.equals(user.get("id"));
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                JsonElement value = asset.getAsJsonObject().get(parameter.getKey());
                matches &= value != null && value.isJsonPrimitive() && value.getAsString().equals(parameter.getValue());
            }
            if (matches) {
                assets.add(asset);
            }
        }
        send(exchange, 200, wrap(path, assets));
    }

    /**
     * The lessons given to the user so far, after giving the next one when asked (none when all are).
     */
    private void lessons(HttpExchange exchange, JsonObject user, boolean giveNext) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement lesson : content.has("lessons") ? content.getAsJsonArray("lessons") : new JsonArray()) {
            all.add(lesson.getAsJsonObject());
        }
        all.sort(Comparator.comparingInt(lesson -> lesson.has("order") ? lesson.get("order").getAsInt() : 0));
        String email = user.get("email").getAsString();
        int given = lessonsGiven.merge(email, 0, Integer::sum);
        JsonArray lessons = new JsonArray();
        if (giveNext) {
            if (given < all.size()) {
                lessons.add(all.get(given));
                lessonsGiven.put(email, given + 1);
            }
        } else {
            all.subList(0, given).forEach(lessons::add);
        }
        send(exchange, giveNext ? 201 : 200, wrap("lessons", lessons));
    }

    /**
     * Starts the access of one of the user's unrealized receipts in the data: it runs from now for
     * its purchase order's days_until_expiration.
     */
    private void realize(HttpExchange exchange, JsonObject user, int receiptId) throws IOException {
        for (JsonElement element : content.has("purchase_receipts") ? content.getAsJsonArray("purchase_receipts") : new JsonArray()) {
            JsonObject receipt = element.getAsJsonObject();
            if (receipt.get("id").getAsInt() == receiptId && receipt.get("user_id").equals(user.get("id"))
                    && receipt.get("unrealized").getAsBoolean()) {
                int days = 0;
                for (JsonElement order : content.has("purchase_orders") ? content.getAsJsonArray("purchase_orders") : new JsonArray()) {
                    if (order.getAsJsonObject().get("id").equals(receipt.get("purchase_order_id"))) {
                        days = order.getAsJsonObject().get("days_until_expiration").getAsInt();
                    }
                }
                receipt.addProperty("unrealized", false);
                receipt.addProperty("expires_at", System.currentTimeMillis() + days * 86_400_000L);
                send(exchange, 200, wrap("purchase_receipts", single(receipt)));
                return;
            }
        }
        send(exchange, 404, error("No receipt " + receiptId + " to start"));
    }

    /**
     * Takes the user's answers and returns them as stored for that user.
     */
    private void receiveStates(HttpExchange exchange, JsonObject user, JsonObject body) throws IOException {
        JsonArray stored = new JsonArray();
        for (JsonElement state : body.getAsJsonArray("flashcard_states")) {
            JsonObject copy = state.getAsJsonObject().deepCopy();
            copy.add("user_id", user.get("id"));
            stored.add(copy);
        }
        send(exchange, 201, wrap("flashcard_states", stored));
    }

    /**
     * Answers a chat job: the reply (the JSON text of a structured response) quotes the last user
     * message, and its title and suggestions are made from it.
     */
    private void createJob(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject parameters = body.getAsJsonObject("job").getAsJsonObject("job_params");
        String prompt = "";
        int images = 0;
        for (JsonElement item : parameters.getAsJsonArray("input")) {
            for (JsonElement part : item.getAsJsonObject().getAsJsonArray("content")) {
                JsonObject piece = part.getAsJsonObject();
                if (piece.get("type").getAsString().equals("input_image")) {
                    images++;
                } else if (item.getAsJsonObject().get("role").getAsString().equals("user")) {
                    prompt = piece.get("text").getAsString();
                }
            }
        }
        String[] words = prompt.trim().split("\\s+");
        String topic = String.join(" ", java.util.Arrays.copyOf(words, Math.min(words.length, 5)));
        JsonObject reply = new JsonObject();
        reply.addProperty("content", "<p>You asked: <q>" + escape(prompt) + "</q></p>"
                + (images > 0 ? "<p>I looked at " + images + " image(s) with it.</p>" : ""));
        reply.addProperty("title", topic);
        reply.addProperty("hint", "About " + topic);
        reply.addProperty("action", "");
        JsonArray suggestions = new JsonArray();
        suggestions.add("Explain " + topic + " in more detail");
        suggestions.add("Quiz me on " + topic);
        reply.add("suggestions", suggestions);

        String id = "job-" + jobCount.incrementAndGet();
        JsonObject text = new JsonObject();
        text.addProperty("type", "output_text");
        text.addProperty("text", reply.toString());
        JsonObject message = new JsonObject();
        message.addProperty("type", "message");
        message.add("content", single(text));
        JsonObject result = new JsonObject();
        result.addProperty("id", "response-" + id);
        result.add("output", single(message));
        JsonObject status = new JsonObject();
        status.addProperty("status", "completed");
        status.add("result", result);
        jobs.put(id, status);

        JsonObject created = new JsonObject();
        created.addProperty("jobId", id);
        send(exchange, 201, created);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                parameters.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream input = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            String text = bytes.toString("UTF-8").trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("error", message);
        return object;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
