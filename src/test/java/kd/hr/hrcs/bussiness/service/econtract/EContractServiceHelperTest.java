/*
 * Tests the e-contract helper that resolves a signature id for a sign request and reads template
 * bindings and field masks. getSignatureId takes the seal type from the template type. With
 * template type 0 it goes through the template's HR seal type to the linked platform seal type
 * instead. It then takes the contract subject whose fiorg matches the request and that subject's
 * seals of the type with subject type 1. When no seal fits, the subject's default seal or the
 * current org's app parameter decides. Ambiguous or missing setup raises KDBizException with a
 * fixed message.
 */
package kd.hr.hrcs.bussiness.service.econtract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.model.econtract.SignReqParam;

class EContractServiceHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Single quotes keep the JSON readable inside Java strings and are swapped for double
        // quotes before loading, so no value here may contain an apostrophe.
        DataStore.loadJson(("{'hrcs_econtemplatetype':[{'id':1,'template':{'id':11},'sealtypeid':{'id':901}},"
                + "{'id':2,'sealtypeid':{'id':901}},{'id':3,'template':{'id':11}}],"
                + "'hrcs_econtemplate':[{'id':11,'sealtypeid':{'id':31}}],"
                + "'hrcs_sealtype':[{'id':31,'relbossealtype':{'id':902}}],"
                + "'contractsubject':[{'id':41,'fiorg':{'id':100}},{'id':42,'fiorg':{'id':200}},{'id':43,'fiorg':{'id':300}},"
                + "{'id':44,'fiorg':{'id':400}},{'id':45,'fiorg':{'id':500}}],"
                + "'bos_ec_seal':["
                + "{'sealtype':{'id':901},'subjectid':41,'subjecttype':'1','signatureid':'7001'},"
                + "{'sealtype':{'id':902},'subjectid':41,'subjecttype':'1','signatureid':'7002'},"
                + "{'sealtype':{'id':901},'subjectid':41,'subjecttype':'2','signatureid':'7009'},"
                + "{'sealtype':{'id':901},'subjectid':42,'subjecttype':'1','signatureid':''},"
                + "{'sealtype':{'id':904},'subjectid':42,'subjecttype':'1','isdefault':true,'signatureid':'7003'},"
                + "{'sealtype':{'id':901},'subjectid':44,'subjecttype':'1','signatureid':'7004'},"
                + "{'sealtype':{'id':901},'subjectid':44,'subjecttype':'1','signatureid':'7005'},"
                + "{'sealtype':{'id':904},'subjectid':45,'subjecttype':'1','isdefault':true,'signatureid':'7006'},"
                + "{'sealtype':{'id':905},'subjectid':45,'subjecttype':'1','isdefault':true,'signatureid':'7007'}],"
                + "'bos_appparameter':[{'appid':'15NPDX/GJFOO','org':{'id':8},'defaultsignature':false},"
                + "{'appid':'15NPDX/GJFOO','org':{'id':9},'defaultsignature':true}]}").replace('\'', '"'));
    }

    /**
     * Sets only template type, template and fiorg. fiorg picks the contract subject with that
     * fiorg id, so 100 gives subject 41 and 200 gives subject 42.
     */
    private static SignReqParam req(Long templateTypeId, Long templateId, long fiorg) {
        SignReqParam req = new SignReqParam();
        req.setTemplateTypeId(templateTypeId);
        req.setTemplateId(templateId);
        req.setFiorg(fiorg);
        return req;
    }

    /**
     * Runs the lookup expecting KDBizException and returns its message for exact comparison.
     */
    private static String error(SignReqParam req) {
        return assertThrows(KDBizException.class, () -> EContractServiceHelper.getSignatureId(req)).getMessage();
    }

    @Test
    void signConfigOfATemplateTypeAndItsErrorWhenTheTemplateIsMissing() {
        // Template type 1 refers to template 11. Type 2 has no template, so its lookup fails with
        // the empty sign configuration message.
        assertEquals(11L, EContractServiceHelper.getSignConfig(1L).getLong("template.id"));
        assertEquals("签署配置为空",
                assertThrows(KDBizException.class, () -> EContractServiceHelper.getSignConfig(2L)).getMessage());
    }

    /**
     * Subject 41 has a type 901 seal with subject type 1 (7001), a 902 seal (7002) and a subject
     * type 2 seal (7009) that is never picked. Subject 42's 901 seal has an empty signature id, so
     * its default seal 7003 is used.
     */
    @Test
    void signatureIdComesFromTheSubjectsSealOfTheTypeOrTheDefaultSeal() {
        // seal type from the template type; subjecttype "2" rows do not count
        assertEquals(7001L, EContractServiceHelper.getSignatureId(req(1L, null, 100)));
        // no template type (0): seal type through the template's HR seal type and its platform seal type
        assertEquals(7002L, EContractServiceHelper.getSignatureId(req(0L, 11L, 100)));
        // the matching seal has no id: the subject's default seal
        assertEquals(7003L, EContractServiceHelper.getSignatureId(req(1L, null, 200)));
    }

    @Test
    void withoutAnySealTheAppParameterDecidesAndAmbiguousOrMissingSetupIsAnError() {
        String notFound = "根据合同主体和签章类型未找到签章。";
        // Subject 43 (fiorg 300) has no seals, so the app parameter of the request context's org
        // decides. Org 7 has no parameter and org 8 has defaultsignature false, and both give the
        // not-found error. Org 9 has it true, and the lookup returns -1.
        RequestContext.get().setOrgId(7);
        assertEquals(notFound, error(req(1L, null, 300)));
        RequestContext.get().setOrgId(8);
        assertEquals(notFound, error(req(1L, null, 300)));
        RequestContext.get().setOrgId(9);
        assertEquals(-1L, EContractServiceHelper.getSignatureId(req(1L, null, 300)));

        // Subject 44 has two type 901 seals, and subject 45 has no 901 seal but two default seals.
        // Template type 3 carries no seal type of its own, and with a non-zero type id the
        // template's seal type is not consulted. Fiorg 999 matches no contract subject.
        assertEquals("找到多个签章", error(req(1L, null, 400)));
        assertEquals("找到多个默认签章", error(req(1L, null, 500)));
        assertEquals("未配置签章类型", error(req(3L, null, 100)));
        assertEquals("未找到合同主体，请先至“系统服务云>第三方服务设置>电子签章服务>合同主体”中注册认证。", error(req(1L, null, 999)));
    }

    /**
     * Collects one field of each row as a string, in array order, so the order assertions see the
     * helper's ordering.
     */
    private static List<String> values(DynamicObject[] rows, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            values.add(row.getString(field));
        }
        return values;
    }

    @Test
    void templateBindingsAreReadInOrderAndFieldMasksFromTheFormMetadata() {
        // Adds tables on top of the setUp fixture. Rows are stored out of index and seq order, so
        // the expected lists show the helper sorting them ascending.
        DataStore.loadJson(("{'hrcs_relationentity':[{'contempid':11,'index':2,'entity':'b'},"
                + "{'contempid':11,'index':1,'entity':'a'},{'contempid':12,'index':0,'entity':'c'}],"
                + "'hrcs_entitymapping':[{'contempid':11,'index':5,'entity':'e2'},{'contempid':11,'index':3,'entity':'e1',"
                + "'entryentity':[{'seq':1,'entityfield':'f1','parententityfield':'p1'}]}],"
                + "'hrcs_relateentity':[{'id':71,'contempid':11,'mainentity':{'id':81,'number':'hrpi_person'},"
                + "'entryentity':[{'seq':2,'entityname':'y'},{'seq':1,'entityname':'x'}]},"
                + "{'id':72,'contempid':11,'mainentity':{'id':82,'number':'hrpi_other'}}],"
                + "'bos_formmeta':[{'id':'m1','number':'hrpi_person','items':[{'key':'name','type':'FieldAp'},"
                + "{'key':'birthday','type':'FieldAp','mask':'yyyy-MM-dd'},{'key':'toolbar','mask':'x'}]}]}")
                .replace('\'', '"'));
        // Only the rows with contempid 11 come back, index 1 before index 2; the row of template
        // 12 is left out.
        List<String> entities = values(EContractServiceHelper.getRelationEntityList(11L), "entity");
        assertEquals("[a, b]", entities.toString());
        // Mapping rows sort by index, 3 then 5, and each keeps its own entryentity rows.
        DynamicObject[] mappings = EContractServiceHelper.getEntityMappingList(11L);
        assertEquals("[e1, e2]", values(mappings, "entity").toString());
        assertEquals("f1", mappings[0].getDynamicObjectCollection("entryentity").get(0).getString("entityfield"));

        // The row is found by template id and main entity number, and its entries come back
        // ordered by seq (x before y). Template 12 has no such row, which gives null.
        DynamicObject person = EContractServiceHelper.getRelationEntityColl(11L, "hrpi_person");
        assertEquals("[x, y]", values(person.getDynamicObjectCollection("entryentity").toArray(new DynamicObject[0]),
                "entityname").toString());
        assertEquals(72L, EContractServiceHelper.getRelationEntityColl(11L, "hrpi_other").getLong("id"));
        assertNull(EContractServiceHelper.getRelationEntityColl(12L, "hrpi_person"));
        // Of template 11's two rows, the one whose main entity is hrpi_person is returned.
        assertEquals("hrpi_person", EContractServiceHelper.getRelateEntityByContempid(11L).getString("mainentity.number"));

        // The mask comes from the form metadata item whose key matches exactly and whose type is
        // FieldAp. A different case, an item without that type such as toolbar, or a blank form
        // number all give null.
        assertEquals("yyyy-MM-dd", EContractServiceHelper.getTimeMask("hrpi_person", "birthday"));
        assertNull(EContractServiceHelper.getTimeMask("hrpi_person", "Birthday"));
        assertNull(EContractServiceHelper.getTimeMask("hrpi_person", "toolbar"));
        assertNull(EContractServiceHelper.getTimeMask(" ", "birthday"));
    }
}
