// Rejects a row whose model or dimension column names another model or dimension than the import's.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

/**
 * With weight 8000 this runs before most other checks of the row.
 */
public class ModelAndDimensionConsistentValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        DimensionImportContext context = getContext();
        String modelNum = getRefNumber(bill, "model");
        // The model column passes when it equals the context's model number or, if the model
        // object is loaded, its shownumber; with no model object only the number is accepted. A
        // blank column passes.
        if (StringUtils.isNotEmpty(modelNum) && !modelNum.equals(context.getModelNumber())
                && (context.getModel() == null || !modelNum.equals(context.getModel().getString("shownumber")))) {
            // The offending column value is put into the message through the %s placeholder.
            return Optional.of(String.format(ResManager.loadKDString("体系编码%s与当前体系不一致。",
                    "ModelAndDimensionConsistentValidator_0", "fi-bcm-formplugin"), modelNum));
        }
        String dimNum = getRefNumber(bill, "dimension");
        // The dimension column is compared only with the dimension number; there is no alternate
        // display number as there is for the model.
        if (StringUtils.isNotEmpty(dimNum) && !dimNum.equals(context.getDimensionNumber())) {
            return Optional.of(String.format(ResManager.loadKDString("维度编码%s与当前维度不一致。",
                    "ModelAndDimensionConsistentValidator_1", "fi-bcm-formplugin"), dimNum));
        }
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 8000;
    }
}
