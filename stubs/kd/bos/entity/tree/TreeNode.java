// Stand-in of the host platform's tree node: id, parent id, text, display flags and the child nodes added to it.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final String parentid;

    private final String id;

    private final String text;

    private final boolean isParent;

    private final List<TreeNode> children = new ArrayList<>();

    private String icon;

    private boolean disabled;

    private boolean isOpened;

    public TreeNode(String parentId, String id, String text, boolean isParent) {
        this.parentid = parentId;
        this.id = id;
        this.text = text;
        this.isParent = isParent;
    }

    public String getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }
}
