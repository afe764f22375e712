/*
 * Holds the parsed rows of the five role import sheets and the role numbers already known to have
 * failed. Each collection is final and created empty, and each getter returns the live collection,
 * so callers fill it through the getter and never see null.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限初始化-角色 导入记录：五个页签的行数据
 */
public class PermRoleInitRecord {

    /**
     * 角色基本信息
     */
    private final List<RoleInitModel> roleInitModelList = new ArrayList<>();

    /**
     * 角色功能权限
     */
    private final List<FunctionItemInitModel> functionItemInitModelList = new ArrayList<>();

    /**
     * 角色维度
     */
    private final List<DimInitModel> dimInitModelList = new ArrayList<>();

    /**
     * 角色数据范围
     */
    private final List<DataRangeInitModel> dataRangeInitModelList = new ArrayList<>();

    /**
     * 角色字段权限
     */
    private final List<FieldPermInitModel> fieldPermInitModelList = new ArrayList<>();

    /**
     * 调用方已知导入失败的角色编码
     */
    private final Set<String> errorRoleSet = new HashSet<>();

    public List<RoleInitModel> getRoleInitModelList() {
        return roleInitModelList;
    }

    public List<FunctionItemInitModel> getFunctionItemInitModelList() {
        return functionItemInitModelList;
    }

    public List<DimInitModel> getDimInitModelList() {
        return dimInitModelList;
    }

    public List<DataRangeInitModel> getDataRangeInitModelList() {
        return dataRangeInitModelList;
    }

    public List<FieldPermInitModel> getFieldPermInitModelList() {
        return fieldPermInitModelList;
    }

    /**
     * A HashSet: adding the same role number twice keeps one entry, and iteration order is not
     * defined.
     */
    public Set<String> getErrorRoleSet() {
        return errorRoleSet;
    }
}
