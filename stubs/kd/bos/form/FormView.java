// Stand-in of the low-code platform: an in-memory form view keeping visible/enabled state per key,
// notifications (also printed), the last shown form, the page cache and controls made on demand.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;

public class FormView implements IFormView {
    private final FormShowParameter showParam;
    private final IDataModel model;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final IPageCache pageCache = new PageCache();
    private FormShowParameter shownForm;
    private IFormView parentView;

    public FormView(FormShowParameter showParam, IDataModel model) {
        this.showParam = showParam;
        this.model = model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParam;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String k : keys) {
            visible.put(k, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String k : keys) {
            enabled.put(k, value);
        }
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    @Override
    public void updateView(String key) {
        // nothing to refresh: values are read from the model directly
    }

    @Override
    public void showErrorNotification(String msg) {
        // The stub only keeps the message in a list and prints it to standard output, whereas the
        // platform shows it to the user as an error notification on the page.
        notifications.add(msg);
        System.out.println("[notification] " + msg);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    @Override
    public void showForm(FormShowParameter param) {
        shownForm = param;
    }

    public FormShowParameter getShownForm() {
        return shownForm;
    }

    /** The opener's view; a blank one is made when the host set none. */
    @Override
    public IFormView getParentView() {
        if (parentView == null) {
            parentView = new FormView(new FormShowParameter(), model);
        }
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> k.startsWith("btnupload") ? new Image(k) : new Control(k));
    }
}
