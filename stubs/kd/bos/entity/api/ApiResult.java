// Stand-in of the low-code platform: result of an API call (success flag, data, message).
package kd.bos.entity.api;

public class ApiResult {
    private boolean success = true;
    private Object data;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
