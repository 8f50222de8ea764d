// Outcome of saving one row: the saved member id and tree object, or an error message.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;

public class ImportResultEntry {
    private final long id;
    private final String errMsg;
    private final int index;
    /**
     * Only success sets the tree object, so getImportedMemTreeDy is empty for every error entry.
     */
    private DynamicObject memTreeDy;

    public ImportResultEntry(long id, String errMsg, int index) {
        this.id = id;
        this.errMsg = errMsg;
        this.index = index;
    }

    public static ImportResultEntry error(Throwable e, int index) {
        // Only the top exception's message is kept (depth 1). Its class name appears only when
        // that message is null.
        return new ImportResultEntry(0L, ImportHelper.buildExceptionMsg(e, 1, false), index);
    }

    public static ImportResultEntry error(String msg, int index) {
        // A null message becomes "" so the entry still counts as an error, because isErr only
        // tests errMsg against null.
        return new ImportResultEntry(0L, msg == null ? "" : msg, index);
    }

    public static ImportResultEntry success(long id, DynamicObject memberTreeDy, int index) {
        // A null error message is what marks success; the id is not checked, so even id 0 counts
        // as success here.
        ImportResultEntry entry = new ImportResultEntry(id, null, index);
        entry.memTreeDy = memberTreeDy;
        return entry;
    }

    public boolean isErr() { return errMsg != null; }
    public int getIndex() { return index; }
    public String getErrMsg() { return errMsg; }
    public long getId() { return id; }
    public Optional<DynamicObject> getImportedMemTreeDy() { return Optional.ofNullable(memTreeDy); }
}
