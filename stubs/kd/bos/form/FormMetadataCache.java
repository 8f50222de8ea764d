// Stand-in of the low-code platform: form configurations, read from the forms.properties resource
// (form.<formId>=<entityType>); a form not listed there is its own entity type.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FormMetadataCache {
    private static final Properties FORMS = new Properties();

    static {
        try (InputStream in = FormMetadataCache.class.getResourceAsStream("/forms.properties")) {
            FORMS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(FORMS.getProperty("form." + formId, formId));
    }
}
