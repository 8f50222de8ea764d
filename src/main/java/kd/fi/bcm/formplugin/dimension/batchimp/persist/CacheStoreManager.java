// Work store of a dry-run import: the objects that would have been saved, by entity and id.
package kd.fi.bcm.formplugin.dimension.batchimp.persist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.json.JacksonUtils;
import kd.fi.bcm.common.util.DynUtils;

/**
 * All state lives in one static map, so every caller in the same JVM sees the same objects until
 * clearStore empties it.
 */
public class CacheStoreManager {
    /**
     * Keys take the form "entity#id", so putting a second object with the same entity name and id
     * replaces the first.
     */
    private static final Map<String, DynamicObject> STORE = new ConcurrentHashMap<>(256);
    /**
     * These plain fields are copied into each serialized row when the object has the property and
     * its value is not null.
     */
    private static final String[] FIELDS = {"id", "number", "name", "simplename", "description", "level", "longnumber",
            "storagetype", "isleaf", "dseq", "aggoprt", "issysmember", "copyfrom", "cslscheme", "isindependentorg"};
    /**
     * These reference properties are written as the id of the referenced object, read through
     * DynUtils.getBaseId.
     */
    private static final String[] REFS = {"model", "dimension", "parent", "belongscheme"};

    /**
     * For example, entity "m" and id 42 give the key "m#42".
     */
    private static String key(String entity, long id) {
        return entity + "#" + id;
    }

    public static void put(DynamicObject dy) {
        STORE.put(key(dy.getDataEntityType().getName(), dy.getLong("id")), dy);
    }

    public static Optional<DynamicObject> get(String entity, long id) {
        return Optional.ofNullable(STORE.get(key(entity, id)));
    }

    public static Collection<DynamicObject> all() {
        // Returns a copy, so callers iterate a snapshot that later puts or clears do not change.
        return new ArrayList<>(STORE.values());
    }

    /** One map per stored object: its entity name and its plain field values as strings. */
    public static String serializeCurrentWorkStore() {
        List<Map<String, String>> rows = new ArrayList<>(STORE.size());
        for (DynamicObject dy : all()) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("entity", dy.getDataEntityType().getName());
            for (String f : FIELDS) {
                // The property check lets objects of different entity types share one field list;
                // a null value leaves the key out instead of writing "null".
                if (dy.containsProperty(f) && dy.get(f) != null) {
                    row.put(f, dy.get(f).toString());
                }
            }
            for (String ref : REFS) {
                if (dy.containsProperty(ref)) {
                    // A reference is written whenever the property exists, as the string form of
                    // the base id.
                    row.put(ref, String.valueOf(DynUtils.getBaseId("serializeWorkStore", dy, ref)));
                }
            }
            rows.add(row);
        }
        // Row order follows the map's iteration order, which ConcurrentHashMap does not define.
        return JacksonUtils.toJson(rows);
    }

    public static void clearStore() {
        STORE.clear();
    }
}
