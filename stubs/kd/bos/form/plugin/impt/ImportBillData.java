// Stand-in of the low-code platform: one bill read from the import file (its data and sheet rows).
package kd.bos.form.plugin.impt;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;
    private final int endIndex;
    private final EntityMapping entityMapping;

    public ImportBillData(JSONObject data, int startIndex, int endIndex, EntityMapping mapping) {
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.entityMapping = mapping;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public EntityMapping getEntityMapping() {
        return entityMapping;
    }

    /** Columns of the sheet by field key. */
    public static class EntityMapping {
        private final Map<String, Object> cols;

        public EntityMapping(Map<String, Object> cols) {
            this.cols = cols;
        }

        public Map<String, Object> getCols() {
            return cols;
        }
    }
}
