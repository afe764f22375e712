// Stand-in of the e-signature service client's access token response data.
package kd.hr.hrcs.esign3rd.fadada.v51.res.service;

public class AccessTokenRes {

    private String accessToken;

    private String expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
