// Stand-in of the low-code platform: one row of a DataSet, columns by case-insensitive name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String col) {
        return values.get(col.toLowerCase());
    }

    public String getString(String col) {
        Object v = get(col);
        return v == null ? null : v.toString();
    }

    public Long getLong(String col) {
        Object v = get(col);
        return v == null ? null : ((Number) v).longValue();
    }

    public Integer getInteger(String col) {
        Object v = get(col);
        return v == null ? null : ((Number) v).intValue();
    }
}
