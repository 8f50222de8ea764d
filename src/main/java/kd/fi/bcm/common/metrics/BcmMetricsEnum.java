// Business metrics of the app.
package kd.fi.bcm.common.metrics;

public enum BcmMetricsEnum {
    DIM_MEMBER_SAVE
}
