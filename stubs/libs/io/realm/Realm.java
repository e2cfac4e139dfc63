/*
 * Stand-in for Realm's io.realm.Realm (the served Realm runs only on Android devices): a local object
 * store that keeps objects by class and primary key and saves them as JSON to its file at each commit.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<File, Realm> instances = new HashMap<>();
    private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private final RealmConfiguration configuration;
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * A single Realm per file serves all callers and threads and is never closed, unlike Realm,
     * whose instances belong to one thread and are released with close().
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = instances.get(configuration.file);
        if (realm == null) {
            realm = new Realm(configuration);
            realm.load();
            instances.put(configuration.file, realm);
        }
        return realm;
    }

    /**
     * The lock is reentrant, so a second beginTransaction on the same thread just nests here,
     * whereas Realm throws IllegalStateException when a write transaction is already open.
     */
    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        try {
            save();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The object itself is stored and returned, and no open transaction is checked, unlike Realm,
     * which returns a managed copy and throws IllegalStateException outside a write transaction.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Map<Object, RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(object.getClass(), table);
        }
        table.put(valueOf(primaryKey(object.getClass()), object), object);
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> kept = new ArrayList<>();
        for (E object : objects) {
            kept.add(copyToRealmOrUpdate(object));
        }
        return kept;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    Collection<RealmObject> objects(Class<?> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        return table == null ? Collections.<RealmObject>emptyList() : table.values();
    }

    static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    // The file: {"schemaVersion": n, "tables": {"<class name>": [object, ...], ...}}
    private void load() {
        File file = configuration.file;
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.get("schemaVersion").getAsLong() != configuration.schemaVersion) {
                if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Migration is required for " + file);
                }
                file.delete();
                return;
            }
            for (Map.Entry<String, JsonElement> table : root.getAsJsonObject("tables").entrySet()) {
                Class<?> clazz = Class.forName(table.getKey());
                for (JsonElement element : table.getValue().getAsJsonArray()) {
                    copyToRealmOrUpdate((RealmObject) gson.fromJson(element, clazz));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void save() {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", configuration.schemaVersion);
        JsonObject tablesJson = new JsonObject();
        for (Map.Entry<Class<?>, Map<Object, RealmObject>> table : tables.entrySet()) {
            tablesJson.add(table.getKey().getName(), gson.toJsonTree(table.getValue().values()));
        }
        root.add("tables", tablesJson);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(configuration.file), StandardCharsets.UTF_8)) {
            gson.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + configuration.file, e);
        }
    }
}
