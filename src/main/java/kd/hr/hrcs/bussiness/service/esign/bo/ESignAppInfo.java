/*
 * Holds one e-signature provider app configuration for a provider and legal entity, with fixed
 * fields plus a mutable map of extra parameters. The eight-argument build checks whether the
 * passed secret equals the mask from ESignAppCfgEditPage; if so, it loads the encrypted secret
 * from the stored app config record and hands it on. The constructor then tries to decrypt that
 * value with the scheme id from EncryptionSchemeUtil. It falls back to the secret passed in when
 * there is nothing to decrypt, no scheme, or decryption reports failure.
 */
package kd.hr.hrcs.bussiness.service.esign.bo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.esign.constant.ESignAppCfgEditPage;
import kd.hr.hrcs.bussiness.service.esign.util.ESignAppCfgUtil;
import kd.hr.hrcs.bussiness.service.esign.util.EncryptionSchemeUtil;

public class ESignAppInfo {
    private final String configId;
    /**
     * 电子合同服务商id
     */
    private final String spId;
    /**
     * 法人id
     */
    private final String corporateId;

    private final String appId;

    private final String appSecret;

    private final String serverUrl;

    private final String thirdCorpId;

    private final Long cfgDateTime;

    /**
     * Initial capacity 4; the getter and both setters hand out this same live map, not a copy.
     */
    private final Map<String, String> extParam = new HashMap<>(4);

    private ESignAppInfo(String spId, String corporateId, String appId, String appSecret, String serverUrl, String thirdCorpId, String configId, Long cfgDateTime, String appSecretEn) {
        this.spId = spId;
        this.corporateId = corporateId;
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.thirdCorpId = thirdCorpId;
        this.configId = configId;
        this.cfgDateTime = cfgDateTime;
        // A scheme id of 0 is treated as no encryption configured, so decryption is skipped and
        // appSecret is kept.
        long enSchemeId = EncryptionSchemeUtil.getEncryptionSchemeId();
        if (HRStringUtils.isNotEmpty(appSecretEn) && enSchemeId != 0L) {
            JSONObject decodeData = PermissionServiceHelper.decryptData(enSchemeId, appSecretEn);
            // decryptData answers with a JSON object; only a true success flag replaces the secret
            // with its data field, otherwise the value passed as appSecret is kept, even if it is
            // the mask.
            if (decodeData.getBoolean("success")) {
                this.appSecret = decodeData.getString("data");
            } else {
                this.appSecret = appSecret;
            }
        }else{
            this.appSecret = appSecret;
        }

    }

    public static ESignAppInfo build(String spId, String corporateId, String appId, String appSecret, String serverUrl, String thirdCorpId, String configId, Long cfgDateTime) {
        //appSecret为掩码时，从配置中取加密后的appSecret
        String appSecretEn=null;
        // When appSecret is "******", spId and corporateId are parsed with Long.parseLong to find
        // the record, so both must be numeric strings or a NumberFormatException is thrown; any
        // other appSecret leaves appSecretEn null and the secret is used as given.
        if(ESignAppCfgEditPage.ENCODE_VALUE.equals(appSecret)) {
           DynamicObject appCfg=ESignAppCfgUtil.getTargetAppCfgDyn(Long.parseLong(spId),Long.parseLong(corporateId));
            appSecretEn=appCfg.getString(ESignAppCfgEditPage.FIELD_APPSECRETEN);
        }
       return build(spId, corporateId, appId, appSecret, serverUrl, thirdCorpId, configId, cfgDateTime,appSecretEn);
    }

    /**
     * Takes the encrypted secret directly and skips the config lookup; a null or empty appSecretEn
     * keeps appSecret.
     */
    public static ESignAppInfo build(String spId, String corporateId, String appId, String appSecret, String serverUrl, String thirdCorpId, String configId, Long cfgDateTime,String appSecretEn) {
        return new ESignAppInfo(spId, corporateId, appId, appSecret, serverUrl, thirdCorpId, configId, cfgDateTime,appSecretEn);
    }

    public String getSpId() {
        return spId;
    }

    public String getCorporateId() {
        return corporateId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Map<String, String> getExtParam() {
        return extParam;
    }

    /**
     * Adds or overwrites one key and returns the same live map, so later changes are also seen
     * through getExtParam.
     */
    public Map<String, String> setExtParam(String key, String value) {
        extParam.put(key, value);
        return extParam;
    }


    /**
     * Copies all entries, overwriting existing keys; a null map makes HashMap.putAll throw a
     * NullPointerException.
     */
    public Map<String, String> setExtParams(Map<String, String> params) {
        extParam.putAll(params);
        return extParam;
    }

    public String getConfigId() {
        return configId;
    }

    public Long getCfgDateTime() {
        return cfgDateTime;
    }


    public String getThirdCorpId() {
        return thirdCorpId;
    }
}
