// Stand-in of the host platform's server time service: this machine's clock.
package kd.bos.servicehelper;

import java.util.Date;

public final class TimeServiceHelper {

    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
