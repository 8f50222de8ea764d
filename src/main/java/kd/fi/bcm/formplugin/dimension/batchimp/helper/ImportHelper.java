// Small readers of import options and row data shared by the importer, validators and persistence.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.fi.bcm.common.enums.StorageTypeEnum;

public class ImportHelper {

    public static ImportOperateType getImportType(ImportContext ctx) {
        // When the "Type" option is missing or unknown, ImportOperateType.of falls back to NEW.
        Object type = ctx.getOption().get("Type");
        return ImportOperateType.of(type == null ? null : type.toString());
    }

    public static boolean isShareType(Map<String, Object> data) {
        Object st = data.get("storagetype");
        // Comparing the trimmed text form lets both a numeric value and padded text match the
        // share index.
        return st != null && isShareType(st.toString());
    }

    public static boolean isShareType(String storageType) {
        return StorageTypeEnum.SHARE.index.equals(storageType == null ? null : storageType.trim());
    }

    /** Follows a dotted path through nested maps (or JSON text) of the row; "" when absent. */
    @SuppressWarnings("rawtypes")
    public static Object getImportBillProp(ImportBillData bill, String path) {
        Object cur = bill.getData();
        for (String key : path.split("\\.")) {
            // A level stored as JSON text is parsed before descending. Text not starting with "{"
            // ends the walk with "" at the next key.
            if (cur instanceof String && ((String) cur).trim().startsWith("{")) {
                cur = SilentJSONUtils.cast((String) cur, Map.class);
            }
            if (cur instanceof Map) {
                // For the path "parent.number", the code reads data.get("parent") and then
                // "number" from that map or DynamicObject. If parent is absent, the next step
                // meets null and returns "".
                cur = ((Map) cur).get(key);
            } else if (cur instanceof DynamicObject) {
                cur = ((DynamicObject) cur).get(key);
            } else {
                return "";
            }
        }
        // An empty string stands for an absent value at any depth, so callers can call toString
        // and trim without a null check.
        return cur == null ? "" : cur;
    }

    public static String getNumber(DynamicObject dy) {
        return dy == null ? null : dy.getString("number");
    }

    /** Messages of the exception and up to depth-1 causes, joined by "; ". */
    public static String buildExceptionMsg(Throwable e, int depth, boolean withClass) {
        StringBuilder sb = new StringBuilder();
        Throwable cur = e;
        // A depth below 1 still reports the top exception, and the loop stops early when the cause
        // chain ends.
        for (int i = 0; cur != null && i < Math.max(1, depth); i++, cur = cur.getCause()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // An exception without a message is named by its class, so its entry is never empty; a
            // bare NullPointerException gives "NullPointerException".
            if (withClass || cur.getMessage() == null) {
                sb.append(cur.getClass().getSimpleName()).append(cur.getMessage() == null ? "" : ": ");
            }
            sb.append(cur.getMessage() == null ? "" : cur.getMessage());
            // A cause that points to itself would otherwise repeat the same entry up to depth
            // times.
            if (cur.getCause() == cur) {
                break;
            }
        }
        return sb.toString();
    }
}
