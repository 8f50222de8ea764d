// Stand-in of the low-code platform: per-row messages and failed rows of an import.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ImportLogger {
    private final Map<Integer, List<String>> logs = new TreeMap<>();
    private final Set<Integer> failedRows = new TreeSet<>();
    private Integer lastRow;

    public synchronized ImportLogger log(int rowIndex, String msg) {
        logs.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(msg);
        lastRow = rowIndex;
        return this;
    }

    /** Marks the last logged row failed. */
    public synchronized ImportLogger fail() {
        if (lastRow != null) {
            failedRows.add(lastRow);
        }
        return this;
    }

    public synchronized Map<Integer, List<String>> getLogs() {
        return logs;
    }

    public synchronized Set<Integer> getFailedRows() {
        return failedRows;
    }
}
