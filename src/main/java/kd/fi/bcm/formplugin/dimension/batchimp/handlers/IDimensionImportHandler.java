// Follow-up work after a batch of members has been committed.
package kd.fi.bcm.formplugin.dimension.batchimp.handlers;

import java.util.List;

import kd.fi.bcm.formplugin.dimension.batchimp.helper.OverrideResultEntry;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.PersistEntry;

public interface IDimensionImportHandler {
    void postInsert(List<PersistEntry> entries);

    void postOverride(List<OverrideResultEntry> entries);
}
