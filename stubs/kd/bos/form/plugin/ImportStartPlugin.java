// Stand-in of the low-code platform: base plugin of the import start dialog. An upload puts the
// file url into field "filepath"; the reset button clears it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class ImportStartPlugin extends AbstractFormPlugin implements UploadListener {

    @Override
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        getModel().setValue("filepath", urls == null || urls.length == 0 ? null : urls[0]);
    }

    @Override
    public void click(EventObject evt) {
        if ("btnresetfile".equalsIgnoreCase(((Control) evt.getSource()).getKey())) {
            getModel().setValue("filepath", null);
        }
    }
}
