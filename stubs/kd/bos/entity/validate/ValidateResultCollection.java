// Stand-in of the low-code platform: validation errors of an operation (the stand-in runs no
// validators, so it only collects messages added to it).
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<String> errors = new ArrayList<>();

    public void addError(String msg) {
        errors.add(msg);
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }
}
