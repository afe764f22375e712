/*
 * Exercises validation of a role-init workbook held in a PermRoleInitRecord. The workbook has five
 * sheets: role basics, function permissions, dimensions, data ranges and field permissions.
 * Helpers append hand-built models to the shared record. validate returns a PermRoleInitValidateBO
 * of per-sheet error maps keyed by row, removes failing rows from the record and fills in ids on
 * those that pass. A role that fails in an earlier sheet makes its rows fail in later sheets, as
 * the cross-sheet messages show. Two smaller tests cover org-range cell parsing and app-number
 * lookup.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.store.DataStore;
import kd.hr.hrcs.common.model.perminit.DataRangeInitModel;
import kd.hr.hrcs.common.model.perminit.DimAndDataRangeBaseModel;
import kd.hr.hrcs.common.model.perminit.DimInitCheckedBO;
import kd.hr.hrcs.common.model.perminit.DimInitModel;
import kd.hr.hrcs.common.model.perminit.DimValueBean;
import kd.hr.hrcs.common.model.perminit.FieldPermInitModel;
import kd.hr.hrcs.common.model.perminit.FunctionItemInitModel;
import kd.hr.hrcs.common.model.perminit.PermInitBaseModel;
import kd.hr.hrcs.common.model.perminit.PermRoleInitRecord;
import kd.hr.hrcs.common.model.perminit.PermRoleInitValidateBO;
import kd.hr.hrcs.common.model.perminit.RoleInitModel;

class PermRoleInitValidateServiceTest {

    /**
     * Role numbers of the function sheet's checkbox columns. func stores the i-th flag under
     * ROLE_COLS[i] with column index i + 1, so R1 is column 1 and R9 is column 5.
     */
    private static final String[] ROLE_COLS = {"R1", "R2", "R6", "R7", "R9"};

    /**
     * Every helper adds to this record; JUnit creates a new test instance per method, so it starts
     * empty in each test.
     */
    private final PermRoleInitRecord record = new PermRoleInitRecord();

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void validateReportsAndRemovesBadRowsAndResolvesGoodOnes() {
        // Role R0 already exists. Only hrpi_person has an entity-control entry, which makes 职位
        // (31) required and 团队 (32) optional. hrpi_person maps to function 901 and hrpi_emp to
        // 902. perm_permrelat links viewing hrpi_person to viewing hrpi_rel.
        DataStore.loadJson("{perm_role:[{id:'r0',number:'R0',name:'老角色'}],perm_rolegroup:[{id:'g1',number:'G1'}],"
                + "perm_admingroup:[{id:11,number:'A1'},{id:12,number:'A2'}],"
                + "bos_devportal_bizapp:[{id:'app1',number:'hrpi',bizcloud:{id:'c1',number:'HR'}}],"
                + "perm_bizobjapp:[{id:1,bizobj:{id:'hrpi_person',number:'hrpi_person'},bizapp:{id:'app1',number:'hrpi'}}],"
                + "bos_entityobject:[{id:'hrpi_emp',number:'hrpi_emp',bizappid:'app1'}],"
                + "perm_bizobjpermitem:[{bizobj:'hrpi_person',permitem:{id:'p1',number:'view',name:'查看 '}},"
                + "{bizobj:'hrpi_emp',permitem:{id:'p2',number:'edit',name:'修改'}}],"
                + "hrcs_bucafuncspec:[{bizapp:'app1',bizobj:'hrpi_person',hrbucafunc:901},{bizapp:'app1',bizobj:'hrpi_emp',hrbucafunc:902}],"
                + "hbss_hrbucafunc:[{id:901,name:'人事管理'},{id:902,name:'薪酬管理'}],"
                + "hrcs_entityctrl:[{entitytype:{id:'hrpi_person'},entryentity:[{dimension:{id:31,number:'D_BD',name:'职位'},ismust:true},"
                + "{dimension:{id:32,number:'D_OT',name:'团队'},ismust:false}]}],"
                + "hrcs_dimension:[{id:31,number:'D_BD',name:'职位',datasource:'basedata',entitytype:{id:'hbjm_job',number:'hbjm_job'}},"
                + "{id:32,number:'D_OT',name:'团队',datasource:'orgteam'}],"
                + "hbjm_job:[{id:71,number:'J1'}],bos_org:[{id:100,number:'O1',name:'组织一'}],"
                + "haos_structproject:[{id:1010,name:'行政组织',otclassify:{id:5}}],"
                + "hrcs_dynacond:[{id:41,number:'DYNA_COND1',name:'本部门',enable:'1',applyscope:'1'}],"
                + "perm_permrelat:[{bizapp:'app1',bizobj:'hrpi_person',permitem:{number:'view'},relatbizapp:'app1',"
                + "relatbizobj:'hrpi_rel',relatpermitem:{number:'view'}}],"
                + "hrpi_person:[{id:1,gender:'1'}],hrpi_rel:[{id:1,name:'x'}]}");
        // Role rows 5 to 8 each break one rule: R0 already exists, R3's property is not a known
        // choice, private R4 sets open ranges, and R5's edit range A9 is unknown.
        role(1, "R1", "角色一", "不允许自定义范围", null, "公开", "G1", "A1", null, "A2");
        role(2, "R2", "角色二", "允许自定义范围", "是", "私有", null, "A1", null, null);
        role(3, "R6", "角色六", "不允许自定义范围", null, "公开", null, null, null, null);
        role(4, "R7", "角色七", "不允许自定义范围", null, "公开", null, null, null, null);
        role(5, "R0", "角色零", "不允许自定义范围", null, "公开", null, null, null, null);
        role(6, "R3", "角色三", "乱填", null, "公开", null, null, null, null);
        role(7, "R4", "角色四", "不允许自定义范围", null, "私有", null, "A1", "A1", null);
        role(8, "R5", "角色五", "不允许自定义范围", null, "公开", null, "A1", null, "A9");
        // Flags follow ROLE_COLS: row 1 checks R1, R2, R7 and R9 but not R6, row 2 checks only R1,
        // and row 3 has an unknown app and checks only R6.
        func(1, "hrpi", "hrpi_person", "查看", true, true, false, true, true);
        func(2, "hrpi", "hrpi_emp", "修改", true, false, false, false, false);
        func(3, "bad", "x", "y", false, false, true, false, false);
        // Dimension row 1 is valid, and row 2 leaves the required 职位 unchecked. Row 3 gives R2 a
        // function it does not hold. Row 4 uses R6, whose function row failed, and row 5 names R8,
        // which is absent from the role sheet.
        dim(1, "R1", "人事管理", true, true);
        dim(2, "R2", "人事管理", false, true);
        dim(3, "R2", "薪酬管理", false, false);
        dim(4, "R6", "人事管理", true, false);
        dim(5, "R8", "人事管理", true, false);
        // Cells go in as dimension-key, value pairs; "32#1010" reads as dimension 32 under
        // structure project 1010. Row 2 uses the unknown J9 and DYNA_COND9. Rows 3 and 4 give 薪酬管理
        // two different org ranges, and row 4 also names the unknown O9. Row 5 belongs to R2.
        range(1, "R1", "人事管理", "O1<包含下级>", "31", "J1", "32#1010", "DYNA_COND1");
        range(2, "R1", "人事管理", "O1<包含下级>", "31", "J9", "32#1010", "DYNA_COND9");
        range(3, "R1", "薪酬管理", "");
        range(4, "R1", "薪酬管理", "O9");
        range(5, "R2", "人事管理", "O1", "31", "J1");
        // Row 2 names a missing field and allows edit while hiding it. Row 3 uses hrpi_emp, which
        // R2 has no right to. Row 4 reaches hrpi_rel through the link from hrpi_person. Row 5
        // belongs to R6.
        field(1, "R1", "hrpi_person", "gender", "允许", "不允许");
        field(2, "R1", "hrpi_person", "nofield", "不允许", "允许");
        field(3, "R2", "hrpi_emp", "gender", "允许", "允许");
        field(4, "R2", "hrpi_rel", "name", "允许", "允许");
        field(5, "R6", "hrpi_person", "gender", "允许", "允许");

        PermRoleInitValidateBO result = new PermRoleInitValidateService().validate(record);

        // 角色基本信息
        Map<Integer, String> roleErr = result.getRoleErrMsgMap();
        // Only rows 5 to 8 fail; each message ends in a newline.
        assertEquals(new HashSet<>(Arrays.asList(5, 6, 7, 8)), roleErr.keySet());
        assertEquals("系统已存在角色“角色编码”，请检查\n", roleErr.get(5));
        assertEquals("以下信息值录入错误，请查看批注后调整：“角色成员范围属性”\n\n", roleErr.get(6));
        assertEquals("当公开状态值为“私有”时，无需设置“角色公开范围（查看）”和“角色公开范围（编辑）”\n", roleErr.get(7));
        assertEquals("“角色公开范围（编辑)”的值““A9””不存在，请检查\n", roleErr.get(8));
        assertEquals(Arrays.asList(1, 2, 3, 4), rows(record.getRoleInitModelList()));
        RoleInitModel r1 = record.getRoleInitModelList().get(0);
        // Choice text is stored as codes: 不允许自定义范围 → "0", 公开 → "2", and R2's 是 → "1". Numbers
        // become the ids g1, 11 and [12].
        assertEquals("0", r1.getRolePropertyValue());
        assertEquals("2", r1.getUseScopeValue());
        assertEquals("g1", r1.getRoleGroupId());
        assertEquals(Long.valueOf(11), r1.getCreateAdminGrpId());
        assertEquals(Arrays.asList(12L), r1.getOpenRangeWithEditIds());
        assertEquals("1", record.getRoleInitModelList().get(1).getRoleCBisIntersectionValue());

        // 角色功能权限
        Map<Integer, Map<Integer, String>> funcErr = result.getFuncErrMsgMap();
        // Function errors are keyed by row, then by column; key 0 holds a row-level error, and
        // other keys are the ROLE_COLS column positions.
        assertEquals("以下值错误，请检查“应用编码”“业务对象编码”“权限项”", funcErr.get(3).get(0));
        // Column 3 is R6, and column 5 is R9, which has no role row.
        assertEquals("权限项错误，角色导入失败", funcErr.get(1).get(3));
        assertEquals("\n“角色基本信息”中不存在当前角色，或导入失败，请检查", funcErr.get(1).get(5));
        // Row 2 has no error, so only rows 1 and 3 appear.
        assertEquals(2, funcErr.size());
        FunctionItemInitModel f1 = record.getFunctionItemInitModelList().get(0);
        // Only roles with a checked flag and a valid role row stay in the map: R6 was unchecked
        // and R9 is missing.
        assertEquals(Arrays.asList("R1", "R2", "R7"), Arrays.asList(f1.getRoleCheckedMap().keySet().toArray()));
        assertEquals("app1", f1.getAppId());
        assertEquals("p1", f1.getPermItemId());
        // The permission item number is filled in from the item name, here edit for 修改.
        assertEquals("edit", record.getFunctionItemInitModelList().get(1).getPermItemNum());

        // 角色维度
        Map<Integer, String> dimErr = result.getDimInitValidateBO().getErrMsgMap();
        assertEquals("角色需勾选“职位”", dimErr.get(2));
        assertEquals("角色无“薪酬管理”，请检查“角色功能权限”是否遗漏勾选权限项。", dimErr.get(3));
        assertEquals("“角色功能权限”页签导入失败，请检查", dimErr.get(4));
        assertEquals("“角色基本信息”中不存在当前角色，或导入失败，请检查", dimErr.get(5));
        assertEquals(Arrays.asList(1), rows(record.getDimInitModelList()));
        assertEquals(Long.valueOf(901), record.getDimInitModelList().get(0).getBuCaFuncId());
        // A lack entry has no row number because it reports a missing dimension row: R7 holds a
        // function on hrpi_person but has no dimension row.
        Map.Entry<DimAndDataRangeBaseModel, String> dimLack =
                result.getDimInitValidateBO().getLackMsgMap().entrySet().iterator().next();
        assertEquals(1, result.getDimInitValidateBO().getLackMsgMap().size());
        assertEquals("R7", dimLack.getKey().getRoleNumber());
        assertNull(dimLack.getKey().getRowNum());
        assertEquals("角色需勾选“职位”", dimLack.getValue());
        // The set holds R2, from rows 2 and 3, and R7, from the lack entry; R6 and R8 are not in
        // it.
        assertEquals(new HashSet<>(Arrays.asList("R2", "R7")), result.getDimInitValidateBO().getErrorRoleNumSet());

        // 角色数据范围
        Map<Integer, String> rangeErr = result.getDataRangeInitValidateBO().getErrMsgMap();
        // Cell errors are joined by newlines, and the dynamic value is named by its dimension and
        // structure project, 团队_行政组织.
        assertEquals("“职位”的“J9”值不存在，请检查\n“团队_行政组织”中的动态数据范围“DYNA_COND9”值不存在，请检查\n", rangeErr.get(2));
        assertEquals("当前角色职能下，业务组织范围不一致", rangeErr.get(3));
        // The org code error and the consistency error are separated by a blank line.
        assertEquals("“业务组织范围”：“O9”编码值不存在，请检查数据\n\n当前角色职能下，业务组织范围不一致", rangeErr.get(4));
        assertEquals("“角色维度”页签导入失败，请检查", rangeErr.get(5));
        assertEquals(Arrays.asList(1), rows(record.getDataRangeInitModelList()));
        DataRangeInitModel range1 = record.getDataRangeInitModelList().get(0);
        // "O1<包含下级>" resolves to org 100 with contains-sub flag "1".
        assertEquals(Arrays.asList(100L), range1.getOrgRangeList());
        assertEquals("1", range1.getOrgRangeContainsSubMap().get(100L));
        assertEquals(Long.valueOf(901), range1.getBuCaFuncId());
        List<DimValueBean> values = range1.getDimValues();
        assertEquals(2, values.size());
        DimValueBean job = values.get(0);
        assertEquals("71", job.getDimVal());
        assertEquals("1", job.getValueType());
        DimValueBean dyna = values.get(1);
        // A DYNA_COND value gets value type "2" with the condition and structure-project ids,
        // while a plain job value gets type "1".
        assertEquals("2", dyna.getValueType());
        assertEquals(Long.valueOf(41), dyna.getDynacondId());
        assertEquals(Long.valueOf(1010), dyna.getStructProjectId());
        Map<String, String> rangeLack = result.getDataRangeInitValidateBO().getLackMsgMap().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getRoleNumber(), Map.Entry::getValue));
        assertEquals(1, rangeLack.size());
        // R7 does not allow custom ranges yet has no range row, so it is reported as missing one.
        assertEquals("当前角色在《角色基本信息》中设置了“不允许自定义范围”，必须设置数据范围；", rangeLack.get("R7"));

        // 角色字段权限
        Map<Integer, String> fieldErr = result.getFieldPermInitValidateBO().getErrMsgMap();
        // Both problems in row 2 are reported together, each on its own line.
        assertEquals("业务对象无“nofield”字段属性，请检查数据\n当“查看”列的值为“不允许”时，只能将“编辑”列的值设置为“不允许”\n",
                fieldErr.get(2));
        assertEquals("业务对象编码错误，或该角色无“hrpi”的“hrpi_emp”权限。请检查数据", fieldErr.get(3));
        assertEquals("“角色功能权限”页签导入失败，请检查", fieldErr.get(5));
        // Row 4 passes although no function row covers hrpi_rel, because of the related permission
        // on hrpi_person.
        assertEquals(Arrays.asList(1, 4), rows(record.getFieldPermInitModelList()));
        FieldPermInitModel p1 = record.getFieldPermInitModelList().get(0);
        assertEquals("app1", p1.getAppId());
        // 允许 and 不允许 are stored as "1" and "0".
        assertEquals("1", p1.getView());
        assertEquals("0", p1.getEdit());
        // Collects every role with any failing field row, including R6, whose row failed only
        // because its function row failed.
        assertEquals(new HashSet<>(Arrays.asList("R1", "R2", "R6")), result.getFieldPermInitValidateBO().getAllErrorRoleNumSet());
    }

    /**
     * Cells may be split by ；, a newline or ;, and a bracketed name such as [乙] or 【丙] is dropped.
     * <包含下级> directly after the code, even before a bracketed name, sets "1"; otherwise the flag
     * is "0". When the marker leads, as in "<包含下级>D", it stays part of the code.
     */
    @Test
    void rangeCellsParseIntoCodesWithContainsSubFlags() {
        Map<String, String> flags = PermRoleInitValidateService.dealValueCodeContainsSub(
                "A<包含下级>；B[乙]<包含下级>\n;C【丙];<包含下级>D;E<包含下级>[戊]");
        Map<String, String> expected = new HashMap<>();
        expected.put("A", "1");
        expected.put("B", "1");
        expected.put("C", "0");
        expected.put("<包含下级>D", "0");
        expected.put("E", "1");
        assertEquals(expected, flags);
        // Null input gives an empty map.
        assertTrue(PermRoleInitValidateService.dealValueCodeContainsSub(null).isEmpty());
    }

    /**
     * Only apps with deploystatus '2' are returned, so hrcs, with '1', drops out, and hom, which
     * was not requested, never appears.
     */
    @Test
    void deployedAppNumbersGiveTheirIds() {
        DataStore.loadJson("{bos_devportal_bizapp:[{id:'a1',number:'hrpi',deploystatus:'2'},"
                + "{id:'a2',number:'hrcs',deploystatus:'1'},{id:'a3',number:'hom',deploystatus:'2'}]}");
        Map<String, String> appIds = new PermRoleInitValidateService().getAppIdMap(new HashSet<>(Arrays.asList("hrpi", "hrcs")));
        assertEquals(1, appIds.size());
        assertEquals("a1", appIds.get("hrpi"));
        assertFalse(appIds.containsKey("hrcs"));
    }

    /**
     * Row numbers of the models left in a list, in list order.
     */
    private static List<Integer> rows(List<? extends PermInitBaseModel> models) {
        return models.stream().map(PermInitBaseModel::getRowNum).collect(Collectors.toList());
    }

    /**
     * Builds a role-sheet row from raw cell text and appends it to the record.
     */
    private void role(int row, String number, String name, String property, String intersection, String useScope,
                      String group, String adminGroup, String viewRange, String editRange) {
        RoleInitModel model = new RoleInitModel();
        model.setRowNum(row);
        model.setRoleNumber(number);
        model.setRoleName(new LocaleString(name));
        model.setRoleProperty(property);
        model.setRoleCBisIntersection(intersection);
        model.setUseScope(useScope);
        model.setRoleGroupNumber(group);
        model.setCreateAdminGrpNumber(adminGroup);
        model.setOpenRangeWithView(viewRange);
        model.setOpenRangeWithEdit(editRange);
        record.getRoleInitModelList().add(model);
    }

    /**
     * Builds one function-sheet row; each flag is paired with its column position, so the third
     * flag goes under R6 as Pair.of(3, flag).
     */
    private void func(int row, String app, String entity, String item, boolean... checked) {
        FunctionItemInitModel model = new FunctionItemInitModel();
        model.setRowNum(row);
        model.setAppNum(app);
        model.setEntityNum(entity);
        model.setName(item);
        for (int i = 0; i < checked.length; i++) {
            model.getRoleCheckedMap().put(ROLE_COLS[i], Pair.of(i + 1, checked[i]));
        }
        record.getFunctionItemInitModelList().add(model);
    }

    /**
     * Builds a dimension row for one role and function, with the 职位 and 团队 check flags keyed by
     * dimension number.
     */
    private void dim(int row, String roleNumber, String funcName, boolean job, boolean team) {
        Map<String, DimInitCheckedBO> checked = new HashMap<>();
        checked.put("D_BD", new DimInitCheckedBO(31L, "职位", job));
        checked.put("D_OT", new DimInitCheckedBO(32L, "团队", team));
        DimInitModel model = new DimInitModel(roleNumber, null, funcName, checked);
        model.setRowNum(row);
        record.getDimInitModelList().add(model);
    }

    /**
     * Cells are read in pairs, key then value, so callers pass an even number of them.
     */
    private void range(int row, String roleNumber, String funcName, String orgRange, String... cells) {
        DataRangeInitModel model = new DataRangeInitModel();
        model.setRowNum(row);
        model.setRoleNumber(roleNumber);
        model.setBuCaFuncName(funcName);
        model.setOrgRange(orgRange);
        for (int i = 0; i < cells.length; i += 2) {
            model.getStructValueMap().put(cells[i], cells[i + 1]);
        }
        record.getDataRangeInitModelList().add(model);
    }

    /**
     * Builds a field row, always under app hrpi, with the raw 查看 and 编辑 cell text.
     */
    private void field(int row, String roleNumber, String entity, String fieldKey, String view, String edit) {
        FieldPermInitModel model = new FieldPermInitModel();
        model.setRowNum(row);
        model.setRoleNumber(roleNumber);
        model.setAppNum("hrpi");
        model.setEntityNum(entity);
        model.setFieldNumber(fieldKey);
        model.setView(view);
        model.setEdit(edit);
        record.getFieldPermInitModelList().add(model);
    }
}
