// Stand-in for the GeoQ SDK's REST server, which can't be had here: a small working replacement
// that serves the requests the SDK's client sends (login under json/auth, every soa.api service
// under json/exec/{api}/{SERVICE}) from an in-memory store, on the JDK's own HTTP server.
// Start it with: GeoQServer <port> [apikey:secretkey ...]
package geoq.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class GeoQServer {

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** secret key of each api key that may log in */
    private final Map<String, String> applications = new LinkedHashMap<>();
    /** of each token issued: the api, the api key and the user id (null for an application or anonymous login) */
    private final Map<String, String[]> tokens = new LinkedHashMap<>();
    /** one store a resource kind: the items by id, in creation order */
    private final Map<String, Map<String, JsonObject>> stores = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    /** the user's keys as its requests send them, and as its account (soa.api.user.Account) has them */
    private static final Map<String, String> ACCOUNT_KEYS = Map.of("username", "userName", "deviceId", "mobileDeviceId",
            "device", "mobileDevice", "platform", "mobilePlatform", "version", "mobileVersion",
            "notificationsToken", "mobileToken", "password", "Password", "name", "userName");

    public GeoQServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        GeoQServer server = new GeoQServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] app = args[i].split(":", 2);
            server.addApplication(app[0], app[1]);
        }
        server.start();
        System.out.println("GeoQ stand-in server on " + server.getEnvironment());
    }

    public void start() {
        server.start();
    }

    /** The environment to point the SDK at (its system property geoq.environment). */
    public String getEnvironment() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addApplication(String apikey, String secretkey) {
        applications.put(apikey, secretkey);
    }

    /** Forgets every token issued, as when they expire. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** The items of one kind, e.g. "user" or "place". */
    public synchronized Map<String, JsonObject> store(String kind) {
        return stores.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = gson.toJson(message("ERROR", "1000", String.valueOf(e.getMessage())));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        boolean upload = path.endsWith("/upload");
        if (!upload) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        int auth = path.indexOf("/json/auth");
        if (auth >= 0) {
            return gson.toJson(login(path.substring(auth + "/json/auth".length()), params));
        }
        int exec = path.indexOf("/json/exec/");
        if (exec < 0) {
            return gson.toJson(message("ERROR", "1001", "Unknown path " + path));
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || !tokens.containsKey(token)) {
            return gson.toJson(message("ERROR", "1006", "Token expired"));
        }
        // {api}/{SERVICE}[/{resourceId} | /upload]
        String[] parts = path.substring(exec + "/json/exec/".length()).split("/");
        String service = null;
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith("soa.api.")) {
                service = parts[i].substring("soa.api.".length());
                if (i + 1 < parts.length && !upload) {
                    params.put("resourceId", URLDecoder.decode(parts[i + 1], "UTF-8"));
                }
                break;
            }
        }
        if (service == null) {
            return gson.toJson(message("ERROR", "1001", "Unknown service " + path));
        }
        if (upload) {
            params.put("size", String.valueOf(body.length));
            params.put("content", new String(body, StandardCharsets.UTF_8));
        }
        int dot = service.lastIndexOf('.');
        String[] session = tokens.get(token);
        if (service.startsWith("voilapp.")) {
            return gson.toJson(voilapp(service.substring(service.indexOf('.') + 1), params, session, exchange.getRequestHeaders().getFirst("extra")));
        }
        JsonObject reply = execute(service.substring(0, dot), service.substring(dot + 1), params, session[2],
                exchange.getRequestHeaders().getFirst("extra"));
        if ("true".equals(exchange.getRequestHeaders().getFirst("async"))) {
            // run now, and kept under a ticket for scheduler.info-async
            JsonObject batch = new JsonObject();
            batch.addProperty("ticket", UUID.randomUUID().toString());
            batch.addProperty("process", "soa.api." + service);
            batch.addProperty("apiname", parts[0]);
            batch.addProperty("endedTimestamp", System.currentTimeMillis());
            batch.add("message", reply);
            store("scheduler.async").put(text(batch, "ticket"), batch);
            reply = message("OK", "0", "Accepted");
            reply.addProperty("ticket", text(batch, "ticket"));
        }
        return gson.toJson(reply);
    }

    //region Login
    private JsonObject login(String path, Map<String, String> params) {
        String apikey = params.get("apikey");
        if (apikey == null || !applications.containsKey(apikey)) {
            return message("ERROR", "1003", "Unknown apikey");
        }
        String userId = null;
        if (path.isEmpty() || path.equals("/")) {
            if (!applications.get(apikey).equals(params.get("secretkey"))) {
                return message("ERROR", "1004", "Wrong secret key");
            }
        } else if (params.containsKey("refreshToken")) {
            JsonObject user = first("user", u -> params.get("refreshToken").equals(text(u, "refreshToken")));
            if (user == null) {
                return message("ERROR", "1005", "Unknown refresh token");
            }
            userId = text(user, "resourceId");
        } else if (params.containsKey("user")) {
            JsonObject user = first("user", u -> params.get("user").equals(text(u, "userName"))
                    && params.get("password") != null && params.get("password").equals(text(u, "Password")));
            if (user == null) {
                return message("ERROR", "1004", "Wrong user or password");
            }
            userId = text(user, "resourceId");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[] {params.get("api"), apikey, userId});
        JsonObject authenticate = new JsonObject();
        authenticate.addProperty("token", token);
        authenticate.addProperty("resourceId", userId);
        authenticate.addProperty("serializerClass", "json");
        JsonObject reply = message("OK", "0", "OK");
        reply.add("authenticate", authenticate);
        return reply;
    }
    //endregion Login

    //region Services
    private JsonObject execute(String kind, String op, Map<String, String> sent, String sessionUser, String extraHeader) {
        Map<String, JsonObject> store = store(kind);
        String id = sent.remove("resourceId");
        Map<String, String> params = new LinkedHashMap<>();
        sent.forEach((key, value) -> params.put(kind.equals("user") ? ACCOUNT_KEYS.getOrDefault(key, key) : key, value));
        if (kind.equals("user") && op.equals("create-anonymous")) {
            String deviceId = params.get("mobileDeviceId");
            JsonObject device = first("user", u -> deviceId != null && deviceId.equals(text(u, "mobileDeviceId")));
            if (device != null) {
                JsonObject reply = ok(device);
                reply.addProperty("response", "WARNING");
                reply.addProperty("message", "Device already registered");
                reply.addProperty("ticket", text(device, "refreshToken"));
                return reply;
            }
        }
        if (kind.equals("messaging") && op.equals("send")) {
            return send(params);
        }
        if (kind.equals("messaging.inbox")) {
            // a user's inbox holds the ids of the messages sent to it; a message is read as JSON text
            if (op.equals("get-messages")) {
                JsonObject user = store("user").get(id);
                return user == null ? notFound(id) : ok(user.has("inbox") ? user.get("inbox") : new JsonArray());
            }
            JsonObject message = store("messaging").get(id);
            return message == null ? notFound(id) : ok(new JsonPrimitive(message.toString()));
        }
        if (kind.equals("template") && op.equals("apply")) {
            // the named template's text with each ${variable} replaced by its value
            JsonObject template = first("template", t -> params.get("name").equals(text(t, "name"))
                    && (!params.containsKey("type") || params.get("type").equals(text(t, "type")))
                    && (!params.containsKey("subType") || params.get("subType").equals(text(t, "subType"))));
            if (template == null) {
                return notFound(params.get("name"));
            }
            String applied = text(template, "content");
            JsonElement variables = fields(params).get("variables");
            for (JsonElement variable : variables != null && variables.isJsonArray() ? variables.getAsJsonArray() : new JsonArray()) {
                applied = applied.replace("${" + text(variable.getAsJsonObject(), "name") + "}", text(variable.getAsJsonObject(), "value"));
            }
            JsonObject result = new JsonObject();
            for (String key : new String[] {"name", "type", "subType"}) {
                result.addProperty(key, text(template, key));
            }
            result.addProperty("text", applied);
            return ok(result);
        }
        if (kind.equals("scheduler")) {
            runDueTasks(sessionUser);
            if (op.equals("info-async")) {
                JsonObject batch = store("scheduler.async").get(params.get("ticket"));
                return batch == null ? notFound(params.get("ticket")) : ok(batch);
            }
            if (op.equals("info-executions")) {
                List<JsonObject> executions = new ArrayList<>();
                for (JsonObject execution : store("scheduler.executions").values()) {
                    if (id.equals(text(execution, "taskId"))) {
                        executions.add(execution);
                    }
                }
                return page(executions, params);
            }
            if (op.equals("list-finished")) {
                List<JsonObject> finished = new ArrayList<>();
                for (JsonObject task : select(store.values(), params)) {
                    if (task.get("counter").getAsInt() >= Integer.parseInt(text(task, "ocurrences"))) {
                        finished.add(task);
                    }
                }
                return page(finished, params);
            }
            if (op.equals("create")) {
                params.put("ocurrences", params.getOrDefault("executions", "1"));
                params.remove("executions");
            }
        }
        if (kind.equals("storage")) {
            return storage(op, id, params, store);
        }
        if (op.startsWith("create")) {
            JsonObject item = fields(params);
            item.addProperty("resourceId", String.valueOf(ids.incrementAndGet()));
            if (kind.equals("scheduler")) {
                item.addProperty("creationTimestamp", System.currentTimeMillis());
                item.addProperty("counter", 0);
            }
            if (kind.equals("user")) {
                item.addProperty("refreshToken", UUID.randomUUID().toString());
            }
            store.put(text(item, "resourceId"), item);
            return ok(item);
        }
        if (op.equals("password-lost")) {
            // the ticket that changes the password, sent to the user (here in the reply)
            JsonObject user = first("user", u -> params.get("userName") != null ? params.get("userName").equals(text(u, "userName"))
                    : params.get("email") != null && params.get("email").equals(text(u, "email")));
            if (user == null) {
                return notFound(params.toString());
            }
            user.addProperty("passwordTicket", UUID.randomUUID().toString());
            JsonObject reply = ok(ids(text(user, "resourceId")));
            reply.addProperty("ticket", text(user, "passwordTicket"));
            return reply;
        }
        if (op.equals("password-change")) {
            JsonObject user = first("user", u -> params.get("ticket") != null && params.get("ticket").equals(text(u, "passwordTicket")));
            if (user == null) {
                return message("ERROR", "1007", "Unknown ticket");
            }
            user.remove("passwordTicket");
            user.addProperty("Password", params.get("Password"));
            return ok(ids(text(user, "resourceId")));
        }
        if (op.equals("app-parameters")) {
            JsonObject user = store.get(id);
            return user == null ? notFound(id) : ok(user.has("extra") ? user.get("extra") : new JsonArray());
        }
        if (kind.equals("user") && params.containsKey("accounts")) {
            // a list of the accounts named, by id
            List<JsonObject> accounts = new ArrayList<>();
            for (String each : params.remove("accounts").split(",")) {
                if (store.containsKey(each.trim())) {
                    accounts.add(store.get(each.trim()));
                }
            }
            return page(accounts, params);
        }
        if (kind.equals("user.maps")) {
            return counter(op, params);
        }
        if (kind.equals("user") && op.equals("nearby")) {
            return devicesNear(store.values(), params);
        }
        if (kind.equals("user.location")) {
            return updateLocation(op, id != null ? id : sessionUser, params);
        }
        if (op.equals("user-locations")) {
            JsonObject user = store("user").get(id);
            return user == null ? notFound(id) : ok(user.has("locations") ? user.get("locations") : new JsonArray());
        }
        if (op.equals("network-resources")) {
            // the resource this user measures the network with, else the application's
            JsonObject item = store(kind + "." + op).get(id);
            if (item == null) {
                item = store(kind + "." + op).get("default");
            }
            return ok(item != null ? item : idOnly(id));
        }
        if (op.equals("user-profile") || op.equals("user-segments") || op.equals("heat-geohashes")) {
            JsonObject user = store.get(id);
            return user == null ? notFound(id) : ok(profile(op, user, params));
        }
        if (op.equals("join") || op.equals("subscribe") || op.equals("leave") || op.equals("unsubscribe")) {
            // the user (id) joins or leaves the group or layer (resourceId)
            JsonObject item = store.get(id);
            if (item == null) {
                return notFound(id);
            }
            JsonArray members = item.has("members") ? item.getAsJsonArray("members") : new JsonArray();
            item.add("members", members);
            members.remove(new JsonPrimitive(params.get("id")));
            if (op.equals("join") || op.equals("subscribe")) {
                members.add(params.get("id"));
            }
            return ok(ids(id));
        }
        if (op.equals("subscription")) {
            String member = params.remove("id");
            List<JsonObject> joined = new ArrayList<>();
            for (JsonObject item : store.values()) {
                if (item.has("members") && item.getAsJsonArray("members").contains(new JsonPrimitive(member))) {
                    joined.add(item);
                }
            }
            return page(joined, params);
        }
        if (op.equals("list-in-group")) {
            JsonObject group = store("group").get(params.remove("groupId"));
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement member : group != null && group.has("members") ? group.getAsJsonArray("members") : new JsonArray()) {
                // a member whose user was deleted is left out
                if (store.containsKey(member.getAsString())) {
                    users.add(store.get(member.getAsString()));
                }
            }
            return page(users, params);
        }
        if (op.equals("generate-kml")) {
            JsonObject layer = store.get(id);
            if (layer == null) {
                return notFound(id);
            }
            StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>")
                    .append(text(layer, "name")).append("</name>");
            for (JsonObject place : store("place").values()) {
                if (id.equals(text(place, "layerId"))) {
                    kml.append("<Placemark><name>").append(text(place, "name")).append("</name><Point><coordinates>")
                            .append(text(place, "longitude")).append(',').append(text(place, "latitude")).append("</coordinates></Point></Placemark>");
                }
            }
            Map<String, String> file = new LinkedHashMap<>();
            file.put("path", "/kml/" + text(layer, "name") + ".kml");
            file.put("content", kml.append("</Document></kml>").toString());
            return storage("upload-file", null, file, store("storage"));
        }
        if (op.equals("info")) {
            JsonObject item = store.get(id);
            if (item != null && kind.equals("layer")) {
                item.addProperty("totalPlaces", String.valueOf(select(store("place").values(), Map.of("layerId", id)).size()));
            }
            return item == null ? notFound(id) : ok(item);
        }
        if (op.equals("update")) {
            JsonObject item = store.get(id);
            if (item == null) {
                return notFound(id);
            }
            // a layer's places are added and taken out by their ids
            for (String place : params.getOrDefault("addPlacesIds", "").split(",")) {
                if (store("place").containsKey(place.trim())) {
                    store("place").get(place.trim()).addProperty("layerId", id);
                }
            }
            for (String place : params.getOrDefault("deletePlacesIds", "").split(",")) {
                if (store("place").containsKey(place.trim())) {
                    store("place").get(place.trim()).remove("layerId");
                }
            }
            params.remove("addPlacesIds");
            params.remove("deletePlacesIds");
            merge(item, fields(params));
            return ok(ids(id));
        }
        if (op.equals("delete")) {
            return store.remove(id) == null ? notFound(id) : ok(ids(id));
        }
        if (op.equals("delete-list")) {
            // the ids come in the extra header, as a JSON list or separated by commas
            JsonArray deleted = new JsonArray();
            for (String each : extraHeader == null ? new String[0] : extraHeader.replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (store.remove(each) != null) {
                    deleted.add(idOnly(each));
                }
            }
            return ok(deleted);
        }
        if (op.equals("find-places-nearby")) {
            // near the point sent, or else near the user's last location
            JsonObject user = store.get(id);
            if (!params.containsKey("latitude") && user != null && user.has("locations")) {
                JsonArray locations = user.getAsJsonArray("locations");
                JsonObject last = locations.get(locations.size() - 1).getAsJsonObject();
                params.put("latitude", text(last, "latitude"));
                params.put("longitude", text(last, "longitude"));
            }
            return page(select(store("place").values(), params), params);
        }
        List<JsonObject> found = select(store.values(), params);
        if (op.startsWith("count")) {
            JsonObject count = new JsonObject();
            count.addProperty("totalItems", String.valueOf(found.size()));
            return ok(count);
        }
        if (op.startsWith("list") || op.startsWith("find") || op.equals("nearby")) {
            return page(found, params);
        }
        return message("ERROR", "1001", "Unknown service " + kind + "." + op);
    }

    private JsonObject updateLocation(String op, String userId, Map<String, String> params) {
        if (op.equals("notify-device")) {
            // the places whose radius holds the device's point
            JsonArray inside = new JsonArray();
            for (JsonObject place : store("place").values()) {
                if (text(place, "radius") != null && distance(params, place) <= Double.parseDouble(text(place, "radius"))) {
                    inside.add(idOnly(text(place, "resourceId")));
                }
            }
            return ok(inside);
        }
        if (op.equals("find-devices")) {
            List<JsonObject> accounts = new ArrayList<>();
            for (String each : params.getOrDefault("accounts", "").split(",")) {
                if (store("user").containsKey(each.trim())) {
                    accounts.add(store("user").get(each.trim()));
                }
            }
            return devicesNear(accounts, params);
        }
        if (op.equals("find-geocells")) {
            return geocells(params);
        }
        if (userId == null && params.containsKey("deviceId")) {
            JsonObject device = first("user", u -> params.get("deviceId").equals(text(u, "mobileDeviceId")));
            userId = device == null ? null : text(device, "resourceId");
        }
        JsonObject user = store("user").get(userId);
        if (user == null) {
            return notFound(userId);
        }
        JsonArray locations = user.has("locations") ? user.getAsJsonArray("locations") : new JsonArray();
        user.add("locations", locations);
        if (op.equals("active-profile")) {
            return locations.size() == 0 ? notFound(userId) : ok(locations.get(locations.size() - 1));
        }
        JsonObject sent = fields(params);
        JsonArray updates = new JsonArray();
        if (sent.has("updates") && sent.get("updates").isJsonArray()) {
            updates = sent.getAsJsonArray("updates");
        } else {
            updates.add(sent);
        }
        for (JsonElement location : updates) {
            locations.add(location);
            user.addProperty("lastKnownLocation", location.toString());
        }
        return ok(ids(userId));
    }

    /**
     * Runs each task whose date ("yyyy-MM-dd HH:mm:ss", UTC) has come and that has runs left: its
     * service is called with the parameters it was created with (serviceParameters, name=value pairs
     * joined by &, as a request sends them), and the run is kept as one of its executions.
     */
    private void runDueTasks(String sessionUser) {
        String now = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (JsonObject task : new ArrayList<>(store("scheduler").values())) {
            String service = text(task, "service");
            if (service == null || text(task, "date") == null || text(task, "date").compareTo(now) > 0) {
                continue;
            }
            while (task.get("counter").getAsInt() < Integer.parseInt(text(task, "ocurrences"))) {
                String name = service.startsWith("soa.api.") ? service.substring("soa.api.".length()) : service;
                int dot = name.lastIndexOf('.');
                JsonObject reply = execute(name.substring(0, dot), name.substring(dot + 1), parse(text(task, "serviceParameters")), sessionUser, null);
                int counter = task.get("counter").getAsInt() + 1;
                task.addProperty("counter", counter);
                JsonObject batch = new JsonObject();
                batch.addProperty("process", service);
                batch.addProperty("apiname", text(task, "api"));
                batch.addProperty("endedTimestamp", System.currentTimeMillis());
                batch.add("message", reply);
                JsonObject execution = idOnly(String.valueOf(ids.incrementAndGet()));
                execution.addProperty("taskId", text(task, "resourceId"));
                execution.addProperty("creation", System.currentTimeMillis());
                execution.addProperty("counter", counter);
                execution.add("response", batch);
                store("scheduler.executions").put(text(execution, "resourceId"), execution);
            }
        }
    }

    /** Files and folders by path: a file's bytes come as the upload's body. */
    private JsonObject storage(String op, String id, Map<String, String> params, Map<String, JsonObject> store) {
        JsonObject node = id != null ? store.get(id) : first("storage", n -> params.containsKey("path") && params.get("path").equals(text(n, "path")));
        switch (op) {
            case "upload-file":
            case "create-folder": {
                String path = params.get("path");
                JsonObject created = fields(params);
                created.remove("fileFolderType");
                created.addProperty("resourceId", String.valueOf(ids.incrementAndGet()));
                created.addProperty("identifier", text(created, "resourceId"));
                created.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
                created.addProperty("isDir", op.equals("create-folder"));
                store.put(text(created, "resourceId"), created);
                return ok(idOnly(text(created, "resourceId")));
            }
            case "list": {
                // the folder with the nodes right inside it
                String path = params.getOrDefault("path", "");
                JsonObject folder = node != null ? node.deepCopy() : new JsonObject();
                folder.addProperty("path", path);
                folder.addProperty("isDir", true);
                JsonArray contents = new JsonArray();
                for (JsonObject each : store.values()) {
                    String eachPath = text(each, "path");
                    if (eachPath != null && eachPath.startsWith(path + "/") && eachPath.indexOf('/', path.length() + 1) < 0) {
                        contents.add(each);
                    }
                }
                folder.add("contents", contents);
                return ok(folder);
            }
            case "add-file-to-folder": {
                JsonObject file = first("storage", n -> params.get("fromPath").equals(text(n, "path")));
                if (file == null) {
                    return notFound(params.get("fromPath"));
                }
                file.addProperty("path", params.get("toPath") + "/" + text(file, "name"));
                return ok(ids(text(file, "resourceId")));
            }
            default:
                break;
        }
        if (node == null) {
            return notFound(id != null ? id : params.get("path"));
        }
        if (op.equals("add-properties-file")) {
            JsonObject properties = new JsonObject();
            properties.add("properties", fields(params).get("extra"));
            merge(node, properties);
            return ok(ids(text(node, "resourceId")));
        }
        if (op.equals("delete-file")) {
            store.remove(text(node, "resourceId"));
            return ok(ids(text(node, "resourceId")));
        }
        return ok(node);
    }

    /** The app's look-ups, answered from the places, users and locations stored. */
    private JsonObject voilapp(String op, Map<String, String> params, String[] session, String extraHeader) {
        switch (op) {
            case "find-location":
            case "find-postal-code": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject place : store("place").values()) {
                    boolean match = op.equals("find-location")
                            ? text(place, "name") != null && text(place, "name").toLowerCase().contains(params.getOrDefault("location", "").toLowerCase())
                            : params.get("postalCode") != null && params.get("postalCode").equals(extra(place, "postalCode"));
                    if (match && (!params.containsKey("countryCode") || params.get("countryCode").equals(extra(place, "countryCode")))) {
                        found.add(place);
                    }
                }
                return page(found, new LinkedHashMap<>());
            }
            case "find-location-cell": {
                // where the devices that reported this cell were, on average
                double latitude = 0;
                double longitude = 0;
                long count = 0;
                for (JsonObject user : store("user").values()) {
                    for (JsonElement element : user.has("locations") ? user.getAsJsonArray("locations") : new JsonArray()) {
                        JsonObject location = element.getAsJsonObject();
                        boolean match = true;
                        for (String key : new String[] {"mcc", "net", "area", "cell"}) {
                            match &= !params.containsKey(key) || params.get(key).equals(extra(location, key));
                        }
                        if (match) {
                            latitude += Double.parseDouble(text(location, "latitude"));
                            longitude += Double.parseDouble(text(location, "longitude"));
                            count++;
                        }
                    }
                }
                if (count == 0) {
                    return notFound(params.get("cell"));
                }
                JsonObject cell = new JsonObject();
                cell.addProperty("latitude", String.valueOf(latitude / count));
                cell.addProperty("longitude", String.valueOf(longitude / count));
                cell.addProperty("count", count);
                return ok(cell);
            }
            case "geotarget-info":
            case "tracking-info": {
                // the nearest place, and the geohashes of the point
                JsonObject nearest = null;
                for (JsonObject place : store("place").values()) {
                    if (nearest == null || distance(params, place) < distance(params, nearest)) {
                        nearest = place;
                    }
                }
                double latitude = Double.parseDouble(params.get("latitude"));
                double longitude = Double.parseDouble(params.get("longitude"));
                JsonObject info = new JsonObject();
                info.addProperty("geohash", geohash(latitude, longitude, 7));
                if (op.equals("geotarget-info")) {
                    for (int precision = 3; precision <= 5; precision++) {
                        info.addProperty("geohash" + precision, geohash(latitude, longitude, precision));
                    }
                }
                if (nearest != null) {
                    if (op.equals("geotarget-info")) {
                        info.addProperty("criteriaId", text(nearest, "resourceId"));
                        info.addProperty("name", text(nearest, "name"));
                        info.addProperty("countryCode", extra(nearest, "countryCode"));
                        info.addProperty("targetType", "Place");
                    } else {
                        for (String key : new String[] {"country", "region", "city", "postalCode"}) {
                            info.addProperty(key, extra(nearest, key));
                        }
                    }
                }
                return ok(info);
            }
            case "info-app": {
                JsonObject app = idOnly(session[1]);
                app.addProperty("name", session[0]);
                app.addProperty("type", "application");
                return ok(app);
            }
            case "login-app": {
                JsonObject user = first("user", u -> params.get("username") != null && params.get("username").equals(text(u, "userName"))
                        && params.get("password") != null && params.get("password").equals(text(u, "Password")));
                return user == null ? message("ERROR", "1004", "Wrong user or password") : ok(user.has("extra") ? user.get("extra") : new JsonArray());
            }
            case "send-form":
            case "ui.deploy": {
                // kept as sent: the form, or the deployment's description (the extra header)
                Map<String, String> sent = new LinkedHashMap<>(params);
                if (extraHeader != null) {
                    sent.put("description", extraHeader);
                }
                return ok(ids(text(execute("voilapp." + op, "create", sent, session[2], null).getAsJsonObject("data"), "resourceId")));
            }
            default:
                return message("ERROR", "1001", "Unknown service voilapp." + op);
        }
    }

    /** Keeps the message and puts its id in the inbox of each user it is for. */
    private JsonObject send(Map<String, String> params) {
        JsonObject message = fields(params);
        message.addProperty("resourceId", String.valueOf(ids.incrementAndGet()));
        message.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        store("messaging").put(text(message, "resourceId"), message);
        JsonObject group = store("group").get(params.get("groupId"));
        JsonObject layer = store("layer").get(params.get("layerId"));
        JsonObject place = store("place").get(params.get("placeId"));
        int total = 0;
        for (JsonObject user : store("user").values()) {
            JsonPrimitive userId = new JsonPrimitive(text(user, "resourceId"));
            boolean to = userId.getAsString().equals(params.get("userId"))
                    || (params.get("deviceId") != null && params.get("deviceId").equals(text(user, "mobileDeviceId")))
                    || (params.get("platform") != null && params.get("platform").equals(text(user, "mobilePlatform")))
                    || (group != null && group.has("members") && group.getAsJsonArray("members").contains(userId))
                    || (layer != null && layer.has("members") && layer.getAsJsonArray("members").contains(userId));
            if (place != null && text(place, "radius") != null && user.has("locations") && user.getAsJsonArray("locations").size() > 0) {
                JsonArray locations = user.getAsJsonArray("locations");
                JsonObject last = locations.get(locations.size() - 1).getAsJsonObject();
                Map<String, String> point = Map.of("latitude", text(last, "latitude"), "longitude", text(last, "longitude"));
                to |= distance(point, place) <= Double.parseDouble(text(place, "radius"));
            }
            if (to) {
                JsonArray inbox = user.has("inbox") ? user.getAsJsonArray("inbox") : new JsonArray();
                user.add("inbox", inbox);
                inbox.add(text(message, "resourceId"));
                total++;
            }
        }
        message.addProperty("total", String.valueOf(total));
        return ok(idOnly(text(message, "resourceId")));
    }

    /**
     * What the user's locations tell: the habits (places visited, low under 3 visits, medium under
     * 10, else high), the segments (groups joined) or the heat geohashes of a month (by time of day).
     */
    private JsonObject profile(String op, JsonObject user, Map<String, String> params) {
        String id = text(user, "resourceId");
        JsonObject profile = idOnly(id);
        JsonArray locations = user.has("locations") ? user.getAsJsonArray("locations") : new JsonArray();
        if (op.equals("user-segments")) {
            JsonArray segments = new JsonArray();
            for (JsonObject group : store("group").values()) {
                if (group.has("members") && group.getAsJsonArray("members").contains(new JsonPrimitive(id))) {
                    JsonObject segment = new JsonObject();
                    segment.addProperty("segmentKey", text(group, "key"));
                    segment.addProperty("segmentName", text(group, "name"));
                    segments.add(segment);
                }
            }
            profile.add("userSegments", segments);
        } else if (op.equals("user-profile")) {
            JsonArray habits = new JsonArray();
            for (JsonObject place : store("place").values()) {
                int visits = 0;
                for (JsonElement location : locations) {
                    Map<String, String> point = new LinkedHashMap<>();
                    point.put("latitude", text(location.getAsJsonObject(), "latitude"));
                    point.put("longitude", text(location.getAsJsonObject(), "longitude"));
                    if (text(place, "radius") != null && distance(point, place) <= Double.parseDouble(text(place, "radius"))) {
                        visits++;
                    }
                }
                if (visits > 0) {
                    JsonObject habit = new JsonObject();
                    habit.addProperty("name", text(place, "key") != null ? text(place, "key") : text(place, "name"));
                    habit.addProperty("level", visits < 3 ? "low" : visits < 10 ? "medium" : "high");
                    habits.add(habit);
                }
            }
            profile.add("userHabits", habits);
        } else {
            String[] periods = {"morningHeats", "afternoonHeats", "nightHeats"};
            for (String period : periods) {
                profile.add(period, new JsonArray());
            }
            for (JsonElement element : locations) {
                JsonObject location = element.getAsJsonObject();
                if (text(location, "timestamp") == null) {
                    continue;
                }
                java.time.ZonedDateTime time = java.time.Instant.ofEpochSecond(Long.parseLong(text(location, "timestamp"))).atZone(java.time.ZoneOffset.UTC);
                if (String.valueOf(time.getYear()).equals(params.getOrDefault("year", String.valueOf(time.getYear())))
                        && String.valueOf(time.getMonthValue()).equals(params.getOrDefault("month", String.valueOf(time.getMonthValue())))) {
                    int hour = time.getHour();
                    JsonArray heats = profile.getAsJsonArray(periods[hour >= 6 && hour < 14 ? 0 : hour >= 14 && hour < 22 ? 1 : 2]);
                    JsonPrimitive cell = new JsonPrimitive(geohash(Double.parseDouble(text(location, "latitude")), Double.parseDouble(text(location, "longitude")), 7));
                    if (!heats.contains(cell)) {
                        heats.add(cell);
                    }
                }
            }
        }
        return profile;
    }

    /** How many users' locations fall in each country (or each region of a country, or city of a region), as the locations' extras name them. */
    private JsonObject counter(String op, Map<String, String> params) {
        String[] levels = {"country", "region", "city"};
        int depth = op.startsWith("countries") ? 1 : op.startsWith("regions") ? 2 : 3;
        Map<String, JsonObject> counts = new LinkedHashMap<>();
        for (JsonObject user : store("user").values()) {
            for (JsonElement element : user.has("locations") ? user.getAsJsonArray("locations") : new JsonArray()) {
                JsonObject location = element.getAsJsonObject();
                JsonObject place = new JsonObject();
                boolean match = true;
                for (int i = 0; i < depth; i++) {
                    String value = extra(location, levels[i]);
                    match &= value != null && (!params.containsKey(levels[i]) || params.get(levels[i]).equals(value));
                    place.addProperty(levels[i], value);
                }
                if (match) {
                    JsonObject count = counts.computeIfAbsent(place.toString(), k -> place);
                    count.addProperty("count", count.has("count") ? count.get("count").getAsLong() + 1 : 1);
                }
            }
        }
        return page(new ArrayList<>(counts.values()), new LinkedHashMap<>());
    }

    /** The value of a location's field, or of its extra of that name. */
    private static String extra(JsonObject location, String name) {
        if (text(location, name) != null) {
            return text(location, name);
        }
        if (location.has("extra") && location.get("extra").isJsonArray()) {
            for (JsonElement pair : location.getAsJsonArray("extra")) {
                if (pair.isJsonObject() && name.equals(text(pair.getAsJsonObject(), "name"))) {
                    return text(pair.getAsJsonObject(), "value");
                }
            }
        }
        return null;
    }

    /** The users among those given whose last location is within the distance sent of the point sent, as devices. */
    private JsonObject devicesNear(Iterable<JsonObject> users, Map<String, String> params) {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonObject user : users) {
            if (user.has("locations") && user.getAsJsonArray("locations").size() > 0) {
                JsonArray locations = user.getAsJsonArray("locations");
                JsonObject last = locations.get(locations.size() - 1).getAsJsonObject();
                if (distance(params, last) <= Double.parseDouble(params.getOrDefault("distance", "0"))) {
                    JsonObject device = idOnly(text(user, "resourceId"));
                    device.add("account", user);
                    device.add("location", last);
                    device.addProperty("lastGeohash", geohash(Double.parseDouble(text(last, "latitude")), Double.parseDouble(text(last, "longitude")), 7));
                    devices.add(device);
                }
            }
        }
        return page(devices, new LinkedHashMap<>());
    }

    /** The places in the geohash cell of the point (and its neighbour cells when asked), one cell a place. */
    private JsonObject geocells(Map<String, String> params) {
        int depth = Integer.parseInt(params.getOrDefault("depth", "6"));
        double latitude = Double.parseDouble(params.get("latitude"));
        double longitude = Double.parseDouble(params.get("longitude"));
        java.util.Set<String> cells = new java.util.HashSet<>();
        cells.add(geohash(latitude, longitude, depth));
        if (Boolean.parseBoolean(params.get("neighbours"))) {
            double[] size = cellSize(depth);
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    cells.add(geohash(latitude + dy * size[0], longitude + dx * size[1], depth));
                }
            }
        }
        JsonArray found = new JsonArray();
        for (JsonObject place : store("place").values()) {
            if (text(place, "latitude") != null && text(place, "longitude") != null) {
                String cell = geohash(Double.parseDouble(text(place, "latitude")), Double.parseDouble(text(place, "longitude")), depth);
                if (cells.contains(cell)) {
                    JsonObject geocell = new JsonObject();
                    geocell.addProperty("placeId", text(place, "resourceId"));
                    geocell.addProperty("tag", cell);
                    geocell.add("metadata", place.get("extra"));
                    geocell.add("events", place.get("events"));
                    found.add(geocell);
                }
            }
        }
        return ok(found);
    }

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    static String geohash(double latitude, double longitude, int precision) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < precision) {
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    /** Height and width in degrees of a geohash cell of that precision. */
    private static double[] cellSize(int precision) {
        int bits = precision * 5;
        int lonBits = (bits + 1) / 2;
        return new double[] {180 / Math.pow(2, bits - lonBits), 360 / Math.pow(2, lonBits)};
    }

    /** The items that match every filter sent: name-like values are searched as parts, the rest as equal values; latitude, longitude and distance keep those near the point. */
    private List<JsonObject> select(Iterable<JsonObject> items, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            boolean match = true;
            for (Map.Entry<String, String> filter : params.entrySet()) {
                String key = filter.getKey();
                if (key.equals("items") || key.equals("offset") || key.equals("latitude") || key.equals("longitude") || key.equals("distance")) {
                    continue;
                }
                String value = text(item, key);
                match &= value != null && (key.toLowerCase().endsWith("name") ? value.toLowerCase().contains(filter.getValue().toLowerCase()) : value.equals(filter.getValue()));
            }
            if (match && params.containsKey("latitude") && params.containsKey("longitude") && params.containsKey("distance")) {
                double metres = distance(params, item);
                match = metres <= Double.parseDouble(params.get("distance"));
                item = item.deepCopy();
                item.addProperty("distance", String.valueOf(Math.round(metres)));
            }
            if (match) {
                found.add(item);
            }
        }
        return found;
    }

    private static double distance(Map<String, String> params, JsonObject item) {
        if (text(item, "latitude") == null || text(item, "longitude") == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(Double.parseDouble(params.get("latitude")));
        double lat2 = Math.toRadians(Double.parseDouble(text(item, "latitude")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(text(item, "longitude")) - Double.parseDouble(params.get("longitude")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject page(List<JsonObject> found, Map<String, String> params) {
        int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
        int items = params.containsKey("items") ? Integer.parseInt(params.get("items")) : found.size();
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + items); i++) {
            data.add(found.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("items", String.valueOf(data.size()));
        paging.addProperty("totalItems", String.valueOf(found.size()));
        paging.addProperty("offset", String.valueOf(offset));
        JsonObject reply = ok(data);
        reply.add("paging", paging);
        return reply;
    }
    //endregion Services

    //region JSON
    private JsonObject first(String kind, Predicate<JsonObject> test) {
        for (JsonObject item : store(kind).values()) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    /** The sent fields as JSON: lists and objects sent as JSON text are read as such. */
    private static JsonObject fields(Map<String, String> params) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, String> p : params.entrySet()) {
            String value = p.getValue().trim();
            JsonElement element = new JsonPrimitive(p.getValue());
            if (value.startsWith("[") || value.startsWith("{")) {
                try {
                    element = JsonParser.parseString(value);
                } catch (RuntimeException e) {
                    // plain text after all
                }
            } else if (value.equals("true") || value.equals("false")) {
                element = new JsonPrimitive(Boolean.parseBoolean(value));
            }
            item.add(p.getKey(), element);
        }
        return item;
    }

    /** Merges the update into the item; a list of name and value pairs is merged by name. */
    private static void merge(JsonObject item, JsonObject update) {
        for (Map.Entry<String, JsonElement> field : update.entrySet()) {
            JsonElement old = item.get(field.getKey());
            if (old != null && old.isJsonArray() && field.getValue().isJsonArray() && isNamed(field.getValue().getAsJsonArray())) {
                JsonArray merged = old.getAsJsonArray();
                for (JsonElement pair : field.getValue().getAsJsonArray()) {
                    String name = text(pair.getAsJsonObject(), "name");
                    for (int i = merged.size() - 1; i >= 0; i--) {
                        if (merged.get(i).isJsonObject() && name.equals(text(merged.get(i).getAsJsonObject(), "name"))) {
                            merged.remove(i);
                        }
                    }
                    merged.add(pair);
                }
            } else {
                item.add(field.getKey(), field.getValue());
            }
        }
    }

    private static boolean isNamed(JsonArray array) {
        for (JsonElement e : array) {
            if (!e.isJsonObject() || text(e.getAsJsonObject(), "name") == null) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static JsonObject idOnly(String id) {
        JsonObject item = new JsonObject();
        item.addProperty("resourceId", id);
        return item;
    }

    private static JsonArray ids(String id) {
        JsonArray list = new JsonArray();
        list.add(idOnly(id));
        return list;
    }

    private static JsonObject message(String response, String code, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", response);
        reply.addProperty("messageCode", code);
        reply.addProperty("message", text);
        return reply;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = message("OK", "0", "OK");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject notFound(String id) {
        return message("ERROR", "1002", "No resource " + id);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
    //endregion JSON
}
