/*
 * Shared pieces for org-team lazy trees: the standard and custom structure entities, a fresh base
 * filter list limited to current versions, display-name formatting and root node building.
 * getBaseQFilterList is used by buildRootNode here and by PermLazyOTTreeHelper, each adding its
 * own conditions to the returned list. buildRootNode picks the structure entity by
 * isCustomStructKey and takes the first parentless row as the root.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.ot;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.perm.HRPermCommonUtil;

/**
 * @desc 组织团队懒加载树公共帮助类
 */
public class PermOTLazyTreeCommonHelper {

    private static final Log LOGGER = LogFactory.getLog(PermOTLazyTreeCommonHelper.class);

    /**
     * 标准组织团队结构
     */
    public static final HRBaseServiceHelper OT_STRUCT_HELPER = new HRBaseServiceHelper("haos_adminorgstructure");

    /**
     * 自定义组织团队结构
     */
    public static final HRBaseServiceHelper CUSTOM_OT_STRUCT_HELPER = new HRBaseServiceHelper("haos_customotstruct");

    /**
     * 根节点查询字段
     */
    private static final String ROOT_SELECT_FIELDS = "orgteam.id id, orgteam.name name, parentorgteam.id parentId";

    /**
     * Root candidates are read first by index, then by org number, so findFirst picks the earliest
     * parentless row in that order.
     */
    private static final String ORG_ORDER_FIELDS = "index, orgteam.number";

    /**
     * 组织结构的基础过滤条件：当前版本，每次返回新的列表供调用方追加
     */
    public static List<QFilter> getBaseQFilterList() {
        // A new list per call lets each caller add filters without affecting other callers.
        List<QFilter> baseQFilterList = Lists.newArrayListWithExpectedSize(4);
        baseQFilterList.add(new QFilter("iscurrentversion", "=", "1"));
        return baseQFilterList;
    }

    /**
     * 树节点显示名称：按需带上公司名称，组织或结构禁用时加禁用标记
     *
     * @param name            组织名称
     * @param companyName     所属公司名称
     * @param orgEnable       组织是否可用
     * @param structEnable    结构是否可用
     * @param showCompanyName 是否显示公司名称
     * @return 显示名称
     */
    public static String getDisabledName(String name, String companyName, String orgEnable, String structEnable,
                                         boolean showCompanyName) {
        String displayName = name;
        // The company name is appended only when asked for and not empty: name N with company C
        // gives N(C).
        if (showCompanyName && HRStringUtils.isNotEmpty(companyName)) {
            displayName = displayName + "(" + companyName + ")";
        }
        // Either flag being disabled adds the localized disabled suffix once, after any company
        // name.
        if (isDisabled(orgEnable) || isDisabled(structEnable)) {
            displayName = displayName + ResManager.loadKDString("(已禁用)", "PermOTLazyTreeCommonHelper_0",
                    "hrmp-hrcs-business");
        }
        return displayName;
    }

    private static boolean isDisabled(String enable) {
        // Both "0" and "false" count as disabled; any other value counts as enabled.
        return HRStringUtils.equals(enable, "0") || HRStringUtils.equals(enable, "false");
    }

    /**
     * 构建树根节点：结构项目下的顶级组织（无上级组织）
     *
     * @param structProjects    结构项目id
     * @param isOpened          是否展开
     * @param isCustomStructKey 是否是自定义的key
     * @param parentId          根节点的父节点id
     * @return 根节点，无顶级组织时为null
     */
    public static TreeNode buildRootNode(List<Long> structProjects, boolean isOpened, boolean isCustomStructKey,
                                         String parentId) {
        List<QFilter> qFilterList = getBaseQFilterList();
        qFilterList.add(new QFilter("structproject", "in", structProjects));
        HRBaseServiceHelper serviceHelper = isCustomStructKey ? CUSTOM_OT_STRUCT_HELPER : OT_STRUCT_HELPER;
        DynamicObject topOrg = serviceHelper.queryOriginalCollection(ROOT_SELECT_FIELDS,
                        HRPermCommonUtil.listToQFilters(qFilterList), ORG_ORDER_FIELDS).stream()
                .filter(it -> it.getLong("parentId") == 0L)
                .findFirst()
                .orElse(null);
        if (topOrg == null) {
            LOGGER.warn("No top org in struct projects: {}.", structProjects);
            return null;
        }
        // The root uses the top org's id and name, with the given parentId passed through as its
        // parent.
        TreeNode rootNode = new TreeNode(parentId, topOrg.getString("id"), topOrg.getString("name"), true);
        rootNode.setIsOpened(isOpened);
        return rootNode;
    }
}
