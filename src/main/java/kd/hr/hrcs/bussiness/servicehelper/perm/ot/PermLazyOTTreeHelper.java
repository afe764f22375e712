/*
 * Works out which admin orgs the current user may see in an org-team lazy tree.
 * getHasPermAdminOrgWithSub narrows step by step: the user's role relations, limited to their
 * validity window when that check is enabled; the dimensions whose datasource is orgteam; then the
 * dimension-group entries on those dimensions for the given structure projects plus the one they
 * rely on. Any entry marked isall yields an all-orgs result; otherwise the granted org ids are
 * looked up in the standard or custom structure, giving each org's structure long number with its
 * include-subordinates flag.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.ot;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hrcs.common.constants.perm.HRPermCommonUtil;

/**
 * @desc 组织团队懒加载树权限帮助类
 */
public class PermLazyOTTreeHelper {

    private static final Log LOGGER = LogFactory.getLog(PermLazyOTTreeHelper.class);

    private static final HRBaseServiceHelper USER_ROLE_RELAT_HELPER = new HRBaseServiceHelper("hrcs_userrolerelat");

    private static final HRBaseServiceHelper USER_ROLE_DIMGRP_HELPER = new HRBaseServiceHelper("hrcs_userroledimgrp");

    private static final HRBaseServiceHelper DIM_HELPER = new HRBaseServiceHelper("hrcs_dimension");

    /**
     * 当前用户有权限的行政组织（含是否包含下级），取自用户角色分配中组织团队维度的取值
     *
     * @param structProjects    结构项目id
     * @param relyOnStruct      依赖的结构项目id，无则为-1
     * @param isCustomStructKey 是否是自定义的key
     * @return 是否全部组织有权限，或有权限组织的结构全编码及是否包含下级
     */
    public static AuthorizedOrgResultWithSub getHasPermAdminOrgWithSub(List<Long> structProjects, Long relyOnStruct,
                                                                       boolean isCustomStructKey) {
        long userId = RequestContext.get().getCurrUserId();
        // 用户的角色分配，启用有效期时只取有效期内的
        QFilter userRoleRelatFilter = new QFilter("user", "=", userId);
        if (PermCommonUtil.isEnableValidateTime()) {
            Date now = new Date();
            // A null start or end is unbounded on that side, so a relation passes when now lies
            // inside whatever bounds it has.
            userRoleRelatFilter.and(new QFilter("validstart", "is null", null).or("validstart", "<=", now))
                    .and(new QFilter("validend", "is null", null).or("validend", ">=", now));
        }
        Set<Long> userRoleRelatIds = USER_ROLE_RELAT_HELPER.queryOriginalCollection("id",
                        new QFilter[]{userRoleRelatFilter})
                .stream().map(it -> it.getLong("id")).collect(Collectors.toSet());
        // 组织团队维度
        Set<Long> orgDimIds = DIM_HELPER.queryOriginalCollection("id",
                        new QFilter[]{new QFilter("datasource", "=", "orgteam")})
                .stream().map(it -> it.getLong("id")).collect(Collectors.toSet());
        // 结构项目及其依赖的结构项目上的维度取值
        List<Long> permStructProjects = Lists.newArrayList(structProjects);
        // The list is a copy, so the caller's structProjects stays unchanged; relyOnStruct is
        // added as given, -1 included.
        permStructProjects.add(relyOnStruct);
        DynamicObjectCollection dimValues = USER_ROLE_DIMGRP_HELPER.queryOriginalCollection(
                "entry.isall isall, entry.dimval dimval, entry.containssub containssub",
                new QFilter[]{new QFilter("userrolerelat", "in", userRoleRelatIds),
                        new QFilter("entry.dimension", "in", orgDimIds),
                        new QFilter("entry.structproject", "in", permStructProjects)});
        AuthorizedOrgResultWithSub result = new AuthorizedOrgResultWithSub();
        // One isall entry is enough; the org list is then left unset.
        if (dimValues.stream().anyMatch(it -> it.getBoolean("isall"))) {
            result.setHasAllOrgPerm(true);
            LOGGER.info("User {} has all org perm in struct projects: {}.", userId, permStructProjects);
            return result;
        }
        // 维度值(组织团队id) -> 是否包含下级，同一组织任一取值包含下级即包含
        Map<String, Boolean> containsSubMap = dimValues.stream().collect(Collectors.toMap(
                it -> it.getString("dimval"), it -> it.getBoolean("containssub"), (oldValue, newValue) -> oldValue || newValue));
        // 有权限组织在结构中的全编码
        List<QFilter> qFilterList = PermOTLazyTreeCommonHelper.getBaseQFilterList();
        qFilterList.add(new QFilter("orgteam.id", "in", containsSubMap.keySet()));
        qFilterList.add(new QFilter("structproject", "in", permStructProjects));
        // isCustomStructKey selects which structure entity resolves the granted orgs.
        HRBaseServiceHelper serviceHelper = isCustomStructKey ?
                PermOTLazyTreeCommonHelper.CUSTOM_OT_STRUCT_HELPER : PermOTLazyTreeCommonHelper.OT_STRUCT_HELPER;
        List<OrgSubInfo> hasPermOrgs = serviceHelper.queryOriginalCollection("orgteam.id orgid, structlongnumber",
                        HRPermCommonUtil.listToQFilters(qFilterList))
                .stream()
                .map(it -> new OrgSubInfo(it.getString("structlongnumber"),
                        Boolean.TRUE.equals(containsSubMap.get(it.getString("orgid")))))
                .collect(Collectors.toList());
        result.setHasPermOrgsWithSub(hasPermOrgs);
        LOGGER.info("User {} has perm orgs: {}.", userId, containsSubMap);
        return result;
    }
}
