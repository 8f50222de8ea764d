/*
 * Imports dimension members in batches from spreadsheet rows. setContext derives the tree entity
 * and application flags, beforeImport builds the thread-bound import context with its validator
 * and handler chains, and each save call assigns ids, validates rows in parallel, persists the
 * survivors and reports a result per row. Persisting follows the import mode: NEW inserts,
 * OVERRIDE updates existing share and non-share members separately, and OVERRIDENEW overrides
 * first and then inserts the rows it could not override. Writes run in a new transaction per
 * batch, and the batch cache and handlers are updated only after commit. afterImport must run
 * last, because it clears the context that every other step reads.
 */
package kd.fi.bcm.formplugin.dimension.batchimp;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.webapi.DefaultOperate;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.business.dimension.helper.DimensionServiceHelper;
import kd.fi.bcm.business.dimension.helper.DynamicComputingServiceHelper;
import kd.fi.bcm.business.dimension.helper.ExtDimensionHelper;
import kd.fi.bcm.business.dimension.helper.OlapPresetHelper;
import kd.fi.bcm.business.dimension.struct.ShareNodeStructSyncHelper;
import kd.fi.bcm.business.olap.shield.ShieldRuleBulider;
import kd.fi.bcm.business.serviceHelper.AppCacheServiceHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.util.DimMemberSortUtil;
import kd.fi.bcm.business.util.OperationLogUtil;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.BcmThreadCache;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.LocalCacheHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.enums.dimension.DimMemTypeEnum;
import kd.fi.bcm.common.enums.log.DimMemberOperateTypeEnum;
import kd.fi.bcm.common.json.JacksonUtils;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.metrics.BcmBizMetricsServiceHelper;
import kd.fi.bcm.common.metrics.BcmMetricsEnum;
import kd.fi.bcm.common.util.DynUtils;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.computing.util.BatchProcessHelper;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.IOperationLog;
import kd.fi.bcm.formplugin.dimension.batchimp.bos.BcmBatchImportPlugin;
import kd.fi.bcm.formplugin.dimension.batchimp.event.FailLogSubscriber;
import kd.fi.bcm.formplugin.dimension.batchimp.event.ImportEventHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.event.ImportFinishEvent;
import kd.fi.bcm.formplugin.dimension.batchimp.handlers.CommonPostImportHandler;
import kd.fi.bcm.formplugin.dimension.batchimp.handlers.EntityPostImportHandler;
import kd.fi.bcm.formplugin.dimension.batchimp.handlers.IDimensionImportHandler;
import kd.fi.bcm.formplugin.dimension.batchimp.handlers.PermClassImportHandler;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.BatchImportReadOnlyCache;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionDependencyResolver;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportBillIndexWrap;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportContextHolder;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportMsgUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportOperateType;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportText2DateUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.OverrideResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.PersistEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ShareMemberHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.SilentJSONUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.persist.CacheStoreManager;
import kd.fi.bcm.formplugin.dimension.batchimp.persist.PersistProxy;
import kd.fi.bcm.formplugin.dimension.batchimp.plugins.lastimportlist.HistoryRecord;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.IDimensionImportValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.CheckFieldNullValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.CircleValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.DataIntegrationValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.DynamicSettingValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.LastLogicValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.MemberNumExistValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.ModelAndDimensionConsistentValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.NonShareMemberValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.PageHasPermClassAllowInValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.ParentNumberExistAndSetValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.PropertyValueValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.ShareMemberValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.ShieldRuleContentValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.SupportValidator;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.common.SystemMemberValidator;
import kd.fi.bcm.formplugin.impexport.BillResult;

/**
 * Subclasses supply the member entity name and how base-member and share-member fields are filled.
 * The per-import state (model, dimension, scheme, validators, handlers) is set up once in
 * initImportContext and then reused by every save batch.
 */
public abstract class AbstractDimensionBatchImport extends BcmBatchImportPlugin implements IOperationLog {

