// Stand-in for the app's server (it can't be had here): a small JDK HTTP server on this machine
// that answers the app's API (README.md) from a data folder, as {"code":0,"msg":"","data":...};
// a data file that can't be read answers code 500.
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;

public class StubServer {

    public final List<JsonObject> statistics = new Vector<>();
    public final List<JsonObject> uploads = new Vector<>();
    public final List<JsonObject> userReports = new Vector<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();
    private final Set<String> rewarded = new HashSet<>();
    private final File data;
    private final File apks;
    private final HttpServer server;

    public StubServer(File data, File apks) throws IOException {
        this.data = data;
        this.apks = apks;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("apk/")) {
            File apk = new File(apks, path.substring(4));
            send(exchange, apk.isFile() ? 200 : 404, apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0]);
            return;
        }
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        try {
            answer.add("data", answer(path, body, answer));
        } catch (IOException | RuntimeException e) {
            answer.addProperty("code", 500);
            answer.addProperty("msg", String.valueOf(e));
        }
        if (!answer.has("code")) {
            answer.addProperty("code", 0);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonElement answer(String path, JsonElement body, JsonObject answer) throws IOException {
        switch (path) {
            case "appstore/list":
                return read("store.json");
            case "appstore/today":
                return today();
            case "task/upload":
                JsonObject upload = body.getAsJsonObject();
                uploads.add(upload);
                upload.addProperty("date", LocalDate.now().toString());
                records.put(string(upload.getAsJsonObject("apkInfo"), "uniqueKey"), upload);
                return null;
            case "task/complete":
                return complete(body.getAsJsonObject().get("taskId").getAsString(), answer);
            case "statistic":
                statistics.add(body.getAsJsonObject());
                return null;
            case "user/update":
                userReports.add(body.getAsJsonObject());
                return null;
            default:
                throw new IllegalArgumentException("no such path: " + path);
        }
    }

    private JsonElement complete(String taskId, JsonObject answer) throws IOException {
        JsonObject task = null;
        for (JsonElement element : today()) {
            JsonObject record = element.getAsJsonObject();
            if (taskId.equals(string(record, "uniqueKey")) || taskId.equals(string(record, "pkg"))) {
                task = record;
            }
        }
        if (task == null || "task_invalid".equals(string(task, "action"))) {
            answer.addProperty("code", 1002);
            answer.addProperty("msg", "任务已失效");
            return null;
        }
        if (!rewarded.add(taskId)) {
            answer.addProperty("code", 1003);
            answer.addProperty("msg", "奖励已领取");
            return null;
        }
        String reward = null;
        for (JsonElement element : read("store.json").getAsJsonArray()) {
            JsonObject row = element.getAsJsonObject();
            if (reward == null && "task".equals(string(row, "placeHolder"))
                    || string(task, "pkg").equals(string(row, "package_name"))) {
                reward = string(row, "rewardDesc");
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("desc", reward);
        return info;
    }

    private JsonArray today() throws IOException {
        JsonArray today = read("today.json").getAsJsonArray();
        for (JsonObject record : records.values()) {
            if (LocalDate.now().toString().equals(record.get("date").getAsString())) {
                today.add(record.get("apkInfo"));
            }
        }
        return today;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
