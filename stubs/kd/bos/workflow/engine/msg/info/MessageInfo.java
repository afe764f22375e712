// Stand-in of the host platform's message-center message: title, content, type and receivers.
package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Only four fields here; the platform's message carries more, such as sender and entity number.
 */
public class MessageInfo {

    private String title;

    private String content;

    private String type;

    private List<Long> userIds = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }
}
