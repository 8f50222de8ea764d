// A row prepared for override: the stored object before and after, and the parent numbers.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Each entry pairs a row with the stored object before the override and the object after it.
 * EntityPostImportHandler reads the parent numbers and the overridden object's number to find
 * moved members.
 */
public class OverrideResultEntry {
    private final ImportBillIndexWrap billWrap;
    private final String oldParentNumber;
    /**
     * EntityPostImportHandler ignores an entry whose newParentNumber is null. It counts a move
     * when the new number differs from oldParentNumber, including when the old one is null.
     */
    private final String newParentNumber;
    private final DynamicObject originDy;
    private final DynamicObject overridDy;
    /**
     * A false value marks an entry with nothing to write.
     */
    private final boolean needOverride;

    public OverrideResultEntry(ImportBillIndexWrap billWrap, String oldParentNumber, String newParentNumber,
                               DynamicObject originDy, DynamicObject overridDy, boolean needOverride) {
        this.billWrap = billWrap;
        this.oldParentNumber = oldParentNumber;
        this.newParentNumber = newParentNumber;
        this.originDy = originDy;
        this.overridDy = overridDy;
        this.needOverride = needOverride;
    }

    /** A row without a stored match: nothing to override. */
    public static OverrideResultEntry isSkip(ImportBillIndexWrap billWrap) {
        // Every other field is null here, so getOriginDy and getOverridDy return null for a
        // skipped row. Readers have to check isNeedOverride first.
        return new OverrideResultEntry(billWrap, null, null, null, null, false);
    }

    public ImportBillIndexWrap getBillWrap() { return billWrap; }
    public String getOldParentNumber() { return oldParentNumber; }
    public String getNewParentNumber() { return newParentNumber; }
    public DynamicObject getOriginDy() { return originDy; }
    public DynamicObject getOverridDy() { return overridDy; }
    public boolean isNeedOverride() { return needOverride; }
}
