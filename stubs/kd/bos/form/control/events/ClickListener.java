// Stand-in of the low-code platform: receives clicks on controls.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
