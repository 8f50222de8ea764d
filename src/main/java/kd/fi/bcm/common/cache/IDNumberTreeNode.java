// A member of a dimension tree: id, number, name and parent.
package kd.fi.bcm.common.cache;

/**
 * Immutable node of a dimension tree; following getParent walks up to the root, whose parent is
 * null.
 */
public class IDNumberTreeNode {
    private final long id;
    private final String number;
    private final String name;
    /**
     * Null for a root node.
     */
    private final IDNumberTreeNode parent;

    public IDNumberTreeNode(long id, String number, String name, IDNumberTreeNode parent) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.parent = parent;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public IDNumberTreeNode getParent() {
        return parent;
    }
}
