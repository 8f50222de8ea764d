// Stand-in of the low-code platform: the batch import engine; cuts the rows into batches and saves each.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.webapi.DefaultOperate;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public abstract class BatchImportPlugin {
    protected ImportContext ctx;
    protected RequestContext rc;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.rc = rc;
        this.ctx = ctx;
        return this;
    }

    /** Called by the host: beforeImport, one save per batch, afterImport at the end. */
    public List<ApiResult> importRows(List<ImportBillData> rows, ImportLogger logger) {
        List<ApiResult> results = new ArrayList<>();
        try {
            beforeImport();
            List<ImportBillData> left = new ArrayList<>(rows);
            while (!left.isEmpty()) {
                List<ImportBillData> batch = new ArrayList<>();
                filterFromLeftRowDatas(left, batch);
                if (batch.isEmpty()) {
                    batch.add(left.remove(0));
                }
                results.add(save(batch, logger));
            }
        } finally {
            afterImport();
        }
        return results;
    }

    public void beforeImport() {
    }

    protected void afterImport() {
    }

    protected abstract ApiResult save(List<ImportBillData> rows, ImportLogger logger);

    protected int countBatchRows(List<ImportBillData> rows) {
        int n = 0;
        for (ImportBillData row : rows) {
            n += Math.max(1, row.getEndIndex() - row.getStartIndex() + 1);
        }
        return n;
    }

    protected void filterFromLeftRowDatas(List<ImportBillData> left, List<ImportBillData> rows) {
        int room = getMaxSaveBatchSize() - countBatchRows(rows);
        while (room > 0 && !left.isEmpty()) {
            ImportBillData row = left.remove(0);
            rows.add(row);
            room -= Math.max(1, row.getEndIndex() - row.getStartIndex() + 1);
        }
    }

    protected int getMaxSaveBatchSize() {
        return 1000;
    }

    protected int getBatchImportSize() {
        return 1000;
    }

    protected boolean isForceBatch() {
        return false;
    }

    public String getDefaultKeyFields() {
        return "number";
    }

    public AbstractOperateWebApi getSaveWebApi() {
        return new DefaultOperate();
    }
}
