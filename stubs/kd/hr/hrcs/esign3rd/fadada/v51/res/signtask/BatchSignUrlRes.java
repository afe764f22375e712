// Stand-in of the e-signature service client's batch sign link response data.
package kd.hr.hrcs.esign3rd.fadada.v51.res.signtask;

public class BatchSignUrlRes {

    private String batchSignUrl;

    public String getBatchSignUrl() {
        return batchSignUrl;
    }

    public void setBatchSignUrl(String batchSignUrl) {
        this.batchSignUrl = batchSignUrl;
    }
}
