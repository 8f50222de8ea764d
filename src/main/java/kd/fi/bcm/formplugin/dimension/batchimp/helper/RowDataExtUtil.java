// Extra per-row values found while importing, kept in the row's data under keys starting with "__"
// (the assigned id under "id").
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.common.Pair;

/**
 * The values live in the row's own data map, so they travel with the row. clearAllExtProps strips
 * them, leaving the imported columns and the id.
 */
public class RowDataExtUtil {
    /**
     * clearAllExtProps matches this shared prefix, so a new extra key needs it in order to be
     * cleared.
     */
    private static final String EXT = "__";
    private static final String EXISTING = "__existing";
    private static final String PARENT = "__parent";
    private static final String DEFINED_PROPS = "__definedprops";
    private static final String ASSO = "__asso";
    private static final String CSL = "__cslscheme";
    private static final String BELONG_CSL = "__belongcslscheme";

    public static void addId(ImportBillData bill, long id) {
        // The id is stored without the prefix, so clearAllExtProps keeps it.
        bill.getData().put("id", id);
    }

    public static long getId(ImportBillData bill) {
        Object id = bill.getData().get("id");
        // Any boxed number and numeric text are accepted: "123" gives 123, and null or blank gives
        // 0. Other text throws NumberFormatException from Long.parseLong.
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id == null || id.toString().trim().isEmpty() ? 0L : Long.parseLong(id.toString().trim());
    }

    public static void addExistingRecord(ImportBillData bill, DynamicObject dy) {
        bill.getData().put(EXISTING, dy);
    }

    public static Optional<DynamicObject> getExistingRecord(ImportBillData bill) {
        return getDy(bill, EXISTING);
    }

    public static void setParent(ImportBillData bill, DynamicObject parent) {
        bill.getData().put(PARENT, parent);
    }

    public static Optional<DynamicObject> getParent(ImportBillData bill) {
        return getDy(bill, PARENT);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Pair<Integer, Long>> getDefinedProps(ImportBillData bill) {
        Object props = bill.getData().get(DEFINED_PROPS);
        // Anything that is not a Map reads as an empty, unmodifiable map, so callers cannot add to
        // the result in that case.
        return props instanceof Map ? (Map<String, Pair<Integer, Long>>) props : Collections.emptyMap();
    }

    public static Optional<DynamicObject> getAssoDy(ImportBillData bill) {
        return getDy(bill, ASSO);
    }

    public static Optional<DynamicObject> getCslScheme(ImportBillData bill) {
        return getDy(bill, CSL);
    }

    public static void setCslScheme(ImportBillData bill, DynamicObject cslScheme) {
        bill.getData().put(CSL, cslScheme);
    }

    /** The scheme the member belongs to; without one of its own, the row's scheme. */
    public static Optional<DynamicObject> getBelongCslScheme(ImportBillData bill) {
        Optional<DynamicObject> belong = getDy(bill, BELONG_CSL);
        // A row holding only __cslscheme returns that same scheme from both getCslScheme and
        // getBelongCslScheme.
        return belong.isPresent() ? belong : getCslScheme(bill);
    }

    public static void clearAllExtProps(Collection<ImportBillData> bills) {
        for (ImportBillData bill : bills) {
            // Keys are removed in place through the key-set view, so the map each row holds is
            // itself changed.
            bill.getData().keySet().removeIf(k -> k.startsWith(EXT));
        }
    }

    private static Optional<DynamicObject> getDy(ImportBillData bill, String key) {
        Object v = bill.getData().get(key);
        // A value of another type reads as absent, just like a missing key.
        return v instanceof DynamicObject ? Optional.of((DynamicObject) v) : Optional.empty();
    }
}
