package storeapi;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the store API server, which cannot be had here. A plain HTTP server on this
 * machine that answers every call network/MyAPI and network/SavePost make, from state kept in
 * memory and seeded from stubs/server/seed.json (stores, device models with their designs,
 * images and existing requests). Image files are served from stubs/server/images and from uploads.
 */
public final class StoreApiServer {

    private static final String PREFIX = "/api/";

    private final HttpServer server;
    private final Path folder;
    private final Gson gson = new Gson();
    private Seed state;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> log = new ArrayList<>();

    private StoreApiServer(int port, Path folder) throws IOException {
        this.folder = folder;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one), seeded from folder/seed.json. */
    public static StoreApiServer start(int port, Path folder) throws IOException {
        return new StoreApiServer(port, folder);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets everything the app did and loads the seed again. */
    public synchronized void reset() {
        try {
            state = gson.fromJson(Files.readString(folder.resolve("seed.json")), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploads.clear();
        log.clear();
    }

    /** Each API call received since the last reset, as "METHOD name?query" (the query decoded). */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the stand-in alone, on the port the store.api.port setting names, else 8080. */
    public static void main(String[] args) throws IOException {
        StoreApiServer s = start(Integer.getInteger("store.api.port", 8080), Paths.get("stubs/server"));
        System.out.println("Store API stand-in on http://127.0.0.1:" + s.port() + PREFIX);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
            if (name.startsWith("models/") || name.startsWith("images/")) {
                byte[] file = file(name);
                send(exchange, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A form body (the login's password) is read like the query.
            if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                query.putAll(query(new String(body, StandardCharsets.UTF_8)));
            Object reply;
            synchronized (this) {
                log.add(exchange.getRequestMethod() + " " + name + "?" + URLDecoder.decode(
                        String.valueOf(exchange.getRequestURI().getRawQuery()), StandardCharsets.UTF_8));
                reply = route(exchange.getRequestMethod(), name, query, exchange.getRequestHeaders().getFirst("authToken"),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body, base);
            }
            send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    (reply == null ? "" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] file(String name) throws IOException {
        String file = name.substring(name.indexOf('/') + 1);
        if (name.startsWith("images/")) {
            synchronized (this) {
                if (uploads.containsKey(file))
                    return uploads.get(file);
                Image image = image(file);
                if (image == null)
                    return null;
                file = image.file;
            }
        }
        Path path = folder.resolve("images").resolve(file).normalize();
        return path.startsWith(folder.resolve("images")) && Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null)
            return values;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    // ---- the API ----

    private Object route(String method, String name, Map<String, String> q, String token, String contentType, byte[] body, String base) {
        switch (name) {
            case "login":
                return login(q);
            case "logout":
                Store leaving = store(q.get("storeID"));
                if (leaving != null) {
                    leaving.authToken = null;
                    leaving.deviceToken = null;
                }
                return reply("1", "Signed out", null);
            case "requestMat":
                if (method.equals("GET"))
                    return matDetail(q);
                break;
        }
        Store signedIn = null;
        for (Store s : state.stores)
            if (token != null && token.equals(s.authToken))
                signedIn = s;
        Store store = signedIn;
        if (store == null)
            return reply("0", "Your session has expired. Please sign in again.", null);

        switch (name) {
            case "profile":
                return reply("1", "", user(store));
            case "updateProfile":
                return updateProfile(store, q);
            case "devices":
                return devices(q, base);
            case "designs":
                Model model = model(q.get("modelID"));
                return model == null ? reply("0", "Unknown device model", null) : reply("1", "", model.designs);
            case "imageUpload":
                return imageUpload(store, contentType, body, base);
            case "modelRequest":
                return saveDeviceRequest(store, new DeviceRequest(), q);
            case "updateModelRequest": {
                DeviceRequest request = deviceRequest(store, q.get("modelRequestID"));
                return request == null ? reply("0", "Unknown request", null) : saveDeviceRequest(store, request, q);
            }
            case "requestDevicesCount": {
                Map<String, String> count = new LinkedHashMap<>();
                count.put("count", String.valueOf(state.deviceRequests.stream().filter(r -> r.storeID.equals(store.storeID)).count()));
                return reply("1", "", count);
            }
            case "myModelRequest":
                return myDeviceRequests(store);
            case "getModelDetail": {
                DeviceRequest request = deviceRequest(store, q.get("modelRequestID"));
                return request == null ? reply("0", "Unknown request", null) : reply("1", "", deviceDetail(request, base));
            }
            case "designPatternFeedback":
                return feedback(store, q);
            case "designRequest":
                if (method.equals("GET"))
                    return myDesignRequests(store);
                if (method.equals("PATCH")) {
                    DesignRequest request = designRequest(store, q.get("id"));
                    return request == null ? reply("0", "Unknown request", null) : saveDesignRequest(store, request, q);
                }
                return saveDesignRequest(store, new DesignRequest(), q);
            case "requestMat":
                return requestMat(store, q);
            case "matStatus": {
                Mat last = null;
                for (Mat mat : state.mats)
                    if (mat.storeID.equals(store.storeID))
                        last = mat;
                Map<String, String> status = new LinkedHashMap<>();
                if (last != null) {
                    status.put("matID", last.matID);
                    status.put("reason", last.reason);
                    status.put("reSubmit", last.reSubmit);
                }
                return reply("1", "", last == null ? null : status);
            }
        }
        if (name.startsWith("designRequest/") && method.equals("GET")) {
            DesignRequest request = designRequest(store, name.substring("designRequest/".length()));
            return request == null ? reply("0", "Unknown request", null) : reply("1", "", designDetail(request, base));
        }
        return null;
    }

    private Object login(Map<String, String> q) {
        Store store = store(q.get("storeID"));
        if (store == null || !store.password.equals(q.get("password")))
            return reply("0", "Invalid store ID or password", null);
        store.authToken = UUID.randomUUID().toString();
        store.deviceToken = q.getOrDefault("deviceToken", "");
        Map<String, String> login = user(store);
        login.put("userID", store.userID);
        login.put("storeName", store.storeName);
        login.put("authToken", store.authToken);
        return reply("1", "Signed in", login);
    }

    private Object updateProfile(Store store, Map<String, String> q) {
        String email = q.getOrDefault("email", "");
        if (q.getOrDefault("nickName", "").isEmpty() || q.getOrDefault("mobile", "").isEmpty() || q.getOrDefault("callingCode", "").isEmpty())
            return reply("0", "Please fill in every field", null);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return reply("0", "Please enter a valid email", null);
        store.nickName = q.get("nickName");
        store.email = email;
        store.mobile = q.get("mobile");
        store.callingCode = q.get("callingCode");
        return reply("1", "Your profile has been updated", user(store));
    }

    private Object devices(Map<String, String> q, String base) {
        String search = q.getOrDefault("search", "").toLowerCase();
        List<Map<String, Object>> models = new ArrayList<>();
        for (Model model : state.models) {
            if (!(model.name + " " + model.brandName + " " + model.tag).toLowerCase().contains(search))
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", model.id);
            m.put("name", model.name);
            m.put("tag", model.tag);
            m.put("brandName", model.brandName);
            m.put("image", model.image);
            models.add(m);
        }
        Map<String, Object> devices = new LinkedHashMap<>();
        devices.put("modelImagePath", base + "models/");
        devices.put("models", models);
        return reply("1", "", devices);
    }

    private Object imageUpload(Store store, String contentType, byte[] body, String base) {
        byte[] bytes = contentType == null || !contentType.contains("boundary=") ? null
                : filePart(body, contentType.substring(contentType.indexOf("boundary=") + 9), "image");
        if (bytes == null || bytes.length == 0)
            return reply("0", "No image was received", null);
        Image image = new Image();
        image.imageID = String.valueOf(nextId(state.images.stream().map(i -> i.imageID)));
        image.storeID = store.storeID;
        state.images.add(image);
        uploads.put(image.imageID, bytes);
        return reply("1", "Image uploaded", images(image, base));
    }

    /** The bytes of the named file part of a multipart body, or null. */
    static byte[] filePart(byte[] body, String boundary, String field) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersAt = start + delimiter.length;
            int dataAt = indexOf(body, headerEnd, headersAt);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersAt);
            if (dataAt < 0 || next < 0)
                return null;
            String headers = new String(body, headersAt, dataAt - headersAt, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + field + "\""))
                return java.util.Arrays.copyOfRange(body, dataAt + headerEnd.length, next);
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private Object saveDeviceRequest(Store store, DeviceRequest request, Map<String, String> q) {
        for (String field : new String[]{"deviceType", "brand", "model"})
            if (q.getOrDefault(field, "").isEmpty())
                return reply("0", "Please enter the " + (field.equals("deviceType") ? "device type" : field), null);
        String problem = checkImages(store, q.get("images"), 4, request.images);
        if (problem != null)
            return reply("0", problem, null);
        boolean isNew = request.id == null;
        if (isNew) {
            request.id = String.valueOf(nextId(state.deviceRequests.stream().map(r -> r.id)));
            request.storeID = store.storeID;
            state.deviceRequests.add(request);
        }
        request.deviceType = q.get("deviceType");
        request.brand = q.get("brand");
        request.model = q.get("model");
        request.message = q.getOrDefault("message", "");
        resubmitted(request, q);
        return reply("1", isNew ? "Your device request has been submitted" : "Your device request has been updated", null);
    }

    private Object myDeviceRequests(Store store) {
        List<Map<String, String>> list = new ArrayList<>();
        for (DeviceRequest r : state.deviceRequests) {
            if (!r.storeID.equals(store.storeID))
                continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("model", r.model);
            m.put("brand", r.brand);
            m.put("deviceType", r.deviceType);
            m.put("updatedOn", String.valueOf(r.updatedOn));
            m.put("status", state.statusTexts.get(r.statusCode));
            m.put("statusCode", r.statusCode);
            list.add(m);
        }
        Collections.reverse(list);
        return reply("1", "", list);
    }

    private Map<String, Object> deviceDetail(DeviceRequest r, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("model", r.model);
        m.put("brand", r.brand);
        m.put("deviceType", r.deviceType);
        m.put("message", r.message);
        m.put("images", imageList(r.images, base));
        return m;
    }

    private Object feedback(Store store, Map<String, String> q) {
        DeviceRequest request = deviceRequest(store, q.get("modelRequestID"));
        if (request == null)
            return reply("0", "Unknown request", null);
        if (!"6".equals(request.statusCode))
            return reply("0", "Feedback can only be sent on a live design", null);
        if (q.getOrDefault("feedback", "").isEmpty())
            return reply("0", "Please enter your feedback", null);
        Image image = image(q.get("imageID"));
        if (image == null || !store.storeID.equals(image.storeID))
            return reply("0", "Unknown image", null);
        Feedback feedback = new Feedback();
        feedback.feedback = q.get("feedback");
        feedback.imageID = image.imageID;
        request.feedback.add(feedback);
        return reply("1", "Thank you for your feedback", null);
    }

    private Object saveDesignRequest(Store store, DesignRequest request, Map<String, String> q) {
        boolean isNew = request.storeID == null;
        if (isNew) {
            Model model = model(q.get("modelID"));
            Design design = null;
            if (model != null)
                for (Design d : model.designs)
                    if (d.id.equals(q.get("designID")))
                        design = d;
            if (design == null)
                return reply("0", "Unknown device model or design", null);
            if (design.verified == 1)
                return reply("0", "Design is already verified", null);
            request.modelID = model.id;
            request.designID = design.id;
        }
        if (q.getOrDefault("message", "").isEmpty())
            return reply("0", "Please enter a message", null);
        String problem = checkImages(store, q.get("images"), 5, request.images);
        if (problem != null)
            return reply("0", problem, null);
        if (isNew) {
            request.id = nextId(state.designRequests.stream().map(r -> String.valueOf(r.id)));
            request.storeID = store.storeID;
            state.designRequests.add(request);
        }
        request.message = q.get("message");
        resubmitted(request, q);
        return reply("1", isNew ? "Your design request has been submitted" : "Your design request has been updated", null);
    }

    private Object myDesignRequests(Store store) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DesignRequest r : state.designRequests)
            if (r.storeID.equals(store.storeID))
                list.add(designSummary(r));
        Collections.reverse(list);
        return reply("1", "", list);
    }

    private Map<String, Object> designSummary(DesignRequest r) {
        Model model = model(String.valueOf(r.modelID));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("model", model.name);
        m.put("brand", model.brandName);
        for (Design d : model.designs)
            if (d.id.equals(r.designID))
                m.put("design", d.name);
        m.put("updatedOn", String.valueOf(r.updatedOn));
        m.put("status", r.statusCode);
        m.put("statusText", state.statusTexts.get(r.statusCode));
        return m;
    }

    private Map<String, Object> designDetail(DesignRequest r, String base) {
        Map<String, Object> m = designSummary(r);
        m.put("message", r.message);
        m.put("images", imageList(r.images, base));
        return m;
    }

    private Object requestMat(Store store, Map<String, String> q) {
        if (q.getOrDefault("storeAddress", "").isEmpty())
            return reply("0", "Please enter the store address", null);
        if (q.getOrDefault("postCode", "").isEmpty())
            return reply("0", "Please enter the post code", null);
        Mat mat = null;
        if (q.containsKey("matID")) {
            mat = mat(store.storeID, q.get("matID"));
            if (mat == null)
                return reply("0", "Unknown design mat", null);
        } else {
            mat = new Mat();
            mat.matID = String.valueOf(nextId(state.mats.stream().map(m -> m.matID)));
            mat.storeID = store.storeID;
            state.mats.add(mat);
        }
        mat.storeAddress = q.get("storeAddress");
        mat.postCode = q.get("postCode");
        mat.lat = q.getOrDefault("lat", "");
        mat.lng = q.getOrDefault("lng", "");
        mat.laptopSize = q.getOrDefault("laptopSize", "");
        mat.reason = "";
        mat.reSubmit = "0";
        return reply("1", "Your design mat request has been submitted", null);
    }

    private Object matDetail(Map<String, String> q) {
        Mat mat = mat(q.get("storeID"), q.get("matID"));
        if (mat == null)
            return reply("0", "Unknown design mat", null);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("storeAddress", mat.storeAddress);
        m.put("lat", mat.lat);
        m.put("lng", mat.lng);
        m.put("laptopSize", mat.laptopSize);
        m.put("postCode", mat.postCode);
        return reply("1", "", m);
    }

    // ---- look-ups and helpers ----

    /** Takes the images sent and puts the request back to pending, updated now. */
    private void resubmitted(Request request, Map<String, String> q) {
        request.images = imageIds(q.get("images"));
        request.statusCode = "1";
        request.updatedOn = System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> reply(String status, String message, Object response) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("response", response);
        return m;
    }

    private static Map<String, String> user(Store store) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("email", store.email);
        m.put("nickName", store.nickName);
        m.put("mobile", store.mobile);
        m.put("callingCode", store.callingCode);
        m.put("storeID", store.storeID);
        return m;
    }

    /** Null when the images are the expected count of known images of this store, else why not. */
    private String checkImages(Store store, String json, int count, List<String> alreadyOurs) {
        List<String> ids = imageIds(json);
        if (ids == null || ids.size() != count)
            return "Please add all " + count + " images";
        for (String id : ids) {
            Image image = image(id);
            boolean ours = image != null && (store.storeID.equals(image.storeID) || (alreadyOurs != null && alreadyOurs.contains(id)));
            if (!ours)
                return "Unknown image " + id;
            if ("0".equals(image.status))
                return "Please upload the rejected photos again";
        }
        return null;
    }

    private List<String> imageIds(String json) {
        try {
            return json == null ? null : gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private List<Map<String, String>> imageList(List<String> ids, String base) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ids)
            list.add(images(image(id), base));
        return list;
    }

    private static Map<String, String> images(Image image, String base) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("status", image.status);
        m.put("imageID", image.imageID);
        m.put("imagePath", base + "images/" + image.imageID);
        m.put("reason", image.reason);
        return m;
    }

    private static int nextId(java.util.stream.Stream<String> ids) {
        return ids.mapToInt(Integer::parseInt).max().orElse(0) + 1;
    }

    private Store store(String storeID) {
        for (Store s : state.stores)
            if (s.storeID.equals(storeID))
                return s;
        return null;
    }

    private Model model(String id) {
        for (Model m : state.models)
            if (String.valueOf(m.id).equals(id))
                return m;
        return null;
    }

    private Image image(String id) {
        for (Image i : state.images)
            if (i.imageID.equals(id))
                return i;
        return null;
    }

    private DeviceRequest deviceRequest(Store store, String id) {
        for (DeviceRequest r : state.deviceRequests)
            if (r.id.equals(id) && r.storeID.equals(store.storeID))
                return r;
        return null;
    }

    private DesignRequest designRequest(Store store, String id) {
        for (DesignRequest r : state.designRequests)
            if (String.valueOf(r.id).equals(id) && r.storeID.equals(store.storeID))
                return r;
        return null;
    }

    private Mat mat(String storeID, String matID) {
        for (Mat m : state.mats)
            if (m.matID.equals(matID) && m.storeID.equals(storeID))
                return m;
        return null;
    }

    // ---- the seed's shapes ----

    static class Seed {
        List<Store> stores;
        Map<String, String> statusTexts;
        List<Model> models;
        List<Image> images;
        List<DeviceRequest> deviceRequests;
        List<DesignRequest> designRequests;
        List<Mat> mats;
    }

    static class Store {
        String storeID, password, userID, storeName, nickName, email, mobile, callingCode;
        transient String authToken, deviceToken;
    }

    static class Model {
        int id;
        String name, brandName, tag, image;
        List<Design> designs;
    }

    static class Design {
        String id, name;
        int verified;
    }

    static class Image {
        String imageID, storeID, file;
        String status = "1", reason = "";
    }

    static class Request {
        String storeID, message, statusCode;
        long updatedOn;
        List<String> images;
    }

    static class DeviceRequest extends Request {
        String id, deviceType, brand, model;
        List<Feedback> feedback = new ArrayList<>();
    }

    static class Feedback {
        String feedback, imageID;
    }

    static class DesignRequest extends Request {
        int id, modelID;
        String designID;
    }

    static class Mat {
        String matID, storeID, storeAddress, postCode, lat, lng, laptopSize, reason, reSubmit;
    }
}
