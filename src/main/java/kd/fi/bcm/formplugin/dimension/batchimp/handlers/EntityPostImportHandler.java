// Entity dimension follow-up: a member moved to another parent joins that parent's lock scope.
package kd.fi.bcm.formplugin.dimension.batchimp.handlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.OverrideResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.PersistEntry;

/**
 * Only entity tree imports get follow-up work here, and only for overrides that change a member's
 * parent.
 */
public class EntityPostImportHandler implements IDimensionImportHandler {
    private final DimensionImportContext context;

    public EntityPostImportHandler(DimensionImportContext context) {
        this.context = context;
    }

    @Override
    public void postInsert(List<PersistEntry> entries) {
        // new entity members are added to the lock scope while they are inserted
    }

    @Override
    public void postOverride(List<OverrideResultEntry> entries) {
        // Any other tree entity returns at once, so the handler does nothing for the other
        // dimensions.
        if (!"bcm_entitymembertree".equals(context.getEntityName())) {
            return;
        }
        Map<String, Set<String>> orgToParents = new HashMap<>(16);
        for (OverrideResultEntry e : entries) {
            // A row counts only when it names a new parent that differs from the old one. A null
            // old parent with a non-null new one counts as a move, and a null new parent is
            // skipped.
            if (e.getNewParentNumber() != null && !Objects.equals(e.getOldParentNumber(), e.getNewParentNumber())) {
                // Moves are grouped by the overridden member's number, so member M listed twice
                // with parents P1 and P2 gives {M: [P1, P2]}. Repeats of the same parent collapse
                // in the set.
                orgToParents.computeIfAbsent(e.getOverridDy().getString("number"), k -> new HashSet<>(4)).add(e.getNewParentNumber());
            }
        }
        // When no row moved, the lock scope service is not called.
        if (!orgToParents.isEmpty()) {
            LockScopeServiceHelper.addOrgToLockScope(context.getModelId(), orgToParents);
        }
    }
}
