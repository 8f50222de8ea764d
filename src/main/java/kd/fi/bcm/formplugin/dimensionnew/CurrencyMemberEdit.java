/*
 * Form plugin for editing currency dimension members, backed by bcm_currencymember with tree
 * entity bcm_currencymembertree. When data is loaded or created it locks fields according to
 * custom parameters and the stored member: shared-storage members, system members and members
 * under the TCF process member cannot be renamed. After a successful save it copies the saved
 * currency member's name onto the process member with the same number in the same model, keeping
 * both names in step. Both load paths end by clearing the model's changed flag.
 */
package kd.fi.bcm.formplugin.dimensionnew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.epbs.business.paramsetting.ParamSettingServiceHelper;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.formplugin.dimensionnew.prpertychangeaction.PropertyChangeTips;

public class CurrencyMemberEdit extends DimensionMemberBaseEdit {

	@Override
	protected String getModelType() {
		return "bcm_currencymember";
	}
	@Override
	protected String getTreeModelType() {
		return "bcm_currencymembertree";
	}
	
	/**
	 * Reads the isstorage and issysmember values passed in by the opening form rather than values
	 * stored on the member.
	 */
	public void afterLoadData(final EventObject e) {
		super.afterLoadData(e);
		FormShowParameter fParameter = this.getView().getFormShowParameter();
		String storagetypecurrency = (String) fParameter.getCustomParam("isstorage");
		// A member opened with share storage type is read-only for name, number, storage type and
		// description.
		if (StorageTypeEnum.SHARE.index.equals(storagetypecurrency)) {
            getView().setEnable(false, "name");
			getView().setEnable(false, "number");
			getView().setEnable(false, "storagetype");
			getView().setEnable(false, "description");
        } 
		String issysmember = (String) fParameter.getCustomParam("issysmember");
		if ("9".equals(issysmember)) {
			// Members with issysmember "9" stay renamable only when the global parameter
			// isShowMemberNameImportButton (read with org id 0) is true.
			if (!ParamSettingServiceHelper.getBoolean(0L, "isShowMemberNameImportButton")) {
				getView().setEnable(false, "name");
			}
		}
        // Marks the model unchanged so the form opens without pending edits.
        this.getModel().setDataChanged(false);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Runs on every bind, so the root-member lock is reapplied whenever data is rebound.
		setRootMemberProp();
		PropertyChangeTips.afterOpenPage(getModel(), getView());
	}
	
	private void setRootMemberProp() {
		Integer level = (Integer)getModel().getValue("level");
		// 根成员不允许屏蔽到本维度
		if(level != 1)
			return;
		
		getView().setEnable(false, "shielddim");
	}

	public void afterCreateNewData(final EventObject e) {
		super.afterCreateNewData(e);
		// The id parameter is the member's id in the tree entity; anything other than exactly one
		// matching row shows the "member no longer exists" notice instead of applying locks.
		String id = (String) getView().getFormShowParameter().getCustomParam("id");
		QFilter idFilter = new QFilter("id", "=", id);
        QFilter[] filters = { idFilter };
        DynamicObjectCollection dcs = QueryServiceHelper.query(this.getClass().getName(), getTreeModelType(), 
        		getSelector(), filters, "");
        if (dcs != null && dcs.size() == 1) {
        	// Stored issysmember values "1" and "2" lock the name.
        	DynamicObject dynamicObject = dcs.get(0);
        	if ("1".equals(dynamicObject.getString("issysmember")) || "2".equals(dynamicObject.getString("issysmember")))
        		getView().setEnable(false, "name");
        	// Members under the TCF process member get both name and number locked.
        	if(isTCFCurrency(id)) {
        		getView().setEnable(false, "name");
        		getView().setEnable(false, "number");
        	}
        }
        else 
        	getView().showErrorNotification(ResManager.loadKDString("该维度成员已经不存在。",  "CurrencyMemberEdit_1", "fi-bcm-formplugin"));
        this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
	}

	@Override
	public void initialize() {
		super.initialize();
	}
	
	/**
	 * Looks up the process member numbered TCF in the model given by the modelId parameter; if
	 * exactly one exists, it collects the numbers of process tree members whose parent is that id
	 * and checks whether the current number is among them. For example, if the children are CNY
	 * and USD, editing USD returns true.
	 */
	private boolean isTCFCurrency(String id) {
		QFilter filter = new QFilter("number", "=","TCF");
        QFilter filter2 = new QFilter("model.id", "=", this.getView().getFormShowParameter().getCustomParam("modelId"));
        QFilter[] filters = { filter, filter2};
        DynamicObjectCollection dcs = QueryServiceHelper.query(this.getClass().getName(), "bcm_processmembertree", 
        		"id", filters, "");
        if (dcs != null && dcs.size() == 1) {
        	filter = new QFilter("parent", "=", dcs.get(0).getString("id"));
        	filter2 = new QFilter("model.id", "=", this.getView().getFormShowParameter().getCustomParam("modelId"));
        	filters = new QFilter[] {filter, filter2};
        	dcs = QueryServiceHelper.query(this.getClass().getName(), "bcm_processmembertree", 
            		"number", filters, "");
        	List<String> childNumbers = new ArrayList<String>();
        	if (dcs != null && dcs.size() > 0) {
        		for(DynamicObject child : dcs) {
        			childNumbers.add(child.getString("number"));
        		}
        	}
        	return childNumbers.contains(this.getModel().getValue("number"));
        } else {// 如果父成员不存在直接返回false
        	return false;
        }
	}
	
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		if (e.getOperationResult() == null)
			return;
		// Synchronization needs both the validation result and the operation itself to succeed.
		boolean issuccess = e.getOperationResult().getValidateResult().isSuccess() && e.getOperationResult().isSuccess();
		List<Object> ids = e.getOperationResult().getSuccessPkIds();
		if ((e.getSource() instanceof Save) && issuccess) {
			// Only the first successful primary key is used, so just one saved member is
			// synchronized per operation.
			DynamicObject currencyMember = BusinessDataServiceHelper.loadSingle(ids.get(0), "bcm_currencymembertree");
			if (currencyMember == null) {
				return;
			}
			QFilter filter = new QFilter("number", "=", currencyMember.getString("number"));
			QFilter filter2 = new QFilter("model.id", "=", currencyMember.getLong("model.id"));
			QFilter[] filters = { filter, filter2 };
			// The process member is matched by number and model id; if none exists nothing is
			// updated, otherwise its name is overwritten with the currency member's name.
			DynamicObject processMember = BusinessDataServiceHelper.loadSingle("bcm_processmembertree", "id,number,name",
					filters);
			if (processMember != null) {
				processMember.set("name", currencyMember.get("name"));
				SaveServiceHelper.update(processMember);
			}
		}
	}
	

}
