// Stand-in of the low-code platform: the data of an open form (one data object).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    DynamicObject getDataEntity();
}
