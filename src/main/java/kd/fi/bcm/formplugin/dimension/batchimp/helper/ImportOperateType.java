// Import modes chosen in the start dialog (option "Type").
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

public enum ImportOperateType {
    NEW("new"), OVERRIDE("override"), OVERRIDENEW("overridenew");

    private final String value;

    ImportOperateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Unknown or empty values fall back to NEW. */
    public static ImportOperateType of(String value) {
        for (ImportOperateType t : values()) {
            if (t.value.equalsIgnoreCase(value == null ? "" : value.trim())) {
                return t;
            }
        }
        return NEW;
    }
}
