/*
 * Node of an org/team tree. Its identity, structure codes and structure project are fixed at
 * construction, while the parent id and the current user's permission flag can change afterwards.
 */
package kd.hr.hrcs.common.model;

/**
 * 组织团队树节点数据
 */
public class OrgTeamTreeBean {

    private final Long id;

    /**
     * Not final, unlike the identity fields, so a node can be re-parented after construction
     * through setParentId.
     */
    private Long parentId;

    private final String number;

    private final String name;

    private final String structNumber;

    /**
     * 结构全编码，"!"分隔
     */
    private final String structLongNumber;

    private final Long classify;

    private final Long structProject;

    private final Long relyOnStructProject;

    /**
     * 当前用户是否有权限
     */
    private boolean hasPerm;

    public OrgTeamTreeBean(Long id, Long parentId, String number, String name, String structNumber,
                           String structLongNumber, Long classify, Long structProject, Long relyOnStructProject) {
        this.id = id;
        this.parentId = parentId;
        this.number = number;
        this.name = name;
        this.structNumber = structNumber;
        this.structLongNumber = structLongNumber;
        this.classify = classify;
        this.structProject = structProject;
        this.relyOnStructProject = relyOnStructProject;
    }

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public Long getStructProject() {
        return structProject;
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public boolean isHasPerm() {
        return hasPerm;
    }

    /**
     * hasPerm is not a constructor argument and starts false, so a node counts as lacking
     * permission until this is called with true.
     */
    public void setHasPerm(boolean hasPerm) {
        this.hasPerm = hasPerm;
    }
}
