// JSON reading and writing with Jackson.
package kd.fi.bcm.common.json;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts objects to and from JSON text with one shared Jackson mapper.
 */
public class JacksonUtils {
    /**
     * Default settings; one ObjectMapper can serve all threads once it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked with the original as its cause.
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
