/*
 * Exercises the seal service that the factory builds for provider 1001. It creates seals from an
 * image file and records callback rows, then changes, renames and deletes a seal held in
 * LocalService's seal list. With the dev-local flag on, it checks the answers that come back
 * instead of the provider's. setUp points the file root at a fresh temp directory, loads provider
 * and app configs into DataStore, and registers only "seal-app" with LocalService. So corporate
 * 100 reaches the provider and corporate 300 does not. tearDown resets the static dev flag because
 * the flag is shared across tests.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.util.HRMD5Util;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealCUD;
import kd.hr.hrcs.bussiness.service.esign.bo.SealInfo;
import kd.hr.hrcs.bussiness.service.esign.factory.BaseESignSrvFactory;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.util.SealUtil;
import kd.hr.hrcs.bussiness.service.esign.res.ResponseData;
import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.client.LocalService;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateLegalRepresentativeSealByImageRes;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateSealByImageRes;

class FddCorporateSealCUDTest {

    /**
     * Written as seal.png in setUp; the first test compares the stored seal image with it byte for
     * byte, so any change here must be mirrored only through this constant.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @BeforeEach
    void setUp(@TempDir Path files) throws Exception {
        // The root is set before the file is written, so the relative picFileUrl "seal.png" used
        // by sealInfo resolves to the file in this test's own temp directory.
        System.setProperty("hrcs.file.root", files.toString());
        Files.write(files.resolve("seal.png"), IMAGE);
        // Clearing first keeps rows from an earlier test out, which matters because callbacks are
        // read back by index 0 and counted.
        DataStore.clear();
        DataStore.loadJson(IOUtils.toString(getClass().getResourceAsStream("/esign/hrcs_esignsp.json"), StandardCharsets.UTF_8));
        // Both configs belong to provider 1001; the factory's second argument picks one by
        // corporate id: 100 gives seal-app, 300 gives dev-app.
        DataStore.loadJson("{\"hrcs_esignappcfg\":[{\"esignsp\":{\"id\":1001},\"corporate\":{\"id\":100},\"appid\":\"seal-app\","
                + "\"appsecret\":\"s2\",\"serverurl\":\"http://localhost:18080\"},{\"esignsp\":{\"id\":1001},\"corporate\":{\"id\":300},"
                + "\"appid\":\"dev-app\",\"appsecret\":\"s5\",\"serverurl\":\"http://localhost:18080\"}]}");
        // Only seal-app is made known with its secret, so calls made with dev-app's config can
        // succeed only when the dev flag routes them to the mocks.
        LocalService.registerApp("seal-app", "s2");
        // User 42 reappears at the provider as the open user id of the legal representative seal.
        RequestContext.get().setCurrUserId(42L);
    }

    @AfterEach
    void tearDown() {
        // IS_DEV_LOCAL_ENV is static; without this reset the second test's true would carry into
        // later tests.
        SealUtil.IS_DEV_LOCAL_ENV = false;
    }

    /**
     * The seal type chooses the category at the provider: here "2" gives contract_seal and "5"
     * legal_representative_seal. relDataId 88 is what the stored callback row carries.
     */
    private static SealInfo sealInfo(String sealType) {
        SealInfo info = new SealInfo();
        info.setPicFileUrl("seal.png");
        info.setSealType(sealType);
        info.setOpenCorpId("corp-s");
        info.setSealName("合同专用章");
        info.setRelDataId(88L);
        return info;
    }

    /**
     * Fails with the response message when the call failed, then unwraps the provider payload. It
     * must be one of the two create results, otherwise the cast throws ClassCastException.
     */
    private static Long verifyId(ResponseData<?> response) {
        assertFalse(response.isFail(), response.getMsg());
        Object data = ((BaseRes<?>) response.getData()).getData();
        return data instanceof CreateSealByImageRes ? ((CreateSealByImageRes) data).getVerifyId()
                : ((CreateLegalRepresentativeSealByImageRes) data).getVerifyId();
    }

    /**
     * Gives null once the provider no longer holds a seal with that verify id, which is how
     * deletion and the mock path are checked.
     */
    private static LocalService.Seal seal(Long verifyId) {
        return LocalService.getSeals().stream().filter(s -> s.getVerifyId().equals(verifyId)).findFirst().orElse(null);
    }

    @Test
    void sealsAreCreatedFromTheImageAndThenChangedAtTheProvider() {
        CorporateSealCUD cud = new BaseESignSrvFactory("1001", "100").getCorporateSealCUD();
        ResponseData<?> created = cud.createSeal(sealInfo("2"));
        Long verifyId = verifyId(created);
        LocalService.Seal seal = seal(verifyId);
        assertEquals("contract_seal", seal.getCategoryType());
        assertArrayEquals(IMAGE, seal.getImage());
        // The callback key is the MD5 of the verify id as a decimal string; for verify id 7 it
        // would be the MD5 of "7".
        assertEquals(HRMD5Util.getMD5String("" + verifyId), created.getCallBackKey());
        List<DynamicObject> callbacks = DataStore.tables().get("hrcs_esigncallback");
        assertEquals(created.getCallBackKey(), callbacks.get(0).getString("callbackkey"));
        assertEquals(88L, callbacks.get(0).getLong("reldataid"));

        ResponseData<?> legal = cud.createSeal(sealInfo("5"));
        LocalService.Seal legalSeal = seal(verifyId(legal));
        assertEquals("legal_representative_seal", legalSeal.getCategoryType());
        assertEquals("42", legalSeal.getOpenUserId());
        assertEquals(HRMD5Util.getMD5String("" + legalSeal.getVerifyId()), legal.getCallBackKey());
        // The legal representative create returns a callback key but adds no second callback row;
        // only the first create's row exists.
        assertEquals(1, DataStore.tables().get("hrcs_esigncallback").size());

        SealInfo change = sealInfo("2");
        // The change request addresses the seal by the id the provider assigned, not by verify id.
        change.setSealId(seal.getSealId());
        change.setSealStatus("disable");
        assertFalse(cud.setSealStatus(change).isFail());
        assertEquals("disable", seal(verifyId).getSealStatus());
        change.setSealName("人事专用章");
        assertFalse(cud.modifySeal(change).isFail());
        assertEquals("人事专用章", seal(verifyId).getSealName());
        assertFalse(cud.deleteSeal(change).isFail());
        assertNull(seal(verifyId));
        // Deleting the same seal twice fails, and the message carries the missing seal id.
        ResponseData<?> again = cud.deleteSeal(change);
        assertTrue(again.isFail());
        assertEquals("seal not found: " + seal.getSealId(), again.getMsg());
        // "broken" is not a status the provider accepts, so the status change reports failure
        // instead of throwing.
        change.setSealStatus("broken");
        assertTrue(cud.setSealStatus(change).isFail());
    }

    @Test
    void inTheDevLocalEnvironmentTheMocksAnswerInsteadOfTheProvider() {
        // With the flag on, every call below is answered by the mocks even though dev-app is
        // unregistered.
        SealUtil.IS_DEV_LOCAL_ENV = true;
        // dev-app is not known to the provider: every answer comes from the mocks
        CorporateSealCUD cud = new BaseESignSrvFactory("1001", "300").getCorporateSealCUD();
        ResponseData<?> created = cud.createSeal(sealInfo("1"));
        Long verifyId = verifyId(created);
        // The mock create leaves nothing at the provider, yet a callback row is still written with
        // the returned key.
        assertNull(seal(verifyId));
        assertEquals(created.getCallBackKey(), DataStore.tables().get("hrcs_esigncallback").get(0).getString("callbackkey"));
        assertNotNull(verifyId(cud.createSeal(sealInfo("5"))));
        SealInfo change = sealInfo("1");
        // 12345 matches no seal, and delete and modify still succeed because no provider call is
        // made.
        change.setSealId(12345L);
        assertFalse(cud.deleteSeal(change).isFail());
        assertFalse(cud.modifySeal(change).isFail());
    }
}
