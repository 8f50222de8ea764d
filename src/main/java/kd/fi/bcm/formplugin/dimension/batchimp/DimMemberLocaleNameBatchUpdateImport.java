/*
 * Runs a batch import that writes only the name, short name and description of existing dimension
 * members onto their member tree objects. The validator and handler lists are rebuilt for the
 * member tree entity being imported. Share-member override rows are screened and then reloaded
 * from storage. Each bill row is copied by assemMemberTree, which also stamps the current user as
 * modifier. Several assembly hooks of the base class are left empty, so this import does no
 * new-member, share-member or account/entity override work.
 */
package kd.fi.bcm.formplugin.dimension.batchimp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.handlers.CommonPostImportHandler;
import kd.fi.bcm.formplugin.dimension.batchimp.handlers.IDimensionImportHandler;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportBillIndexWrap;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.OverrideResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.IDimensionImportValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.CheckFieldNullValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.MemberNumExistValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.ModelAndDimensionConsistentValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.ParentNumberExistAndSetValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.SupportValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.currency.UnifyParentCurrencyValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.org.CslSchemeValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.org.OrgCheckParentNumberValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.org.OrgNullFieldValidator;

/**
 * @Description: 维度成员多语设置批量导入类
 */
public class DimMemberLocaleNameBatchUpdateImport extends AbstractDimensionBatchImport {
	@Override
	protected void customizeValidators(DimensionImportContext context, List<IDimensionImportValidator> existingValidators) {
		super.customizeValidators(context, existingValidators);

		existingValidators.clear();
		existingValidators.add(new MemberNumExistValidator());
		existingValidators.add(new SupportValidator());
		existingValidators.add(new ModelAndDimensionConsistentValidator());
		existingValidators.add(new CheckFieldNullValidator());
		// The member tree entity picks the extra checks: the Entity dimension gets null-field,
		// consolidation scheme and parent-number checks, the Currency dimension gets the unified
		// parent currency check, and every other dimension gets the parent-number exist-and-set
		// check.
		if (context.getEntityName().equals(SysDimensionEnum.Entity.getMemberTreemodel())) {
			existingValidators.add(new OrgNullFieldValidator());
			existingValidators.add(new CslSchemeValidator());
			existingValidators.add(new OrgCheckParentNumberValidator());
		}else if (context.getEntityName().equals(SysDimensionEnum.Currency.getMemberTreemodel())) {
			existingValidators.add(new UnifyParentCurrencyValidator());
		}else {
			existingValidators.add(new ParentNumberExistAndSetValidator());
		}
	}

	@Override
	protected void customizeHandlers(DimensionImportContext context, List<IDimensionImportHandler> existingHandlers) {
		super.customizeHandlers(context, existingHandlers);

		existingHandlers.clear();
		existingHandlers.add(new CommonPostImportHandler(context));
	}

	//若可以动态定义导入方式，需要实现各组装方式
	@Override
	public void assemByBaseMember(DynamicObject memberTreeDy, String memberEntityNumber) {
    }

	@Override
	public void assemBySpecialExcelForShareMember(DynamicObject existingStoreMemTree, DynamicObject currentMemTreeDy) {

	}

	/**
	 * Maps entityName, the member tree model of the current dimension, to its SysDimensionEnum
	 * entry and returns that entry's member model entity.
	 */
	@Override
	public String getMemberName() {
		// 获取成员实体id
		return SysDimensionEnum.getEnumByMemberTreemodel(entityName).getMemberMemberModel();
	}

	@Override
	protected List<ImportResultEntry> overrideShareMemberBatch(List<ImportBillIndexWrap> billDataList) {
		// Results are collected in one list covering both rejected and accepted rows, each tagged
		// with its sheet list index.
		List<ImportResultEntry> importEntries = new ArrayList<>(billDataList.size());

		List<ImportBillIndexWrap> validBills = new ArrayList<>(billDataList.size());

		// 过滤掉不合规则的
		billDataList.forEach(x -> {
			Optional<String> invalidMsg = isShareMemberValidForOverride(x);
			if (invalidMsg.isPresent()) {
				importEntries.add(new ImportResultEntry(0L, invalidMsg.get(), x.getListIndex()));
			} else {
				validBills.add(x);
			}
		});

		if (!CollectionUtils.isEmpty(validBills)) {
			// Reloads each accepted row's stored object by the id in its bill data, one load per
			// row; the list keeps the order of validBills, so the loop below can pair them by
			// position.
			List<DynamicObject> storedDys = validBills.stream()
					.map(x -> BusinessDataServiceHelper.loadSingle(x.getBill().getData().getLong("id"), entityName))
					.collect(Collectors.toList());

			for (int i = 0; i < validBills.size(); i++) {
				DynamicObject updateDy = storedDys.get(i);
				// Success entries carry the stored object as loaded, with no field changes made
				// here, plus the row's list index so results map back to the sheet.
				importEntries.add(ImportResultEntry.success(updateDy.getLong("id"), updateDy, validBills.get(i).getListIndex()));
			}
		}

		return importEntries;
	}

	/**
	 * Left empty, so no extra account or entity processing follows an override.
	 */
	@Override
	protected void dealAccountOrEntity(List<OverrideResultEntry> needOverrideEntries, List<DynamicObject> overrideDys) {
	}

	@Override
	public void assemMemberTree(ImportBillData bill, DynamicObject memberTreeDy, DynamicObject memberDy, boolean isNew) {
		Map<String, Object> data = bill.getData();
		// name and simplename are set only when the row holds a non-null value, so a missing value
		// keeps the current text.
		if (data.get("name") != null) {
			memberTreeDy.set("name", data.get("name"));
		}
		if (data.get("simplename") != null) {
			memberTreeDy.set("simplename", data.get("simplename"));
		}
		// description is written whenever the key is present, even with a null value, which lets a
		// row clear it.
		if (bill.getData().keySet().contains("description")) {
			memberTreeDy.set("description", bill.getData().get("description"));
		}
		// Every assembled row records the current request user as modifier.
		memberTreeDy.set("modifier", RequestContext.get().getUserId());
	}

}
