// Stand-in of the host platform's workflow task info: the id and name of an open wf_task row.
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private final Long id;

    private final String name;

    public TaskInfo(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TaskInfo[" + id + ", " + name + "]";
    }
}
