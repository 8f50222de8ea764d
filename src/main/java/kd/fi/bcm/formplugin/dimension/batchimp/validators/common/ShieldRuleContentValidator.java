// The shielded dimensions of a row must be other dimensions of the model.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class ShieldRuleContentValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        Object shield = bill.getData().get("shielddim");
        // An empty or blank cell means nothing is shielded, so the row passes.
        if (shield == null || shield.toString().trim().isEmpty()) {
            return Optional.empty();
        }
        Set<String> valid = excelDimsFormatFilter(shield, String.valueOf(getContext().getModelId()), getContext().getDimensionId());
        // Both sides are sets of distinct numbers, so a repeated name counts once: "D1,D2，D3" with
        // D3 the current dimension gives 2 valid against 3 named and fails.
        return valid.size() == split(shield).size() ? Optional.empty()
                : Optional.of(ResManager.loadKDString("屏蔽维度不存在或是当前维度。", "ShieldRuleContentValidator_0", "fi-bcm-formplugin"));
    }

    /** The dimension numbers of the cell that are dimensions of the model other than dimId. */
    public static Set<String> excelDimsFormatFilter(Object shielddim, String modelId, long dimId) {
        // Queries every dimension of the model except dimId; modelId arrives as text and is parsed
        // back, so a non-numeric value throws NumberFormatException.
        Set<String> dims = QueryServiceHelper.query("bcm_dimension", "id,number",
                new QFilter("model", "=", Long.parseLong(modelId)).and("id", "!=", dimId).toArray())
                .stream().map(d -> d.getString("number")).collect(Collectors.toSet());
        // The LinkedHashSet keeps the cell's order for callers that use the result.
        return split(shielddim).stream().filter(dims::contains).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static Set<String> split(Object cell) {
        // Splits on both ASCII and full-width commas, trims each part and drops empty ones: "a,
        // ,b" gives {a, b}.
        return Arrays.stream(cell.toString().split("[,，]")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    @Override
    public int getWeight() {
        return 600;
    }
}
