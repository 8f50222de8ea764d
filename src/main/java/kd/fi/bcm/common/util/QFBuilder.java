// Collects filters into an array.
package kd.fi.bcm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Builds a QFilter array step by step; each add returns the builder for chaining.
 */
public class QFBuilder {
    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public QFBuilder add(String prop, String cp, Object value) {
        return add(new QFilter(prop, cp, value));
    }

    /**
     * Filters keep the order they were added in; an empty builder gives an empty array.
     */
    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
