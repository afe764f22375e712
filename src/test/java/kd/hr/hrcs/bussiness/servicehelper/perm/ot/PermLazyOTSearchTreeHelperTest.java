/*
 * Checks PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode, which searches the admin org
 * structure by name and returns a root TreeNode holding the matches the current user may see,
 * together with their ancestors. It returns null when nothing matches or the user has no
 * permission. Permission comes from each user's role-relation row and that row's org-dimension
 * group: user 7 holds org 2 with sub-orgs, user 8 holds org 3 alone, and user 9 holds all orgs.
 * Ancestors the user has no permission on are shown but disabled. A last test checks that an
 * expired assignment, once validity times are checked, gives no all-org permission.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.ot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;

class PermLazyOTSearchTreeHelperTest {

    /**
     * Every fixture org and dimension entry belongs to structure project 100, the only project
     * searched.
     */
    private static final List<Long> PROJECTS = Collections.singletonList(100L);

    /**
     * The rely-on map is keyed by the project id as text, with an empty value.
     */
    private static final Map<String, String> RELY_ON = Collections.singletonMap("100", "");

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Fixture tree: R(1) has children A(2), A10(4) and B(5), and A has A1(3) and A2(6). A2 is
        // not the current version and never appears in a result, and only A carries a company and
        // an org type.
        DataStore.loadJson("{\"haos_adminorgstructure\":[" + org(1, 0, "R", "R", "总部", "")
                + "," + org(2, 1, "A", "R!A", "销售部", ",\"company\":{\"name\":\"华南公司\"},\"orgtype\":{\"adminorgtypestd\":{\"id\":1030}}")
                + "," + org(3, 2, "A1", "R!A!A1", "销售一组", "") + "," + org(4, 1, "A10", "R!A10", "销售十部", "")
                + "," + org(5, 1, "B", "R!B", "研发部", "") + "," + org(6, 2, "A2", "R!A!A2", "销售二组", ",\"iscurrentversion\":\"0\"")
                + "],\"hrcs_userrolerelat\":[{\"id\":11,\"user\":{\"id\":7}},{\"id\":12,\"user\":{\"id\":8}},{\"id\":13,\"user\":{\"id\":9}}],"
                + "\"hrcs_dimension\":[{\"id\":21,\"number\":\"orgteam\",\"datasource\":\"orgteam\"}],"
                + "\"hrcs_userroledimgrp\":[" + grp(31, 11, false, "2", true) + "," + grp(32, 12, false, "3", false)
                + "," + grp(33, 13, true, "", false) + "]}");
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * The orgteam id equals the row id, and only org 2's orgteam has enable "0", which puts
     * "(已禁用)" in its text. The root row gets no parentorgteam.
     */
    private static String org(long id, long parent, String sn, String longNumber, String name, String extra) {
        return "{\"id\":" + id + ",\"orgteam\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"number\":\"" + sn
                + "\",\"enable\":\"" + (id == 2 ? "0" : "1") + "\",\"structnumber\":\"" + sn + "\"},\"enable\":\"1\","
                + "\"structproject\":{\"id\":100},\"structlongnumber\":\"" + longNumber + "\",\"index\":" + id
                + (parent == 0 ? "" : ",\"parentorgteam\":{\"id\":" + parent + "}") + ",\"iscurrentversion\":\"1\"" + extra + "}";
    }

    /**
     * One entry on dimension 21, where dimVal is the permitted org id as text, all grants every
     * org, and containsSub extends the grant to descendants.
     */
    private static String grp(long id, long relat, boolean all, String dimVal, boolean containsSub) {
        return "{\"id\":" + id + ",\"userrolerelat\":{\"id\":" + relat + "},\"entry\":[{\"dimension\":{\"id\":21},\"isall\":" + all
                + ",\"dimval\":\"" + dimVal + "\",\"containssub\":" + containsSub + ",\"structproject\":{\"id\":100}}]}";
    }

    private static List<String> childIds(TreeNode node) {
        return node.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void searchShowsPermittedOrgsWithAncestors() {
        // The search text "销售" matches orgs 2, 3, 4, 6 and 7 but not R or B.
        DataStore.loadJson("{\"haos_adminorgstructure\":[" + org(7, 2, "a3", "r!a!a3", "销售三组", "") + "]}");
        TreeNode root = PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("销售", PROJECTS, RELY_ON, false, true);
        // Root R is returned opened although its name does not match, because it is an ancestor of
        // the matches.
        assertEquals("1", root.getId());
        assertTrue(root.isIsOpened());
        // permission on R!A with sub-orgs covers R!A!A1 but not the sibling R!A10, nor r!a!a3 of another case
        assertEquals(Collections.singletonList("2"), childIds(root));
        TreeNode sales = root.getChildren().get(0);
        // The text joins the org name, the company name in parentheses and the disabled suffix
        // taken from the orgteam's enable flag.
        assertEquals("销售部(华南公司)(已禁用)", sales.getText());
        assertEquals("kdfont kdfont-shitizuzhi", sales.getIcon());
        // User 7's grant includes org 2 itself, so the node is selectable and opened to show its
        // permitted child.
        assertFalse(sales.isDisabled());
        assertTrue(sales.isIsOpened());
        assertEquals(Collections.singletonList("3"), childIds(sales));
        assertFalse(sales.getChildren().get(0).isDisabled());
    }

    @Test
    void permissionRules() {
        // exact permission on A1 only: its parent is shown, disabled
        RequestContext.get().setCurrUserId(8L);
        // User 8 holds org 3 without sub-orgs.
        TreeNode root = PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("销售", PROJECTS, RELY_ON, false, false);
        TreeNode sales = root.getChildren().get(0);
        assertEquals("销售部(已禁用)", sales.getText());
        // Org 2 is shown only as the ancestor of permitted org 3, so it is disabled.
        assertTrue(sales.isDisabled());
        assertFalse(sales.getChildren().get(0).isDisabled());
        // all-org permission shows every match
        RequestContext.get().setCurrUserId(9L);
        root = PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("销售", PROJECTS, RELY_ON, false, false);
        // With all-org permission, root R gets both matching children 2 and 4. Org 7 is absent
        // because that row is loaded only in the first test and setUp clears the tables.
        assertEquals(Arrays.asList("2", "4"), childIds(root));
        assertEquals(Collections.singletonList("3"), childIds(root.getChildren().get(0)));
        // nothing found, or no permission: no tree
        assertNull(PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("财务", PROJECTS, RELY_ON, false, false));
        // User 1 has no role-relation row, so it has no permission.
        RequestContext.get().setCurrUserId(1L);
        assertNull(PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("销售", PROJECTS, RELY_ON, false, false));
    }

    @Test
    void anUnpermittedTopOrgIsADisabledRoot() {
        // User 7 is not permitted on root R, so the root comes back disabled, while user 9's
        // all-org grant enables it.
        assertTrue(PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("销售", PROJECTS, RELY_ON, false, false).isDisabled());
        RequestContext.get().setCurrUserId(9L);
        assertFalse(PermLazyOTSearchTreeHelper.buildSearchedOrgTreeNode("销售", PROJECTS, RELY_ON, false, false).isDisabled());
    }

    @Test
    void anAssignmentPastItsValidityGivesNoPermission() {
        // With validity checking on, relation 13 gets a validity window that has already ended, so
        // user 9's all-org grant no longer counts.
        PermCommonUtil.setEnableValidateTime(true);
        DataStore.loadJson("{\"hrcs_userrolerelat\":[{\"id\":13,\"validstart\":\"2020-01-01\",\"validend\":\"2021-01-01 23:59:59\"}]}");
        RequestContext.get().setCurrUserId(9L);
        assertFalse(PermLazyOTTreeHelper.getHasPermAdminOrgWithSub(PROJECTS, -1L, false).isHasAllOrgPerm());
    }
}
