// Stand-in of the low-code platform: a control of a form, keeping its click listeners so the host
// can fire a click.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Fires a click on this control to its listeners. */
    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(evt);
        }
    }
}
