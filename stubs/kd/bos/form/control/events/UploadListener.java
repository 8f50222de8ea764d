// Stand-in of the low-code platform: receives file uploads on a control.
package kd.bos.form.control.events;

public interface UploadListener {
    void upload(UploadEvent evt);
}
