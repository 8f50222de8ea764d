// Stand-in of the low-code platform: a form model holding one data object of an entity, new or
// loaded by id; setting a value marks the data changed.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
    private final String entityName;
    private DynamicObject dataEntity;
    private boolean dataChanged;

    public DataModel(String entityName) {
        this.entityName = entityName;
        this.dataEntity = BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /** Loads the stored object with this id; false (data kept) when there is none. */
    public boolean load(Object pk) {
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(pk, entityName);
        if (loaded == null) {
            return false;
        }
        dataEntity = loaded;
        dataChanged = false;
        return true;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        dataChanged = true;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
