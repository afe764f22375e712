/*
 * Builds the searched organisation tree for a permission picker. Structure rows whose name
 * full-text matches the search text within the given projects are loaded, narrowed to those the
 * user may see, and widened to every ancestor on their structure long numbers.
 * buildSearchedOrgTreeNode drives the flow: filterAuthorizedOrg and judgeHasOrgPerm decide
 * permission, getPatrilineOrgs re-queries the ancestor chain and flags each org, and
 * buildRootNodeWithChildren links the beans into TreeNode parents and children. Ancestors outside
 * the user's scope show as disabled. Both queries share the same field list, ordering and choice
 * of standard or custom structure helper.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.ot;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.HRCSBaseConstants;
import kd.hr.hrcs.common.constants.perm.HRPermCommonUtil;
import kd.hr.hrcs.common.model.OrgTeamTreeBean;

/**
 * @desc 组织树搜索帮助类
 */
@ExcludeFromJacocoGeneratedReport
public class PermLazyOTSearchTreeHelper {

    private static final Log LOGGER = LogFactory.getLog(PermLazyOTSearchTreeHelper.class);

    /**
     * 搜索返回的OT结构字段列表
     */
    private static final String OT_SELECT_FIELDS = "orgteam.id id, orgteam.name name,orgteam.enable enable,orgteam.number number, "
            + "orgteam.otclassify classify, enable structenable, structproject, structproject.relyonstructproject, parentorgteam.id parentId,structlongnumber,"
            + "orgteam.structnumber structnumber";
    /**
     * 搜索返回的默认排序
     */
    private static final String ORG_ORDER_FIELDS = "index, orgteam.number";
    /**
     * 组织结构全编码
     */
    private static final String PROP_LONG_NUMBER = "structlongnumber";

