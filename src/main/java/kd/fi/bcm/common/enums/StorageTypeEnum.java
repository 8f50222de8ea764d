// Storage types of a dimension member; index is the stored value.
package kd.fi.bcm.common.enums;

public enum StorageTypeEnum {
    DYNAMIC("1"), STORAGE("2"), SHARE("3"), UNSHARE("4");

    public final String index;

    StorageTypeEnum(String index) {
        this.index = index;
    }
}
