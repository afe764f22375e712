// Stand-in of the e-signature service client's result helper: logs a response through the client's JSON strategy.
package kd.hr.hrcs.esign3rd.fadada.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;

public final class ResultUtil {

    private static final Logger LOGGER = Logger.getLogger(ResultUtil.class.getName());

    private ResultUtil() {
    }

    public static void printLog(BaseRes<?> res, JsonStrategy jsonStrategy) {
        if (res == null) {
            LOGGER.warning("fdd response is null");
            return;
        }
        LOGGER.log(res.isSuccess() ? Level.INFO : Level.WARNING, "fdd response |" + jsonStrategy.toJson(res));
    }
}
