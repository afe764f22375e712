package kd.hr.hrcs.bussiness.servicehelper;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 消息中心异常报警
 */
public class MsgWarningServiceHelper {

    private MsgWarningServiceHelper() {
    }

    /**
     * Sends a warning about a failed delivery ("rec": a subscriber failed to receive), with the error of the
     * subscriber's entry as the reason, to the message's creator, or to the current user when the message has none.
     */
    public static Long sendMsgWarning(DynamicObject msgCenter, String type, String msgSubNo) {
        long receiver = msgCenter.getLong("creator.id");
        String reason = msgCenter.getDynamicObjectCollection("entryentity").stream()
                .filter(entry -> HRStringUtils.equals(msgSubNo, entry.getString("msgsubno")))
                .findFirst().map(entry -> entry.getString("errormsg")).orElse(null);
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType(type);
        messageInfo.setTitle(ResManager.loadKDString("消息中心消息投递异常", "MsgWarningServiceHelper_0",
                "hrmp-hrcs-business"));
        messageInfo.setContent(ResManager.loadKDString("消息%s投递到订阅方%s失败：%s", "MsgWarningServiceHelper_1",
                "hrmp-hrcs-business", msgCenter.getString("number"), msgSubNo, reason));
        messageInfo.setUserIds(Collections.singletonList(receiver != 0L ? receiver : RequestContext.get().getCurrUserId()));
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }
}
