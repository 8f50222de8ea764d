// In the CM context the row's view code must be a consolidation scheme of the model; the scheme
// found is attached to the row. Outside CM the row passes.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.org;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class CslSchemeValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        if (!getContext().isCM()) {
            return Optional.empty();
        }
        String cslNum = getRefNumber(bill, "cslscheme");
        // An empty code is reported by OrgNullFieldValidator.
        if (StringUtils.isEmpty(cslNum)) {
            return Optional.empty();
        }
        QFilter filter = new QFilter("model", "=", getContext().getModelId()).and("number", "=", cslNum);
        DynamicObject csl = QueryServiceHelper.queryOne("bcm_cslscheme", "id,number", filter.toArray());
        if (csl == null) {
            return Optional.of(String.format(ResManager.loadKDString("组织视图编码%s不存在。",
                    "CslSchemeValidator_0", "fi-bcm-formplugin"), cslNum));
        }
        RowDataExtUtil.setCslScheme(bill, csl);
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 1900;
    }
}
