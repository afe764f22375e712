// Stand-in of the e-signature service behind the clients: apps, tokens, seals and sign tasks kept in memory and answered from.
package kd.hr.hrcs.esign3rd.fadada.v51.client;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.req.signtask.GetBatchSignUrlReq;
import kd.hr.hrcs.esign3rd.fadada.v51.res.service.AccessTokenRes;
import kd.hr.hrcs.esign3rd.fadada.v51.res.signtask.BatchSignUrlRes;

public final class LocalService {

    private static final Map<String, String> APPS = new HashMap<>();

    private static final Map<String, String> TOKENS = new HashMap<>();

    private static final Map<String, String> SIGN_TASKS = new HashMap<>();

    private static final Map<Long, Seal> SEALS = new LinkedHashMap<>();

    private static final List<GetBatchSignUrlReq> BATCH_SIGN_REQUESTS = new ArrayList<>();

    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private LocalService() {
    }

    /** An integration app opened at the service: its id and secret. */
    public static synchronized void registerApp(String appId, String appSecret) {
        APPS.put(appId, appSecret);
    }

    /** A sign task started at the service by the given app. */
    public static synchronized void addSignTask(String appId, String signTaskId) {
        SIGN_TASKS.put(signTaskId, appId);
    }

    public static synchronized List<Seal> getSeals() {
        return new ArrayList<>(SEALS.values());
    }

    public static synchronized List<GetBatchSignUrlReq> getBatchSignRequests() {
        return Collections.unmodifiableList(new ArrayList<>(BATCH_SIGN_REQUESTS));
    }

    static synchronized BaseRes<AccessTokenRes> getAccessToken(String appId, String appSecret) {
        if (appId == null || appSecret == null || !appSecret.equals(APPS.get(appId))) {
            return fail("invalid appId or appSecret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // In this stub, a token stays valid for as long as the process runs, even though the
        // response reports an expiry of 7200; the real service stops accepting a token once it has
        // expired.
        TOKENS.put(token, appId);
        AccessTokenRes data = new AccessTokenRes();
        data.setAccessToken(token);
        data.setExpiresIn("7200");
        return ok(data);
    }

    static synchronized BaseRes<BatchSignUrlRes> getBatchSignUrl(String serverUrl, GetBatchSignUrlReq req) {
        String appId = TOKENS.get(req.getAccessToken());
        if (appId == null) {
            return fail("invalid accessToken");
        }
        if (req.getSignTaskIds() == null || req.getSignTaskIds().isEmpty()) {
            return fail("signTaskIds is required");
        }
        for (String signTaskId : req.getSignTaskIds()) {
            if (!appId.equals(SIGN_TASKS.get(signTaskId))) {
                return fail("signTask not found: " + signTaskId);
            }
        }
        BATCH_SIGN_REQUESTS.add(req);
        BatchSignUrlRes data = new BatchSignUrlRes();
        data.setBatchSignUrl(serverUrl + "/batch-sign/" + IDS.incrementAndGet());
        return ok(data);
    }

    /** A new seal from an image: [sealId, verifyId]. */
    static synchronized BaseRes<Long[]> createSeal(String token, String openCorpId, String openUserId, String sealName,
                                                 String categoryType, String sealImage) {
        if (!TOKENS.containsKey(token)) {
            return fail("invalid accessToken");
        }
        if (isBlank(openCorpId) || isBlank(sealName) || isBlank(categoryType) || isBlank(sealImage)) {
            return fail("openCorpId, sealName, categoryType and sealImage are required");
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(sealImage);
        } catch (IllegalArgumentException e) {
            return fail("sealImage is not base64");
        }
        Seal seal = new Seal(IDS.incrementAndGet(), IDS.incrementAndGet(), openCorpId, openUserId, sealName,
                categoryType, image);
        SEALS.put(seal.sealId, seal);
        return ok(new Long[]{seal.sealId, seal.verifyId});
    }

    /** Deletes, renames (name given) or enables/disables (status given) a seal of the corporation. */
    static synchronized BaseRes<Void> updateSeal(String token, String openCorpId, Long sealId, String sealName,
                                                 String sealStatus, boolean delete) {
        if (!TOKENS.containsKey(token)) {
            return fail("invalid accessToken");
        }
        Seal seal = SEALS.get(sealId);
        if (seal == null || !seal.openCorpId.equals(openCorpId)) {
            return fail("seal not found: " + sealId);
        }
        if (delete) {
            SEALS.remove(sealId);
        }
        if (sealName != null) {
            seal.sealName = sealName;
        }
        if (sealStatus != null) {
            seal.sealStatus = sealStatus;
        }
        return ok(null);
    }

    static <T> BaseRes<T> ok(T data) {
        BaseRes<T> res = new BaseRes<>();
        res.setCode(BaseRes.SUCCESS_CODE);
        res.setMsg("success");
        res.setData(data);
        return res;
    }

    static <T> BaseRes<T> fail(String msg) {
        BaseRes<T> res = new BaseRes<>();
        res.setCode("100001");
        res.setMsg(msg);
        return res;
    }

    static <T> BaseRes<T> result(BaseRes<?> res, T data) {
        return res.isSuccess() ? ok(data) : fail(res.getMsg());
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** One seal held by the service. */
    public static final class Seal {

        private final Long sealId;

        private final Long verifyId;

        private final String openCorpId;

        private final String openUserId;

        private String sealName;

        private final String categoryType;

        private final byte[] image;

        private String sealStatus = "enable";

        private Seal(Long sealId, Long verifyId, String openCorpId, String openUserId, String sealName,
                     String categoryType, byte[] image) {
            this.sealId = sealId;
            this.verifyId = verifyId;
            this.openCorpId = openCorpId;
            this.openUserId = openUserId;
            this.sealName = sealName;
            this.categoryType = categoryType;
            this.image = image;
        }

        public Long getSealId() {
            return sealId;
        }

        public Long getVerifyId() {
            return verifyId;
        }

        public String getOpenCorpId() {
            return openCorpId;
        }

        public String getOpenUserId() {
            return openUserId;
        }

        public String getSealName() {
            return sealName;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public byte[] getImage() {
            return image.clone();
        }

        public String getSealStatus() {
            return sealStatus;
        }
    }
}
