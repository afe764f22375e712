/*
 * Retries delivery of one message-center record to its subscribers. It finds the publisher by the
 * message's publisher number, then calls each failed subscriber's registered business service with
 * the message number and content. Each attempt is marked "A" or "B" on its own entry, and the
 * whole record is saved once at the end.
 */
package kd.hr.hrcs.bussiness.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 消息中心：向订阅方（业务单元）投递消息
 */
public class MsgCenterServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(MsgCenterServiceHelper.class);

    /**
     * 接收失败
     */
    public static final String REC_STATUS_FAILED = "B";

    /**
     * 接收成功
     */
    public static final String REC_STATUS_SUCCESS = "A";

    private MsgCenterServiceHelper() {
    }

    /**
     * Re-delivers the message to each subscriber whose entry is in status 'B' (or only to the given subscriber
     * number), through the service the subscriber registered under the message's publisher, and sets each entry's
     * status and error from the outcome. The statuses are saved on the message.
     */
    public static void retryMsgToBu(DynamicObject msgCenter, HRBaseServiceHelper msgCenterHelper,
                                    HRBaseServiceHelper publisherHelper, HRBaseServiceHelper subscriberHelper,
                                    String msgSubNo) {
        // The publisher is looked up once, before the loop. When it is missing, the error is
        // raised inside each entry's try block, so every retried entry records the error instead
        // of aborting the save.
        DynamicObject[] publishers = publisherHelper.query("id,number",
                new QFilter[]{new QFilter("number", "=", msgCenter.getString("msgpubno"))});
        for (DynamicObject entry : msgCenter.getDynamicObjectCollection("entryentity")) {
            // Example: entries S1(B), S2(A) and S3(B) with msgSubNo "S3" retry only S3. With a
            // null msgSubNo, both S1 and S3 are retried.
            if (!REC_STATUS_FAILED.equals(entry.getString("recstatus"))
                    || (msgSubNo != null && !HRStringUtils.equals(msgSubNo, entry.getString("msgsubno")))) {
                continue;
            }
            try {
                if (publishers.length == 0) {
                    throw new IllegalStateException("publisher not found: " + msgCenter.getString("msgpubno"));
                }
                DynamicObject[] subscribers = subscriberHelper.query("id,number,cloud,app,service,method",
                        new QFilter[]{new QFilter("number", "=", entry.getString("msgsubno")),
                            new QFilter("publisher", "=", publishers[0].getPkValue())});
                if (subscribers.length == 0) {
                    throw new IllegalStateException("subscriber not found: " + entry.getString("msgsubno"));
                }
                DynamicObject subscriber = subscribers[0];
                HRMServiceHelper.invokeBizService(subscriber.getString("cloud"), subscriber.getString("app"),
                        subscriber.getString("service"), subscriber.getString("method"),
                        msgCenter.getString("number"), msgCenter.getString("msgcontent"));
                entry.set("recstatus", REC_STATUS_SUCCESS);
                entry.set("errormsg", " ");
            } catch (Exception ex) {
                LOGGER.error("MsgCenterServiceHelper.retryMsgToBu error, msg:{}, sub:{}", msgCenter.getString("number"),
                        entry.getString("msgsubno"), ex);
                entry.set("recstatus", REC_STATUS_FAILED);
                entry.set("errormsg", ex.getMessage());
            }
        }
        // The record is saved once after the loop, even when no entry was retried.
        msgCenterHelper.saveOne(msgCenter);
    }
}
