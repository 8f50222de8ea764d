// A new row ready to be saved: its tree object and base member object.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class PersistEntry {
    private final ImportBillIndexWrap billWrap;
    private final DynamicObject memberTreeDy;
    private final DynamicObject memberDy;

    public PersistEntry(ImportBillIndexWrap billWrap, DynamicObject memberTreeDy, DynamicObject memberDy) {
        this.billWrap = billWrap;
        this.memberTreeDy = memberTreeDy;
        this.memberDy = memberDy;
    }

    public ImportBillIndexWrap getBillWrap() { return billWrap; }
    public DynamicObject getMemberTreeDy() { return memberTreeDy; }
    public DynamicObject getMemberDy() { return memberDy; }
}
