// Writes the operation log of imported members: one entry per added member or per changed member
// listing its changed fields.
package kd.fi.bcm.formplugin.dimension.batchimp.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.fi.bcm.business.util.OperationLogUtil;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.log.DimMemberOperateTypeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.DynUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.OverrideResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.PersistEntry;

/**
 * Turns import results into operation log entries. Inserted members become pairs with no origin,
 * overridden members become pairs of old and new object, and both kinds go through
 * handModifyLogAsync. describe compares each pair's number, texts and parent and yields the entry
 * text, or null to skip it, while norm and text make multilingual and null values comparable and
 * printable.
 */
public class CommonPostImportHandler implements IDimensionImportHandler {
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, CommonPostImportHandler.class);
    /**
     * Fields compared for changes; the parent is compared separately, by id.
     */
    private static final String[] FIELDS = {"number", "name", "simplename", "description"};

    private final DimensionImportContext context;

    public CommonPostImportHandler(DimensionImportContext context) {
        this.context = context;
    }

    @Override
    public void postInsert(List<PersistEntry> entries) {
        List<Pair<DynamicObject, DynamicObject>> pairs = new ArrayList<>(entries.size());
        // A null origin marks an added member, which describe writes as its number and name.
        entries.forEach(e -> pairs.add(new Pair<>(null, e.getMemberTreeDy())));
        handModifyLogAsync(pairs, DimMemberOperateTypeEnum.IMPORT_ADD);
    }

    @Override
    public void postOverride(List<OverrideResultEntry> entries) {
        List<Pair<DynamicObject, DynamicObject>> pairs = new ArrayList<>(entries.size());
        for (OverrideResultEntry e : entries) {
            // An entry missing either its old or its new object is left out of the log.
            if (e.getOriginDy() != null && e.getOverridDy() != null) {
                pairs.add(new Pair<>(e.getOriginDy(), e.getOverridDy()));
            }
        }
        handModifyLogAsync(pairs, DimMemberOperateTypeEnum.IMPORT_EDIT);
    }

    /** Runs in the caller's thread so that the log is complete when the import ends. */
    public static void handModifyLogAsync(List<Pair<DynamicObject, DynamicObject>> originAndNew, DimMemberOperateTypeEnum type) {
        // One try covers the whole loop, so an exception on one pair stops the entries after it;
        // the error is only logged and never reaches the import.
        try {
            // The log service is looked up once per call.
            ILogService logService = (ILogService) ServiceFactory.getService(ILogService.class);
            for (Pair<DynamicObject, DynamicObject> pair : originAndNew) {
                String desc = describe(pair.p1, pair.p2);
                if (desc != null) {
                    DynamicObject dy = pair.p2;
                    // Operation name from the enum, model from the member's model reference, and
                    // the member's entity name as the business object.
                    logService.addLog(OperationLogUtil.buildLogInfo(type.getName(), desc,
                            DynUtils.getBaseId("importLog", dy, "model"), dy.getDataEntityType().getName()));
                }
            }
        } catch (Exception e) {
            LOG.error("failed to write dimension import log: " + e.getMessage(), e);
        }
    }

    /** e.g. "A01: name 'Old' -> 'New'"; null when nothing changed. */
    private static String describe(DynamicObject origin, DynamicObject now) {
        // E.g. member A01 whose texts stay the same and whose parent moves from id 0 to id 12
        // gives "A01: parent '0' -> '12'".
        String number = now.getString("number");
        if (origin == null) {
            // An added member always gets an entry, e.g. "A01: Cash".
            return number + ": " + text(now.get("name"));
        }
        List<String> changes = new ArrayList<>(4);
        for (String f : FIELDS) {
            // Values compare after norm, so null and an all-blank multilingual value count as
            // unchanged.
            if (!Objects.equals(norm(origin.get(f)), norm(now.get(f)))) {
                changes.add(f + " '" + text(origin.get(f)) + "' -> '" + text(now.get(f)) + "'");
            }
        }
        // Parents compare by id, so a move shows parent ids rather than numbers.
        long oldParent = DynUtils.getBaseId("importLog", origin, "parent");
        long newParent = DynUtils.getBaseId("importLog", now, "parent");
        if (oldParent != newParent) {
            changes.add("parent '" + oldParent + "' -> '" + newParent + "'");
        }
        // Null means nothing changed, and the caller writes no entry.
        return changes.isEmpty() ? null : number + ": " + String.join(", ", changes);
    }

    /** Multilingual values compare by their non-blank entries. */
    private static Object norm(Object v) {
        // A map becomes a sorted TreeMap of its non-blank entries, so key order and blank
        // languages don't matter: {en_US=Cash, zh_CN=} equals {en_US=Cash}.
        if (v instanceof Map) {
            Map<String, String> m = new TreeMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> {
                if (x != null && !x.toString().isEmpty()) {
                    m.put(String.valueOf(k), x.toString());
                }
            });
            // A map with no non-blank entry becomes "", which equals a null value.
            return m.isEmpty() ? "" : m;
        }
        // Other values compare as text, so the number 5 and the string "5" are equal.
        return v == null ? "" : v.toString();
    }

    private static String text(Object v) {
        // A LocaleString prints its getLocaleValue text; anything else prints its normalised form,
        // "" for null.
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        Object n = norm(v);
        return n.toString();
    }
}
