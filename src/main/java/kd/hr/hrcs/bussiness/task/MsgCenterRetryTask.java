/*
 * Scheduled job that re-sends message-center records whose subscriber entries are still in status
 * B. execute wraps queryAllRetry, which reads candidate rows oldest first and filters them by the
 * back-off rule in checkRetryStrategy. It then hands the ids in batches of up to 2000 to
 * retryMsgCenter. Each loaded message is re-sent through MsgCenterServiceHelper, after which
 * updateRetryTimes raises its retry counter and sends warnings for entries that are still B. A
 * message leaves the query once its counter reaches three.
 */
package kd.hr.hrcs.bussiness.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrcs.bussiness.servicehelper.MsgCenterServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.MsgWarningServiceHelper;

public class MsgCenterRetryTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(MsgCenterRetryTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("MsgCenterRetryTask execute begin...");
        try {
            queryAllRetry();
        } catch (Exception exception) {
            logger.error("MsgCenterRetryTask_execute_error", exception);
        }
        logger.info("MsgCenterRetryTask execute end...");
    }

    private void queryAllRetry() {
        // Only messages with a subscriber entry in status B and fewer than three retries are
        // selected. Ordering by create time retries older messages first.
        String sql = "select a.fid as id ,a.fretrytimes as retrytimes,a.fcreatetime as  createtime from t_hrcs_msgcenter a left join  t_hrcs_msgcenterentry b on a.fid=b.fid where b.frecstatus='B' and a.fretrytimes<3 order by  a.fcreatetime asc";
        DataSet ds = HRDBUtil.queryDataSet("MsgCenterRetryTask.queryAllRetry", DBRoute.of("hmp"), sql, null);

        List<Long> retryList = Lists.newArrayListWithExpectedSize(2000);
        // A message with several failed subscriber entries has a row for each; it is retried once.
        Set<Long> readIds = Sets.newHashSetWithExpectedSize(2000);

        while (ds.hasNext()) {
            // While the batch has room, one row is consumed per pass. Once the batch holds 2000
            // ids, the next pass flushes it without reading, so the pending row is kept for the
            // fresh batch.
            if (retryList.size() < 2000) {
                Row row = ds.next();
                if (readIds.add(row.getLong("id")) && checkRetryStrategy(row.getInteger("retrytimes"), row.getDate("createtime"))) {
                    retryList.add(row.getLong("id"));
                }
                continue;
            }

            if (retryList.size() == 2000) {
                retryMsgCenter(retryList);
                retryList = Lists.newArrayListWithExpectedSize(2000);
            }

        }
        // The last partial batch is sent here, and an empty result sends nothing.
        if (retryList.size() > 0) {
            // 不足2000条，直接更新后跳出
            retryMsgCenter(retryList);
        }
        ds.close();
    }

    private void retryMsgCenter(List<Long> retrySubList) {
        HRBaseServiceHelper msgCenterHelper = new HRBaseServiceHelper("hrcs_msgcenter");
        HRBaseServiceHelper pubServiceHelper = new HRBaseServiceHelper("hrcs_msgpublisher");
        HRBaseServiceHelper subServiceHelper = new HRBaseServiceHelper("hrcs_msgsubscriber");
        DynamicObject[] msgCenterArr = msgCenterHelper.loadDynamicObjectArray(retrySubList.toArray());
        for (DynamicObject msgCenter : msgCenterArr) {
            try {

                logger.info("MsgCenterRetryTask retryMsgs.NUMBER_is{})", msgCenter.getString("number"));
                MsgCenterServiceHelper.retryMsgToBu(msgCenter, msgCenterHelper, pubServiceHelper, subServiceHelper, null);

            } catch (Exception ex) {
                logger.error("{},bizConsumeMessage_retry_error", msgCenter, ex);
            } finally {
                // Runs whether the re-send threw or not, so every attempt counts toward the limit
                // of three set in the query.
                updateRetryTimes(msgCenterHelper, msgCenter);
            }
        }
    }

    private void updateRetryTimes(HRBaseServiceHelper msgCenterHelper, DynamicObject msgCenter) {
        try {
            msgCenter.set("modifytime",new Date());
            // The counter is saved before the warnings are sent. A failure in either is logged and
            // caught here, so the loop in retryMsgCenter moves on to the next message.
            msgCenter.set("retrytimes", msgCenter.getInt("retrytimes") + 1);
            msgCenterHelper.saveOne(msgCenter);

            DynamicObjectCollection entryEntity = msgCenter.getDynamicObjectCollection("entryentity");
            for (DynamicObject subscriberEntry : entryEntity) {
               // 异常消息发送报警
               if("B".equalsIgnoreCase(String.valueOf(subscriberEntry.get("recstatus")))){
                   MsgWarningServiceHelper.sendMsgWarning(msgCenter,"rec",subscriberEntry.getString("msgsubno"));
               }
            }
        } catch (Exception ex) {
            logger.error("{},updateRetryTimes_error", msgCenter, ex);
        }
    }

    /**
     * Back-off grows with the retry count: the age returned by dateDiff must exceed 60000 with no
     * prior retries, 180000 after one and 540000 after two. For example, retrytimes 2 with an age
     * of 300000 returns false, and the message waits for a later run. Any other count returns
     * false.
     */
    private boolean checkRetryStrategy(int retryTimes, Date createTime) {
        long phaseTimes = HRDateTimeUtils.dateDiff(createTime, new Date());
        if (retryTimes == 0 && phaseTimes > 1000 * 60) {
            return true;
        } else if (retryTimes == 1 && phaseTimes > 3 * 60 * 1000) {
            return true;
        } else if (retryTimes == 2 && phaseTimes > 9 * 60 * 1000) {
            return true;
        }
        return false;
    }
}
