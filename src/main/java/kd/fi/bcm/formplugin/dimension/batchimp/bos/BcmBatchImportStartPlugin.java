/*
 * Controls the start dialog of the consolidation batch import. It registers its buttons and upload
 * listener, then adjusts the visible buttons, import type and match key for the target form named
 * by the BillFormId parameter. On confirm or preview it checks the input before opening the
 * importing form. A file must be uploaded, and a match rule is needed unless the import type is
 * new. When a dimension id is passed, a dry run is refused above 30000 stored members, and any
 * import is refused while the dimension holds a working lock. The chosen settings and the caller's
 * custom parameters go as custom params to bcm_batch_bos_importing, opened in the same window.
 */
package kd.fi.bcm.formplugin.dimension.batchimp.bos;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Operations;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.ImportStartPlugin;
import kd.fi.bcm.business.dimension.helper.DimensionLockHelper;
import kd.fi.bcm.common.BCMConstant;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.LongUtil;

/**
 * @Description 数据导入开始窗口
 */
public class BcmBatchImportStartPlugin extends ImportStartPlugin {

    private static final String FI_BCM_FORMPLUGIN = "fi-bcm-formplugin";
    /**
     * Target forms whose dialog hides the preview (dry run) button in afterBindData.
     */
    private final List<String> UN_HAVE_BTN_PRE_VIEW = Lists.newArrayList("bcm_permissionclass",
            "bcm_auth_import",
            "bcm_memberperm",
            "bcm_perm_roleperm",
            "bcm_exchagerate",
            "bcm_convertdiffentity",
            "bcm_commadjust_tpl_import",
            "bcm_chkformulasetting", "fidm_dataset_single");
    /**
     * Only these target forms keep the template download button; for all others afterBindData
     * hides it.
     */
    private final Set<String> SHOW_DOWNLOAD_TMPL_FORM = Sets.newHashSet("bcm_memberlistimp", "bcm_commadjust_tpl_import");

    @Override
    public void initialize() {
        // Clicks on these four keys reach click below; btnupload is an image whose upload events
        // go to this plugin.
        this.addClickListeners("btnok", "btndownload", "btnresetfile", "btnpreview");
        Image btnUpload = this.getControl("btnupload");
        btnUpload.addUploadListener(this);

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = getView();
        FormShowParameter showParam = view.getFormShowParameter();
        // Custom property imports and default value imports arrive with one of these params set;
        // either one hides preview.
        String userDefinedPro = (String) showParam.getCustomParam("fromUserDefinedPropertyImport");
        String defaultValue = (String) showParam.getCustomParam("fromDimDefaultValue");
        if(StringUtils.isNotEmpty(userDefinedPro) || StringUtils.isNotEmpty(defaultValue)){
            this.getView().setVisible(false,"btnpreview");
        }

        String billFormId = (String) showParam.getCustomParam("BillFormId");
        if (UN_HAVE_BTN_PRE_VIEW.contains(billFormId) || "bcm_distributionentity".equals(billFormId)) {
            this.getView().setVisible(false, "btnpreview");
        }

        if (!SHOW_DOWNLOAD_TMPL_FORM.contains(billFormId)) {
            this.getView().setVisible(false, "btndownload");
        }

        // Distribution entity imports are fixed to override-new matched by id, with the import
        // type choice hidden; the two panels are refreshed so the new model values show.
        if ("bcm_distributionentity".equals(billFormId)) {
            this.getView().setVisible(false, "radiofield");
            this.getModel().setValue("radiofield2", true);
            this.getModel().setValue("importtype", "overridenew");
            this.getModel().setValue("keyfields", "id");
            this.getView().updateView("flexpanelap6");
            this.getView().updateView("flexpanelap7");
        }

        // Enum imports match by name with the key field locked, and hide the label, download and
        // preview buttons.
        if ("bcm_enum_new_import".equals(billFormId)) {
            this.getModel().setValue("keyfields", "name");
            this.getView().setVisible(false, "labelap4", "btndownload", "btnpreview");
            this.getView().setEnable(false, "keyfields");
        }
        // Data lock setting imports allow only new rows, keyed by plannumber, with both radio
        // groups hidden and the key field locked.
        if("bcm_datalocksettingimpt".equals(billFormId)){
            this.getView().setVisible(false,"radiofield2");
            this.getView().setVisible(false,"radiofield1");
            this.getModel().setValue("importtype", "new");
            this.getView().updateView("importtype");
            this.getModel().setValue("keyfields", "plannumber");
            this.getView().setVisible(false, "labelap4", "btndownload", "btnpreview");
            this.getView().setEnable(false, "keyfields");
        }
        // Company member imports always override, matched by number with the key locked, and offer
        // no preview.
        if("bcm_mycompanymemberimp".equals(billFormId)){
            this.getModel().setValue("radiofield1", true);
            this.getModel().setValue("importtype", "override");
            this.getView().setVisible(false,"radiofield");
            this.getView().setVisible(false,"radiofield2");
            this.getView().setVisible(false,"btnpreview");
            this.getModel().setValue("keyfields", "number");
            this.getView().setEnable(false, "keyfields");
            this.getView().updateView("flexpanelap6");
            this.getView().updateView("flexpanelap7");
        }
        // 数据排序、规则导入，不需要预演
        if ("bcm_datasortmemberimp".equals(billFormId) || "bcm_rulememberimp".equals(billFormId)) {
            this.getView().setVisible(false, "btnpreview");
        }
        // 批量更新名称专属
        if (showParam.getCustomParam("isOnlyImportName") != null) {
            this.getModel().setValue("radiofield1", true);
            this.getModel().setValue("keyfields", "number");
            this.getModel().setValue("importtype", "override");
            this.getView().setVisible(false, "radiofield", "radiofield2");
            this.getView().updateView("flexpanelap6");
            this.getView().updateView("flexpanelap7");
        }
    }

