// Stand-in of the host platform's permission service: decrypts data of an encryption scheme (AES, key from the scheme id); whether a stored user (bos_user) is an administrator.
package kd.bos.servicehelper.permission;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** {success: true, data: plain text}, or {success: false, message} when the cipher does not decrypt. */
    public static JSONObject decryptData(long schemeId, String cipherText) {
        JSONObject result = new JSONObject();
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(schemeId).getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            result.put("data", new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8));
            result.put("success", true);
        } catch (Exception e) {
            result.put("success", false);
            result.put("message", e.getMessage());
        }
        return result;
    }

    public static boolean isAdminUser(long userId) {
        List<DynamicObject> users = DataStore.load("bos_user", new QFilter[]{new QFilter("id", "=", userId)}, null);
        return !users.isEmpty() && users.get(0).getBoolean("isadmin");
    }
}
