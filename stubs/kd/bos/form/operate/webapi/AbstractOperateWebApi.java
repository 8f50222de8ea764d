// Stand-in of the low-code platform: base of the web API operations an import saves through.
package kd.bos.form.operate.webapi;

public abstract class AbstractOperateWebApi {
}
