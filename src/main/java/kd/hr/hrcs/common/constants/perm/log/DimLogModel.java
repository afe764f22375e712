/*
 * Log form of one dimension inside a dimension group, carrying its id and name, an all-values
 * flag, and separate lists of value ids and value names.
 */
package kd.hr.hrcs.common.constants.perm.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度组中的一个维度：维度、名称、是否全部、维度值及其名称
 */
public class DimLogModel {

    private Long dimId;

    private String dimName;

    /**
     * Primitive, so it defaults to false when never set.
     */
    private boolean all;

    /**
     * Kept apart from valueNames, and nothing here ties the two lists together, so callers that
     * read them side by side must keep them the same length and order.
     */
    private List<String> valueIds = new ArrayList<>();

    private List<String> valueNames = new ArrayList<>();

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    public boolean getAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public List<String> getValueIds() {
        return valueIds;
    }

    public void setValueIds(List<String> valueIds) {
        this.valueIds = valueIds;
    }

    public List<String> getValueNames() {
        return valueNames;
    }

    public void setValueNames(List<String> valueNames) {
        this.valueNames = valueNames;
    }
}
