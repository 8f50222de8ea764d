// A plugin that writes operation logs.
package kd.fi.bcm.formplugin;

public interface IOperationLog {

    void writeLog(String opName, String opDescription);

    String getBizEntityNumber();

    String getBizAppId();
}
