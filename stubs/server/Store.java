/*
 * Part of the stand-in for the teacher app's backend server (see StubServer): the data it keeps in
 * memory. Records are JSON objects kept in named collections ("teachers", "classes", "students",
 * "homeworks" ...), loaded at start from the seed files stubs/server/seed-*.json and changed by the
 * requests. Uploaded files are kept by key.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {
    /** Uploaded files are served back under this path, followed by their key. */
    public static final String FILES_PATH = "/files/";
    /** Stands in the data for the address of the stored files (see FILES_PATH); answers carry the address. */
    public static final String FILES = "{files}";
    /** The handler that takes the Qiniu SDK's form upload (posted to "/") is registered under this name. */
    public static final String UPLOAD_PATH = "#upload";

    private final Map<String, JSONArray> collections = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastIds = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The seed files of the folder named by system property server.seed, else stubs/server. */
    public static Store fromSeed() throws IOException {
        Store store = new Store();
        File dir = new File(System.getProperty("server.seed", "stubs/server"));
        File[] seeds = dir.listFiles((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        if (seeds == null) throw new IOException("no seed folder " + dir.getAbsolutePath());
        Arrays.sort(seeds);
        for (File seed : seeds) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            for (String name : data.keySet()) {
                store.all(name).addAll(data.getJSONArray(name));
            }
        }
        return store;
    }

    /** The collection of that name, created empty when it is new. */
    public synchronized JSONArray all(String name) {
        return collections.computeIfAbsent(name, k -> new JSONArray());
    }

    public synchronized List<JSONObject> find(String name, Predicate<JSONObject> match) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : all(name)) {
            if (match.test((JSONObject) o)) found.add((JSONObject) o);
        }
        return found;
    }

    public synchronized JSONObject first(String name, Predicate<JSONObject> match) {
        List<JSONObject> found = find(name, match);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record whose field idField equals id, or null. */
    public JSONObject byId(String name, String idField, int id) {
        return first(name, r -> r.getIntValue(idField) == id);
    }

    /** Adds the record, giving it a new id in idField (one above the largest there). */
    public synchronized JSONObject insert(String name, String idField, JSONObject record) {
        int max = lastIds.getOrDefault(name + "." + idField, 0);
        for (Object o : all(name)) max = Math.max(max, ((JSONObject) o).getIntValue(idField));
        lastIds.put(name + "." + idField, max + 1);
        record.put(idField, max + 1);
        all(name).add(record);
        return record;
    }

    public synchronized boolean remove(String name, Predicate<JSONObject> match) {
        return all(name).removeIf(o -> match.test((JSONObject) o));
    }
}
