// Stand-in of the host platform's task-click base: the schedule UI hands in the task id, job form info and main view; the task is read from the sch_task rows of the store.
package kd.bos.schedule.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {

    private String taskId;

    private JobFormInfo jobFormInfo;

    private IFormView mainView;

    private String progressPageId;

    public void initialize(String taskId, JobFormInfo jobFormInfo, IFormView mainView) {
        this.taskId = taskId;
        this.jobFormInfo = jobFormInfo;
        this.mainView = mainView;
    }

    public abstract void click(ClickEventArgs e);

    public String getTaskId() {
        return taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public TaskInfo queryTask() {
        DynamicObject task = DataStore.load("sch_task", new QFilter[]{new QFilter("id", "=", taskId)}, null).stream()
                .findFirst().orElseThrow(() -> new IllegalStateException("Task not found: " + taskId));
        return new TaskInfo(task.getDate("endtime"));
    }

    public boolean isExistProgressForm() {
        return progressPageId != null;
    }

    public String getProgressPageId() {
        return progressPageId;
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }
}