    /**
     * 值改变
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String billFormId = (String) this.getView().getFormShowParameter().getCustomParam("BillFormId");
        // For enum and data lock setting forms, every property change resets the match key to name
        // and locks it again; this runs after the base handling, so it replaces whatever key was
        // set before.
        if ("bcm_enum_new_import".equals(billFormId) || "bcm_datalocksettingimpt".equals(billFormId)) {
            this.getModel().setValue("keyfields", "name");
            this.getView().setEnable(false, "keyfields");
        }
    }

    @Override
    public void click(EventObject evt) {
        String eventKey = ((Control) evt.getSource()).getKey();
        // Confirm and preview share importData and differ only in the dry run flag; the download
        // and reset keys go to the base plugin.
        if ("btnok".equalsIgnoreCase(eventKey)) {
            // 正式导入
            importData(false);
        } else if ("btnpreview".equalsIgnoreCase(eventKey)) {
            // 试运行
            importData(true);
        } else {
            super.click(evt);
        }
    }

    private void importData(boolean isDryRun) {
        String url = (String) this.getModel().getValue("filepath");
        if (StringUtils.isBlank(url)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请上传数据文件后操作。", "BcmBatchImportStartPlugin_0",
                    FI_BCM_FORMPLUGIN));
            return;
        }

        // Import types other than new need key fields, because importData passes KeyFields on only
        // in that case.
        if (!Objects.equals("new", this.getModel().getValue("importtype")) && StringUtils.isBlank(this.getModel().getValue("keyfields"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择匹配规则。", "BcmBatchImportStartPlugin_1",
                    FI_BCM_FORMPLUGIN));
            return;
        }
        //试运行前校验当前维度下成员数不超过3万条，并校验维度是否正在导入
        if (getView().getFormShowParameter().getCustomParam("dimensionId") != null) {
            long dimensionId = Long.parseLong(getView().getFormShowParameter().getCustomParam("dimensionId").toString());
            // isDryRun is tested first, so the count query runs only for previews; for example,
            // 30001 stored members blocks a preview, while a direct import on the same dimension
            // goes ahead.
            if (isDryRun && querDimMemberSize() > 30000) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前维度已存在成员数大于3万，请使用直接导入。",
                        "BcmBatchImportStartPlugin_2", FI_BCM_FORMPLUGIN)));
                return;
            }

            // A working lock on the dimension stops both previews and direct imports.
            Optional<DLockInfo> lockInfo = DimensionLockHelper.getWorkingLockInfo(dimensionId);
            if (lockInfo.isPresent()) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("“%s”正在执行数据导入，请稍后再试。",
                        "BcmBatchImportPlugin_4", FI_BCM_FORMPLUGIN), lockInfo.get().getOwner()));
                return;
            }
        }
        importData(url, isDryRun);
    }

    /**
     * Counts the rows in the dimension's own member table that carry this dimension id. Returns 0
     * when the dimension record is missing, the id is 0 or no member table name is set.
     */
    public int querDimMemberSize() {
        Long dimId = LongUtil.toLong2(getView().getFormShowParameter().getCustomParam("dimensionId"));
        //根据维度ID获取表名
        DynamicObject dimDyn = MemberReader.getDimensionDynById(dimId);
        if (dimDyn != null && dimId != 0 && StringUtils.isNotBlank(dimDyn.getString("membertable"))) {
            // The table name comes from the dimension record and the id is a Long; both are
            // formatted directly into the SQL text.
            String queryDataSql = String.format("select count(1) as num from %s  where fdimensionid  = %s",
                    dimDyn.getString("membertable"), dimId);
            // try-with-resources closes the DataSet; count(1) yields a single row, whose num is
            // read as a string and parsed to int.
            try (DataSet memberCount =
                    DB.queryDataSet("BatchImport_querDimMemberSize", BCMConstant.DBROUTE, queryDataSql)) {
                if (memberCount != null) {
                    String count = memberCount.next().getString("num");
                    return Integer.parseInt(count);
                }
            }
        }
        return 0;
    }


