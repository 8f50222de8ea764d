// Stand-in of the low-code platform: what an import runs on (form, app, options, uploaded files, log id).
package kd.bos.form.plugin.impt;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public class ImportContext {
    private final String billFormId;
    private final String appId;
    private final Map<String, Object> option;
    private final Collection<Object> urls;
    private final String logId = UUID.randomUUID().toString();

    public ImportContext(String billFormId, String appId, Map<String, Object> option, Collection<Object> urls) {
        this.billFormId = billFormId;
        this.appId = appId;
        this.option = option;
        this.urls = urls;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogId() {
        return logId;
    }

    public Collection<Object> getAllUrls() {
        return urls;
    }
}
