// Stand-in of the low-code platform: resource texts; answers the default (Chinese) text as given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
