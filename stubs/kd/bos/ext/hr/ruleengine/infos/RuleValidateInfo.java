// Stand-in of the host rule engine's validation result: keeps every message added, in order.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleValidateInfo {

    private final List<String> msgList = new ArrayList<>();

    public void addMsg(String msg) {
        msgList.add(msg);
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
