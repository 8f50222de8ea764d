// Published once per imported row when its validation or save has finished.
package kd.fi.bcm.formplugin.dimension.batchimp.event;

/**
 * Immutable record of one row's outcome: status, model, dimension and member number.
 */
public class ImportFinishEvent {
    public enum ImportStatus { SUCCESS, FAIL }

    private final ImportStatus status;
    private final long modelId;
    private final long dimensionId;
    private final String number;

    public ImportFinishEvent(ImportStatus status, long modelId, long dimensionId, String number) {
        this.status = status;
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        // The number may be null, and FailLogSubscriber then ignores the event.
        this.number = number;
    }

    public ImportStatus getStatus() { return status; }
    public long getModelId() { return modelId; }
    public long getDimensionId() { return dimensionId; }
    public String getNumber() { return number; }
}
