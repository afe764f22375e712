/*
 * Returns the id of the encryption scheme used for the stored app secret, taken from a constant on
 * the config page definition.
 */
package kd.hr.hrcs.bussiness.service.esign.util;

import kd.hr.hrcs.bussiness.service.esign.constant.ESignAppCfgEditPage;

/**
 * 集成应用密钥的加密方案
 */
public class EncryptionSchemeUtil {

    private EncryptionSchemeUtil() {
    }

    /**
     * 集成应用密钥(appsecreten)所用的加密方案id
     */
    public static long getEncryptionSchemeId() {
        return ESignAppCfgEditPage.ENCRYPTION_SCHEME_ID;
    }
}
