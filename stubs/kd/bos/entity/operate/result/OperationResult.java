// Stand-in of the low-code platform: the outcome of an operation (success, saved ids, message).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final boolean success;
    private final List<Object> successPkIds;
    private final String message;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public OperationResult(boolean success, List<Object> successPkIds, String message) {
        this.success = success;
        this.successPkIds = new ArrayList<>(successPkIds);
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public String getMessage() {
        return message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
