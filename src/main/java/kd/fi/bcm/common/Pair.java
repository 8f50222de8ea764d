// Two values held together.
package kd.fi.bcm.common;

public class Pair<A, B> {
    public final A p1;
    public final B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
