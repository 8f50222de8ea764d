// Stand-in of the low-code platform: a field of the form model changed its value.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final String name;
    private final Object oldValue;
    private final Object newValue;

    public PropertyChangedArgs(String name, Object oldValue, Object newValue) {
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getName() {
        return name;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
