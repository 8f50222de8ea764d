// Stand-in of the low-code platform: the default save web API of an import.
package kd.bos.entity.operate.webapi;

import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class DefaultOperate extends AbstractOperateWebApi {
}
