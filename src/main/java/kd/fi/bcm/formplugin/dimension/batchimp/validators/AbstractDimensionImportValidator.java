// Base of the import validators: proxyValidate runs validate; helpers read the row and the
// thread-bound import context and look up stored members of the imported dimension.
package kd.fi.bcm.formplugin.dimension.batchimp.validators;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.common.util.DynUtils;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportContextHolder;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportMsgUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.persist.PersistProxy;

public abstract class AbstractDimensionImportValidator implements IDimensionImportValidator {

    public abstract Optional<String> validate(ImportBillData bill);

    @Override
    public Optional<String> proxyValidate(ImportBillData bill) {
        return validate(bill);
    }

    @Override
    public int getWeight() {
        return 100;
    }

    protected DimensionImportContext getContext() {
        return ImportContextHolder.getImportContext();
    }

    protected String getNumber(ImportBillData bill) {
        Object number = bill.getData().get("number");
        return number == null ? "" : number.toString().trim();
    }

    // Number of a reference column such as parent or cslscheme ({"number":..}); "" when absent.
    protected String getRefNumber(ImportBillData bill, String prop) {
        Object v = ImportHelper.getImportBillProp(bill, prop + ".number");
        return v == null ? "" : v.toString().trim();
    }

    protected Optional<DynamicObject> findNonShareMember(String number) {
        return StringUtils.isEmpty(number) ? Optional.empty() : PersistProxy.instance.getNonShareMember(number, false);
    }

    // The stored record matched to the row, else the non-share member of the row's number.
    protected Optional<DynamicObject> findExisting(ImportBillData bill) {
        Optional<DynamicObject> existing = RowDataExtUtil.getExistingRecord(bill);
        if (existing.isPresent() || ImportHelper.isShareType(bill.getData())) {
            return existing;
        }
        return findNonShareMember(getNumber(bill));
    }

    protected Optional<DynamicObject> getStoredParent(DynamicObject member) {
        long parentId = DynUtils.getBaseId("import", member, "parent");
        return parentId == 0L ? Optional.empty() : Optional.ofNullable((DynamicObject) PersistProxy.instance.getById(parentId, false));
    }

    // A named parent must be a stored non-share member other than the row itself; without one the
    // stored parent of an existing member is kept. The parent found is attached to the row.
    protected Optional<String> checkAndSetParent(ImportBillData bill) {
        String number = getNumber(bill);
        String parentNum = getRefNumber(bill, "parent");
        if (StringUtils.isNotEmpty(parentNum)) {
            if (parentNum.equals(number)) {
                return Optional.of(ImportMsgUtils.parentIsSelf());
            }
            Optional<DynamicObject> parent = findNonShareMember(parentNum);
            if (!parent.isPresent()) {
                return Optional.of(ImportMsgUtils.parentNotExists(parentNum));
            }
            RowDataExtUtil.setParent(bill, parent.get());
            return Optional.empty();
        }
        Optional<DynamicObject> existing = findExisting(bill);
        if (!existing.isPresent()) {
            return Optional.of(ImportMsgUtils.parentIsNull());
        }
        getStoredParent(existing.get()).ifPresent(p -> RowDataExtUtil.setParent(bill, p));
        return Optional.empty();
    }
}
