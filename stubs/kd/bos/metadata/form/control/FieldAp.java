// Stand-in of the host platform's field control metadata: its display mask.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {

    private String mask;

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
