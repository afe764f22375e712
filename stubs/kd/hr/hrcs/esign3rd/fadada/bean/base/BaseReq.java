// Stand-in of the e-signature service client's request base: the access token every call carries.
package kd.hr.hrcs.esign3rd.fadada.bean.base;

public class BaseReq {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
