/*
 * Drives the Excel import validation of permission-init rows for four sheets: user roles, data
 * rules, base-data rules and field permissions. Each test feeds parsed ImportBillData rows into
 * PermInitImportValidateService, built on per-sheet loggers, per-sheet row counts and a FormView.
 * Bad rows land in their sheet's ImportLogger, keyed by row number. Good rows become models on the
 * PermInitRecord. initExcelData runs first and initParams after it, and the later sheets are
 * checked against the user-role rows already accepted. Progress and a stop flag pass through the
 * view's page cache.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hrcs.common.model.perminit.DimValueBean;
import kd.hr.hrcs.common.model.perminit.ImportUserBdDataRuleModel;
import kd.hr.hrcs.common.model.perminit.ImportUserDataRuleModel;
import kd.hr.hrcs.common.model.perminit.ImportUserDimModel;
import kd.hr.hrcs.common.model.perminit.ImportUserFieldModel;
import kd.hr.hrcs.common.model.perminit.PermInitRecord;

class PermInitImportValidateServiceTest {

    /**
     * Sheet keys as they appear in each row's sheetKey; setUp gives each one a fresh logger and a
     * zero count.
     */
    private static final String[] SHEETS = {"importUserR", "importUserDr", "importUserBD", "importUserFp"};

    /** Template columns of the user-role sheet: user, role, org, data scope, functional type, org range. */
    private static final String R = "{sheetKey:'importUserR',starttime:'2026-01-01',endtime:'2026-12-31',hasDim:'Y',"
            + "dim:[{id:31L,code:'D_BD',ot:'N'}],";

    /**
     * Seven user-role rows, each failing at most one check. Row 1 is valid, with a custom range
     * and job J1, and row 2 has the unknown user U9. Row 3 uses the disabled role R2, and row 4 is
     * a valid R3 row with a role-consistent range. Row 5 repeats row 4, row 6 uses org O2, which
     * has no permission file, and row 7 names the absent DYNA_COND9. The array is left unclosed so
     * tests can append "]" or rows of other sheets.
     */
    private static final String USER_ROLE_ROWS = "[" + R + "rowNum:1,usernumber:'U1',rolenumber:'R1',orgnumber:'O1',"
            + "datascope:'自定义范围',butype:'人事管理',buorg:'O1<包含下级>',D_BD:'J1'},"
            + R + "rowNum:2,usernumber:'U9',rolenumber:'R1',orgnumber:'O1',datascope:'自定义范围',butype:'人事管理'},"
            + R + "rowNum:3,usernumber:'U1',rolenumber:'R2',orgnumber:'O1',datascope:'与角色范围一致',butype:'人事管理'},"
            + R + "rowNum:4,usernumber:'U1',rolenumber:'R3',orgnumber:'O1',datascope:'与角色范围一致',butype:'人事管理'},"
            + R + "rowNum:5,usernumber:'U1',rolenumber:'R3',orgnumber:'O1',datascope:'与角色范围一致',butype:'人事管理'},"
            + R + "rowNum:6,usernumber:'U1',rolenumber:'R1',orgnumber:'O2',datascope:'自定义范围',butype:'人事管理'},"
            + R + "rowNum:7,usernumber:'U1',rolenumber:'R1',orgnumber:'O1',datascope:'自定义范围',butype:'人事管理',"
            + "buorg:'O1<包含下级>',D_BD:'DYNA_COND9'}";

    /**
     * One ImportLogger per sheet; tests read getLogCache, which maps a row number to its messages.
     */
    private final Map<String, ImportLogger> loggers = new HashMap<>();

    /**
     * Total rows per sheet; the progress test sets the user-role count so the feedback can report
     * totals.
     */
    private final Map<String, Integer> counts = new HashMap<>();

    /**
     * This view's page cache holds the progress JSON under Cached_Import_Logger and the
     * currentStatus stop flag.
     */
    private final FormView view = new FormView("import");

    /**
     * Clears the store, enables the static time-validation flag and resets loggers and counts. It
     * then loads the master data that every test shares.
     */
    @BeforeEach
    void setUp() {
        DataStore.clear();
        PermCommonUtil.setEnableValidateTime(true);
        for (String sheet : SHEETS) {
            loggers.put(sheet, new ImportLogger());
            counts.put(sheet, 0);
        }
        // Only user U1 with org O1 has a permission file, and R2 is disabled. R3 has property '0',
        // against R1's '1'. Only R1 holds items p1 and p2 on hrpi_person and dimension 31. DR2 is
        // disabled, and DR3 belongs to bos_org.
        DataStore.loadJson("{hrpi_emp:[{id:1}],bos_user:[{id:1,number:'U1',isforbidden:false}],perm_role:[{id:'r1',number:'R1',enable:'1'},"
                + "{id:'r2',number:'R2',enable:'0'},{id:'r3',number:'R3',enable:'1'}],hrcs_role:[{id:'r1',property:'1'},"
                + "{id:'r3',property:'0'}],bos_org:[{id:100,number:'O1'},{id:101,number:'O2'}],"
                + "bos_org_structure:[{id:1,org:{id:100,number:'O1'},view:{id:901,name:'人事管理'}},"
                + "{id:2,org:{id:101,number:'O2'},view:{id:901,name:'人事管理'}}],"
                + "hbss_hrbucafunc:[{id:901,name:'人事管理',issyspreset:'1'},{id:902,name:'薪酬管理',issyspreset:'1'}],"
                + "hrcs_rolebucafunc:[{id:1,role:'r1',hrbucafunc:901},{id:2,role:'r3',hrbucafunc:901}],"
                + "hrcs_roledimension:[{id:1,role:'r1',bucafunc:901,dimension:31}],"
                + "hrcs_dimension:[{id:31,name:'职位',datasource:'basedata',showtype:'list',entitytype:{id:'hbjm_job',number:'hbjm_job'}}],"
                + "hbjm_job:[{id:71,number:'J1'}],hrcs_userpermfile:[{id:1,user:{id:1},org:{id:100},permfileenable:'1'}],"
                + "perm_roleperm:[{id:1,roleid:{id:'r1'},roleperm:[{bizapp:{id:'app1'},entity:{id:'hrpi_person',number:'hrpi_person'},"
                + "permitem:{id:'p1'}},{bizapp:{id:'app1'},entity:{id:'hrpi_person',number:'hrpi_person'},permitem:{id:'p2'}}]}],"
                + "bos_devportal_bizapp:[{id:'app1',number:'hrpi'}],perm_permitem:[{id:'p1',name:'查看'},{id:'p2',name:'修改'}],"
                + "hrcs_datarule:[{id:61,number:'DR1',enable:'1',entitynum:{id:'hrpi_person',number:'hrpi_person'}},"
                + "{id:62,number:'DR2',enable:'0',entitynum:{id:'hrpi_person',number:'hrpi_person'}},"
                + "{id:63,number:'DR3',enable:'1',entitynum:{id:'bos_org',number:'bos_org'}}]}");
    }

    /**
     * Row 1 shows how a custom row resolves. Numbers become ids (U1→1, R1→r1, O1→100, 人事管理→901).
     * "O1<包含下级>" becomes org 100 with flag "1", and J1 becomes job 71 with value type "1".
     */
    @Test
    void userRoleSheetLogsBadRowsAndModelsGoodOnes() throws Exception {
        PermInitRecord record = new PermInitRecord();
        List<ImportBillData> rows = rows(USER_ROLE_ROWS + "]");
        // Records the seven rows as this sheet's total.
        counts.put("importUserR", rows.size());

        new PermInitImportValidateService(loggers, counts, view).initExcelData(record, rows);

        Map<Integer, List<String>> logged = loggers.get("importUserR").getLogCache();
        // Only rows 2, 3, 5, 6 and 7 are logged. Row 5 duplicates the accepted row 4, so only the
        // later of the pair is logged.
        assertEquals(Arrays.asList(2, 3, 5, 6, 7), logged.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("工号的值不存在，请检查", logged.get(2).get(0));
        assertEquals("该角色已禁用，不允许分配用户", logged.get(3).get(0));
        assertEquals("已存在相同角色记录，无需导入", logged.get(5).get(0));
        assertEquals("该用户没有HR管理组织的权限档案", logged.get(6).get(0));
        assertEquals("“职位”中的动态数据范围“DYNA_COND9”值不存在，请检查", logged.get(7).get(0));
        List<ImportUserDimModel> models = record.getUserDimModelList();
        // Accepted rows keep their sheet order, so the models hold rows 1 and 4.
        assertEquals(Arrays.asList(1, 4), models.stream().map(ImportUserDimModel::getRowNum).collect(Collectors.toList()));
        ImportUserDimModel custom = models.get(0);
        assertEquals(Long.valueOf(1), custom.getUserId());
        assertEquals("r1", custom.getRoleId());
        assertEquals(Long.valueOf(100), custom.getFileOrgId());
        assertTrue(custom.isCustomEnable());
        assertEquals(Long.valueOf(901), custom.getBucaFuncId());
        assertEquals(Collections.singletonList(100L), custom.getOrgRangeList());
        assertEquals(Collections.singletonMap("100", "1"), custom.getOrgRangeMapContainsSub());
        DimValueBean job = custom.getDimValues().get(0);
        assertEquals(Arrays.asList(31L, "71", "1"), Arrays.asList(job.getDimId(), job.getDimVal(), job.getValueType()));
        // A role-consistent row such as row 4 is not custom and carries no dimension values.
        assertFalse(models.get(1).isCustomEnable());
        assertTrue(models.get(1).getDimValues().isEmpty());
    }

    /**
     * Appends data-rule, base-data and field rows after the user-role rows, so the rule checks can
     * see which roles the user was given and with which range type.
     */
    @Test
    void ruleBaseDataAndFieldSheetsLogBadAndDuplicateRowsAndModelGoodOnes() throws Exception {
        String rule = "{sheetKey:'importUserDr',usernumber:'U1',orgnumber:'O1',appnumber:'hrpi',entitynumber:'hrpi_person',";
        String bd = "{sheetKey:'importUserBD',usernumber:'U1',rolenumber:'R1',orgnumber:'O1',appnumber:'hrpi',entitynumber:'hrpi_person',";
        String fp = "{sheetKey:'importUserFp',usernumber:'U1',rolenumber:'R1',orgnumber:'O1',appnumber:'hrpi',";
        // Rule rows: 1 is valid, and 2 and 3 both give DR1 the item 修改. Row 4 uses R3, whose
        // user-role row is role-consistent; row 5 uses the disabled DR2; row 6 has no rule number.
        // Base-data rows: 1 is valid, 2 names gender, which is not a base-data property, and 3
        // pairs org with DR1 of hrpi_person. Field rows: 1 is valid, and 2 uses hrpi_emp, which R1
        // has no right to. Row 3 hides the field but allows edit, and rows 4 and 5 repeat name.
        List<ImportBillData> rows = rows(USER_ROLE_ROWS + ","
                + rule + "rowNum:1,rolenumber:'R1',rulenumber:'DR1',permitem:'查看'},"
                + rule + "rowNum:2,rolenumber:'R1',rulenumber:'DR1',permitem:'修改'},"
                + rule + "rowNum:3,rolenumber:'R1',rulenumber:'DR1',permitem:'修改'},"
                + rule + "rowNum:4,rolenumber:'R3',rulenumber:'DR1'},"
                + rule + "rowNum:5,rolenumber:'R1',rulenumber:'DR2'},"
                + rule + "rowNum:6,rolenumber:'R1'},"
                + bd + "rowNum:1,bdprop:'org',rulenumber:'DR3'},"
                + bd + "rowNum:2,bdprop:'gender',rulenumber:'DR3'},"
                + bd + "rowNum:3,bdprop:'org',rulenumber:'DR1'},"
                + fp + "rowNum:1,entitynumber:'hrpi_person',fieldprop:'gender',view:'允许',edit:'不允许'},"
                + fp + "rowNum:2,entitynumber:'hrpi_emp',fieldprop:'gender',view:'允许',edit:'允许'},"
                + fp + "rowNum:3,entitynumber:'hrpi_person',fieldprop:'org',view:'不允许',edit:'允许'},"
                + fp + "rowNum:4,entitynumber:'hrpi_person',fieldprop:'name',view:'允许',edit:'允许'},"
                + fp + "rowNum:5,entitynumber:'hrpi_person',fieldprop:'name',view:'允许',edit:'允许'}]");
        PermInitRecord record = new PermInitRecord();
        PermInitImportValidateService service = new PermInitImportValidateService(loggers, counts, view);

        service.initExcelData(record, rows);
        // initParams runs after initExcelData and stamps the record with id 7.
        service.initParams(record, rows, 7L);

        assertEquals(Long.valueOf(7), record.getId());
        Map<Integer, List<String>> ruleLog = loggers.get("importUserDr").getLogCache();
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), ruleLog.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("存在多条“修改”权限项的数据规则方案，请检查", ruleLog.get(2).get(0));
        // A duplicated item marks every row in the group, not just the later ones.
        assertEquals(ruleLog.get(2), ruleLog.get(3));
        assertEquals("该用户的角色数据范围属性为“与角色范围一致”，不允许设置自定义数据规则", ruleLog.get(4).get(0));
        assertEquals("数据规则方案已禁用，请检查数据规则", ruleLog.get(5).get(0));
        assertEquals("数据规则方案必填项不可为空", ruleLog.get(6).get(0));
        ImportUserDataRuleModel ruleModel = record.getUserDataRuleModelList().get(0);
        assertEquals(1, record.getUserDataRuleModelList().size());
        // The app number hrpi resolves to id app1, and the item name 查看 resolves to id p1.
        assertEquals(Arrays.asList("app1", "hrpi_person", 61L), Arrays.asList(ruleModel.getAppId(),
                ruleModel.getEntityNumber(), ruleModel.getDataRuleId()));
        assertEquals(Collections.singletonList("p1"), ruleModel.getPermItemList());

        Map<Integer, List<String>> bdLog = loggers.get("importUserBD").getLogCache();
        assertEquals("“gender”不属于该业务对象或非基础资料属性，请检查数据", bdLog.get(2).get(0));
        assertEquals("“DR1”不属于“bos_org”对象的方案，请检查数据", bdLog.get(3).get(0));
        assertEquals(2, bdLog.size());
        ImportUserBdDataRuleModel bdModel = record.getUserBdDataRuleModelList().get(0);
        assertEquals(1, record.getUserBdDataRuleModelList().size());
        // The model takes its property entity from the rule's entity, bos_org, along with rule id
        // 63.
        assertEquals(Arrays.asList("org", "bos_org", 63L), Arrays.asList(bdModel.getPropKey(), bdModel.getPropEntNum(),
                bdModel.getDataRuleId()));

        Map<Integer, List<String>> fieldLog = loggers.get("importUserFp").getLogCache();
        assertEquals("业务对象编码错误，或该角色无“hrpi”权限的“hrpi_emp”，请检查数据", fieldLog.get(2).get(0));
        assertEquals("不允许查看时，只能设置为不允许编辑", fieldLog.get(3).get(0));
        // As with duplicate rules, both rows with the repeated field name are logged.
        assertEquals("字段属性重复", fieldLog.get(4).get(0));
        assertEquals("字段属性重复", fieldLog.get(5).get(0));
        ImportUserFieldModel fieldModel = record.getUserFieldModelList().get(0);
        assertEquals(1, record.getUserFieldModelList().size());
        assertEquals("gender", fieldModel.getPropKey());
        // 允许 and 不允许 map to true and false for read and write.
        assertTrue(fieldModel.isCanRead());
        assertFalse(fieldModel.isCanWrite());
        // The later sheets leave the two accepted user-role models in place.
        assertEquals(2, record.getUserDimModelList().size());
    }

    /**
     * An unknown entity number fails the row in each of the three later sheets but does not block
     * other rows, as the corrected rule row 2 shows.
     */
    @Test
    void unknownEntityIsLoggedOnItsRowAndTheOtherRowsImport() throws Exception {
        // All three rows share the misspelled entity hrpi_persn; row.replace("persn", "person")
        // yields a valid rule row.
        String row = "usernumber:'U1',rolenumber:'R1',orgnumber:'O1',appnumber:'hrpi',entitynumber:'hrpi_persn',";
        List<ImportBillData> rows = rows(USER_ROLE_ROWS + ",{sheetKey:'importUserDr',rowNum:1," + row + "rulenumber:'DR1'},"
                + "{sheetKey:'importUserDr',rowNum:2," + row.replace("persn", "person") + "rulenumber:'DR1',permitem:'查看'},"
                + "{sheetKey:'importUserBD',rowNum:1," + row + "bdprop:'org',rulenumber:'DR3'},"
                + "{sheetKey:'importUserFp',rowNum:1," + row + "fieldprop:'gender',view:'允许',edit:'允许'}]");
        PermInitRecord record = new PermInitRecord();
        PermInitImportValidateService service = new PermInitImportValidateService(loggers, counts, view);

        service.initExcelData(record, rows);
        service.initParams(record, rows, 7L);

        String tip = "业务对象编码错误，或该角色无“hrpi”权限的“hrpi_persn”，请检查数据";
        for (String sheet : new String[]{"importUserDr", "importUserBD", "importUserFp"}) {
            // Each sheet logs exactly row 1, with one tip naming both the app and the bad entity
            // number.
            assertEquals(Collections.singletonMap(1, Collections.singletonList(tip)), loggers.get(sheet).getLogCache());
        }
        assertEquals(1, record.getUserDataRuleModelList().size());
    }

    /**
     * Uses only rows 1 (valid) and 2 (unknown user), so each per-sheet result count comes out as
     * 1.
     */
    @Test
    void progressGoesToThePageCacheAndTheTerminatorStopsTheImport() throws Exception {
        List<ImportBillData> rows = rows(USER_ROLE_ROWS + "]").subList(0, 2);
        counts.put("importUserR", rows.size());
        PermInitImportValidateService service = new PermInitImportValidateService(loggers, counts, view);

        service.initExcelData(new PermInitRecord(), rows);
        // After initExcelData alone, the cached progress is 90 and not complete; feedbackProgress
        // brings it to 100.
        JSONObject progress = JSON.parseObject(view.getPageCache().get("Cached_Import_Logger"));
        assertEquals(90, progress.getIntValue("progress"));
        assertFalse(progress.getBooleanValue("complete"));
        // The arguments are the completion flag, the error file URL and the full file URL; only
        // errFileUrl is checked.
        service.feedbackProgress(true, "err.xlsx", "all.xlsx");
        progress = JSON.parseObject(view.getPageCache().get("Cached_Import_Logger"));
        assertEquals(100, progress.getIntValue("progress"));
        // total matches the two counted rows, and importUserR and importUserRF each report 1.
        assertEquals(2, progress.getIntValue("total"));
        assertEquals(1, progress.getIntValue("importUserR"));
        assertEquals(1, progress.getIntValue("importUserRF"));
        assertEquals("err.xlsx", progress.getString("errFileUrl"));

        // Writing "terminator" to currentStatus in the page cache is what the service reads as a
        // stop request.
        view.getPageCache().put("currentStatus", "terminator");
        PermInitRecord stopped = new PermInitRecord();
        // The view-only constructor is enough to query the flag.
        assertTrue(new PermInitImportValidateService(view).isTerminator());
        // With the flag set, a full run on the same view yields no user-role models.
        new PermInitImportValidateService(loggers, counts, view).initExcelData(stopped, rows);
        assertTrue(stopped.getUserDimModelList().isEmpty());
    }

    /**
     * Parses a JSON array and wraps each object in an ImportBillData, one per sheet row.
     */
    private static List<ImportBillData> rows(String json) {
        return JSON.parseArray(json).stream().map(row -> new ImportBillData((JSONObject) row)).collect(Collectors.toList());
    }
}
