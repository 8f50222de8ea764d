// Stand-in of the low-code platform: an image control that files can be uploaded through.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Image extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public Image(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** Fires the upload of a file (by url) to the listeners. */
    public void upload(String url) {
        UploadEvent evt = new UploadEvent(this, new Object[]{url});
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.upload(evt);
        }
    }
}
