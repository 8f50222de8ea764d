// Operations on dimension members that the operation log records.
package kd.fi.bcm.common.enums.log;

public enum DimMemberOperateTypeEnum {
    IMPORT_ADD("导入新增"), IMPORT_EDIT("导入修改"), EDIT("修改");

    private final String name;

    DimMemberOperateTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
