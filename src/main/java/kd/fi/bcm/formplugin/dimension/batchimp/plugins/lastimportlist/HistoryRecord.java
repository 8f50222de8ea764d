// One entry of the dry-run import history kept in the app cache (serialized with Jackson).
package kd.fi.bcm.formplugin.dimension.batchimp.plugins.lastimportlist;

import java.util.Objects;

/**
 * A plain bean whose getters and setters let Jackson map each JSON property by name; all six
 * fields are strings.
 */
public class HistoryRecord {
    private String modelId;
    private String dimensionName;
    private String dimensionId;
    private String userId;
    private String fileName;
    /**
     * Time is held as text, so equals compares its exact characters and not the moment it names.
     */
    private String time;

    public String getModelId() { return modelId; }
    public void setModelId(String modelId) { this.modelId = modelId; }
    public String getDimensionName() { return dimensionName; }
    public void setDimensionName(String dimensionName) { this.dimensionName = dimensionName; }
    public String getDimensionId() { return dimensionId; }
    public void setDimensionId(String dimensionId) { this.dimensionId = dimensionId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    /**
     * Two records are equal only when all six fields match, so the same user, model, dimension and
     * file recorded at different times stay distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryRecord)) {
            return false;
        }
        HistoryRecord r = (HistoryRecord) o;
        return Objects.equals(modelId, r.modelId) && Objects.equals(dimensionName, r.dimensionName)
                && Objects.equals(dimensionId, r.dimensionId) && Objects.equals(userId, r.userId)
                && Objects.equals(fileName, r.fileName) && Objects.equals(time, r.time);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, so equal records land in the same bucket of a hash
        // set or map.
        return Objects.hash(modelId, dimensionName, dimensionId, userId, fileName, time);
    }
}
