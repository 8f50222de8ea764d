// Stand-in of the low-code platform: how a form is opened.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.Modal;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
