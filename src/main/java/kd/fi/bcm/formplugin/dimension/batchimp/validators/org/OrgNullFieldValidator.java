/*
 * Validates one imported row of the organization dimension and returns the localized message of
 * the first failed check, or an empty result when every check passes. The checks run in a fixed
 * order: the view code (only in the CM import context), then the lengths of code and display code,
 * then the lengths of name, short name and description.
 */
package kd.fi.bcm.formplugin.dimension.batchimp.validators.org;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.epm.epbs.common.util.ValidateMsgUtils;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportContextHolder;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class OrgNullFieldValidator extends AbstractDimensionImportValidator
{
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Optional<String> validate(ImportBillData bill)
    {
        // The row's field values, keyed by field name; multilingual fields arrive as maps that
        // LocaleString.fromMap turns into locale strings.
        Map<String, Object> data = bill.getData();
        // 组织维度视图编码非空验证
        if (ImportContextHolder.getImportContext().isCM() && (Objects.isNull(data.get("cslscheme"))
                || StringUtils.isEmpty(ImportHelper.getImportBillProp(bill, "cslscheme.number").toString())))
        {
            // Reached only in the CM context, when cslscheme is missing, its JSON text cannot be
            // parsed or its number is absent or empty; outside CM the view code is not checked at all.
            return Optional.of(ResManager.loadKDString("组织视图编码为空。", "OrgNullFieldValidator_0", "fi-bcm-formplugin"));
        }
        // 编码长度校验
        if (data.get("number") != null && data.get("number").toString().length() > 50)
        {
            // An absent code passes, and the limit counts characters of the string form, so a
            // 50-character code passes and a 51-character one fails.
            return Optional.of(ResManager.loadKDString("编码长度不得超过50。", "OrgNullFieldValidator_2", "fi-bcm-formplugin"));
        }
        // 显示编码长度校验
        if (data.get("shownumber") != null && data.get("shownumber").toString().length() > 50)
        {
            return Optional.of(ResManager.loadKDString("显示编码长度不得超过50。", "OrgNullFieldValidator_6", "fi-bcm-formplugin"));
        }
        // 名称字段校验
        if (data.get("name") != null && ValidateMsgUtils.isExceedLimit(LocaleString.fromMap((Map) data.get("name")), 200))
        {
            // Name, short name and description share one pattern: the locale map is checked by
            // ValidateMsgUtils.isExceedLimit against 200, 50 and 255 respectively.
            return Optional.of(ResManager.loadKDString("名称长度不得超过200。", "OrgNullFieldValidator_3", "fi-bcm-formplugin"));
        }
        // 简称字段校验
        if (data.get("simplename") != null && ValidateMsgUtils.isExceedLimit(LocaleString.fromMap((Map) data.get("simplename")), 50))
        {
            return Optional.of(ResManager.loadKDString("简称长度不得超过50。", "OrgNullFieldValidator_4", "fi-bcm-formplugin"));
        }
        // 说明字段校验
        if (data.get("description") != null && ValidateMsgUtils.isExceedLimit(LocaleString.fromMap((Map) data.get("description")), 255))
        {
            return Optional.of(ResManager.loadKDString("说明长度不能超过255。", "OrgNullFieldValidator_5", "fi-bcm-formplugin"));
        }
        // Only the first failure is ever reported, so a row with both an over-long code and an
        // over-long name shows just the code message.
        return Optional.empty();

    }

    @Override
    public int getWeight()
    {
        // Fixed weight reported for this validator.
        return 2000;
    }
}
