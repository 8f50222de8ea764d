// Stand-in of the low-code platform: entity types, and their operations from the forms.properties resource.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.Operations;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entity) {
        return DynamicObjectType.of(entity);
    }

    public static Operations getDataEntityOperations(String entity) {
        Properties p = new Properties();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/forms.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Operations(p.getProperty("op." + entity + ".save"));
    }
}
