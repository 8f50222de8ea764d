// Stand-in of the low-code platform: a data object keeping field values by name. References are
// kept as loaded objects or as ids that are loaded on first read; dotted paths follow them.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String prop) {
        return values.containsKey(prop) || type.hasField(prop);
    }

    /**
     * A property the type lacks gives null in this stub, whereas the platform's DynamicObject
     * throws.
     */
    public Object get(String prop) {
        if (values.containsKey(prop) || prop.indexOf('.') < 0) {
            Object v = values.get(prop);
            String target = type.getRefEntity(prop);
            if (target != null && v instanceof Number) {
                long id = ((Number) v).longValue();
                v = id == 0 ? null : BusinessDataServiceHelper.loadSingle(id, target);
                values.put(prop, v);
            }
            return v;
        }
        int dot = prop.indexOf('.');
        String head = prop.substring(0, dot);
        String rest = prop.substring(dot + 1);
        Object raw = values.get(head);
        if ("id".equals(rest) && raw instanceof Number) {
            return raw;
        }
        Object ref = get(head);
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(rest) : null;
    }

    public void set(String prop, Object value) {
        if (type.isLocale(prop) && (value instanceof Map || value instanceof String) && !(value instanceof LocaleString)) {
            LocaleString ls = new LocaleString();
            if (value instanceof Map) {
                ls = LocaleString.fromMap((Map<?, ?>) value);
            } else {
                ls.put("zh_CN", (String) value);
            }
            value = ls;
        }
        values.put(prop, value);
    }

    public String getString(String prop) {
        Object v = get(prop);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String prop) {
        Object v = get(prop);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
    }

    public int getInt(String prop) {
        return (int) getLong(prop);
    }

    public boolean getBoolean(String prop) {
        Object v = get(prop);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String prop) {
        return (Date) get(prop);
    }

    public DynamicObject getDynamicObject(String prop) {
        return (DynamicObject) get(prop);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        return (DynamicObjectCollection) values.computeIfAbsent(prop,
                k -> new DynamicObjectCollection(DynamicObjectType.of(type.getName() + "." + k)));
    }

    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        values.forEach((k, v) -> shown.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
        return type.getName() + shown;
    }
}
