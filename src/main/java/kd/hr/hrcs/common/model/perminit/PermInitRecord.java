/*
 * Gathers the rows of one user permission import that passed each of four sheets: user roles,
 * business data rules, base data rules and field permissions. Unlike PermRoleInitRecord, no list
 * is created here, so each getter returns null until its setter runs, and setters keep the
 * caller's list rather than a copy. All four row types extend ImportUserBaseModel, so user, role
 * and org read the same way in every list.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.List;

/**
 * 用户权限初始化记录：各页签校验通过的行
 */
public class PermInitRecord {

    private Long id;

    private List<ImportUserDimModel> userDimModelList;

    private List<ImportUserDataRuleModel> userDataRuleModelList;

    private List<ImportUserBdDataRuleModel> userBdDataRuleModelList;

    private List<ImportUserFieldModel> userFieldModelList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<ImportUserDimModel> getUserDimModelList() {
        return userDimModelList;
    }

    public void setUserDimModelList(List<ImportUserDimModel> userDimModelList) {
        this.userDimModelList = userDimModelList;
    }

    public List<ImportUserDataRuleModel> getUserDataRuleModelList() {
        return userDataRuleModelList;
    }

    public void setUserDataRuleModelList(List<ImportUserDataRuleModel> userDataRuleModelList) {
        this.userDataRuleModelList = userDataRuleModelList;
    }

    public List<ImportUserBdDataRuleModel> getUserBdDataRuleModelList() {
        return userBdDataRuleModelList;
    }

    public void setUserBdDataRuleModelList(List<ImportUserBdDataRuleModel> userBdDataRuleModelList) {
        this.userBdDataRuleModelList = userBdDataRuleModelList;
    }

    public List<ImportUserFieldModel> getUserFieldModelList() {
        return userFieldModelList;
    }

    public void setUserFieldModelList(List<ImportUserFieldModel> userFieldModelList) {
        this.userFieldModelList = userFieldModelList;
    }
}
