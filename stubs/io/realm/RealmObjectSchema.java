// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One stored class in a migration: its fields, and the same field in each of its stored objects. */
public class RealmObjectSchema {
    private final String className;
    private final JSONObject node;

    RealmObjectSchema(String className, JSONObject node) {
        this.className = className;
        this.node = node;
    }

    private JSONObject fields() {
        return node.optJSONObject("fields");
    }

    private JSONArray objects() {
        JSONArray objects = node.optJSONArray("objects");
        return objects != null ? objects : new JSONArray();
    }

    public boolean hasField(String fieldName) {
        return fields().has(fieldName);
    }

    /**
     * Adds the field with its default value in every stored object: 0 or false for a primitive, ""
     * for a required String, null otherwise.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkField(fieldName, false);
        boolean required = false;
        for (FieldAttribute attribute : attributes) {
            required |= attribute == FieldAttribute.REQUIRED || attribute == FieldAttribute.PRIMARY_KEY;
        }
        Object value = JSONObject.NULL;
        if (fieldType == boolean.class) {
            value = false;
        } else if (fieldType.isPrimitive()) {
            value = 0;
        } else if (fieldType == String.class && required) {
            value = "";
        }
        try {
            fields().put(fieldName, ModelInfo.typeName(fieldType, null));
            JSONArray objects = objects();
            for (int i = 0; i < objects.length(); i++) {
                objects.getJSONObject(i).put(fieldName, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkField(fieldName, true);
        fields().remove(fieldName);
        JSONArray objects = objects();
        for (int i = 0; i < objects.length(); i++) {
            objects.optJSONObject(i).remove(fieldName);
        }
        return this;
    }

    private void checkField(String fieldName, boolean mustExist) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (hasField(fieldName) != mustExist) {
            throw new IllegalArgumentException("Field '" + fieldName + (mustExist ? "' does not exist in '" : "' already exists in '") + className + "'");
        }
    }
}