    private void importData(String url, boolean isDryRun) {
        IFormView view = getView();
        FormShowParameter showParam = view.getFormShowParameter();
        String billFormId = (String) showParam.getCustomParam("BillFormId");
        // For distribution entity imports, the parent page cache is marked with isImport before
        // the importing form opens.
        if("bcm_distributionentity".equals(billFormId)){
            view.getParentView().getPageCache().put("isImport", "true");
        }
        String listName = (String) showParam.getCustomParam("ListName");
        String serviceAppId = view.getFormShowParameter().getServiceAppId();
        String checkRightAppId = (String) showParam.getCustomParam("CheckRightAppId");

        // The operations of the bill form's entity type supply the save operation key that is
        // passed as OpSave.
        Operations ops = EntityMetadataCache.getDataEntityOperations(FormMetadataCache.getFormConfig(billFormId).getEntityTypeId());

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bcm_batch_bos_importing");
        // The importing form replaces this dialog in the same window rather than opening a new
        // one.
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);

        Map<String, Object> params = new HashMap<>(16);
        String importType = (String) this.getModel().getValue("importtype");
        params.put("Type", importType);
        // KeyFields is sent only for non-new imports, matching the check in the other importData.
        if (!Objects.equals("new", importType)) {
            params.put("KeyFields", this.getModel().getValue("keyfields"));
        }
        params.put("IsDryRunPattern", isDryRun);
        params.put("ServiceAppId", serviceAppId);
        params.put("CheckRightAppId", checkRightAppId);
        params.put("BillFormId", billFormId);
        params.put("RealPermissionEntityId", showParam.getCustomParam("RealPermissionEntityId"));
        params.put("ListName", listName);
        params.put("OpSave", ops.getSave());
        params.put("Url", url);
        params.put("ImportPlugin", getImportPlugin(showParam));
        params.put("enumitemId", showParam.getCustomParam("enumitemId"));
        params.put("BcmModelId", showParam.getCustomParam("modelid"));
        params.put("BcmDimensionId",showParam.getCustomParam("dimensionId"));
        // 自定义属性导入
        String definedPro = (String) showParam.getCustomParam("fromUserDefinedPropertyImport");
        // 维度成员默认值导入
        String defaultValue = (String) showParam.getCustomParam("fromDimDefaultValue");
        // Non-empty source params are replaced by fixed marker values, so the importing side only
        // learns which kind of special import this is.
        if(StringUtils.isNotEmpty(definedPro)){
            params.put("fromUserDefinedPropertyImport", "userDefinedPropertyImport");
        }
        if(StringUtils.isNotEmpty(defaultValue) ){
            params.put("fromDimDefaultValue","DimDefaultValueBatchImport");
        }
        params.put("OperateKey", showParam.getCustomParam("OperateKey"));
        params.put("cslscheme", showParam.getCustomParam("cslscheme"));
        showParameter.setCustomParams(params);

        // The parent page id and close callback are copied from this dialog, so the importing form
        // keeps the same parent and reports closing through the caller's callback.
        showParameter.setParentPageId(view.getFormShowParameter().getParentPageId());
        showParameter.setCloseCallBack(view.getFormShowParameter().getCloseCallBack());
        view.showForm(showParameter);
    }

    /**
     * An explicit ImportPlugin param wins. Otherwise the ClassName of the first plugins entry
     * whose Enabled is Boolean.TRUE is used; for example, entries [Enabled false, Enabled true
     * with ClassName X] give X. With neither, the original blank value is returned.
     */
    private String getImportPlugin(FormShowParameter showParam) {
        String pluginName = (String)showParam.getCustomParam("ImportPlugin");
        if (StringUtils.isBlank(pluginName)) {
            List<Map<String, Object>> plugins = (List<Map<String, Object>>)showParam.getCustomParam("plugins");
            if (plugins != null) {
                for (Map<String, Object> p : plugins) {
                    if (Boolean.TRUE.equals(p.get("Enabled"))) {
                        return (String)p.get("ClassName");
                    }
                }
            }
        }
        return pluginName;
    }
}
