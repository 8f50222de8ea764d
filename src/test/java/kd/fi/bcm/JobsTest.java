/*
 * Runs the dimension member import end to end against one in-memory H2 database. Launcher.start
 * opens the import dialog and returns its form view, or null when it refuses. Launcher.play runs
 * an import over a CSV file with that view's custom parameters. Launcher.edit opens a member edit
 * form with the given values. Before every test, load() points the data layer at the database and
 * loads examples/model.sql. The assertions then read member names, log rows and cache entries
 * straight from the tables and the app cache.
 */
package kd.fi.bcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.form.FormView;
import kd.bos.launcher.Launcher;
import kd.fi.bcm.business.dimension.helper.DimensionLockHelper;
import kd.fi.bcm.business.serviceHelper.AppCacheServiceHelper;

public class JobsTest {

    @Before
    public void load() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
        // closes. Without it, each DB call that opens its own connection would find an empty
        // database. DB.url reads this property on every connection, so it must be set before the
        // load runs.
        System.setProperty("bcm.db.url", "jdbc:h2:mem:bcmtest;DB_CLOSE_DELAY=-1");
        Launcher.main(new String[]{"load", "examples/model.sql"});
    }

    /**
     * Every test uses model 1. The dimension ids passed are 10, 11 and 12, plus 99, which
     * startDialogRefusals inserts itself.
     */
    private static Map<String, Object> params(String billFormId, long dimId) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("BillFormId", billFormId);
        p.put("modelid", 1L);
        p.put("dimensionId", dimId);
        return p;
    }

    private static String name(String table, long id) {
        // This takes the first row's fname, so an id with no row throws IndexOutOfBoundsException
        // instead of giving null.
        return (String) DB.query("select fname from " + table + " where fid = ?", id).get(0).get("fname");
    }

    @Test
    public void startDialogOpensImportingFormWithParams() throws Exception {
        Map<String, Object> shown = Launcher.start("examples/account-names.csv", false, params("bcm_accountmemberimp", 12))
                .getFormShowParameter().getCustomParams();
        assertEquals("override", shown.get("Type"));
        assertEquals("number", shown.get("KeyFields"));
        assertEquals("save", shown.get("OpSave"));
        assertEquals(Boolean.FALSE, shown.get("IsDryRunPattern"));
        // The dimensionId put into params comes back under BcmDimensionId as a Long, so it is
        // compared with 12L, not 12.
        assertEquals(12L, shown.get("BcmDimensionId"));
    }

    @Test
    public void startDialogRefusals() throws Exception {
        // Each refusal shows up as a null view, starting with a missing file path.
        assertNull(Launcher.start(null, false, params("bcm_accountmemberimp", 12)));
        Map<String, Object> noKey = params("bcm_accountmemberimp", 12);
        // The key is present but its value is empty, and that alone makes start refuse.
        noKey.put("isOnlyImportName", "");
        assertNull(Launcher.start("examples/account-names.csv", false, noKey));
        // The unlock in finally keeps dimension 12 from staying locked for later tests even when
        // the assertion fails.
        DimensionLockHelper.lock(12);
        try {
            assertNull(Launcher.start("examples/account-names.csv", false, params("bcm_accountmemberimp", 12)));
        } finally {
            DimensionLockHelper.unlock(12);
        }
        DB.execute(null, "insert into t_bcm_dimension (fid, fnumber, fmodelid, fmembermodel, fmembertable) values (99, 'Big', 1, 'bcm_accountmembertree', 't_bcm_accountmembertree')", new Object[0]);
        // H2's system_range(1, 30001) inserts 30001 members, with ids 5000001 to 5030001, into
        // dimension 99. With that many members a preview start (true) is refused, while a normal
        // start (false) is still allowed.
        DB.execute(null, "insert into t_bcm_accountmembertree (fid, fdimensionid) select x + 5000000, 99 from system_range(1, 30001)", new Object[0]);
        try {
            assertNull(Launcher.start("examples/account-names.csv", true, params("bcm_accountmemberimp", 99)));
            assertNotNull(Launcher.start("examples/account-names.csv", false, params("bcm_accountmemberimp", 99)));
        } finally {
            // Only the members are removed, and the dimension row 99 stays in t_bcm_dimension.
            DB.execute(null, "delete from t_bcm_accountmembertree where fdimensionid = 99", new Object[0]);
        }
    }

    @Test
    public void nameImportUpdatesGoodRowsAndRejectsBadOnes() throws Exception {
        Map<String, Object> p = params("bcm_entitymemberimp", 10);
        // Setting cslscheme 500 and appid cm makes the import parameters carry ServiceAppId. The
        // test removes that key further down to leave the CM context.
        p.put("cslscheme", 500L);
        p.put("appid", "cm");
        FormView importing = Launcher.start("examples/entity-names.csv", false, p);
        Launcher.play(importing.getFormShowParameter().getCustomParams(), "examples/entity-names.csv");
        assertTrue(name("t_bcm_entitymembertree", 101).contains("Headquarters"));
        assertTrue(name("t_bcm_entitymembertree", 104).contains("华东分部"));
        assertTrue(name("t_bcm_entitymembertree", 103).contains("子公司\""));
        // The test expects a t_log entry whose description starts with E01: after the first
        // import.
        assertFalse(DB.query("select * from t_log where fopdescription like 'E01:%'").isEmpty());
        Path noSchemeNumber = Files.createTempFile("entity-names", ".csv");
        noSchemeNumber.toFile().deleteOnExit();
        // The E01 line has a scheme name but an empty scheme number, and the E0101 line has only
        // number S1. The failure is printed as row 2 while 103 still takes 子公司乙, so in that
        // numbering the header counts as row 1.
        Files.write(noSchemeNumber, "number,name.zh_CN,cslscheme.name,cslscheme.number\nE01,总部乙,方案一,\nE0101,子公司乙,,S1\n".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for a UTF-8 stream so the lines play prints per row can be
        // checked. The finally block restores it even if play throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Launcher.play(importing.getFormShowParameter().getCustomParams(), noSchemeNumber.toString());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("row 2 failed: [组织视图编码为空。]"));
        assertFalse(name("t_bcm_entitymembertree", 101).contains("总部乙"));
        assertTrue(name("t_bcm_entitymembertree", 103).contains("子公司乙"));
        // Emptying t_bcm_dimchangetime first means the later assertion can only pass if the non-CM
        // run wrote the record itself.
        DB.execute(null, "delete from t_bcm_dimchangetime", new Object[0]);
        // The map is copied so that removing ServiceAppId leaves the importing view's own
        // parameters unchanged.
        Map<String, Object> notCm = new LinkedHashMap<>(importing.getFormShowParameter().getCustomParams());
        notCm.remove("ServiceAppId");
        // Outside CM, CslSchemeValidator passes every row. The check below needs a change time for
        // dimension 10 and scheme 500, the cslscheme given at start.
        Launcher.play(notCm, noSchemeNumber.toString());
        assertFalse(DB.query("select * from t_bcm_dimchangetime where fdimensionid = 10 and fcslscheme = 500").isEmpty());
    }

    @Test
    public void currencyRuleRejectsParentChange() throws Exception {
        FormView importing = Launcher.start("examples/currency-names.csv", false, params("bcm_currencymemberimp", 11));
        Launcher.play(importing.getFormShowParameter().getCustomParams(), "examples/currency-names.csv");
        // The test expects 202 to be renamed while 203 keeps 美元 and does not take US Dollar.
        assertTrue(name("t_bcm_currencymembertree", 202).contains("人民币元"));
        assertTrue(name("t_bcm_currencymembertree", 203).contains("美元"));
        assertFalse(name("t_bcm_currencymembertree", 203).contains("US Dollar"));
    }

    @Test
    public void previewPersistsNothingAndCachesRows() throws Exception {
        // Passing true starts a preview (IsDryRunPattern), so member 301 must keep its name and
        // the result goes only to the app cache.
        FormView importing = Launcher.start("examples/account-names.csv", true, params("bcm_accountmemberimp", 12));
        Launcher.play(importing.getFormShowParameter().getCustomParams(), "examples/account-names.csv");
        assertFalse(name("t_bcm_accountmembertree", 301).contains("Cash"));
        String time = (String) AppCacheServiceHelper.get("view_import_time");
        // The key joins "dim_import_ret1", a literal "1", the dimension id 12 and the cached
        // view_import_time. For example, this gives "dim_import_ret1112" followed by the time
        // text.
        assertTrue(((String) AppCacheServiceHelper.get("dim_import_ret1" + "1" + 12 + time)).contains("Cash"));
        assertNotNull(AppCacheServiceHelper.get("dim_import_ret1historyContent"));
    }

    @Test
    public void currencyEditLocksAndCopiesNameToProcessMember() throws Exception {
        // Opening 203 with no values already disables both name and number.
        FormView tcf = Launcher.edit("203", new LinkedHashMap<>());
        assertFalse(tcf.isEnabled("name"));
        assertFalse(tcf.isEnabled("number"));
        // For id 999, with no stored member, the test expects a notification text rather than a
        // form.
        assertTrue(Launcher.edit("999", new LinkedHashMap<>()).getNotifications().contains("该维度成员已经不存在。"));
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("isstorage", "3");
        // Passing isstorage "3" is enough to disable description on member 202.
        assertFalse(Launcher.edit("202", share).isEnabled("description"));
        Map<String, Object> rename = new LinkedHashMap<>();
        rename.put("name", "人民币二");
        Launcher.edit("202", rename);
        // Renaming currency member 202 is expected to write the new name to member 402 of the
        // process member tree.
        assertTrue(name("t_bcm_processmembertree", 402).contains("人民币二"));
    }
}
