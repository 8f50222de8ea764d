// The applications: consolidation (cm) and report (rpt).
package kd.fi.bcm.common.enums;

public enum ApplicationTypeEnum {
    CM("cm"), RPT("rpt");

    public final String appnum;

    ApplicationTypeEnum(String appnum) {
        this.appnum = appnum;
    }
}
