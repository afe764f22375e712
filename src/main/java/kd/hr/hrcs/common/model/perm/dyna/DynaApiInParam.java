/*
 * Describes one input parameter of an API call: the in-param entry id, the source field key that
 * feeds it, the API source it belongs to, its type, a default value and its order. DynaApiInfo
 * carries a list of these.
 */
package kd.hr.hrcs.common.model.perm.dyna;

/**
 * API入参：数据源参数行与API入参分录
 */
public class DynaApiInParam {

    private Long inParamEntryId;

    private String srcFieldKey;

    /**
     * Links the parameter back to an API source; DynaApiInfo and DynaPublisherDs each also carry
     * an apiSourceId.
     */
    private Long invokeApiSourceId;

    private String inParamType;

    private String inParamDefault;

    /**
     * Boxed Integer, so an unset order is null. Any sort on seq must allow for that, since
     * unboxing null throws NullPointerException.
     */
    private Integer seq;

    public Long getInParamEntryId() {
        return inParamEntryId;
    }

    public void setInParamEntryId(Long inParamEntryId) {
        this.inParamEntryId = inParamEntryId;
    }

    public String getSrcFieldKey() {
        return srcFieldKey;
    }

    public void setSrcFieldKey(String srcFieldKey) {
        this.srcFieldKey = srcFieldKey;
    }

    public Long getInvokeApiSourceId() {
        return invokeApiSourceId;
    }

    public void setInvokeApiSourceId(Long invokeApiSourceId) {
        this.invokeApiSourceId = invokeApiSourceId;
    }

    public String getInParamType() {
        return inParamType;
    }

    public void setInParamType(String inParamType) {
        this.inParamType = inParamType;
    }

    public String getInParamDefault() {
        return inParamDefault;
    }

    public void setInParamDefault(String inParamDefault) {
        this.inParamDefault = inParamDefault;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    /**
     * Lists all six fields on one line for logging.
     */
    @Override
    public String toString() {
        return "DynaApiInParam{inParamEntryId=" + inParamEntryId + ", srcFieldKey=" + srcFieldKey
                + ", invokeApiSourceId=" + invokeApiSourceId + ", inParamType=" + inParamType
                + ", inParamDefault=" + inParamDefault + ", seq=" + seq + "}";
    }
}
