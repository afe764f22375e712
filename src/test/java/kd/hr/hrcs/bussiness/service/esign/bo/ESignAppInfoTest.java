/*
 * Tests how ESignAppInfo.build settles the app secret. A plain secret is kept as given. A cipher
 * text passed as the last argument is decrypted and wins. A masked secret is replaced by the
 * decrypted appsecreten of the stored config with the given config id, and stays masked when that
 * value does not decrypt. The encrypt helper makes such cipher text with AES/ECB/PKCS5Padding and
 * Base64, keyed by the scheme id.
 */
package kd.hr.hrcs.bussiness.service.esign.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;
import kd.hr.hrcs.bussiness.service.esign.constant.ESignAppCfgEditPage;

class ESignAppInfoTest {

    /** The secret as the platform's encryption scheme of the app config stores it. */
    static String encrypt(String plain) throws Exception {
        // The key is the SHA-256 digest of the scheme id's decimal string, cut from 32 to 16
        // bytes, which gives an AES-128 key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
                String.valueOf(ESignAppCfgEditPage.ENCRYPTION_SCHEME_ID).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @BeforeEach
    void setUp() throws Exception {
        DataStore.clear();
        // Config 501 stores a decryptable secret and config 502 a value that is not valid cipher
        // text. Both hide it behind the masked appsecret.
        DataStore.loadJson("{\"hrcs_esignappcfg\":[{\"id\":501,\"esignsp\":{\"id\":1001},\"corporate\":{\"id\":100},"
                + "\"appsecret\":\"******\",\"appsecreten\":\"" + encrypt("stored-secret") + "\"},"
                + "{\"id\":502,\"esignsp\":{\"id\":1001},\"corporate\":{\"id\":200},\"appsecret\":\"******\",\"appsecreten\":\"bad\"}]}");
    }

    @Test
    void theSecretIsPlainDecryptedOrReadBackFromTheStoredConfigWhenMasked() throws Exception {
        ESignAppInfo plain = ESignAppInfo.build("1001", "100", "app", "plain", "http://localhost", "corp", "501", 5L);
        assertEquals("plain", plain.getAppSecret());
        assertEquals("app", plain.getAppId());
        assertEquals("501", plain.getConfigId());

        // With a cipher text as the ninth argument, its decrypted value replaces the given secret
        // x.
        assertEquals("given-secret", ESignAppInfo.build("1001", "100", "app", "x", "u", "c", "501", 5L,
                encrypt("given-secret")).getAppSecret());
        // A masked secret for config 501 reads back the secret stored in that config.
        assertEquals("stored-secret", ESignAppInfo.build("1001", "100", "app", "******", "u", "c", "501", 5L).getAppSecret());
        // a cipher that does not decrypt keeps the argument
        assertEquals("******", ESignAppInfo.build("1001", "200", "app", "******", "u", "c", "502", 5L).getAppSecret());
    }
}
