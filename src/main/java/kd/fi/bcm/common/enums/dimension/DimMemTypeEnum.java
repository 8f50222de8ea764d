// Kinds of dimension members (the issysmember value).
package kd.fi.bcm.common.enums.dimension;

public enum DimMemTypeEnum {
    CUSTOMMEM(0), SYSMEM(1), PRESETMEM(2), IMPORTMEM(3), NAMEIMPORTMEM(9);

    private final int index;

    DimMemTypeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