    /**
     * 加载符合搜索条件的树节点
     * 对于有权限的组织，加载其完整父链路下的所有组织
     * 对于无权限的组织，置灰显示
     *
     * @param searchText        前端输入的模糊关键字内容
     * @param structProjects    结构项目id
     * @param structRelyOnMap   基础主数据-结构项目 + 结构项目id row
     * @param isCustomStructKey 是否是自定义的key
     * @param showCompanyName   是否显示公司名称
     * @return 加载的树节点子树形态
     */
    public static TreeNode buildSearchedOrgTreeNode(String searchText, List<Long> structProjects,
                                                    Map<String, String> structRelyOnMap, boolean isCustomStructKey, boolean showCompanyName) {
        // ftlike is a full-text fuzzy match on the org name, and the project filter below keeps
        // results inside the requested structure projects.
        QFilter searchFilter = new QFilter("orgteam.name", "ftlike", searchText);
        // Base filters come from the common helper, and this method adds the search and project
        // conditions to that returned list.
        List<QFilter> baseQFilterList = PermOTLazyTreeCommonHelper.getBaseQFilterList();
        baseQFilterList.add(searchFilter);
        baseQFilterList.add(new QFilter("structproject", "in", structProjects));
        // The flag picks the custom or standard structure helper; getPatrilineOrgs makes the same
        // choice, so both queries read the same structure.
        HRBaseServiceHelper serviceHelper = isCustomStructKey ?
                PermOTLazyTreeCommonHelper.CUSTOM_OT_STRUCT_HELPER : PermOTLazyTreeCommonHelper.OT_STRUCT_HELPER;
        DynamicObjectCollection searchedCollection = serviceHelper.queryOriginalCollection(OT_SELECT_FIELDS,
                HRPermCommonUtil.listToQFilters(baseQFilterList), ORG_ORDER_FIELDS);
        // Ids of the matched rows limit the company-name lookup below.
        Set<Long> orgTeamIdSet = searchedCollection.stream().map(it -> it.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("Got hr admin org id set: {}.", orgTeamIdSet);

        // Company names are fetched only for matched orgs whose admin org type standard is one of
        // the two listed ids. Empty names are dropped and a duplicate id keeps its first name, so
        // orgs of other types map to null.
        Map<Long, String> companyMap = Arrays
                .stream(serviceHelper.query("id,company.name",
                        new QFilter[]{new QFilter("id", "in", orgTeamIdSet),
                                new QFilter("orgtype.adminorgtypestd.id", "in", Arrays.asList(1030L, 1040L))}))
                .filter(Objects::nonNull)
                .filter(it -> HRStringUtils.isNotEmpty(it.getString("company.name")))
                .collect(Collectors.toMap(it -> it.getLong("id"), it -> it.getString("company.name"),
                        (oldValue, newValue) -> oldValue));
        LOGGER.info("Got hr admin org company name set: {}.", companyMap);

        // 将查询结果转换为组织数据
        List<OrgTeamTreeBean> searchedOrgBeanList = searchedCollection.stream()
                .map(dyno -> {
                    String name = PermOTLazyTreeCommonHelper.getDisabledName(dyno.getString("name"),
                            companyMap.get(dyno.getLong("id")), dyno.getString("enable"),
                            dyno.getString("structenable"), showCompanyName);
                    return new OrgTeamTreeBean(dyno.getLong("id"), dyno.getLong("parentId"),
                            dyno.getString("number"), name, dyno.getString("structnumber"),
                            dyno.getString(PROP_LONG_NUMBER), dyno.getLong("classify"),
                            dyno.getLong("structproject"), dyno.getLong("structproject.relyonstructproject"));
                })
                .collect(Collectors.toList());

        // The rely-on structure is any non-empty value of structRelyOnMap parsed as a long, e.g.
        // values "" and "123" give 123. With none it falls back to LONG_MINUS_ONE, and a
        // non-numeric value throws NumberFormatException.
        Long relyOnStruct = structRelyOnMap.values().stream()
                .filter(HRStringUtils::isNotEmpty)
                .map(Long::parseLong)
                .findAny()
                .orElse(HRCSBaseConstants.LONG_MINUS_ONE);

        // 用户有权限的行政组织信息，已包含下级
        AuthorizedOrgResultWithSub authorizedOrgResult = PermLazyOTTreeHelper.getHasPermAdminOrgWithSub(
                structProjects, relyOnStruct, isCustomStructKey);

        // 过滤掉用户无权限的组织
        List<OrgTeamTreeBean> authorizedOrgs = filterAuthorizedOrg(searchedOrgBeanList, authorizedOrgResult);

        // 加载有权限组织的父链路下所有组织
        List<OrgTeamTreeBean> toShowOrgs = getPatrilineOrgs(authorizedOrgs, authorizedOrgResult, structProjects,
                isCustomStructKey, showCompanyName);

        // Returns null when no shown org has parent id 0, because only such a row creates the root
        // node.
        return buildRootNodeWithChildren(toShowOrgs, structRelyOnMap, structProjects, isCustomStructKey);
    }

    /**
     * 构建树根节点及其子树
     *
     * @param toShowOrgs         要显示的组织列表
     * @param structRelyOnMap    基础主数据-结构项目 + 结构项目id row
     * @param structProjects     结构项目id
     * @param isCustomStructKey  是否是自定义的key
     * @return 加载的树根节点及其子树
     */
    private static TreeNode buildRootNodeWithChildren(List<OrgTeamTreeBean> toShowOrgs,
                                                      Map<String, String> structRelyOnMap, List<Long> structProjects,
                                                      boolean isCustomStructKey) {
        List<TreeNode> toShowNodeList = Lists.newArrayListWithExpectedSize(16);
        TreeNode rootNode = null;
        // 查询下级的parentId集合
        Set<Long> parentIds = toShowOrgs.stream().map(OrgTeamTreeBean::getParentId).collect(Collectors.toSet());
        // 构建树节点的对象
        for (OrgTeamTreeBean orgBean : toShowOrgs) {
            // Parent id 0 marks the top org. Its node comes from the common root builder rather
            // than from the bean and is disabled when the user lacks permission on it. If several
            // such rows exist, the last one becomes the returned root.
            if (0L == orgBean.getParentId()) {
                rootNode = PermOTLazyTreeCommonHelper.buildRootNode(structProjects, true, isCustomStructKey, null);
                rootNode.setDisabled(!orgBean.isHasPerm());
                toShowNodeList.add(rootNode);
                continue;
            }
            // A node counts as a parent only if another shown org names it as parent, and such
            // parents are opened by default.
            boolean isParent = parentIds.contains(orgBean.getId());
            TreeNode node = new TreeNode(orgBean.getParentId().toString(), orgBean.getId().toString(), orgBean.getName(),
                    isParent);
            // Orgs whose structure project has a non-empty entry in structRelyOnMap get the first
            // icon class, all others the second.
            node.setIcon((HRStringUtils.isNotEmpty(structRelyOnMap.get(String.valueOf(orgBean.getStructProject())))) ?
                    "kdfont kdfont-xiangmuxingtuandui" : "kdfont kdfont-shitizuzhi");
            // Orgs outside the user's scope stay in the tree as disabled nodes, so the path down
            // to permitted orgs is unbroken.
            node.setDisabled(!orgBean.isHasPerm());
            if (isParent) {
                // 搜索返回的满足条件的多个组织，默认展开
                node.setIsOpened(true);
            }
            toShowNodeList.add(node);
        }

        // key是节点的id，value是树结构节点对象（父引用）
        Map<String, TreeNode> nodeMap = toShowNodeList.stream()
                .collect(Collectors.toMap(TreeNode::getId, node -> node, (oldValue, newValue) -> oldValue));

        // 构建树节点的上下级关系
        for (TreeNode node : toShowNodeList) {
            // 父节点id
            String parentId = node.getParentid();
            // Linking runs only after every node exists, so a child listed before its parent is
            // still attached. A node whose parent is not among the shown nodes stays unattached
            // and cannot be reached from the root, and for a duplicate id only the first node is
            // used.
            TreeNode parentNode = nodeMap.get(parentId);
            if (HRStringUtils.isNotEmpty(parentId) && parentNode != null) {
                parentNode.addChild(node);
            }
        }
        return rootNode;
    }

    /**
     * 加载有权限组织的父链路下所有组织
     *
     * @param authorizedOrgs       有权限的组织数据
     * @param authorizedOrgResult  有权限的组织信息，已包含下级
     * @param structProjects       结构项目id
     * @param isCustomStructKey    是否是自定义的key
     * @param showCompanyName      是否显示公司名称
     * @return 加载的父链路下所有组织
     */
    private static List<OrgTeamTreeBean> getPatrilineOrgs(List<OrgTeamTreeBean> authorizedOrgs,
                                                          AuthorizedOrgResultWithSub authorizedOrgResult,
                                                          List<Long> structProjects,
                                                          boolean isCustomStructKey, boolean showCompanyName) {
        // 利用结构全编号查询组织的父节点
        Set<String> structNumberSet = Sets.newHashSetWithExpectedSize(16);
        // Each long number is split on "!", e.g. "A!B!C" adds A, B and C, so the set holds every
        // structure number on the path from the top down to each permitted org.
        for (OrgTeamTreeBean orgBean : authorizedOrgs) {
            String structLongNumber = orgBean.getStructLongNumber();
            String[] structNumberArr = structLongNumber.split("!");
            structNumberSet.addAll(Arrays.stream(structNumberArr).collect(Collectors.toSet()));
        }

        List<QFilter> baseQFilterList = PermOTLazyTreeCommonHelper.getBaseQFilterList();
        // Matching structnumber against those segments loads the permitted orgs together with all
        // their ancestors, under the same base filters and projects.
        QFilter toShowOrgFilter = new QFilter("orgteam.structnumber", "in", structNumberSet);
        baseQFilterList.add(toShowOrgFilter);
        baseQFilterList.add(new QFilter("structproject", "in", structProjects));

        HRBaseServiceHelper serviceHelper = isCustomStructKey ?
                PermOTLazyTreeCommonHelper.CUSTOM_OT_STRUCT_HELPER : PermOTLazyTreeCommonHelper.OT_STRUCT_HELPER;
        DynamicObjectCollection patrilineCollection = serviceHelper.queryOriginalCollection(OT_SELECT_FIELDS,
                HRPermCommonUtil.listToQFilters(baseQFilterList), ORG_ORDER_FIELDS);
        Set<Long> orgTeamIdSet =
                patrilineCollection.stream().map(it -> it.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("Got hr admin org id set: {}.", orgTeamIdSet);

        // The same company lookup as in the search step, now over the wider ancestor set.
        Map<Long, String> companyMap = Arrays
                .stream(serviceHelper.query("id,company.name",
                        new QFilter[]{new QFilter("id", "in", orgTeamIdSet),
                                new QFilter("orgtype.adminorgtypestd.id", "in", Arrays.asList(1030L, 1040L))}))
                .filter(Objects::nonNull)
                .filter(it -> HRStringUtils.isNotEmpty(it.getString("company.name")))
                .collect(Collectors.toMap(it -> it.getLong("id"), it -> it.getString("company.name"),
                        (oldValue, newValue) -> oldValue));
        LOGGER.info("Got hr admin org company name set: {}.", companyMap);

        // 将查询结果转换为组织数据，并标记是否有权限
        return patrilineCollection.stream()
                .map(dyno -> {
                    String name = PermOTLazyTreeCommonHelper.getDisabledName(dyno.getString("name"),
                            companyMap.get(dyno.getLong("id")), dyno.getString("enable"),
                            dyno.getString("structenable"), showCompanyName);
                    OrgTeamTreeBean orgBean = new OrgTeamTreeBean(dyno.getLong("id"), dyno.getLong("parentId"),
                            dyno.getString("number"), name, dyno.getString("structnumber"),
                            dyno.getString(PROP_LONG_NUMBER), dyno.getLong("classify"),
                            dyno.getLong("structproject"), dyno.getLong("structproject.relyonstructproject"));
                    orgBean.setParentId(dyno.getLong("parentId"));
                    // For full-scope users every org is enabled; otherwise each row, ancestors
                    // included, is checked against the permitted long numbers.
                    if (authorizedOrgResult.isHasAllOrgPerm()) {
                        orgBean.setHasPerm(true);
                    } else {
                        orgBean.setHasPerm(judgeHasOrgPerm(orgBean, authorizedOrgResult.getHasPermOrgsWithSub()));
                    }
                    return orgBean;
                })
                .collect(Collectors.toList());
    }

    /**
     * 过滤掉用户无权限的组织
     *
     * @param searchedOrgBeanList  搜索到的组织数据
     * @param authorizedOrgResult  有权限的组织信息，已包含下级
     * @return 有权限的组织
     */
    private static List<OrgTeamTreeBean> filterAuthorizedOrg(List<OrgTeamTreeBean> searchedOrgBeanList,
                                                             AuthorizedOrgResultWithSub authorizedOrgResult) {
        // With full scope the input list itself is returned, not a copy.
        if (authorizedOrgResult.isHasAllOrgPerm()) {
            return searchedOrgBeanList;
        }
        List<OrgTeamTreeBean> authorizedOrgs = Lists.newArrayListWithExpectedSize(16);
        List<OrgSubInfo> hasPermOrgList = authorizedOrgResult.getHasPermOrgsWithSub();
        // The permitted subset keeps the order of the search results.
        for (OrgTeamTreeBean orgBean : searchedOrgBeanList) {
            if (judgeHasOrgPerm(orgBean, hasPermOrgList)) {
                authorizedOrgs.add(orgBean);
            }
        }
        return authorizedOrgs;
    }

    /**
     * 判断当前组织是否在有权限的数据范围内
     *
     * @param orgBean          组织数据
     * @param hasPermOrgList   用户有权限的行政组织信息
     * @return true-有权限 false-无权限
     */
    private static boolean judgeHasOrgPerm(OrgTeamTreeBean orgBean, List<OrgSubInfo> hasPermOrgList) {
        // An empty or null permission list grants nothing.
        if (CollectionUtils.isEmpty(hasPermOrgList)) {
            return false;
        }
        String orgLongNumber = orgBean.getStructLongNumber();
        for (OrgSubInfo orgInfo : hasPermOrgList) {
            // Without sub-orgs the long number must match exactly. With sub-orgs a
            // prefix match up to a "!" counts, e.g. "A!B" covers "A!B!C", not "A!BC" or "a!b!C".
            if ((!orgInfo.isContainsSub() && HRStringUtils.equals(orgLongNumber, orgInfo.getLongStructNumber()))
                    || (orgInfo.isContainsSub()
                    && (orgLongNumber + "!").startsWith(orgInfo.getLongStructNumber() + "!"))) {
                return true;
            }
        }
        return false;
    }
}
