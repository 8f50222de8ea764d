// Stand-in of the low-code platform: where a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, InCurrentForm, MainNewTabPage
}
