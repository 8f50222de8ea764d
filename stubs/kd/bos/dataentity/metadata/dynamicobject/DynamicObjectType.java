// Stand-in of the low-code platform: the type of a data object. Entity X is stored in table t_X;
// its fields are the table's columns (f<field>, references f<field>id), references and
// multilingual fields as named in the entities.properties resource.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;

public class DynamicObjectType {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final Properties META = new Properties();

    static {
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/entities.properties")) {
            META.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final String name;
    private String table;
    /** field -> column type name, in column order. */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Set<String> locale = new HashSet<>(Arrays.asList(META.getProperty("locale", "").split(",")));

    /**
     * This stub takes a type's fields from the embedded database's table columns, whereas the
     * platform builds types from entity metadata.
     */
    private DynamicObjectType(String name) {
        this.name = name;
        try (Connection c = DB.connection();
             PreparedStatement ps = c.prepareStatement("select column_name, data_type from information_schema.columns "
                     + "where lower(table_name) = ? order by ordinal_position")) {
            ps.setString(1, "t_" + name);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    table = "t_" + name;
                    String col = rs.getString(1).toLowerCase().substring(1);
                    String field = getRefEntityOf(col.endsWith("id") ? col.substring(0, col.length() - 2) : "") != null
                            ? col.substring(0, col.length() - 2) : col;
                    fields.put(field, rs.getString(2).toUpperCase());
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DynamicObjectType of(String name) {
        return TYPES.computeIfAbsent(name, DynamicObjectType::new);
    }

    public String getName() {
        return name;
    }

    /** The table of the entity, or null when it has none (such objects live in memory only). */
    public String getTableName() {
        return table;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public boolean hasField(String field) {
        return fields.containsKey(field);
    }

    public boolean isLocale(String field) {
        return locale.contains(field);
    }

    public String getRefEntity(String field) {
        return fields.containsKey(field) ? getRefEntityOf(field) : null;
    }

    private String getRefEntityOf(String field) {
        String target = META.getProperty("ref." + field);
        return "@self".equals(target) ? name : target;
    }

    public String getColumn(String field) {
        return "f" + field + (getRefEntity(field) != null ? "id" : "");
    }
}
