// Stand-in of the low-code platform: the view of an open form as its plugins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void showErrorNotification(String msg);

    void showForm(FormShowParameter param);

    IFormView getParentView();

    IPageCache getPageCache();

    IDataModel getModel();

    <T extends Control> T getControl(String key);
}
