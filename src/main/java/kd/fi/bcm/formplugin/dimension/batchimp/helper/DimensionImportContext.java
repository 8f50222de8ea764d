// Immutable state of one dimension member import: model, dimension, scheme, tree entity and mode.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

/**
 * All fields are final, but the DynamicObjects and the map are kept by reference rather than
 * copied into the context.
 */
public class DimensionImportContext {
    private final DynamicObject model;
    private final DynamicObject dimension;
    private final DynamicObject cslscheme;
    private final String entityName;
    private final ImportOperateType importType;
    private final String appId;
    private final boolean modelManager;
    private final Map<String, String> newMembNums;
    private final boolean dryRun;

    public DimensionImportContext(DynamicObject model, DynamicObject dimension, DynamicObject cslscheme, String entityName,
                                  ImportOperateType type, String appId, boolean isModelManager,
                                  Map<String, String> newMembNums, Boolean dryRun) {
        this.model = model;
        this.dimension = dimension;
        this.cslscheme = cslscheme;
        this.entityName = entityName;
        this.importType = type;
        this.appId = appId;
        this.modelManager = isModelManager;
        this.newMembNums = newMembNums;
        // A null dryRun falls back to the thread's dry-run option, read only once here, so
        // changing that option later does not affect this context. An explicit TRUE or FALSE
        // always wins.
        this.dryRun = dryRun == null ? ImportContextHolder.isDryRunOption() : dryRun;
    }

    public DynamicObject getModel() { return model; }
    public DynamicObject getDimension() { return dimension; }
    public DynamicObject getCslscheme() { return cslscheme; }
    /**
     * With no model, the id getter returns 0 and the number getter returns null instead of
     * throwing. The dimension and scheme getters below follow the same rule.
     */
    public long getModelId() { return model == null ? 0L : model.getLong("id"); }
    public String getModelNumber() { return model == null ? null : model.getString("number"); }
    public long getDimensionId() { return dimension == null ? 0L : dimension.getLong("id"); }
    public String getDimensionNumber() { return dimension == null ? null : dimension.getString("number"); }
    public long getCslId() { return cslscheme == null ? 0L : cslscheme.getLong("id"); }
    public String getEntityName() { return entityName; }
    public ImportOperateType getImportType() { return importType; }
    public String getAppId() { return appId; }
    /**
     * Both app checks compare the app id with the enum's app numbers, so a null app id makes isCM
     * and isRpt both false.
     */
    public boolean isCM() { return ApplicationTypeEnum.CM.appnum.equals(appId); }
    public boolean isRpt() { return ApplicationTypeEnum.RPT.appnum.equals(appId); }
    public boolean isModelManager() { return modelManager; }
    public Map<String, String> getNewMembNums() { return newMembNums; }
    public boolean isDryRun() { return dryRun; }
}
