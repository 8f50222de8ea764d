/*
 * Remembers the values of a dimension member as its edit page opened (page cache "originValues",
 * JSON of number and name), so later property changes can be compared with them.
 */
package kd.fi.bcm.formplugin.dimensionnew.prpertychangeaction;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.bcm.common.json.JacksonUtils;

public class PropertyChangeTips {

    public static final String ORIGIN_VALUES = "originValues";

    public static void afterOpenPage(IDataModel model, IFormView view) {
        Map<String, Object> origin = new LinkedHashMap<>();
        origin.put("number", model.getValue("number"));
        Object name = model.getValue("name");
        origin.put("name", name == null ? null : name.toString());
        view.getPageCache().put(ORIGIN_VALUES, JacksonUtils.toJson(origin));
    }
}
