// Stand-in of the low-code platform: multilingual text, one value per locale (zh_CN first).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString extends LinkedHashMap<String, String> {

    public static LocaleString fromMap(Map<?, ?> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            map.forEach((k, v) -> ls.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
        }
        return ls;
    }

    /**
     * This stub always prefers zh_CN, whereas the platform's LocaleString tries the current
     * language first.
     */
    public String getLocaleValue() {
        String zh = get("zh_CN");
        return zh != null || isEmpty() ? zh : values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
