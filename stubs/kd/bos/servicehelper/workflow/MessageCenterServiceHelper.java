// Stand-in of the host platform's message center: keeps the messages it was asked to send.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = new ArrayList<>();

    private MessageCenterServiceHelper() {
    }

    public static synchronized Long sendMessage(MessageInfo messageInfo) {
        SENT.add(messageInfo);
        return (long) SENT.size();
    }

    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }
}
