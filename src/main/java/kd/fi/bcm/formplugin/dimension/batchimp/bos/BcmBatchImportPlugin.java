// Base of the app's batch import plugins: takes the dry-run option, holds the dimension import lock
// for the whole import and writes the operation log at the end.
package kd.fi.bcm.formplugin.dimension.batchimp.bos;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.fi.bcm.business.dimension.helper.DimensionLockHelper;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.formplugin.IOperationLog;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportContextHolder;

/**
 * Import plugins extend this to pass the dry-run flag to ImportContextHolder at setup, lock the
 * dimension named by the BcmDimensionId option in beforeImport, and release it in afterImport
 * after the optional log. The lock and release steps share lockedDimId, so afterImport unlocks
 * only what this instance locked.
 */
public abstract class BcmBatchImportPlugin extends BatchImportPlugin {
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, BcmBatchImportPlugin.class);
    private static final String PROJECT = "fi-bcm-formplugin";

    /**
     * Id of the dimension this instance locked; 0 means none is held.
     */
    private long lockedDimId = 0L;

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        super.setContext(rc, ctx, startArgs);
        Object dryRun = ctx.getOption().get("IsDryRunPattern");
        // A Boolean option is taken as is; anything else goes through its text, so null or "yes"
        // gives false and "TRUE" gives true.
        ImportContextHolder.setDryRunOption(dryRun instanceof Boolean ? (Boolean) dryRun : Boolean.valueOf(String.valueOf(dryRun)));
        return this;
    }

    @Override
    public void beforeImport() {
        super.beforeImport();
        // A missing or blank option gives 0, and then no lock is taken.
        long dimId = LongUtil.toLong2(ctx.getOption().get("BcmDimensionId"));
        if (dimId != 0L) {
            // When the lock is busy, the import stops with an error and lockedDimId stays 0, so
            // this instance never releases the other import's lock.
            if (!DimensionLockHelper.lock(dimId)) {
                throw new KDBizException(ResManager.loadKDString("当前维度正在执行数据导入，请稍后再试。", "BcmBatchImportPlugin_5", PROJECT));
            }
            lockedDimId = dimId;
        }
    }

    @Override
    protected void afterImport() {
        try {
            super.afterImport();
            // Only subclasses that implement IOperationLog get a log entry.
            if (this instanceof IOperationLog) {
                String summary = ImportContextHolder.isDryRun()
                        ? ResManager.loadKDString("维度成员试运行导入完成", "BcmBatchImportPlugin_7", PROJECT)
                        : ResManager.loadKDString("维度成员导入完成", "BcmBatchImportPlugin_6", PROJECT);
                ((IOperationLog) this).writeLog(ResManager.loadKDString("导入", "BcmBatchImportPlugin_8", PROJECT), summary);
            }
        } catch (Exception e) {
            // A failure in the base afterImport or in the log is only logged, so the finally block
            // still releases the lock.
            LOG.error("failed to write the import operation log: " + e.getMessage(), e);
        } finally {
            if (lockedDimId != 0L) {
                DimensionLockHelper.unlock(lockedDimId);
                // Resetting the field keeps a second afterImport call from unlocking again.
                lockedDimId = 0L;
            }
        }
    }
}
