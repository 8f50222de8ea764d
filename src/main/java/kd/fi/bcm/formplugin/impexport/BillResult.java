// The result of one imported row.
package kd.fi.bcm.formplugin.impexport;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillResult {
    private int index;
    private String number;
    /**
     * The field is spelled sucess, but toMap writes it under the key success, and readers of the
     * map must use that spelling.
     */
    private boolean sucess;
    private String message;
    private Map<String, Object> data;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * Each call builds a new insertion-ordered map with the keys index, number, success and
     * message, in that order. Unset fields appear as their defaults: index 0, success false, and
     * number and message null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("index", index);
        map.put("number", number);
        map.put("success", sucess);
        map.put("message", message);
        return map;
    }
}
