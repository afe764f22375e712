// Stand-in of the host platform's event before an operation runs: its source (the operation).
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private final Object source;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
