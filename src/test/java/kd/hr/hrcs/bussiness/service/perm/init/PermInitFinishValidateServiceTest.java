/*
 * Runs the finish-time validation on a stored permission-init record, using a small in-memory data
 * set. It checks the per-sheet error counts that come back and the message written on every entry
 * row. Record 7 holds user-role, data-rule, base-data-rule and field-permission entries, and each
 * entry either passes or breaks one rule. The test then reads the record back from DataStore to
 * check each row's error message field.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;

class PermInitFinishValidateServiceTest {

    /**
     * Resets the shared in-memory store and turns on the time-validation flag in PermCommonUtil,
     * which is static state, so each test starts from the same empty tables and setting.
     */
    @BeforeEach
    void setUp() {
        DataStore.clear();
        PermCommonUtil.setEnableValidateTime(true);
    }

    @Test
    void finishCheckWritesEachEntryMessageAndCountsErrorsPerSheet() {
        // Shared, unclosed prefix of a user-role entry. Each use appends a role and an optional
        // value-entry list, then closes the object. All three entries share user 1, org 100 and
        // function 901, so they differ only by role.
        String dim = "{dim_user:{id:1},dim_fileorg:{id:100},dim_bucafunc:{id:901},dim_customenable:true,"
                + "dim_validstart:'2026-01-01',dim_validend:'2026-12-31',";
        String rule = "{dr_user:{id:1},dr_fileorg:{id:100},dr_app:{id:'app1'},dr_entitytype:{id:'hrpi_person',number:'hrpi_person'},";
        // Field-name suffixes with no leading prefix. "bd" + ref.replace(",_", ",bd_") turns
        // "_user:{id:1},_fileorg:..." into "bd_user:{id:1},bd_fileorg:...", so one string serves
        // both the base-data and the field entries.
        String ref = "_user:{id:1},_fileorg:{id:100},_role:{id:'r1'},_app:{id:'app1'},_entitytype:{id:'hrpi_person',number:'hrpi_person'}";
        // Row outcomes: role r2 is disabled ('0'), and r3's values 999 and 998 match no stored
        // row. r9 has no perm_roleperm, and data rule 62 is disabled. Only r1 holds item p1 on
        // hrpi_person, so item p3 and entity hrpi_emp fail.
        DataStore.loadJson("{hrcs_perminitrecord:[{id:7,userdimentry:["
                + dim + "dim_role:{id:'r1'},userdimvalueentry:[{dim_dimension:{id:31},dim_valtype:'1',dim_dimval:'71'}]},"
                + dim + "dim_role:{id:'r2'}},"
                + dim + "dim_role:{id:'r3'},userdimvalueentry:[{dim_dimension:{id:32},dim_structproject:{id:1010},dim_valtype:'1',"
                + "dim_dimval:'999'},{dim_dimension:{id:33},dim_structproject:{id:1010},dim_valtype:'1',dim_dimval:'998'}]}],"
                + "userdataruleentry:[" + rule + "dr_role:{id:'r1'},dr_datarule:{id:61},"
                + "dr_permitemmulti:[{fbasedataid_id:'p1',fbasedataid:{id:'p1',name:'查看'}}]},"
                + rule + "dr_role:{id:'r9'},dr_datarule:{id:61}},"
                + rule + "dr_role:{id:'r2'},dr_datarule:{id:61}},"
                + rule + "dr_role:{id:'r1'},dr_datarule:{id:61},dr_permitemmulti:[{fbasedataid_id:'p3',fbasedataid:{id:'p3',name:'修改'}}]}],"
                + "userbdentry:[{bd" + ref.replace(",_", ",bd_") + ",bd_datarule:{id:62}}],"
                + "userfieldentry:[{field" + ref.replace(",_", ",field_") + "},{field" + ref.replace(",_", ",field_")
                .replace("number:'hrpi_person'", "number:'hrpi_emp'") + "}]}],"
                + "perm_role:[{id:'r1',enable:'1'},{id:'r2',enable:'0'},{id:'r3',enable:'1'},{id:'r9',enable:'1'}],"
                + "bos_user:[{id:1,isforbidden:false}],hrcs_userpermfile:[{id:1,user:{id:1},org:{id:100},permfileenable:'1'}],"
                + "hrcs_rolebucafunc:[{id:1,role:'r1',hrbucafunc:901},{id:2,role:'r3',hrbucafunc:901}],"
                + "hbss_hrbucafunc:[{id:901,name:'人事管理'}],hrcs_role:[{id:'r1',property:'1'},{id:'r3',property:'1'}],"
                + "hrcs_roledimension:[{id:1,role:'r1',bucafunc:901,dimension:31}],"
                + "hrcs_dimension:[{id:31,name:'职位',datasource:'basedata',entitytype:{id:'hbjm_job'}},"
                + "{id:32,name:'团队',datasource:'orgteam'},{id:33,name:'项目',datasource:'orgteam'}],hbjm_job:[{id:71,number:'J1',name:'经理'}],"
                + "perm_roleperm:[{id:1,roleid:{id:'r1'},roleperm:[{bizapp:{id:'app1'},entity:{id:'hrpi_person',number:'hrpi_person'},"
                + "permitem:{id:'p1'}}]}],hrcs_datarule:[{id:61,enable:'1'},{id:62,enable:'0'}]}");

        // Returns error counts per sheet, in the order user role, data rule, base-data rule, field
        // permission.
        int[] errors = new PermInitFinishValidateService().clickFinishValidate(7L);

        // 2 counts the r2 and r3 rows; 3 counts the r9, r2 and p3 rule rows; 1 counts the disabled
        // rule 62; the last 1 counts the hrpi_emp field row.
        assertArrayEquals(new int[]{2, 3, 1, 1}, errors);
        // Messages are written onto the stored record, so the test reads it back from the store.
        DynamicObject record = DataStore.tables().get("hrcs_perminitrecord").get(0);
        // A passing row gets a single space, not an empty message.
        assertEquals(" ", messages(record, "userdimentry", "dim_errormsg").get(0));
        assertEquals("该角色已禁用，不允许分配用户", messages(record, "userdimentry", "dim_errormsg").get(1));
        // the first structure dimension with a missing value fails the row once
        assertTrue(messages(record, "userdimentry", "dim_errormsg").get(2).matches("【\\*(团队|项目)\\*】的部分值不存在，请检查数据"));
        List<String> ruleMessages = messages(record, "userdataruleentry", "dr_errormsg");
        assertEquals(" ", ruleMessages.get(0));
        assertEquals("角色无应用的权限，请检查数据;角色无业务对象权限，请检查数据", ruleMessages.get(1));
        // The r2 rule row fails because its user-role row failed, which is what this message
        // reports.
        assertEquals("“用户角色”不存在用户角色记录，或者“用户角色”的数据校验失败", ruleMessages.get(2));
        assertEquals("角色无业务对象的“修改权限项”", ruleMessages.get(3));
        assertEquals("数据规则方案已禁用，请检查数据规则", messages(record, "userbdentry", "bd_errormsg").get(0));
        List<String> fieldMessages = messages(record, "userfieldentry", "field_errormsg");
        assertEquals(" ", fieldMessages.get(0));
        assertEquals("角色无业务对象权限，请检查数据", fieldMessages.get(1));
    }

    /**
     * Collects one string field from every row of an entry, in row order.
     */
    private static List<String> messages(DynamicObject record, String entry, String field) {
        return record.getDynamicObjectCollection(entry).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }
}
