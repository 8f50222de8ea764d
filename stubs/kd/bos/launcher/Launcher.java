// Stand-in of the low-code platform: the host's part of the start. It loads records, opens the
// import start dialog and plays the importing form, or opens the currency member edit form.
//   load <file.sql>
//   import|preview <data.csv> [param=value ...]
//   edit <memberId> [param=value ...] [field=value ...]
package kd.bos.launcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.fi.bcm.business.serviceHelper.AppCacheServiceHelper;

public class Launcher {
    static final String START_PLUGIN = "kd.fi.bcm.formplugin.dimension.batchimp.bos.BcmBatchImportStartPlugin";
    static final String EDIT_PLUGIN = "kd.fi.bcm.formplugin.dimensionnew.CurrencyMemberEdit";
    static final List<String> EDIT_PARAMS = Arrays.asList("id", "modelId", "isstorage", "issysmember");

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: load <file.sql> | import|preview <data.csv> [param=value ...] | edit <memberId> [param=value ...] [field=value ...]");
            return;
        }
        Map<String, Object> kv = new LinkedHashMap<>();
        for (String a : Arrays.copyOfRange(args, 2, args.length)) {
            String k = a.substring(0, a.indexOf('='));
            String v = a.substring(a.indexOf('=') + 1);
            kv.put(k, v.matches("-?\\d{1,18}") && !EDIT_PARAMS.contains(k) ? (Object) Long.valueOf(v) : v);
        }
        if ("load".equals(args[0])) {
            for (String sql : new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8).split(";\\s*\\n")) {
                if (!sql.trim().isEmpty()) {
                    DB.execute(null, sql, new Object[0]);
                }
            }
            System.out.println("loaded " + args[1]);
        } else if ("edit".equals(args[0])) {
            edit(args[1], kv);
        } else {
            FormView importing = start(args[1], "preview".equals(args[0]), kv);
            if (importing != null) {
                play(importing.getFormShowParameter().getCustomParams(), args[1]);
            }
        }
    }

    /** Opens the start dialog, uploads the file, clicks OK or preview; returns the importing form shown. */
    public static FormView start(String file, boolean preview, Map<String, Object> params) throws Exception {
        FormShowParameter sp = new FormShowParameter();
        sp.setFormId("bos_importstart");
        sp.setCustomParam("isOnlyImportName", "true");
        sp.setCustomParam("ImportPlugin", "kd.fi.bcm.formplugin.dimension.batchimp.DimMemberLocaleNameBatchUpdateImport");
        params.forEach(sp::setCustomParam);
        params.forEach((k, v) -> sp.getCustomParams().remove("".equals(v) ? k : null));
        if (params.get("appid") != null) {
            sp.setServiceAppId(params.get("appid").toString());
        }
        FormView view = new FormView(sp, new DataModel("bos_importstart"));
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(START_PLUGIN).newInstance();
        plugin.setView(view);
        plugin.initialize();
        plugin.afterBindData(new EventObject(view));
        if (file != null) {
            view.getModel().setValue("filepath", file);
        }
        plugin.click(new EventObject(view.getControl(preview ? "btnpreview" : "btnok")));
        FormShowParameter shown = view.getShownForm();
        if (shown == null || !"bcm_batch_bos_importing".equals(shown.getFormId())) {
            return null;
        }
        System.out.println("opened " + shown.getFormId() + " " + shown.getOpenStyle().getShowType() + " " + shown.getCustomParams());
        return new FormView(shown, new DataModel("bcm_batch_bos_importing"));
    }

    /** Plays the importing form: runs the named import plugin on the rows of the data file. */
    public static List<ApiResult> play(Map<String, Object> option, String file) throws Exception {
        ImportContext ctx = new ImportContext((String) option.get("BillFormId"), (String) option.get("ServiceAppId"),
                new LinkedHashMap<>(option), Collections.singletonList(option.get("Url")));
        BatchImportPlugin plugin = (BatchImportPlugin) Class.forName((String) option.get("ImportPlugin")).newInstance();
        plugin.setContext(RequestContext.get(), ctx, new ArrayList<>());
        ImportLogger logger = new ImportLogger();
        List<ApiResult> results = plugin.importRows(readRows(file), logger);
        logger.getLogs().forEach((row, msgs) -> System.out.println("row " + row + (logger.getFailedRows().contains(row) ? " failed: " : ": ") + msgs));
        results.forEach(r -> System.out.println("saved: " + r.getData()));
        String table = (String) DB.query("select fmembertable from t_bcm_dimension where fid = ?", option.get("BcmDimensionId")).get(0).get("fmembertable");
        DB.query("select fnumber, fname, fsimplename, fdescription, fstoragetype from " + table + " where fdimensionid = ? order by fnumber, fstoragetype",
                option.get("BcmDimensionId")).forEach(r -> System.out.println("member " + r.values()));
        DB.query("select * from t_bcm_dimchangetime where fdimensionid = ?", option.get("BcmDimensionId")).forEach(r -> System.out.println("changetime " + r));
        DB.query("select fopname, fopdescription, fbizobjid from t_log order by fid").forEach(r -> System.out.println("log " + r.values()));
        if (Boolean.TRUE.equals(option.get("IsDryRunPattern"))) {
            String key = "dim_import_ret1" + RequestContext.get().getUserId() + option.get("BcmDimensionId") + AppCacheServiceHelper.get("view_import_time");
            System.out.println("cache rows " + AppCacheServiceHelper.get(key));
            System.out.println("cache results " + AppCacheServiceHelper.get(key + "content"));
            System.out.println("cache history " + AppCacheServiceHelper.get("dim_import_ret1historyContent"));
        }
        return results;
    }

    /** Reads a CSV stand-in of the spreadsheet: a header of field keys, "a.b" columns as nested values. */
    public static List<ImportBillData> readRows(String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        List<String> header = cells(lines.get(0));
        JSONObject cols = new JSONObject();
        header.forEach(h -> cols.put(h.split("\\.")[0], h));
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i).trim().isEmpty()) {
                continue;
            }
            List<String> cells = cells(lines.get(i));
            JSONObject data = new JSONObject(true);
            for (int c = 0; c < header.size() && c < cells.size(); c++) {
                if (cells.get(c).isEmpty()) {
                    continue;
                }
                String[] key = header.get(c).split("\\.", 2);
                if (key.length == 1) {
                    data.put(key[0], cells.get(c));
                } else {
                    JSONObject nested = data.getJSONObject(key[0]) == null ? new JSONObject(true) : data.getJSONObject(key[0]);
                    nested.put(key[1], cells.get(c));
                    data.put(key[0], nested);
                }
            }
            rows.add(new ImportBillData(data, i + 1, i + 1, new ImportBillData.EntityMapping(cols)));
        }
        return rows;
    }

    private static List<String> cells(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ',' && !quoted) {
                out.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        out.add(cur.toString().trim());
        return out;
    }

    /** Opens the currency member edit form on a member; with field values given, saves them. */
    public static FormView edit(String memberId, Map<String, Object> kv) throws Exception {
        FormShowParameter sp = new FormShowParameter();
        sp.setFormId("bcm_currencymember");
        sp.setCustomParam("id", memberId);
        DataModel model = new DataModel("bcm_currencymembertree");
        FormView view = new FormView(sp, model);
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(EDIT_PLUGIN).newInstance();
        plugin.setView(view);
        plugin.initialize();
        boolean loaded = model.load(Long.valueOf(memberId));
        sp.setCustomParam("modelId", loaded ? String.valueOf(model.getDataEntity().getLong("model.id")) : "0");
        kv.forEach((k, v) -> {
            if (EDIT_PARAMS.contains(k)) {
                sp.setCustomParam(k, v.toString());
            }
        });
        plugin.afterCreateNewData(new EventObject(view));
        plugin.afterLoadData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        for (String f : new String[]{"name", "number", "storagetype", "description", "shielddim"}) {
            System.out.println("field " + f + (view.isEnabled(f) ? " enabled" : " locked"));
        }
        boolean edited = false;
        for (Map.Entry<String, Object> e : kv.entrySet()) {
            if (!EDIT_PARAMS.contains(e.getKey())) {
                model.setValue(e.getKey(), e.getValue().toString());
                edited = true;
            }
        }
        if (edited && loaded) {
            Save save = new Save(model);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(save);
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                return view;
            }
            OperationResult result = save.execute();
            plugin.afterDoOperation(new AfterDoOperationEventArgs(save, result));
            System.out.println("saved " + model.getDataEntity());
            DB.query("select fid, fnumber, fname from t_bcm_processmembertree where fnumber = ?", model.getValue("number"))
                    .forEach(r -> System.out.println("process member " + r.values()));
        }
        return view;
    }
}
