// Stand-in of the low-code platform: a filter on an entity's properties (dotted paths follow
// references), joined with and; the stand-in ORM tests it on loaded objects.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject obj) {
        Object raw = obj.values().get(property);
        Object actual = raw instanceof Number ? raw : obj.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        boolean ok;
        switch (cp) {
            case "=":
                ok = same(actual, value);
                break;
            case "!=":
            case "<>":
                ok = !same(actual, value);
                break;
            case "in":
            case "not in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                final Object a = actual;
                ok = values.stream().anyMatch(v -> same(a, v)) == "in".equals(cp);
                break;
            case "like":
                // The pattern becomes a regular expression, so characters such as a dot or
                // brackets act as regex syntax here, unlike SQL LIKE, where only % and _ are
                // wildcards.
                ok = actual != null && actual.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
                break;
            default:
                int c = compare(actual, value);
                ok = ">".equals(cp) ? c > 0 : "<".equals(cp) ? c < 0 : ">=".equals(cp) ? c >= 0 : c <= 0;
        }
        return ok && ands.stream().allMatch(f -> f.test(obj));
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b || String.valueOf(a == null ? b : a).isEmpty();
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object o) {
        return "true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString());
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b)));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
