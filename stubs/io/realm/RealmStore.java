// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.annotations.Required;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of one configuration (one file), shared by every Realm instance of that file in the
 * process. The objects are kept as model instances, one list per class; each commit writes them
 * all to the file as JSON:
 * {"schemaVersion": n, "classes": {"TWXProject": {"class": "com...TWXProject",
 * "fields": {"id": "String", "titleFont": "object:TWXCustomFont", ...}, "objects": [{...}]}}}.
 * A link is stored as the index of the linked object in its class's "objects", a RealmList as an
 * array of such indices, a Date as milliseconds. One write transaction at a time (a lock held by
 * the writing thread); a cancel restores the fields and lists saved at its begin.
 */
final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();

    final RealmConfiguration config;
    final File file;
    final ImplicitTransaction transaction;
    final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();
    final long version;
    volatile boolean closed;

    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> savedLists;
    private Map<RealmObject, Object[]> savedValues;
    private int instances;

    private RealmStore(RealmConfiguration config) {
        this.config = config;
        this.file = new File(config.getPath());
        this.transaction = new ImplicitTransaction(file.getPath());
        this.version = config.getSchemaVersion();
        try {
            load();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot open the Realm file " + file, e);
        }
    }

    static RealmStore open(RealmConfiguration config) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(config.getPath());
            if (store == null) {
                store = new RealmStore(config);
                OPEN.put(config.getPath(), store);
            }
            store.instances++;
            return store;
        }
    }

    /** Called when a Realm instance closes; the last close drops the store, so a later open reads the file again. */
    void release() {
        synchronized (OPEN) {
            if (--instances == 0 && OPEN.get(file.getPath()) == this) {
                OPEN.remove(file.getPath());
                closed = true;
            }
        }
    }

    static boolean delete(RealmConfiguration config) {
        synchronized (OPEN) {
            // In this stub, any instances still open on the file are marked closed and the file is
            // deleted anyway, while the Realm library throws IllegalStateException as long as an
            // instance of the configuration is open.
            RealmStore store = OPEN.remove(config.getPath());
            if (store != null) {
                store.closed = true;
            }
            File file = new File(config.getPath());
            new File(file.getPath() + ".tmp").delete();
            return !file.exists() || file.delete();
        }
    }

    private void load() throws IOException, JSONException {
        if (!file.exists()) {
            save();
            return;
        }
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        long stored = root.getLong("schemaVersion");
        JSONObject classes = root.getJSONObject("classes");
        if (stored > version) {
            throw new IllegalArgumentException("Realm on disk is newer than the one specified: v" + stored + " vs. v" + version);
        }
        if (stored < version) {
            if (config.getMigration() != null) {
                config.getMigration().migrate(new DynamicRealm(this, classes), stored, version);
            } else {
                throw new RealmMigrationNeededException(file.getPath(), "Realm on disk need to migrate from v" + stored + " to v" + version);
            }
        }
        // Instances first, so that links (indices) can be resolved in the second pass.
        Map<String, List<RealmObject>> byName = new HashMap<>();
        Map<String, ModelInfo> infos = new HashMap<>();
        for (Iterator<String> it = classes.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject node = classes.getJSONObject(name);
            ModelInfo info;
            try {
                info = ModelInfo.of(Class.forName(node.optString("class"), true, RealmStore.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                continue; // a class that is gone, or only named in a migration
            }
            List<RealmObject> list = list(info.type);
            JSONArray rows = node.optJSONArray("objects");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                RealmObject object = info.newInstance();
                object.realm$store = this;
                list.add(object);
            }
            byName.put(name, list);
            infos.put(name, info);
        }
        for (Map.Entry<String, List<RealmObject>> entry : byName.entrySet()) {
            List<RealmObject> list = entry.getValue();
            ModelInfo info = infos.get(entry.getKey());
            JSONArray rows = classes.getJSONObject(entry.getKey()).getJSONArray("objects");
            for (int i = 0; i < list.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                for (Field f : info.fields) {
                    if (row.has(f.getName())) {
                        info.set(list.get(i), f, decode(row.get(f.getName()), f, byName));
                    }
                }
            }
        }
        if (stored != version) {
            save();
        }
    }

    private static Object decode(Object value, Field f, Map<String, List<RealmObject>> byName) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (ModelInfo.isLink(f)) {
            List<RealmObject> targets = byName.get(f.getType().getSimpleName());
            return targets == null ? null : targets.get(((Number) value).intValue());
        }
        if (ModelInfo.isList(f)) {
            RealmList<RealmModel> list = new RealmList<>();
            List<RealmObject> targets = byName.get(ModelInfo.elementType(f).getSimpleName());
            JSONArray array = (JSONArray) value;
            for (int i = 0; targets != null && i < array.length(); i++) {
                list.add(targets.get(array.optInt(i)));
            }
            return list;
        }
        return ModelInfo.coerce(value, f.getType());
    }

    /** Writes every object to the file; links to objects that are not stored are set to null. */
    private void save() throws IOException, JSONException {
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (List<RealmObject> list : objects.values()) {
            for (int i = 0; i < list.size(); i++) {
                index.put(list.get(i), i);
            }
        }
        JSONObject classes = new JSONObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
            ModelInfo info = ModelInfo.of(entry.getKey());
            JSONObject fields = new JSONObject();
            for (Field f : info.fields) {
                fields.put(f.getName(), ModelInfo.typeName(f.getType(), f));
            }
            JSONArray rows = new JSONArray();
            for (RealmObject object : entry.getValue()) {
                JSONObject row = new JSONObject();
                for (Field f : info.fields) {
                    row.put(f.getName(), encode(object, f, info, index));
                }
                rows.put(row);
            }
            classes.put(info.name, new JSONObject().put("class", info.type.getName()).put("fields", fields).put("objects", rows));
        }
        String json = new JSONObject().put("schemaVersion", version).put("classes", classes).toString();
        File tmp = new File(file.getPath() + ".tmp");
        Files.createDirectories(tmp.toPath().getParent());
        Files.write(tmp.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Object encode(RealmObject object, Field f, ModelInfo info, Map<Object, Integer> index) {
        Object value = info.get(object, f);
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof RealmModel) {
            Integer target = index.get(value);
            if (target == null) {
                info.set(object, f, null);
                return JSONObject.NULL;
            }
            return target;
        }
        if (value instanceof RealmList) {
            JSONArray array = new JSONArray();
            for (Iterator<?> it = ((RealmList<?>) value).iterator(); it.hasNext(); ) {
                Integer target = index.get(it.next());
                if (target == null) {
                    it.remove();
                } else {
                    array.put(target);
                }
            }
            return array;
        }
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
        synchronized (this) {
            savedLists = new LinkedHashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                savedLists.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                ModelInfo info = ModelInfo.of(entry.getKey());
                for (RealmObject object : entry.getValue()) {
                    Object[] values = new Object[info.fields.size() * 2];
                    for (int i = 0; i < info.fields.size(); i++) {
                        values[2 * i] = info.get(object, info.fields.get(i));
                        if (values[2 * i] instanceof RealmList) {
                            values[2 * i + 1] = new ArrayList<>((RealmList<?>) values[2 * i]);
                        }
                    }
                    savedValues.put(object, values);
                }
            }
        }
    }

    void commit() {
        checkInTransaction();
        try {
            synchronized (this) {
                save();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write the Realm file " + file, e);
        } finally {
            end();
        }
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmObject> list : objects.values()) {
                for (RealmObject object : list) {
                    object.realm$deleted = !savedValues.containsKey(object);
                }
            }
            objects.clear();
            objects.putAll(savedLists);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject object = entry.getKey();
                ModelInfo info = ModelInfo.of(object.getClass());
                Object[] values = entry.getValue();
                for (int i = 0; i < info.fields.size(); i++) {
                    info.set(object, info.fields.get(i), values[2 * i]);
                    if (values[2 * i + 1] != null) {
                        List<Object> list = (List<Object>) values[2 * i];
                        list.clear();
                        list.addAll((List<Object>) values[2 * i + 1]);
                    }
                }
                object.realm$deleted = false;
            }
        }
        end();
    }

    private void end() {
        synchronized (this) {
            savedLists = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    /** The live list of a class's stored objects; callers synchronize on the store. */
    private List<RealmObject> list(Class<?> type) {
        Class<?> key = ModelInfo.of(type).type;
        List<RealmObject> list = objects.get(key);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(key, list);
        }
        return list;
    }

    synchronized List<RealmObject> snapshot(Class<?> type) {
        return new ArrayList<>(list(type));
    }

    private synchronized RealmObject add(RealmObject object) {
        object.realm$store = this;
        object.realm$deleted = false;
        list(object.getClass()).add(object);
        return object;
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> list = list(object.getClass());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                break;
            }
        }
        object.realm$deleted = true;
    }

    private synchronized RealmObject find(ModelInfo info, Object primaryKey) {
        for (RealmObject object : list(info.type)) {
            Object value = info.get(object, info.primaryKey);
            if (Objects.equals(value, primaryKey) || (value instanceof Number && primaryKey instanceof Number
                    && ((Number) value).longValue() == ((Number) primaryKey).longValue())) {
                return object;
            }
        }
        return null;
    }

    <E> E create(Class<E> type, Object primaryKey, boolean withPrimaryKey) {
        checkInTransaction();
        ModelInfo info = ModelInfo.of(type);
        RealmObject object = info.newInstance();
        if (withPrimaryKey) {
            if (info.primaryKey == null) {
                throw new IllegalArgumentException(info.name + " has no @PrimaryKey");
            }
            primaryKey = ModelInfo.coerce(primaryKey, info.primaryKey.getType());
            if (find(info, primaryKey) != null) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + primaryKey);
            }
            info.set(object, info.primaryKey, primaryKey);
        }
        return type.cast(add(object));
    }

    /** copyToRealm / copyToRealmOrUpdate: managed copies of the object and everything it links to. */
    RealmObject copy(RealmObject source, boolean update, Map<Object, RealmObject> done) {
        if (source == null || (source.realm$store == this && source.isValid())) {
            return source;
        }
        RealmObject target = done.get(source);
        if (target != null) {
            return target;
        }
        ModelInfo info = ModelInfo.of(source.getClass());
        if (info.primaryKey != null) {
            Object primaryKey = info.get(source, info.primaryKey);
            target = find(info, primaryKey);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + primaryKey);
            }
        }
        if (target == null) {
            target = add(info.newInstance());
        }
        done.put(source, target);
        for (Field f : info.fields) {
            Object value = info.get(source, f);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, update, done);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object element : (List<?>) value) {
                    list.add(copy((RealmObject) element, update, done));
                }
                value = list;
            }
            info.set(target, f, value);
        }
        return target;
    }

    /**
     * createObjectFromJson / createOrUpdateObjectFromJson. JSON keys are field names; an absent key
     * leaves the field as it is; JSON null on a primitive or @Required field throws; a JSON object
     * or array on a link or RealmList field is imported the same way.
     */
    <E> E importJson(Class<E> type, JSONObject json, boolean update) throws JSONException {
        checkInTransaction();
        ModelInfo info = ModelInfo.of(type);
        RealmObject object = null;
        if (info.primaryKey == null) {
            if (update) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
            }
        } else if (json.has(info.primaryKey.getName())) {
            Object primaryKey = fromJson(json, info.primaryKey, false);
            object = find(info, primaryKey);
            if (object != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + primaryKey);
            }
        }
        if (object == null) {
            object = add(info.newInstance());
        }
        for (Field f : info.fields) {
            if (json.has(f.getName())) {
                info.set(object, f, fromJson(json, f, update));
            }
        }
        return type.cast(object);
    }

    private Object fromJson(JSONObject json, Field f, boolean update) throws JSONException {
        String name = f.getName();
        Class<?> type = f.getType();
        if (json.isNull(name)) {
            if (type.isPrimitive() || f.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
            }
            return ModelInfo.isList(f) ? new RealmList<>() : null;
        }
        if (ModelInfo.isLink(f)) {
            return importJson(type, json.getJSONObject(name), update && ModelInfo.of(type).primaryKey != null);
        }
        if (ModelInfo.isList(f)) {
            Class<?> elementType = ModelInfo.elementType(f);
            boolean updateElements = update && ModelInfo.of(elementType).primaryKey != null;
            JSONArray array = json.getJSONArray(name);
            RealmList<RealmModel> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add((RealmModel) importJson(elementType, array.getJSONObject(i), updateElements));
            }
            return list;
        }
        if (type == String.class) return json.getString(name);
        if (type == Date.class) return date(json.get(name));
        if (type == boolean.class || type == Boolean.class) return json.getBoolean(name);
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return ModelInfo.coerce(json.getDouble(name), type);
        }
        return ModelInfo.coerce(json.getLong(name), type);
    }

    /** Milliseconds (number or digits), or an ISO 8601 date or date-time (UTC when no offset). */
    static Date date(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String s = value.toString().trim();
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        try {
            return Date.from(OffsetDateTime.parse(s).toInstant());
        } catch (DateTimeParseException e) {
            if (s.length() > 10) {
                return Date.from(LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC));
            }
            return Date.from(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant());
        }
    }
}
