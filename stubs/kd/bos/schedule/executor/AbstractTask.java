// Stand-in of the host platform's scheduled-task base: the scheduler calls execute; stop marks the task ended.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    private boolean stopped;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void stop() {
        stopped = true;
    }

    public boolean isStop() {
        return stopped;
    }
}
