// A row of the batch together with its position in the batch list.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.impt.ImportBillData;

/**
 * The wrapper keeps the position the row had in the list given to buildWrapList, and that position
 * stays fixed however the wrappers are later reordered.
 */
public class ImportBillIndexWrap {
    private final ImportBillData bill;
    private final int listIndex;

    public ImportBillIndexWrap(ImportBillData bill, int listIndex) {
        this.bill = bill;
        this.listIndex = listIndex;
    }

    /**
     * Positions count from 0 in list order, so bills [a, b, c] become (a,0), (b,1) and (c,2). An
     * empty list gives an empty list.
     */
    public static List<ImportBillIndexWrap> buildWrapList(List<ImportBillData> bills) {
        List<ImportBillIndexWrap> wraps = new ArrayList<>(bills.size());
        for (int i = 0; i < bills.size(); i++) {
            wraps.add(new ImportBillIndexWrap(bills.get(i), i));
        }
        return wraps;
    }

    public ImportBillData getBill() { return bill; }
    public int getListIndex() { return listIndex; }
}
