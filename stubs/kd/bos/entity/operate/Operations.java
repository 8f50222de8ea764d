// Stand-in of the low-code platform: the operations of an entity type (here only its save key).
package kd.bos.entity.operate;

public class Operations {
    private final String save;

    public Operations(String save) {
        this.save = save;
    }

    public String getSave() {
        return save;
    }
}
