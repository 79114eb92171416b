/*
 * Stand-in for the app's "Midaza" JSON server, which can't be had here: a small working
 * replacement that serves the calls of shared/api.md from the seed data in data.json beside it,
 * and keeps in memory what the app sends. Built on the JDK's com.sun.net.httpserver.
 */
package midaza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class MidazaServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    // The endpoint's path, stripped from every request path.
    private final String mPrefix;
    private final SecureRandom mRandom = new SecureRandom();

    private final JSONObject mData;
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Integer> mKeys = new HashMap<>();
    private final Map<Integer, byte[]> mPhotos = new HashMap<>();
    private final JSONArray mHunts = new JSONArray();
    private final List<String> mReceived = new ArrayList<>();

    /** An answer other than 200. */
    private static class Failure extends RuntimeException {
        final int mStatus;

        Failure(int status) {
            super("HTTP " + status);
            mStatus = status;
        }
    }

    private MidazaServer(String endpoint) throws IOException, JSONException {
        URI uri = URI.create(endpoint);
        mPrefix = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        // Image links in the data name {endpoint}, so the port lives in the app's string alone.
        try (InputStream in = MidazaServer.class.getResourceAsStream("data.json")) {
            mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("{endpoint}", endpoint.replaceAll("/+$", "")));
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        mServer.createContext(mPrefix.isEmpty() ? "/" : mPrefix, this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Listens on the port of the app's midaza_endpoint, with fresh state from data.json. */
    public static MidazaServer start(String endpoint) {
        try {
            return new MidazaServer(endpoint);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Midaza stand-in could not start on " + endpoint, e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The last code sent by SMS to this phone, or null. */
    public synchronized String sentCode(String phone) {
        return mCodes.get(phone);
    }

    /** Both login steps at once: the answer of checkAuthCode, or null for an unknown phone. */
    public synchronized JSONObject login(String phone) {
        try {
            return checkCode(phone, sendCode(phone));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every request so far: method, path and a JSON body, or the size of an upload. */
    public synchronized List<String> received() {
        return new ArrayList<>(mReceived);
    }

    /** The JPEG last uploaded for this photo assignment, or null. */
    public synchronized byte[] photo(int assignmentId) {
        return mPhotos.get(assignmentId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(mPrefix.length());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] answer;
        synchronized (this) {
            boolean upload = type != null && type.startsWith("multipart/");
            mReceived.add(method + " " + path + (upload ? " " + body.length + " bytes"
                    : body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
            Object result;
            try {
                Integer hunter = auth != null && auth.startsWith("Bearer ") ? mKeys.get(auth.substring(7)) : null;
                result = answer(method, path, hunter, body, type);
            } catch (Failure f) {
                status = f.mStatus;
                result = "{\"error\": " + status + "}";
            } catch (JSONException | RuntimeException e) {
                status = 400;
                result = "{\"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            if (result instanceof byte[]) {
                contentType = "image/png";
                answer = (byte[]) result;
            } else {
                if (result instanceof String && status == 200) contentType = "text/plain; charset=utf-8";
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Routes on the method and the path, with every number in it read as an id. */
    private Object answer(String method, String path, Integer hunter, byte[] body, String type) throws JSONException {
        String[] parts = path.split("/");
        List<String> ids = new ArrayList<>();
        StringBuilder route = new StringBuilder(method + " ");
        for (int i = 1; i < parts.length; i++) {
            boolean id = parts[i].matches("\\d+");
            if (id) ids.add(parts[i]);
            route.append('/').append(id ? "#" : parts[i]);
        }
        switch (route.toString()) {
            case "GET /hunter/verifyPhoneNumber/#":
                if (sendCode(ids.get(0)) == null) throw new Failure(404);
                return new JSONObject();
            case "GET /hunter/checkAuthCode/#/#":
                JSONObject login = checkCode(ids.get(0), ids.get(1));
                if (login == null) throw new Failure(401);
                return login;
        }
        if (method.equals("GET") && parts.length == 3 && parts[1].equals("images")) {
            try (InputStream in = MidazaServer.class.getResourceAsStream("images/" + parts[2])) {
                if (in == null) throw new Failure(404);
                return in.readAllBytes();
            } catch (IOException e) {
                throw new Failure(404);
            }
        }
        if (hunter == null) throw new Failure(403);
        int id = ids.isEmpty() ? 0 : Integer.parseInt(ids.get(0));
        switch (route.toString()) {
            case "POST /hunter/#/location":
                if (id != hunter) throw new Failure(403);
                JSONObject team = find("hunterteams", find("hunters", hunter).getInt("team_id"));
                team.put("last_location", location(json(body))
                        .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return new JSONObject();
            case "GET /foxes/status":
                return mData.getJSONArray("foxes");
            case "GET /scoutinggroups":
            case "GET /hunterteams":
            case "GET /points":
            case "GET /photo_assignments":
                return mData.getJSONArray(path.substring(1));
            case "GET /newspost/#":
            case "GET /assignment/#":
            case "GET /hint/#":
                JSONObject message = find("messages", id);
                if (!message.getString("type").equals(parts[1])) throw new Failure(404);
                return new JSONObject().put("title", message.getString("title"))
                        .put("description", message.getString("description"));
            case "GET /messages":
                return messages();
            case "GET /photo_assignments/#":
                return find("photo_assignments", id);
            case "POST /photo_assignments/#/photo":
                find("photo_assignments", id);
                byte[] photo = part(body, type, "photo");
                if (photo == null) throw new Failure(400);
                mPhotos.put(id, photo);
                return "Foto ontvangen";
            case "POST /foxes/#/hunts":
                String name = find("foxes", id).getString("name");
                String code = json(body).optString("code", "");
                // A huntcode is eleven capitals or digits and starts with the fox's letter.
                if (!code.matches("[A-Z0-9]{11}") || code.charAt(0) != Character.toUpperCase(name.charAt(0))) {
                    throw new Failure(422);
                }
                mHunts.put(new JSONObject().put("fox_id", id).put("hunter_id", hunter).put("code", code));
                return new JSONObject();
            case "POST /foxes/#/locations":
                find("foxes", id).put("location", location(json(body)));
                return new JSONObject();
            default:
                throw new Failure(404);
        }
    }

    /** Makes, prints and keeps a new code for a known hunter's phone; null for an unknown one. */
    private String sendCode(String phone) throws JSONException {
        if (hunterByPhone(phone) == null) return null;
        String code = String.format("%05d", mRandom.nextInt(100000));
        mCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    private JSONObject checkCode(String phone, String code) throws JSONException {
        JSONObject hunter = hunterByPhone(phone);
        if (hunter == null || code == null || !code.equals(mCodes.get(phone))) return null;
        String key = UUID.randomUUID().toString().replace("-", "");
        mKeys.put(key, hunter.getInt("id"));
        return new JSONObject().put("auth_key", key)
                .put("hunter", new JSONObject().put("id", hunter.getInt("id")).put("name", hunter.getString("name")));
    }

    private JSONObject hunterByPhone(String phone) throws JSONException {
        JSONArray hunters = mData.getJSONArray("hunters");
        for (int i = 0; i < hunters.length(); i++) {
            if (hunters.getJSONObject(i).getString("phone").equals(phone)) return hunters.getJSONObject(i);
        }
        return null;
    }

    /** The item with this id in one of the data's lists; 404 when there is none. */
    private JSONObject find(String list, int id) throws JSONException {
        JSONArray items = mData.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optInt("id") == id) return items.getJSONObject(i);
        }
        throw new Failure(404);
    }

    /** The message list, newest first, without the full texts. */
    private JSONArray messages() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray messages = mData.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) list.add(messages.getJSONObject(i));
        list.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        JSONArray result = new JSONArray();
        for (JSONObject message : list) {
            JSONObject item = new JSONObject();
            for (String key : new String[]{"id", "type", "title", "short_description"}) item.put(key, message.get(key));
            result.put(item);
        }
        return result;
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** The app sends coordinates as strings; they are kept as numbers. */
    private static JSONObject location(JSONObject body) throws JSONException {
        return new JSONObject().put("latitude", body.getDouble("latitude")).put("longitude", body.getDouble("longitude"));
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] part(byte[] body, String type, String name) {
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char and back, so the JPEG survives the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern header = Pattern.compile("[;\\s]name=\"" + Pattern.quote(name) + "\"");
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !header.matcher(part.substring(0, end)).find()) continue;
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
