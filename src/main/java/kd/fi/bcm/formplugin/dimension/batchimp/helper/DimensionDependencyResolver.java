// Keeps a row back from a save batch while its parent is still among the rows not yet selected.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.impt.ImportBillData;

public class DimensionDependencyResolver implements AutoCloseable {
    /** Number -> count of left rows with that number not yet selected. */
    private final Map<String, Integer> pending = new HashMap<>(64);

    public DimensionDependencyResolver(List<ImportBillData> left) {
        for (ImportBillData bill : left) {
            String number = numberOf(bill);
            if (!number.isEmpty()) {
                pending.merge(number, 1, Integer::sum);
            }
        }
    }

    public boolean checkBillIsDependPrevious(ImportBillData bill) {
        String parent = ImportHelper.getImportBillProp(bill, "parent.number").toString().trim();
        return !parent.isEmpty() && !parent.equals(numberOf(bill)) && pending.containsKey(parent);
    }

    public void notifyBillSelected(ImportBillData bill) {
        String number = numberOf(bill);
        pending.computeIfPresent(number, (k, n) -> n > 1 ? n - 1 : null);
    }

    private static String numberOf(ImportBillData bill) {
        Object number = bill.getData().get("number");
        return number == null ? "" : number.toString().trim();
    }

    @Override
    public void close() {
        pending.clear();
    }
}