    protected static WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true,AbstractDimensionBatchImport.class);

    //缓存防止丢失设置72小时超时时间
    protected int timeout = 60 * 60 * 24 * 3;

    protected String entityName;
    /**
     * modelId, dimensionId and cslId stay 0 until initImportContext loads their objects. Any code
     * that reads them before beforeImport sees 0.
     */
    protected volatile long modelId = 0;
    protected volatile DynamicObject model = null;
    protected String appId;
    protected boolean isCM = false;
    protected boolean isRpt = false;
    protected boolean isModelManager = false;
    protected volatile long dimensionId = 0L;
    protected volatile long cslId = 0L;
    protected volatile DynamicObject dimension = null;
    protected volatile DynamicObject cslscheme = null;

    private static final String ACCOUNTNUMBER = "accountnumber";
    private static final String ACCOUNTSCALE = "accountscale";

    private String memberEntityName;

    /**
     * Shared with DimensionImportContext by reference, so whatever the validators and handlers put
     * here is visible to this plugin for the whole import.
     */
    protected final Map<String,String> newMembNums = new ConcurrentHashMap<>(128);

    /**
     * Incremented once per save call and used only to tag log prefixes, so the first batch logs as
     * batch 1.
     */
    private int curBatch = 0;

    protected List<IDimensionImportValidator> validators;
    protected List<IDimensionImportHandler> handlers;

    /**
     * Collects every row handed to save, including rows that failed validation. afterImport
     * serialises this set in dry-run mode. Because it is a HashSet, rows that compare equal are
     * kept once.
     */
    private final Set<ImportBillData> allImportBills = new HashSet<>(128);



    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs){
        super.setContext(rc, ctx, startArgs);
        // A configured unique key must include "number", because members are matched by number
        // throughout. An empty option is accepted, and getDefaultKeyFields then supplies "number".
        String keyFields = (String)ctx.getOption().get("KeyFields");
        if(StringUtils.isNotEmpty(keyFields) && !keyFields.contains("number")){
            throw new KDBizException(ImportMsgUtils.onlySupportNumberAsUniqueKey());
        }
        // Every "imp" in the import form id becomes "tree" to name the member tree entity; for
        // example "bcm_fooimp" becomes "bcm_footree". All later queries and saves use this name.
        entityName = ctx.getBillFormId().replaceAll("imp","tree");
        memberEntityName = getMemberName();

        appId = ctx.getAppId();
        isCM = ApplicationTypeEnum.CM.appnum.equals(appId);
        isRpt = ApplicationTypeEnum.RPT.appnum.equals(appId);

        return this;
    }

    public String getDefaultKeyFields() {
        return "number";
    }

    /**
     * The row budget per batch comes from getMaxSaveBatchSize (5000), which filterFromLeftRowDatas
     * uses. This much larger size leaves that row budget as the effective limit.
     */
    protected int getBatchImportSize() {
        return 1000000;
    }

    protected int getMaxSaveBatchSize(){
        return 5000;
    }

    protected boolean isForceBatch(){
        return true;
    }

    public AbstractOperateWebApi getSaveWebApi() {
        return new DefaultOperate();
    }

    @Override
    public void beforeImport() {
        super.beforeImport();
        // initImportContext is idempotent for the model and dimension, but it rebuilds the
        // validator and handler lists each time it is called.
        long tick = System.currentTimeMillis();
        this.initImportContext();
        LOG.info(genLogPrefix("init.beforeImport") + String.format(" cost time: %s",System.currentTimeMillis() - tick));
    }

    /**
     * One call handles one batch. Ids are assigned first, then every row is validated, failing
     * rows are logged and dropped from rowData, the rest are persisted, and an ApiResult with one
     * entry per persisted row is returned. Rows that fail validation do not appear in the returned
     * data, only in the logger.
     */
    protected ApiResult save(List<ImportBillData> rowData,ImportLogger logger) {
        long start = System.currentTimeMillis();
        //计算总时长
        long tick = System.currentTimeMillis();
        // FailLogSubscriber reads the logger from this static holder, so it is set before any
        // validation or save can publish a failure.
        FailLogSubscriber.importLogger.set(logger);
        curBatch ++;
        //按导入方式为数据分配成员id
        this.beforeValidation(rowData);

        LOG.info(genLogPrefix("save.beforeValid") + String.format(" imported: %s,batch size: %s, cost time: %s",allImportBills.size(),rowData.size(),System.currentTimeMillis() - tick));
        //计算校验时长
        tick = System.currentTimeMillis();
        // Rows are validated in chunks on the CPU-scene helper. The loop below reads result i for
        // row i, so it relies on the helper returning exactly one result per row in the original
        // order.
        List<Optional<String>> allValidateResults = BatchProcessHelper.batchHandle(rowData, 2000,
                500,this::validateBatchBills,null, BatchProcessHelper.Scene.CPU);
        LOG.info(genLogPrefix("save.valid") + String.format(" imported: %s,batch size: %s, cost time: %s",allImportBills.size(),rowData.size(),System.currentTimeMillis() - tick));


        List<BillResult> savedBillResults = new ArrayList<>(rowData.size());

        List<ImportBillData> validatedBillData = new ArrayList<>(rowData.size());
        int index = 0;
        int validIndex = 0;
        // The iterator removes each failed row from rowData itself, so the size logged later and
        // the rows added to allImportBills include both outcomes, while validatedBillData holds
        // only the rows that passed. validIndex numbers only the passing rows, so it lines up with
        // the indices that saveBatch returns.
        for (Iterator<ImportBillData> iterator = rowData.iterator(); iterator.hasNext();) {
            ImportBillData data = iterator.next();
            Optional<String> validMsg = allValidateResults.get(index);
            if(validMsg.isPresent()){
                logger.log(data.getStartIndex(),validMsg.get()).fail();
                iterator.remove();
                ImportEventHelper.sendImportFinishEvent(new ImportFinishEvent(ImportFinishEvent.ImportStatus.FAIL, modelId, dimensionId,data.getData().getString("number")));
            }else{
                validatedBillData.add(data);
                BillResult result = new BillResult();
                result.setIndex(validIndex ++);
                result.setNumber(data.getData().getString("number"));
                result.setSucess(true);
                result.setData(data.getData());
                savedBillResults.add(result);
            }
            index ++;
        }

        // Every row of the batch, passed or failed, is remembered here for the dry-run dump in
        // afterImport.
        allImportBills.addAll(rowData);

        //计算持久化时长
        long aTick = System.currentTimeMillis();
        List<ImportResultEntry> resultEntries = new ArrayList<>(validatedBillData.size());
        // saveBatch returns entries sorted by index, one per validated row. That lets entry i
        // update result i; for example, an error at entry 2 marks the third passing row as failed
        // with its message.
        if(!validatedBillData.isEmpty()){
            resultEntries = saveBatch(validatedBillData);
            for (int i = 0; i < resultEntries.size(); i++) {
                if(resultEntries.get(i).isErr()){
                    savedBillResults.get(i).setSucess(false);
                    savedBillResults.get(i).setMessage(resultEntries.get(i).getErrMsg());
                }
                ImportEventHelper.sendImportFinishEvent(new ImportFinishEvent(resultEntries.get(i).isErr() ? ImportFinishEvent.ImportStatus.FAIL : ImportFinishEvent.ImportStatus.SUCCESS, modelId, dimensionId,savedBillResults.get(i).getNumber()));
            }
        }
        LOG.info(genLogPrefix("save.save") + String.format(" imported: %s,batch size: %s, cost time: %s",allImportBills.size(),rowData.size(),System.currentTimeMillis() - aTick));

        // The two lists must stay parallel. If the save step ever returns a different count, the
        // index-based pairing above and below would attach results to the wrong rows, so
        // processing stops here.
        if(savedBillResults.size() != resultEntries.size()){
            throw new IllegalStateException("the count of saved result not equals the process count");
        }

        // In dry run the hook is skipped, because nothing was really committed for subclasses to
        // follow up on.
        if(!ImportContextHolder.isDryRun()){
            afterSaveBatch(validatedBillData,resultEntries);
        }

        //组装返回值
        ApiResult apiResult = new ApiResult();
        List<Map<String, Object>> apiResultData = new ArrayList<>(savedBillResults.size());
        // A single errored entry makes the whole ApiResult unsuccessful, while the data still
        // carries every row with its own success flag and message.
        for (int i = 0; i < savedBillResults.size(); i++) {
            if(resultEntries.get(i).isErr()){
                apiResult.setSuccess(false);
            }
            apiResultData.add(savedBillResults.get(i).toMap());
        }

        apiResult.setData(apiResultData);
        //更新维度变更时间
        refreshDimChangeTime(validatedBillData);

        LOG.info(genLogPrefix("save.total") + String.format(" imported: %s,batch size: %s, cost time: %s",allImportBills.size(),rowData.size(),System.currentTimeMillis() - tick));
        // The metric takes its duration from start, which nothing resets, so it covers the whole
        // batch including validation.
        BcmBizMetricsServiceHelper.bizMetrics(BcmMetricsEnum.DIM_MEMBER_SAVE, ImmutableMap.of("modelId",modelId+"","DimId",dimensionId+"","dataCount",rowData.size()+""),System.currentTimeMillis() - start);
        return apiResult;
    }

    /**
     * Marks the dimension as changed for each affected scheme id. The entity member model uses the
     * consolidation schemes of the Entity dimension; every other dimension uses scheme id 0.
     */
    private void refreshDimChangeTime(List<ImportBillData> validatedBillData) {
        try {
            Set<Long> cslIds = new HashSet<>(1);
            if("bcm_entitymembertree".equals(dimension.getString("membermodel"))){
                //如果是主体维，则需要按照上面导入的情景方案进行更新变更时间
                QFilter filter = new QFilter("model.id", "=", modelId);
                filter.and("dimension", "=", MemberReader.getDimensionIdByNum(modelId,"Entity"));
                // Report applications always touch the DefaultScheme scheme. Other applications
                // take the scheme numbers from each imported row's cslscheme column, which holds
                // JSON with a "number" key; rows without one add none. If no numbers are found, the
                // filter is left at model plus dimension, which selects every scheme of the Entity dimension.
                if(isRpt){
                    filter.and(new QFilter("number","=","DefaultScheme"));
                }else {
                    Set<String> cslNums = validatedBillData.stream().map(x->ImportHelper.getImportBillProp(x,"cslscheme.number").toString()).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
                    if(!CollectionUtils.isEmpty(cslNums)){
                        filter.and(new QFilter("number","in",cslNums));
                    }
                }
                DynamicObjectCollection cslDys = QueryServiceHelper.query("bcm_cslscheme", "id", filter.toArray());
                cslIds = cslDys.stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
            }else{
                cslIds.add(0L);
            }
            for (Long cslId : cslIds) {
                DimMemberSortUtil.upadteDimChangeTime(modelId,cslId,dimensionId,"changetime");
            }
        }catch (Exception ex){
            LOG.error("Refresh dimension change time error." + ex.getMessage());
        }
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void beforeEndLogStatistic(ImportLogger logger){

    }

    /**
     * Called after a real (non dry-run) batch with the rows that passed validation and their
     * index-aligned save results.
     */
    protected void afterSaveBatch(List<ImportBillData> validatedBillData, List<ImportResultEntry> resultEntries){

    }

    @Override
    protected void afterImport() {
        // The order matters. The read-only cache is cleared first, the follow-up work reads
        // ImportContextHolder, and the holder is cleared only at the very end.
        super.afterImport();


        BatchImportReadOnlyCache.clear();

        if(!ImportContextHolder.isDryRun()){

            // Intercompany members only sync their storage type. Every other tree resyncs its
            // share-node structure and then the leaf flags, and a failed leaf sync is logged but
            // does not stop the remaining steps.
            if("bcm_icmembertree".equalsIgnoreCase(ImportContextHolder.getEntityName())){
                ShareNodeStructSyncHelper.syncICNodeStorageType(ImportContextHolder.getModelId(),ImportContextHolder.getDimensionId());
            }else{
                ShareNodeStructSyncHelper.resyncShareNodeStructure(ImportContextHolder.getEntityName(),ImportContextHolder.getModelId(),ImportContextHolder.getDimensionId());

                try {
                    //成员导入的最后阶段，同步成员节点的叶子标识
                    PersistProxy.instance.syncMemberNodeIsLeaf();
                }catch (Exception e){
                    LOG.error("bcm_dimension_batch_import failed to sync member node leaf error: "+e.getMessage(),e);
                }
            }
            try {
                // The aggregation repair is queued asynchronously, so its outcome is not awaited.
                // The catch only covers failures to submit it.
                BatchProcessHelper.handleAsync(() -> DynamicComputingServiceHelper.repairModelByDim(ImportHelper.getNumber(model), ImportHelper.getNumber(dimension), true));
            }catch (Exception e){
                LOG.error(genLogPrefix("import.final.rebuild-agg") +"failed to rebuild:" + e.getMessage(),e);
            }
        }else {
            // In dry run, all cache keys written below share this second-precision timestamp, so
            // the serialized store, the excel rows, the log id and the dry-run parameters of one
            // run can be looked up together.
            LocalDateTime nowTime = LocalDateTime.now();
            DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String time = df.format(nowTime);
            try {
                // The simulated work store is serialized into the app cache and then cleared, so
                // the next import does not start with stale dry-run data.
                String serializeResult = CacheStoreManager.serializeCurrentWorkStore();
                setFileCache(serializeResult,time);
                CacheStoreManager.clearStore();
            }catch (Exception e){
                LOG.error("bcm_dimension_batch_import clear dry run cache  error: "+e.getMessage(),e);
            }
            // Extension properties attached during processing are stripped before the rows are
            // serialized, so only spreadsheet data is cached.
            RowDataExtUtil.clearAllExtProps(allImportBills);
            setFileCacheForExcelData(allImportBills,time);
        }
        // Must stay last, because every earlier step reads the thread-bound context that these
        // calls remove.
        ImportContextHolder.clearBatchCache();
        ImportContextHolder.removeCurrent();
    }

    /**
     * Caches the rows as JSON, the import log id and a history record for later viewing. Nothing
     * happens when no rows were imported.
     */
    private void setFileCacheForExcelData(Set<ImportBillData> allImportBills, String time) {
        if(!CollectionUtils.isEmpty(allImportBills)){
            Set<JSONObject> allJson = new HashSet<>(16);
            for (ImportBillData allImportBill : allImportBills) {

                // A currency value is a DynamicObject and is replaced in place by its number
                // string, so the cached JSON holds a plain code rather than a nested object.
                DynamicObject currency = (DynamicObject) allImportBill.getData().get("currency");
                if(currency != null){//币别转为编码后再序列化
                    allImportBill.getData().put("currency",currency.getString("number"));
                }

                allJson.add(allImportBill.getData());
            }
            String importExcelData = JacksonUtils.toJson(allJson);
            // Keys concatenate a prefix, the user id, the dimension id and the time with no
            // separators. For example, user 7, dimension 42 and time T give "dim_import_ret1" +
            // "7" + "42" + T.
            String contentKey = "dim_import_ret1"+ RequestContext.get().getUserId()+ dimensionId+ time;
            String logLookKey = "dim_import_ret1_log"+ RequestContext.get().getUserId()+ dimensionId+ time;
            AppCacheServiceHelper.put(contentKey, importExcelData, timeout);
            AppCacheServiceHelper.put(logLookKey, ctx.getLogId(), timeout);
            // 试运行参数要跟着更新
            cacheExecuteDryRumParams(ctx, time);
            HistoryRecord historyRecord = new HistoryRecord();
            historyRecord.setModelId(String.valueOf(modelId));
            historyRecord.setDimensionName(dimension.getString("name"));
            historyRecord.setDimensionId(dimensionId +"");
            historyRecord.setUserId(RequestContext.get().getUserId());
            // The file name is the last "/" segment of the first import URL; for example,
            // ".../files/members.xlsx" gives "members.xlsx". This assumes at least one URL exists.
            String[] urlInfo = ((String) ctx.getAllUrls().iterator().next()).split("/");
            String fileName =  urlInfo[urlInfo.length-1];
            historyRecord.setFileName(fileName);
            historyRecord.setTime(time);

            // Only the latest import time is kept here, with a lifetime of 60*100 = 6000 rather
            // than the longer timeout used for the other entries.
            AppCacheServiceHelper.put("view_import_time", time, 60 * 100);

            // One cache entry with a fixed key holds the history for all users. Each import parses
            // the stored JSON set, adds its record and writes the whole set back.
            String historyRecordKey = "dim_import_ret1historyContent";
            Object lastCacheStr = AppCacheServiceHelper.get(historyRecordKey);
            String historyRdStr;
            if(lastCacheStr != null){
                Set<HistoryRecord> alreadyRecords = JacksonUtils.fromJson((String) lastCacheStr, Set.class);
                alreadyRecords.add(historyRecord);
                historyRdStr = JacksonUtils.toJson(alreadyRecords);
            }else {
                // 新建
                Set<HistoryRecord> allRecord = new HashSet<>(16);
                allRecord.add(historyRecord);
                historyRdStr = JacksonUtils.toJson(allRecord);
            }
            AppCacheServiceHelper.put(historyRecordKey, historyRdStr, timeout);
        }
    }

    /**
     * 导入的时候，缓存试运行的相关参数供查看日志使用
     */
    private void cacheExecuteDryRumParams(ImportContext ctx, String time) {
        // Uses the same user, dimension and time parts as the other dry-run keys, with its own
        // prefix and suffix. Parameters are cached only when the options carry the dimension
        // manager view, read from that view's page cache.
        String dryRunParamsKey = "dryRun_import_parms"+ RequestContext.get().getUserId()+ dimensionId+ time+"dryRumParams";
        Object viewObject = ctx.getOption().get("dimension_manager_view");
        if(viewObject != null){

            String dryRunParams = ((IFormView) viewObject).getPageCache().get("dryRun_import_parms");
            AppCacheServiceHelper.put(dryRunParamsKey, dryRunParams);
        }
    }

    /**
     * 缓存试运行的序列化结果
     */
    private void setFileCache(String serializeResult, String time) {
        // The key is the excel-data key plus the suffix "content", which keeps the serialized
        // store separate from the row JSON written under the shorter key.
        AppCacheServiceHelper.put(
                "dim_import_ret1" + RequestContext.get().getUserId() + dimensionId + time + "content",
                serializeResult,
                timeout
        );
    }

    /**
     * Loads the model, dimension and, when needed, the consolidation scheme once, publishes a
     * DimensionImportContext on ImportContextHolder, then builds the validator and handler chains.
     * Any missing selection throws a KDBizException before the context is set.
     */
    public void initImportContext() {

        if(Objects.isNull(model)){
            model = getCurrentModel();
            if(Objects.isNull(model)){
                throw new KDBizException(ImportMsgUtils.specificModelFirst());
            }
            modelId = model.getLong("id");
        }

        if(Objects.isNull(dimension)){
            dimension = getCurrentDimension();
            if(Objects.isNull(dimension)){
                throw new KDBizException(ImportMsgUtils.specificDimensionFirst());
            }
            dimensionId = dimension.getLong("id");
        }

        // A scheme is required only in a consolidation application when the dimension has
        // opendimview on and the tree is not the entity tree. In every other case cslscheme stays
        // null and cslId stays 0.
        if(this.isCM && dimension.getBoolean("opendimview") && !"bcm_entitymembertree".equals(entityName)){
            cslscheme = getCurrentCslScheme();
            if(Objects.isNull(cslscheme)){
                throw new KDBizException(ImportMsgUtils.noChoiseCslscheme());
            }
            this.cslId = cslscheme.getLong("id");
        }

        // 初始化上下文
        DimensionImportContext context = new DimensionImportContext(
                model,
                dimension,
                cslscheme,
                entityName,
                ImportHelper.getImportType(ctx),
                appId,
                this.isModelManager,
                this.newMembNums,null
        );
        ImportContextHolder.setImportContext(context);
        this.validators = new ArrayList<>(16);
        this.validators.add(new MemberNumExistValidator());
        this.validators.add(new SupportValidator());
        this.validators.add(new ModelAndDimensionConsistentValidator());
        this.validators.add(new CheckFieldNullValidator());
        this.validators.add(new ParentNumberExistAndSetValidator());
        //内部往来成员跳过以下校验
        if(!"bcm_icmembertree".equals(context.getEntityName())){
            this.validators.add(new SystemMemberValidator());
            this.validators.add(new ShareMemberValidator());
            this.validators.add(new CircleValidator());
            this.validators.add(new DataIntegrationValidator());
            this.validators.add(new PageHasPermClassAllowInValidator());
            this.validators.add(new NonShareMemberValidator());
            this.validators.add(new DynamicSettingValidator());
        }

        this.validators.add(new PropertyValueValidator());
        this.validators.add(new LastLogicValidator());
        this.validators.add(new ShieldRuleContentValidator());

        //客制化的验证器链，在这里添加
        customizeValidators(context,this.validators);
        // Sorts by weight with the highest first; a validator of weight 10 runs before one of
        // weight 5. List.sort is stable, so equal weights keep the order in which they were added.
        this.validators.sort((o1,o2) -> o2.getWeight() - o1.getWeight());

        //在这里组装数据后处理器输出，通过handlers对象进行添加
        this.handlers = new ArrayList<>(5);
        this.handlers.add(new CommonPostImportHandler(context));
        this.handlers.add(new EntityPostImportHandler(context));
        this.handlers.add(new PermClassImportHandler(context));
        customizeHandlers(context,this.handlers);

        // 预加载持久化相关信息

        BatchProcessHelper.handleAsync(PersistProxy.instance::preInitData);
    }

    /**
     * Only id, number and shownumber are loaded. Later code that reads other model fields would
     * not find them on this object.
     */
    protected DynamicObject getCurrentModel()
    {
        // The option must be a Long. A missing value or 0 throws before any query runs.
        Long importModelId = (Long)ctx.getOption().get("BcmModelId");
        if(Objects.isNull(importModelId) || (importModelId == 0L)){
            throw new KDBizException(ImportMsgUtils.specificModelFirst());
        }
        return BusinessDataServiceHelper.loadSingleFromCache("bcm_model", "id,number,shownumber", (new QFilter("id", "=", importModelId)).toArray());
    }

    private DynamicObject getCurrentDimension() {
        Long importDimensionId = (Long)ctx.getOption().get("BcmDimensionId");
        if(Objects.isNull(importDimensionId) || (importDimensionId == 0L)){
            throw new KDBizException(ImportMsgUtils.specificDimensionFirst());
        }
        // membermodel and opendimview are loaded because initImportContext and
        // refreshDimChangeTime branch on them.
        return BusinessDataServiceHelper.loadSingleFromCache("bcm_dimension", "id,number,membermodel,opendimview", (new QFilter("id", "=", importDimensionId)).toArray());
    }

    protected DynamicObject getCurrentCslScheme(){
        Long importCslId = (Long)ctx.getOption().get("cslscheme");
        if(Objects.isNull(importCslId) || importCslId == 0L){
            throw new KDBizException(ImportMsgUtils.noChoiseCslscheme());
        }
        return BusinessDataServiceHelper.loadSingleFromCache("bcm_cslscheme", "id,number", (new QFilter("id", "=",importCslId)).toArray());
    }

    /**
     * 逐条校验数据，异常时以异常信息作为校验结果
     */
    private List<Optional<String>> validateBatchBills(List<ImportBillData> bills){
        List<Optional<String>> billValidateResults = new ArrayList<>(bills.size());
        for (ImportBillData bill : new ArrayList<>(bills)) {
            try {
                billValidateResults.add(this.validateBillData(bill));
            }catch (Exception e){
                LOG.error("Failed to validate bill: " + bill.getData() + " for " + e.getMessage(),e);
                billValidateResults.add(Optional.of(e.getMessage()));
            }
            
        }
        return billValidateResults;
    }

    /**
     * Attaches ids by mode. NEW draws fresh ids, OVERRIDE uses the id of an existing member or 0,
     * and OVERRIDENEW uses the existing id or a fresh global id. Other modes leave rows untouched.
     */
    protected void beforeValidation(List<ImportBillData> importedBills){
        ImportOperateType importType = ImportHelper.getImportType(this.ctx);
        switch (importType){
            case NEW:
                this.updateWithNewId(importedBills);
                break;
            case OVERRIDE:
                this.updateWithExistId(importedBills,false);
                break;
            case OVERRIDENEW:
                this.updateWithExistId(importedBills,true);
                break;
            default:
        }
    }

    private void updateWithNewId(List<ImportBillData> newBills){
        if(CollectionUtils.isEmpty(newBills)){
            return;
        }
        // One call reserves as many ids as there are rows, assigned in list order; row j gets
        // ids[j].
        long[] ids = DBServiceHelper.genLongIds(entityName, newBills.size());
        for (int j = 0; j < newBills.size(); j++) {
            RowDataExtUtil.addId(newBills.get(j),ids[j]);
        }
    }

    /**
     * Share rows are matched on number, parent number and long number, because one member number
     * can appear under several parents. Non-share rows are matched on number alone. A matched row
     * also carries the existing record, which later steps use to choose between update and insert.
     */
    private void updateWithExistId(List<ImportBillData> existBills,boolean isOverrideNew){
        List<ImportBillData> nonSharedBills = new ArrayList<>(existBills.size());
        List<ImportBillData> sharedBills = new ArrayList<>(16);
        existBills.forEach(x -> {
            if(ImportHelper.isShareType(x.getData())){
                sharedBills.add(x);
            }else {
                nonSharedBills.add(x);
            }
        });
        if(!CollectionUtils.isEmpty(sharedBills)){
            sharedBills.forEach(x -> {
                String parentNum = ImportHelper.getImportBillProp(x,"parent.number").toString();
                String longNumber = ImportHelper.getImportBillProp(x,"longnumber").toString();
                Optional<DynamicObject> existingOpt = PersistProxy.instance.getEditableShareMember(x.getData().getString("number"), parentNum, longNumber);
                if(existingOpt.isPresent()){
                    RowDataExtUtil.addId(x,existingOpt.get().getLong("id"));
                    RowDataExtUtil.addExistingRecord(x,existingOpt.get());
                }else {
                    // An unmatched share row always gets a fresh id, whatever isOverrideNew says,
                    // so override mode can still carry it through as a new row.
                    this.updateWithNewId(Collections.singletonList(x));
                }
            });
        }
        if(!CollectionUtils.isEmpty(nonSharedBills)){
            nonSharedBills.forEach(x -> {
                String number = (String) x.getData().get("number");
                Optional<DynamicObject> nonShareMember = PersistProxy.instance.getNonShareMember(number,false);
                if(nonShareMember.isPresent()){
                    RowDataExtUtil.addId(x,nonShareMember.get().getLong("id"));
                    RowDataExtUtil.addExistingRecord(x,nonShareMember.get());
                }else {
                    //覆盖新增时不存在的数据需要新建
                    if(isOverrideNew){
                        RowDataExtUtil.addId(x,DBServiceHelper.genGlobalLongId());
                    }else {
                        // Id 0 marks a row that OVERRIDE cannot match.
                        // handleAssembleOverrideMemberEntity later reports it as a missing number.
                        RowDataExtUtil.addId(x,0L);
                    }
                }
            });
        }
    }

    /**
     * Dispatches on import mode and returns one result per input row, sorted by list index. A
     * thrown exception turns every row of the batch into an error carrying that exception, because
     * the underlying writes are all-or-nothing per transaction.
     */
    private List<ImportResultEntry> saveBatch(List<ImportBillData> billDataList){
        long sTick = System.currentTimeMillis();

        List<ImportResultEntry> resultEntries = new ArrayList<>(billDataList.size());
        List<ImportBillIndexWrap> billWraps = ImportBillIndexWrap.buildWrapList(billDataList);
        ImportOperateType importType = ImportHelper.getImportType(this.ctx);
        try {
            if(ImportOperateType.NEW == importType){
                resultEntries = this.insertNewBatch(billWraps);
            }else if(ImportOperateType.OVERRIDE == importType){
                resultEntries = this.overrideBatch(billWraps);
            }else if(ImportOperateType.OVERRIDENEW == importType){
                // OVERRIDENEW tries an override first. Every row whose override failed (a
                // non-share number not found, or a share row without an existing record) is
                // re-wrapped with its original index and inserted. Only successful overrides and
                // the insert results are kept, so each row ends up with one entry.
                List<ImportResultEntry> rawOverrideResults = this.overrideBatch(billWraps);
                List<ImportBillIndexWrap> failedOverrideBillWraps = rawOverrideResults.stream().filter(ImportResultEntry::isErr)
                        .map(x->new ImportBillIndexWrap(billDataList.get(x.getIndex()),x.getIndex())).collect(Collectors.toList());

                List<ImportResultEntry> insertResults = this.insertNewBatch(failedOverrideBillWraps);
                resultEntries.addAll(rawOverrideResults.stream().filter(x -> !x.isErr()).collect(Collectors.toList()));
                resultEntries.addAll(insertResults);
            }

        } catch (Exception e) {
            LOG.error("dimension_import_submit allfailed:" + e.getMessage(),e);
            resultEntries = billWraps.stream().map(x->ImportResultEntry.error(e,x.getListIndex())).collect(Collectors.toList());
        }
        //重新排序返回
        resultEntries.sort(Comparator.comparingInt(ImportResultEntry::getIndex));

        LOG.info(genLogPrefix("saveBatch.operate") + String.format(" batchSize: %s, cost time: %s",billDataList.size(),System.currentTimeMillis()-sTick));

        //将已导入的成员放入本地缓存，供父级编码校验使用
        resultEntries.forEach(x->{
            if(x.getImportedMemTreeDy().isPresent()) {
                DynamicObject persistentMemberTreeDy = x.getImportedMemTreeDy().get();
                if(ImportHelper.isShareType(String.valueOf(persistentMemberTreeDy.get("storagetype")))){
                    LocalCacheHelper.put(this.getClass().getSimpleName()+"checkParentNumber"+entityName+"longnumber"+persistentMemberTreeDy.getString("longnumber"),x);
                }else {
                    LocalCacheHelper.put(this.getClass().getSimpleName()+"checkParentNumber"+entityName+"number"+persistentMemberTreeDy.getString("number"),x);
                }
            }
        });

        return resultEntries;
    }

    /**
     * Validators run in weight order and the first message wins, so later validators never see a
     * row an earlier one rejected. An exception is turned into a message instead of being
     * propagated.
     */
    protected Optional<String> validateBillData(ImportBillData billData){
        for (IDimensionImportValidator validator : validators) {
            try {
                Optional<String> failedMsg = validator.proxyValidate(billData);
                if(!failedMsg.isPresent()){
                    continue;
                }
                return failedMsg;
            }catch (Exception e){
                LOG.error("Failed to import on exception:" + e.getMessage(), e);
                return Optional.of(ImportHelper.buildExceptionMsg(e,2,true));
            }
        }
        return Optional.empty();
    }

    protected void customizeValidators(DimensionImportContext context, List<IDimensionImportValidator> existingValidators){

    }

    protected void customizeHandlers(DimensionImportContext context, List<IDimensionImportHandler> existingHandlers){

    }

    /**
     * Moves rows from leftRowdatas into rowdatas until the save budget (getMaxSaveBatchSize minus
     * rows already selected) is spent. A row is skipped while it depends on a row not yet
     * selected. For example, with 4990 rows selected only 10 remain, and a bill spanning rows 20
     * to 24 uses 5 of them.
     */
    protected void filterFromLeftRowDatas(List<ImportBillData> leftRowdatas,List<ImportBillData> rowdatas){
        int batchSize = this.getMaxSaveBatchSize();
        int needRowsCount = batchSize - countBatchRows(rowdatas);
        //剩余未导入的数据过滤
        try (DimensionDependencyResolver dependencyResolver = new DimensionDependencyResolver(leftRowdatas)) {
            for (Iterator<ImportBillData> leftRowdataIter = leftRowdatas.iterator();
                 leftRowdataIter.hasNext() && needRowsCount > 0; ) {
                ImportBillData billdata = leftRowdataIter.next();
                int billRowSpan = billdata.getEndIndex() - billdata.getStartIndex() + 1;
                if (!dependencyResolver.checkBillIsDependPrevious(billdata)) {
                    dependencyResolver.notifyBillSelected(billdata);
                    rowdatas.add(billdata);
                    leftRowdataIter.remove();
                    // Each bill costs at least one row, so a bill whose end index is before its
                    // start index still reduces the budget and the loop always makes progress.
                    needRowsCount -= Math.max(1, billRowSpan);
                }
            }
        }
        //没有选中任何数据时，至少取一条继续处理
        if(rowdatas.isEmpty() && !leftRowdatas.isEmpty()){
            rowdatas.add(leftRowdatas.remove(0));
        }
    }

    /**
     * Builds every entity first, then saves all of them in one new transaction, so a single
     * failing row rolls back the whole batch. Only after commit does it update the batch cache,
     * run the handlers and return a success per row, or an error where the id ended up 0.
     */
    private List<ImportResultEntry> insertNewBatch(List<ImportBillIndexWrap> billDataList) {
        if (CollectionUtils.isEmpty(billDataList)) {
            return Collections.emptyList();
        }
        long packDataTick = System.currentTimeMillis();
        List<PersistEntry> persistEntries = BatchProcessHelper.batchHandle(billDataList, 2000,
                500, this::handleAssembleNewMemberEntity, null, BatchProcessHelper.Scene.CPU);
        //组装好entry之后，做一轮将dseq变为递增的过程
        persistEntries.sort(Comparator.comparingInt(o -> o.getBillWrap().getListIndex()));
        for (PersistEntry persistEntry : persistEntries) {
            ImportBillData bill = persistEntry.getBillWrap().getBill();
            Optional<DynamicObject> existingDy = RowDataExtUtil.getExistingRecord(bill);
            if (!existingDy.isPresent()) {
                // Inserted rows must have a parent attached; get() is called without a check.
                Optional<DynamicObject> parent = RowDataExtUtil.getParent(bill);
                DynamicObject parentDy = parent.get();
                long parentId = parentDy.getLong("id");
                int nextMaxSeq = BatchImportReadOnlyCache.getNexMemberMaxSeq(parentId);
                persistEntry.getMemberTreeDy().set("dseq", nextMaxSeq);
            }
        }
        LOG.info(genLogPrefix("insert.packData") + String.format("batchSize: %s, cost time: %s",billDataList.size(),System.currentTimeMillis()-packDataTick));

        //所有数据预构建成功后，这里必须保证事物，如果任何一条新建数据导不进去，需要整个回滚
        List<DynamicObject> extShareMems = null;
        try (TXHandle tx = TX.requiresNew("insertNewBatch")) {
            try {
                PersistProxy.instance.batchSave(persistEntries);

                //同步在计算引擎中创建维度成员
                if(ImportContextHolder.isDryRun() || "bcm_structofextend".equals(entityName)){
                    //试运行不需要操作计算引擎
                }else {

                    List<String> batchMembers = persistEntries.stream().map(x -> x.getBillWrap().getBill().getData().get("number").toString().trim()).collect(Collectors.toList());
                    long oTick = System.currentTimeMillis();
                    try {
                        OlapServiceHelper.batchCreateDimensionMembers(ImportHelper.getNumber(model),ImportHelper.getNumber(dimension),batchMembers.toArray(new String[0]));
                    } catch (Exception ex) {
                        LOG.error(String.format(
                                "failed to update OLAP on model: %s, dimension: %s with params: %s",
                                ImportHelper.getNumber(model),
                                ImportHelper.getNumber(dimension),
                                String.join("|",batchMembers)
                        ),ex);
                        throw ex;
                    }
                    LOG.info(genLogPrefix("insert.create.olap") + String.format(" batchSize: %s, cost time: %s",batchMembers.size(),System.currentTimeMillis()-oTick));

                    //主体或是组织维，需要同步更新计算引擎的多维模型
                    if(ImportHelper.getNumber(dimension).equalsIgnoreCase("Entity")){
                        List<String> memberNums = persistEntries.stream().map(x->OlapPresetHelper.getDeriveNum(x.getMemberTreeDy(),
                                SilentJSONUtils.cast(x.getBillWrap().getBill().getData().get("parent").toString(), LinkedHashMap.class).get("number").toString().trim()))
                                .collect(Collectors.toList());
                        OlapServiceHelper.batchCreateDimensionMembers(ImportHelper.getNumber(model),ImportHelper.getNumber(dimension),memberNums.toArray(new String[0]));

                        //将新创建组织成员加入锁定范围
                        Map<String, Set<String>> orgMap = new HashMap<>(16);
                        memberNums.stream().filter(f -> f.contains("_")).forEach(
                                n -> {
                                    String[] str = n.split("_");
                                    if(str.length == 2) {
                                        Set<String> orgs = orgMap.computeIfAbsent(str[0], o -> new HashSet<>(16));
                                        orgs.add(str[1]);
                                    }
                                }
                        );

                        LockScopeServiceHelper.addOrgToLockScope(modelId, orgMap);
                    }

                }

                //扩展维度的共享分组需要预先保存共享成员
                if("bcm_structofextend".equals(entityName)){
                    List<DynamicObject> intrGroups= persistEntries.stream().filter(x->"2".equals(x.getMemberTreeDy().getString("level")) && "2".equals(x.getMemberTreeDy().getString("grouptype"))).map(x->x.getMemberTreeDy()).collect(Collectors.toList());
                    if(intrGroups.size()>0){
                        extShareMems = ExtDimensionHelper.savePreSharedMembers(intrGroups);
                    }
                }
            } catch (Throwable e) {
                LOG.error("dimension_import_submit rollback, error:" + e.getMessage(), e);
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }

        //到这里说明整个批次的数据入库没问题，更新到db缓存中
        long tick = System.currentTimeMillis();
        if(!ImportContextHolder.isDryRun()){
            ImportContextHolder.getOrCreateBatchDbCacheInstance().updateMembers(persistEntries.stream().map(PersistEntry::getMemberTreeDy).collect(Collectors.toList()));
            if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(extShareMems)){
                ImportContextHolder.getOrCreateBatchDbCacheInstance().updateMembers(extShareMems);
            }
        }
        LOG.info(genLogPrefix("db.cache.updateMembers") + String.format(" batchSize: %s, cost time: %s",persistEntries.size(),System.currentTimeMillis()-tick));

        //数据入库成功后执行handlers处理
        if(!ImportContextHolder.isDryRun()){
            for (IDimensionImportHandler handler : this.handlers) {
                tick = System.currentTimeMillis();
                handler.postInsert(persistEntries);
                LOG.info(genLogPrefix("insert.postInsert" + handler.getClass().getSimpleName()) + String.format(" batchSize: %s, cost time: %s",persistEntries.size(),System.currentTimeMillis()-tick));
            }
        }
        //组装返回结果
        List<ImportResultEntry> resultEntries = new ArrayList<>(billDataList.size());
        for (PersistEntry persistEntry : persistEntries) {
            DynamicObject memberTreeDy = persistEntry.getMemberTreeDy();
            int billListIndex = persistEntry.getBillWrap().getListIndex();
            long curSucId = memberTreeDy.getLong("id");
            // An id of 0 after a committed save is reported as an unexpected insert failure for
            // that row rather than as a success.
            if(curSucId == 0){
                resultEntries.add(ImportResultEntry.error(ImportMsgUtils.unexpectedInsertFail(),billListIndex));
                continue;
            }
            resultEntries.add(ImportResultEntry.success(curSucId,memberTreeDy,billListIndex));
        }

        //更新新增的成员id到ImportContext中,用于上下文使用
        ImportContextHolder.addBatchNewIds(persistEntries.stream().map(x->x.getMemberTreeDy().getLong("id")).collect(Collectors.toSet()));

        return resultEntries;
    }

    /**
     * Builds one member entity and one tree entity per row. The system-field step gives both a
     * fresh global id, and assemMemberTree then replaces the tree id with the id assigned before
     * validation. Entity-part records are created once per chunk at the end.
     */
    private List<PersistEntry> handleAssembleNewMemberEntity(List<ImportBillIndexWrap> billDataList){
        List<PersistEntry> persistEntries = new ArrayList<>(billDataList.size());
        List<DynamicObject> memberTreeDys = new ArrayList<>(billDataList.size());
        for (ImportBillIndexWrap billIndexWrap : billDataList) {
            Map<String, Object> data = billIndexWrap.getBill().getData();
            DynamicObject memberTreeDy = BusinessDataServiceHelper.newDynamicObject(entityName);
            DynamicObject memberDy = BusinessDataServiceHelper.newDynamicObject(memberEntityName);
            assemMemberDySysField(data, memberDy);
            assemMemberDySysField(data, memberTreeDy);
            assemMemberTree(billIndexWrap.getBill(), memberTreeDy, memberDy, true);
            assemEffDate(billIndexWrap.getBill(),memberTreeDy,true);
            //处理复制自
            assemCopyfrom(billIndexWrap.getBill(),memberTreeDy);

            memberTreeDys.add(memberTreeDy);
            persistEntries.add(new PersistEntry(billIndexWrap,memberTreeDy,memberDy));
        }
        batchSetEnPartValue(entityName,memberTreeDys);
        return persistEntries;
    }

    /**
     * Splits the rows by share type, because shares and non-shares are updated by different rules.
     * The results are simply concatenated, since saveBatch sorts them by index afterwards.
     */
    protected List<ImportResultEntry> overrideBatch(List<ImportBillIndexWrap> billDataList ){
        List<ImportBillIndexWrap> shareBills = new ArrayList<>(16);
        List<ImportBillIndexWrap> nonshareBills = new ArrayList<>(32);
        billDataList.forEach(x -> {
            if(ImportHelper.isShareType(x.getBill().getData())){
                shareBills.add(x);
            }else {
                nonshareBills.add(x);
            }
        });
        List<ImportResultEntry> shareImportEntries = this.overrideShareMemberBatch(shareBills);
        List<ImportResultEntry> nonShareImportEntries = this.overrideNonShareMemberBatch(nonshareBills);
        List<ImportResultEntry> allEntries = new ArrayList<>(nonShareImportEntries.size());
        allEntries.addAll(shareImportEntries);
        allEntries.addAll(nonShareImportEntries);
        return allEntries;
    }

    /**
     * Updates existing share nodes. Rows without an existing record fail with a message, and the
     * rest are reloaded, changed in place and saved in one new transaction. This method throws if
     * it is given a non-share row.
     */
    protected List<ImportResultEntry> overrideShareMemberBatch(List<ImportBillIndexWrap> billDataList ){
        if(CollectionUtils.isEmpty(billDataList)){
            return Collections.emptyList();
        }
        if(billDataList.stream().anyMatch(x -> !ImportHelper.isShareType(x.getBill().getData()))){
            throw new IllegalStateException("current data has non share members.");
        }
        List<ImportResultEntry> importEntries = new ArrayList<>(billDataList.size());
        List<ImportBillIndexWrap> validBills = new ArrayList<>(billDataList.size());
        billDataList.forEach(x -> {
            Optional<String> invalidMsg = this.isShareMemberValidForOverride(x);
            if(invalidMsg.isPresent()){
                importEntries.add(new ImportResultEntry(0L,invalidMsg.get(),x.getListIndex()));
            }else {
                validBills.add(x);
            }
        });

        if(!CollectionUtils.isEmpty(validBills)){
            // With model parameter CM039 on, a changed aggoprt is copied onto the share node and
            // queued so that its siblings under the same parent are aligned. Nodes whose parent
            // itself has share storage type skip both aggoprt and change-record handling.
            boolean aggStatus = ConfigServiceHelper.getBoolParam(modelId, "CM039");
            List<DynamicObject> needSyncAgg = new ArrayList<>(16);
            List<DynamicObject> needSyncBizRecord = new ArrayList<>(16);
            List<Pair<DynamicObject,DynamicObject>> originUpdatePairDys = validBills.stream().map(x -> {
                DynamicObject updateMember = BusinessDataServiceHelper.loadSingle(x.getBill().getData().getLong("id"), entityName);
                DynamicObject originDy = (DynamicObject) OrmUtils.clone(updateMember, updateMember.getDataEntityType(),true,false);
                //更新共享节点的聚合属性和变动记录
                if(!(StorageTypeEnum.SHARE.index.equals(updateMember.getString("parent.storagetype")))){
                    if(aggStatus){
                        if(updateMember.getInt("aggoprt") != x.getBill().getData().getInteger("aggoprt")){
                            updateMember.set("aggoprt",x.getBill().getData().getInteger("aggoprt"));
                            needSyncAgg.add(updateMember);
                        }
                    }
                    //实体成员需要将变动记录同步到同编码同父级的其他节点
                    if("bcm_entitymembertree".equals(entityName)){
                        // setBizChangeRecord returns true on every path, so each entity share node
                        // handled here is queued for change-record synchronisation.
                        if(setBizChangeRecord(x, updateMember)){
                            needSyncBizRecord.add(updateMember);
                        }
                    }

                }
                return new Pair<>(originDy,updateMember);
            }).collect(Collectors.toList());
            //如果需要更新聚合计算，需要将同级所有共享改为一致
            if(!needSyncAgg.isEmpty()){
                ShareMemberHelper.syncSameParentMembers(needSyncAgg);
            }
            if(!needSyncBizRecord.isEmpty()){
                this.synchroBizRecords(needSyncBizRecord);
            }

            // waitingImportDys keeps the order of validBills, which the success loop below relies
            // on when it pairs element i with bill i.
            List<DynamicObject> waitingImportDys = originUpdatePairDys.stream().map(x -> x.p2).collect(Collectors.toList());

            if(!CollectionUtils.isEmpty(waitingImportDys)){
                try (TXHandle tx = TX.requiresNew("overrideShareMemberBatch")) {
                    try {
                        PersistProxy.instance.batchSaveOrUpdate(waitingImportDys);
                    } catch (Throwable e) {
                        LOG.error("dimension_import_submit share_member rollback, error:" + e.getMessage(), e);
                        tx.markRollback();
                        throw new KDBizException(e.getMessage());
                    }
                }
                if(!ImportContextHolder.isDryRun()){
                    ImportContextHolder.getOrCreateBatchDbCacheInstance().updateMembers(waitingImportDys);
                    //处理日志
                    CommonPostImportHandler.handModifyLogAsync(originUpdatePairDys, DimMemberOperateTypeEnum.IMPORT_EDIT);
                }
            }
            // Every valid row is reported as a success once the transaction has committed; a
            // rollback throws before this point.
            for (int i = 0; i < validBills.size(); i++) {
                DynamicObject updateDy = waitingImportDys.get(i);
                importEntries.add(ImportResultEntry.success(updateDy.getLong("id"),updateDy,validBills.get(i).getListIndex()));
            }
        }
        return importEntries;
    }

    /**
     * Copies each member's change records onto every other tree node in the same model that has
     * the same number and the same parent number. Cloned records are used so the nodes do not
     * share one collection. All targets are saved in a single call at the end.
     */
    protected void synchroBizRecords(List<DynamicObject> members) {
        List<DynamicObject> updateMembers = new ArrayList<>(16);
        String modelNum = MemberReader.findModelNumberById(modelId);
        members.forEach(member -> {
            // The parent number comes from the thread cache of the model's Entity dimension, so
            // this method expects entity members.
            IDNumberTreeNode parentNode = BcmThreadCache.findNodeById(modelNum, "Entity", DynUtils.getBaseId("synchroBizRecords", member, "parent"));
            QFilter filter = new QFilter("model", "=", modelId);
            filter.and("number", "=", member.getString("number"));
            filter.and("parent.number", "=", parentNode.getNumber());
            filter.and("id", "!=", member.getLong("id"));


            Set<Long> ids = QueryServiceHelper.query(entityName, "id,parent.number", filter.toArray()).stream().map(m -> m.getLong("id")).collect(Collectors.toSet());

            DynamicObject[] updateObj = (DynamicObject[]) BusinessDataReader.load(ids.toArray(new Long[0]), EntityMetadataCache.getDataEntityType("bcm_entitymembertree"));
            if (updateObj == null || updateObj.length == 0) {
                // Inside forEach this return only skips the current member; the remaining members
                // are still processed.
                return;
            }
            for (DynamicObject doc : updateObj) {
                DynamicObjectCollection bizChangeRds = member.getDynamicObjectCollection("bizchangerds");
                DynamicObjectCollection bizRecords = new DynamicObjectCollection();
                bizChangeRds.forEach(biz -> bizRecords.add((DynamicObject) OrmUtils.clone(biz, true, true)));
                doc.set("bizchangerds", bizRecords);
                updateMembers.add(doc);
            }
        });
        if (!updateMembers.isEmpty()) {
            SaveServiceHelper.save(updateMembers.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Rebuilds the bizchangerds collection from the spreadsheet text, with records separated by
     * ";\n" and fields by "|" as changetype|effective date|optional expiry date. An existing
     * record at the same position is reused only when its changetype matches, and seq is
     * renumbered from 1.
     */
    private boolean setBizChangeRecord(ImportBillIndexWrap billIndexWrap, DynamicObject updateMember) {
        String bizRecordsFromExcel = (String) billIndexWrap.getBill().getData().get("bizchangerds");
        if(StringUtils.isNotEmpty(bizRecordsFromExcel)) {
            // The last character is dropped before splitting, so a trailing terminator does not
            // create an empty record. For example "T1|d1;\nT2|d2|d3;" yields two records, the
            // second with an expiry date.
            String bizRecordsStr = bizRecordsFromExcel.substring(0, bizRecordsFromExcel.length()-1);

            String[] bizStr = bizRecordsStr.split(";\n");
            DynamicObjectCollection bizRecords = updateMember.getDynamicObjectCollection("bizchangerds");
            DynamicObjectCollection newRecords = new DynamicObjectCollection();
            for(int i=0;i<bizStr.length;i++){
                String[] bizJson = bizStr[i].split("\\|");

                DynamicObject oldRecord = i<bizRecords.size() ? bizRecords.get(i) : null;
                DynamicObject bizRecordNew;
                if (oldRecord != null && oldRecord.getString("changetype").equals(bizJson[0])) {
                    bizRecordNew = oldRecord;
                } else {
                    bizRecordNew = new DynamicObject(bizRecords.getDynamicObjectType());
                }

                bizRecordNew.set("changetype", bizJson[0]);
                bizRecordNew.set("bizeffdate", ImportText2DateUtils.dateStr2Date(bizJson[1]));
                if(bizJson.length>2){
                    bizRecordNew.set("bizexpdate", ImportText2DateUtils.dateStr2Date(bizJson[2]));
                }
                bizRecordNew.set("seq",i+1);
                newRecords.add(bizRecordNew);
            }

            // The collection is cleared and refilled in place, so the member keeps its collection
            // object and records beyond the new count are removed.
            bizRecords.clear();
            bizRecords.addAll(newRecords);
        }
        return true;
    }

    /**
     * Only checks that an existing record was attached during id assignment. Subclasses can
     * override it to add stricter checks.
     */
    protected Optional<String> isShareMemberValidForOverride(ImportBillIndexWrap billIndexWrap){
        if(!RowDataExtUtil.getExistingRecord(billIndexWrap.getBill()).isPresent()){
            return Optional.of(ImportMsgUtils.sourceMemberNotExistOrNonShareType());
        }

        return Optional.empty();
    }

    private boolean isShareMemberDataChangedForOverride(ImportBillIndexWrap billIndexWrap){
        DynamicObject oldRecord = RowDataExtUtil.getExistingRecord(billIndexWrap.getBill()).get();
        //如果只是修改了聚合属性，那也是有效修改
        return billIndexWrap.getBill().getData().getInteger("aggoprt") != oldRecord.getInt("aggoprt");
    }

    /**
     * Builds the updated entities in parallel, saves the ones that have an existing record in one
     * new transaction together with the account-scale or entity change-record follow-up, then
     * refreshes the batch cache and runs the handlers outside the transaction. Rows without a
     * match are reported as a missing number. Throws if given share rows.
     */
    private List<ImportResultEntry> overrideNonShareMemberBatch(List<ImportBillIndexWrap> billDataList){
        if(CollectionUtils.isEmpty(billDataList)){
            return Collections.emptyList();
        }
        if(billDataList.stream().anyMatch(x -> ImportHelper.isShareType(x.getBill().getData()))){
            throw new IllegalStateException("current data has share members.");
        }
        List<OverrideResultEntry> rawOverrideEntries = BatchProcessHelper.batchHandle(billDataList, 2000,
                500, this::handleAssembleOverrideMemberEntity, null, BatchProcessHelper.Scene.CPU);
        List<OverrideResultEntry> needOverrideEntries = rawOverrideEntries.stream().filter(OverrideResultEntry::isNeedOverride).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(needOverrideEntries)){
            try (TXHandle tx = TX.requiresNew("overrideNonShareMemberBatch")) {
                try {
                    List<DynamicObject> overrideDys = needOverrideEntries.stream().map(OverrideResultEntry::getOverridDy).collect(Collectors.toList());
                    PersistProxy.instance.batchSaveOrUpdate(overrideDys);
                    //处理科目或是实体维
                    this.dealAccountOrEntity(needOverrideEntries,overrideDys);
                } catch (Throwable e) {
                    LOG.error("dimension_import_submit nonshare_member rollback, error:" + e.getMessage(), e);
                    tx.markRollback();
                    throw new KDBizException(e.getMessage());
                }
            }

            //到这里说明整个批次的数据更新没问题，更新到db缓存中
            if(!ImportContextHolder.isDryRun()){
                long upCacheTick = System.currentTimeMillis();
                ImportContextHolder.getOrCreateBatchDbCacheInstance().updateMembers(needOverrideEntries.stream().map(OverrideResultEntry::getOverridDy).collect(Collectors.toList()));
                LOG.info(genLogPrefix("override.nonsharemember.updateCache") + String.format("batchSize: %s, cost time: %s",needOverrideEntries.size(),System.currentTimeMillis()-upCacheTick));
            }
            //数据更新成功后执行handlers处理
            if(!ImportContextHolder.isDryRun()){
                for (IDimensionImportHandler handler : handlers) {
                    long handlerStartTick = System.currentTimeMillis();
                    handler.postOverride(needOverrideEntries);
                    LOG.info(genLogPrefix("override.handler." + handler.getClass().getSimpleName()) + String.format("log-size: %s, cost time: %s",needOverrideEntries.size(),System.currentTimeMillis()-handlerStartTick));
                }
            }
        }

        //组装返回结果
        List<ImportResultEntry> importEntries = new ArrayList<>(rawOverrideEntries.size());
        for (OverrideResultEntry entry : rawOverrideEntries) {
            if(entry.isNeedOverride()){
                DynamicObject overrideDy = entry.getOverridDy();
                importEntries.add(ImportResultEntry.success(overrideDy.getLong("id"),overrideDy,entry.getBillWrap().getListIndex()));
            }else {
                importEntries.add(ImportResultEntry.error(ImportMsgUtils.currentNumberNotExists(),entry.getBillWrap().getListIndex()));
            }
        }
        return importEntries;
    }

    /**
     * For the Account dimension, syncs bcm_accountscale with the accountscale column. Existing
     * rows get the new value or are deleted when it is blank, and numbers without a row are
     * inserted. For Entity, change records are copied to same-number siblings. Every other
     * dimension does nothing here.
     */
    protected void dealAccountOrEntity(List<OverrideResultEntry> needOverrideEntries, List<DynamicObject> overrideDys) {
        if(ImportHelper.getNumber(dimension).equalsIgnoreCase("Account")){
            List<String> overrideDysNumber = needOverrideEntries.stream().map(x -> x.getBillWrap().getBill().getData().get("number").toString().trim()).collect(Collectors.toList());
            String selectFields = "id,model,accountnumber,scale";
            QFBuilder accountQFBuilder = new QFBuilder();
            accountQFBuilder.add(new QFilter("model", "=", modelId));
            accountQFBuilder.add(new QFilter(ACCOUNTNUMBER, "in", overrideDysNumber));
            DynamicObject[] accountscale = BusinessDataServiceHelper.load("bcm_accountscale", selectFields, accountQFBuilder.toArray());
            Map<String, Integer> accountMap = new HashMap<>(accountscale.length);
            for (DynamicObject account : accountscale) {
                accountMap.put(account.getString(ACCOUNTNUMBER), account.getInt("scale"));
            }
            // Only rows that have an accountscale entry take part. For example, with stored scales
            // {1001:2, 1002:4}, an import of 1001=3, 1002 blank and 1003=1 updates 1001 to 3,
            // deletes 1002 and inserts 1003 with 1.
            for (OverrideResultEntry data : needOverrideEntries) {
                if(data.getBillWrap().getBill().getData().get(ACCOUNTSCALE) != null) {
                    String number = data.getBillWrap().getBill().getData().getString("number");
                    if(accountMap.get(number) != null) {
                        if (data.getBillWrap().getBill().getData().getInteger(ACCOUNTSCALE) != null) {
                            accountMap.replace(number, data.getBillWrap().getBill().getData().getInteger(ACCOUNTSCALE));
                        } else {
                            accountMap.replace(number, null);
                        }
                    }
                    else {
                        if (data.getBillWrap().getBill().getData().getInteger(ACCOUNTSCALE) != null) {
                            accountMap.put(number, data.getBillWrap().getBill().getData().getInteger(ACCOUNTSCALE));
                        }
                    }
                }
            }

            // Each stored row is either updated or deleted and then removed from the map, so the
            // map afterwards holds only numbers that need a new row. A stored row whose number had
            // no accountscale entry keeps its value and is saved again unchanged.
            for (DynamicObject account : accountscale) {
                if(accountMap.get(account.getString(ACCOUNTNUMBER)) != null){
                    account.set("scale",accountMap.get(account.getString(ACCOUNTNUMBER)));
                    SaveServiceHelper.update(account);
                    accountMap.remove(account.getString(ACCOUNTNUMBER));
                }
                else {
                    QFBuilder qfBuilder = new QFBuilder();
                    qfBuilder.add(new QFilter("model", "=", modelId));
                    qfBuilder.add(new QFilter(ACCOUNTNUMBER, "=", account.getString(ACCOUNTNUMBER)));
                    DeleteServiceHelper.delete("bcm_accountscale",qfBuilder.toArray());
                    accountMap.remove(account.getString(ACCOUNTNUMBER));
                }
            }
            for (Map.Entry<String, Integer> key : accountMap.entrySet()) {
                DynamicObject newData = BusinessDataServiceHelper.newDynamicObject("bcm_accountscale");
                newData.set("model",modelId);
                newData.set(ACCOUNTNUMBER,key.getKey());
                newData.set("scale",key.getValue());
                SaveServiceHelper.save(new DynamicObject[] {newData});
            }
        }else if(ImportHelper.getNumber(dimension).equalsIgnoreCase("Entity")){
            synchroBizRecords(overrideDys);
        }
    }

    /**
     * For rows with an existing record, the current entity is reloaded, a backup copy is kept, and
     * the spreadsheet values are applied to the reloaded entity. The parent numbers before and
     * after are captured so that later steps can tell whether the member moved.
     */
    private List<OverrideResultEntry> handleAssembleOverrideMemberEntity(List<ImportBillIndexWrap> billDataList){
        List<OverrideResultEntry> rawOverrideEntries = new ArrayList<>(billDataList.size());
        for (ImportBillIndexWrap billIndexWrap : billDataList) {
            Optional<DynamicObject> existRecordDy = RowDataExtUtil.getExistingRecord(billIndexWrap.getBill());
            if(existRecordDy.isPresent()){
                DynamicObject existDy = BusinessDataServiceHelper.loadSingle(existRecordDy.get().getLong("id"),entityName);
                DynamicObject existRecordBak = (DynamicObject)OrmUtils.clone(existDy, existDy.getDataEntityType(),false,false);
                //科目维度的区分部分需要特殊处理
                if("bcm_accountmembertree".equals(ImportContextHolder.getEntityName())){
                    DynamicObject partDy = existRecordBak.getDynamicObject("accountpart");
                    if(partDy != null){
                        DynamicObject newPartDy = BusinessDataServiceHelper.newDynamicObject("bcm_structofaccountp");
                        newPartDy.set("id",partDy.get("id"));
                        newPartDy.set("isaccountoffset",partDy.get("isaccountoffset"));
                        existRecordBak.set("accountpart",newPartDy);
                    }
                }
                String oldParentNumber = this.getParentNumberByDyn(existDy);
                this.assemMemberTree(billIndexWrap.getBill(), existDy, null, false);
                this.assemEffDate(billIndexWrap.getBill(),existDy,false);


                String newParentNumber = this.getParentNumberByDyn(existDy);
                rawOverrideEntries.add(new OverrideResultEntry(billIndexWrap,oldParentNumber,newParentNumber,existRecordBak,existDy,true));
            }else {
                rawOverrideEntries.add(OverrideResultEntry.isSkip(billIndexWrap));
            }
        }
        return rawOverrideEntries;
    }

    /**
     * Fills the tree entity from the row and its resolved parent. Level is the parent level plus
     * 1, and the long number is the parent long number plus "!" plus the number; a parent "Root!A"
     * at level 2 with number B gives level 3 and "Root!A!B". Existing members keep their id, and
     * new ones take the id assigned before validation.
     */
    public void assemMemberTree(ImportBillData bill, DynamicObject memberTreeDy, DynamicObject memberDy, boolean isNew){
        Map<String, Object> data = bill.getData();
        if(data.get("name") != null){
            memberTreeDy.set("name", data.get("name"));
        }
        if(memberDy != null){
            memberTreeDy.set("member", memberDy);
        }
        if(data.get("simplename") != null){
            memberTreeDy.set("simplename", data.get("simplename"));
        }
        Optional<DynamicObject> parent = RowDataExtUtil.getParent(bill);
        //根据父节点信息进行其他字段的赋值
        DynamicObject parentDy = parent.get();
        Object aggoprt = data.get("aggoprt");
        long parentId = parentDy.getLong("id");
        int parentLevel = parentDy.getInt("level");
        String parentLongNum = parentDy.getString("longnumber");
        final Optional<DynamicObject> existingDy = RowDataExtUtil.getExistingRecord(bill);

        if(existingDy.isPresent()){

            // A missing storagetype defaults to 2. Storage type 3 is filled from the base member
            // through the subclass, and any other type from the spreadsheet.
            int storageType = data.get("storagetype") == null ? 2 : Integer.parseInt(data.get("storagetype").toString());
            memberTreeDy.set("parent", parentId);
            memberTreeDy.set("storagetype", storageType);
            if(storageType == 3){
                this.assemByBaseMember(memberTreeDy, (String) data.get("number"));
            }else {
                this.assemBySpecialExcel(bill,memberTreeDy);
            }
            // aggoprt falls back to the stored value for existing members and to 1 for new ones,
            // but it is written below only when CM039 is on or the member is new.
            if(aggoprt == null){
                aggoprt = existingDy.get().get("aggoprt");
            }
            memberTreeDy.set("level", parentLevel+1);
            memberTreeDy.set("longnumber",parentLongNum+'!'+data.get("number"));

            // Shield rules are stored as soon as an existing member is assembled, before the batch
            // transaction that saves the member itself.
            this.setShieldRuleProperty(memberTreeDy, bill, storageType);
        }else{
            memberTreeDy.set("id", RowDataExtUtil.getId(bill));
            memberTreeDy.set("parent", parentId);
            memberTreeDy.set("storagetype", data.get("storagetype") == null ? 2 : data.get("storagetype"));
            if(Objects.isNull(parentLevel)){
                //父节点层级缺失时，从持久层补全父节点的层级和长编码
                DynamicObject dy = (DynamicObject) PersistProxy.instance.getById(parentId,false);
                parentDy.set("level",dy.getString("level"));
                parentDy.set("longnumber",dy.getString("longnumber"));
            }
            memberTreeDy.set("level", parentLevel+1);
            // A new member is always a leaf. Leaf flags are resynced across the tree in
            // afterImport once all batches are done.
            memberTreeDy.set("isleaf", true);
            memberTreeDy.set("longnumber",parentLongNum+'!'+data.get("number"));
            if(ImportHelper.isShareType(data)){
                // A new share node copies its stored fields from the non-share member with the
                // same number, which must already exist because get() is unchecked.
                DynamicObject existingStoreData = PersistProxy.instance.getNonShareMember(ImportHelper.getNumber(memberTreeDy),false).get();
                this.assemBySpecialExcelForShareMember(existingStoreData,memberTreeDy);
            }else {
                this.assemBySpecialExcel(bill,memberTreeDy);
            }

            if(aggoprt == null){
                aggoprt = 1;
            }
        }

        //必须得处理下非空的聚合属性
        boolean updateAgg = ConfigServiceHelper.getBoolParam(modelId, "CM039");
        if(aggoprt != null && (updateAgg || !existingDy.isPresent())){
            memberTreeDy.set("aggoprt",aggoprt);
        }

        // Each defined property goes into the column "dpropertyid" plus its sequence; sequence 3
        // with value id 99 sets dpropertyid3 to 99.
        Map<String, Pair<Integer, Long>> definedPropSeqIdMap = RowDataExtUtil.getDefinedProps(bill);
        for (Map.Entry<String, Pair<Integer, Long>> seqIdEntry : definedPropSeqIdMap.entrySet()) {
            Integer seq = seqIdEntry.getValue().p1;
            Long propValueId = seqIdEntry.getValue().p2;
            memberTreeDy.set("dpropertyid" + seq, propValueId);
        }
    }

    /**
     * Acts only outside dry run and only when the sheet maps a shielddim column. A mapped but
     * empty cell still reaches saveShieldRule, which then stores nothing.
     */
    protected void setShieldRuleProperty(DynamicObject memberTreeDy, ImportBillData bill, int storageType) {
        if (ImportContextHolder.isDryRun()) {
            return;
        }
        boolean hasColOfShieldDim = bill.getEntityMapping().getCols().containsKey("shielddim");
        if (!hasColOfShieldDim) {
            return;
        }
        Object excelShieldDim = bill.getData().get("shielddim");
        this.saveShieldRule(String.valueOf(modelId), dimensionId, String.valueOf(storageType), excelShieldDim, memberTreeDy.getLong("id"));
    }

    /**
     * Only storage types STORAGE and UNSHARE get shield rules. The cell is filtered down to valid
     * dimensions and joined with commas, for example {A,B} becomes "A,B", to look up a rule id. An
     * empty result saves rule id 0 for the member.
     */
    protected void saveShieldRule(String modelId, long dimId, String storageType, Object shielddim, long memberId) {
        // 自有及集成
        if (StorageTypeEnum.STORAGE.index.equals(storageType) ||
                StorageTypeEnum.UNSHARE.index.equals(storageType)) {
            ShieldRuleBulider srb = new ShieldRuleBulider(modelId);
            long srId = 0;
            if (null != shielddim) {
                // 对于分录，只需要一个规则，且主动过滤脏数据，只保留有效维度
                Set<String> shieldDimSet = ShieldRuleContentValidator.excelDimsFormatFilter(shielddim, modelId, dimId);
                if (shieldDimSet.size() > 0) {
                    String shields = String.join(",", shieldDimSet);
                    srId = srb.getShieldRule(dimensionId, shields);
                }
                srb.save(dimId, memberId, srId);
            }
        }
    }

    /**
     * A share node records the id of the non-share member with the same number as copyfrom and
     * takes its name. In the entity tree it also takes isindependentorg.
     */
    private void assemCopyfrom(ImportBillData bill,DynamicObject memberTreeDy){
        if(ImportHelper.isShareType(bill.getData())){
            Optional<DynamicObject> existingMemberOpt = PersistProxy.instance.getNonShareMember(ImportHelper.getNumber(memberTreeDy), false);
            if(existingMemberOpt.isPresent()){
                memberTreeDy.set("copyfrom",existingMemberOpt.get().getLong("id"));
                memberTreeDy.set("name",existingMemberOpt.get().getString("name"));
                if("bcm_entitymembertree".equals(ImportContextHolder.getEntityName())){
                    memberTreeDy.set("isindependentorg",existingMemberOpt.get().getString("isindependentorg"));
                }
            }
        }
    }

    public abstract void assemByBaseMember(DynamicObject memberTreeDy, String number);

    /**
     * The description is written whenever the key exists, even when its value is null. issysmember
     * is set to IMPORTMEM only while the entity id is still 0, and the modifier is always the
     * current user.
     */
    public void assemBySpecialExcel(ImportBillData bill,DynamicObject memberTreeDy) {
        if(bill.getData().keySet().contains("description")) {
            memberTreeDy.set("description", bill.getData().get("description"));
        }
        if(memberTreeDy.getLong("id") == 0){
            memberTreeDy.set("issysmember", DimMemTypeEnum.IMPORTMEM.getIndex());
        }
        memberTreeDy.set("modifier",RequestContext.get().getUserId());
    }

    public abstract void assemBySpecialExcelForShareMember(DynamicObject existingStoreData,DynamicObject memberTreeDy);

    /**
     * Gives the entity a fresh global id on every call and stamps it with the current model and
     * dimension, so it must run after initImportContext has set their ids.
     */
    public void assemMemberDySysField(Map<String, Object> data,DynamicObject memberDy) {
        memberDy.set("id", DBServiceHelper.genGlobalLongId());
        memberDy.set("number", data.get("number"));
        memberDy.set("name", data.get("name"));
        memberDy.set("model", modelId);
        memberDy.set("dimension", dimensionId);
        DimensionServiceHelper.initCommonDyObject(memberDy);
    }

    /**
     * Returns the second-to-last "!" segment of the long number; "Root!A!B" gives "A". The long
     * number therefore needs at least two segments.
     */
    private String getParentNumberByDyn(DynamicObject dy){
        String oldLongNumber = dy.getString("longnumber");
        String[] split = oldLongNumber.split("!");
        return split[split.length - 2];
    }

    /**
     * Empty hook; subclasses override it to set effective dates, with isInit true for inserts and
     * false for overrides.
     */
    public void assemEffDate(ImportBillData bill, DynamicObject treeMem, boolean isInit) {
        return;
    }

    /**
     * Single-member version of batchSetEnPartValue. It applies only to the entity tree, and it
     * sets entitypart to the new id even in dry run, when no part record is saved.
     */
    public static void setEnPartValue(String entityName, DynamicObject memberTreeDy){
        if("bcm_entitymembertree".equals(entityName)){
            Long id = DBServiceHelper.genGlobalLongId();
            if(!ImportContextHolder.isDryRun()){
                DynamicObject part = BusinessDataServiceHelper.newDynamicObject("bcm_entitymemberpart");
                part.set("id",id);
                part.set("mergernode",0);
                part.set("isoffsetentry",0);
                SaveServiceHelper.save(new DynamicObject[]{part});
            }

            memberTreeDy.set("entitypart",id);
        }
    }

    public abstract String getMemberName();

    /**
     * For example: "dimension_import:: entity: bcm_footree, batch: 2, operate: save.valid".
     */
    public String genLogPrefix(String operationName){
        return String.format("dimension_import:: entity: %s, batch: %s, operate: %s",entityName,curBatch,operationName);
    }

    @Deprecated
    public void writeLog(String opName,String opDescriotion){
        // The log records the dimension's membermodel rather than the import entity name.
        ILogService logService = (ILogService) ServiceFactory.getService(ILogService.class);
        //封装入库日志,维度导入导出日志记录的是当前选中导入和导出的维度members类型，所以这里读取的是membermodel属性
        AppLogInfo logInfo = OperationLogUtil.buildLogInfo(opName, opDescriotion, modelId, dimension.getString("membermodel"));
        logService.addLog(logInfo);
    }

    public String getBizEntityNumber(){
        return null;
    }
    public String getBizAppId(){
        return null;
    }

    /**
     * The field is cleared first, so a row without an associated member overwrites any stored link
     * with null.
     */
    protected void setAssoValue(ImportBillData bill, DynamicObject memberTreeDy) {
        memberTreeDy.set("assostoremem",null);//设置默认值为null
        Optional<DynamicObject> assoDy = RowDataExtUtil.getAssoDy(bill);
        if(assoDy.isPresent()){
            memberTreeDy.set("assostoremem",assoDy.get());
        }
    }

    /**
     * Creates one entity-part record per member with mergernode and isoffsetentry set to 0, links
     * each member to it through entitypart, and saves all parts in one call. Applies only to the
     * entity tree; in dry run no part is built and entitypart stays unset.
     */
    public static void batchSetEnPartValue(String entityName, List<DynamicObject> memberTreeDys){
        if("bcm_entitymembertree".equals(entityName)){
            long[] ids = GlobalIdUtil.genGlobalLongIds(memberTreeDys.size());
            List<DynamicObject> orgParts = new ArrayList<>(memberTreeDys.size());
            for (int i = 0; i < memberTreeDys.size(); i++) {
                if(ImportContextHolder.isDryRun()){
                    continue;
                }
                DynamicObject part = BusinessDataServiceHelper.newDynamicObject("bcm_entitymemberpart");
                part.set("id",ids[i]);
                part.set("mergernode",0);
                part.set("isoffsetentry",0);
                orgParts.add(part);
                memberTreeDys.get(i).set("entitypart",ids[i]);
            }
            if(orgParts.size()>0){
                SaveServiceHelper.save(orgParts.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * An existing member gets only belongscheme, and only when one was resolved. A new member also
     * gets cslscheme, with 0 when none was resolved. belongscheme is always a new object carrying
     * just the scheme id and number.
     */
    protected void setCslAndBelongOfOpenView(ImportBillData bill, DynamicObject memberTreeDy){
        Optional<DynamicObject> existingDy = RowDataExtUtil.getExistingRecord(bill);
        if(existingDy.isPresent()){
            Optional<DynamicObject> belongCslScheme = RowDataExtUtil.getBelongCslScheme(bill);
            if(belongCslScheme.isPresent()){
                //存在所属方案时，设置所属方案字段
                DynamicObject cslDy = BusinessDataServiceHelper.newDynamicObject("bcm_cslscheme");
                cslDy.set("id",belongCslScheme.get().getLong("id"));
                cslDy.set("number",belongCslScheme.get().getString("number"));
                memberTreeDy.set("belongscheme",cslDy);
            }
        }else{
            Optional<DynamicObject> cslScheme = RowDataExtUtil.getCslScheme(bill);
            Optional<DynamicObject> belongCslScheme = RowDataExtUtil.getBelongCslScheme(bill);
            memberTreeDy.set("cslscheme",cslScheme.isPresent() ? cslScheme.get().getLong("id") : 0L);
            if(belongCslScheme.isPresent()){
                DynamicObject cslDy = BusinessDataServiceHelper.newDynamicObject("bcm_cslscheme");
                cslDy.set("id",belongCslScheme.get().getLong("id"));
                cslDy.set("number",belongCslScheme.get().getString("number"));
                memberTreeDy.set("belongscheme",cslDy);
            }
        }
    }
}
