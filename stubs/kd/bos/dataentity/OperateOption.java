// Stand-in of the host platform's operation options: handed to an operation, no option is read.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
