/*
 * Immutable, serializable dimension value that pairs an all-values flag with a value string. Both
 * are fixed in the constructor, and there are no setters.
 */
package kd.hr.hrcs.common.model;

import java.io.Serializable;

/**
 * 维度取值
 */
public class DimValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否全部
     */
    private final boolean all;

    /**
     * 维度值
     */
    private final String dimVal;

    public DimValue(boolean all, String dimVal) {
        this.all = all;
        this.dimVal = dimVal;
    }

    public boolean isAll() {
        return all;
    }

    public String getDimVal() {
        return dimVal;
    }
}
