// The system dimensions with their member tree and member entities.
package kd.fi.bcm.common.enums.dimension;

/**
 * Maps each system dimension to its member tree entity and its member entity, with lookups by tree
 * entity or by name.
 */
public enum SysDimensionEnum {
    Entity("bcm_entitymembertree", "bcm_entitymember"),
    Currency("bcm_currencymembertree", "bcm_currencymember"),
    Account("bcm_accountmembertree", "bcm_accountmember"),
    Process("bcm_processmembertree", "bcm_processmember"),
    Scenario("bcm_scenemembertree", "bcm_scenemember"),
    Year("bcm_fymembertree", "bcm_fymember"),
    Period("bcm_periodmembertree", "bcm_periodmember"),
    InternalCompany("bcm_icmembertree", "bcm_icmember");

    private final String memberTreemodel;
    private final String memberMemberModel;

    SysDimensionEnum(String memberTreemodel, String memberMemberModel) {
        this.memberTreemodel = memberTreemodel;
        this.memberMemberModel = memberMemberModel;
    }

    /**
     * The number is the constant's name, e.g. Entity gives "Entity".
     */
    public String getNumber() {
        return name();
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public String getMemberMemberModel() {
        return memberMemberModel;
    }

    /**
     * Exact, case-sensitive match on the tree entity: "bcm_fymembertree" gives Year, and an
     * unknown entity gives null.
     */
    public static SysDimensionEnum getEnumByMemberTreemodel(String treeModel) {
        for (SysDimensionEnum e : values()) {
            if (e.memberTreemodel.equals(treeModel)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches the name ignoring case, so "entity" and "ENTITY" both give Entity; no match, or a
     * null number, gives null.
     */
    public static SysDimensionEnum getEnumByNumber(String number) {
        for (SysDimensionEnum e : values()) {
            if (e.name().equalsIgnoreCase(number)) {
                return e;
            }
        }
        return null;
    }
}
