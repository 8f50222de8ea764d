// Stand-in of the low-code platform: string values cached for one open page.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
