// Permission-class follow-up of imported members; this build keeps no permission classes, so
// there is nothing to assign.
package kd.fi.bcm.formplugin.dimension.batchimp.handlers;

import java.util.List;

import kd.fi.bcm.formplugin.dimension.batchimp.helper.DimensionImportContext;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.OverrideResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.PersistEntry;

public class PermClassImportHandler implements IDimensionImportHandler {
    private final DimensionImportContext context;

    public PermClassImportHandler(DimensionImportContext context) {
        this.context = context;
    }

    @Override
    public void postInsert(List<PersistEntry> entries) {
    }

    @Override
    public void postOverride(List<OverrideResultEntry> entries) {
    }

    public DimensionImportContext getContext() {
        return context;
    }
}
