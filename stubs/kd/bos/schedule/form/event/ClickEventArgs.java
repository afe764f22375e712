// Stand-in of the host platform's task-click event: whether the task is to be cleared from the task bar.
package kd.bos.schedule.form.event;

public class ClickEventArgs {

    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
