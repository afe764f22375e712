/*
 * Checks that RulePreviewUtil.getConditionPreviewMulLang turns a rule's condition JSON into one
 * preview text per enabled language. The parameter, org and operator names come from rows loaded
 * into DataStore, taking precedence over the display texts saved in the conditions. setUp clears
 * the store and reloads the shared rows before every test.
 */
package kd.hr.hrcs.bussiness.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;

class RulePreviewUtilTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Three enabled languages give three previews. Org 102's name is plain text and is
        // expected unchanged in every language. Operators 1 and 4 share the number 'in', and the
        // assertions expect the names of id 1.
        DataStore.loadJson(json("{'inte_enabledlang':[{'id':1,'number':'zh_CN'},{'id':2,'number':'zh_TW'},{'id':3,'number':'en_US'}],"
                + "'hrcs_dynaruleparam':["
                + "{'id':11,'datatype':'bd','entitytype':{'id':1,'number':'haos_adminorg'},'name':{'zh_CN':'部门','zh_TW':'部門','en_US':'Dept'}},"
                + "{'id':12,'datatype':'string','name':{'zh_CN':'职级','zh_TW':'職級','en_US':'Rank'}}],"
                + "'haos_adminorg':[{'id':101,'name':{'zh_CN':'研发部','zh_TW':'研發部','en_US':'R&D'}},{'id':102,'name':'测试部'}],"
                + "'hrcs_dynaruleoperator':["
                + "{'id':1,'number':'in','name':{'zh_CN':'属于','zh_TW':'屬於','en_US':'in'}},"
                + "{'id':2,'number':'equals','name':{'zh_CN':'等于','zh_TW':'等於','en_US':'equals'}},"
                + "{'id':3,'number':'containsub','name':{'zh_CN':'包含…的下级','zh_TW':'包含…的下級','en_US':'contains sub'}},"
                + "{'id':4,'number':'in','name':{'zh_CN':'不用','zh_TW':'不用','en_US':'unused'}}]}"));
    }

    /**
     * Each single quote becomes a double quote, so a \\' in a Java literal ends up as an escaped
     * quote inside a JSON string, as in the displayValue texts.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    @Test
    void previewsEachEnabledLanguageWithNewestNamesTemplatesAndCutValues() {
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            longValue.append("0123456789");
        }
        // Sixteen copies of ten digits give 160 characters; the preview should keep the first 147
        // plus '...', 150 characters in all.
        String cut = longValue.substring(0, 147) + "...";
        // Param 99 has no stored row, so its displayParam 序列 is expected, while params 11 and 12
        // show their stored names instead of 旧名 and 旧职级. The logical ' and ' still gives 并且
        // despite its spaces, and the last condition's logical shows nothing.
        String conditions = json("{'conditionList':["
                + "{'name':'c1','param':'11','operators':'in','value':'101,102','displayValue':'{\\'zh_CN\\':\\'旧名\\'}'},"
                + "{'name':'c2','param':'12','displayParam':'旧职级','operators':'equals','displayValue':'P5'},"
                + "{'name':'c3','param':'99','displayParam':'序列','operators':'containsub','displayValue':'" + longValue + "'}],"
                + "'conditionExpressList':[{'name':'c1','leftBracket':'(','logical':'or'},"
                + "{'name':'c2','rightBracket':')','logical':' and '},{'name':'c3','logical':'and'}]}");

        Map<String, String> preview = RulePreviewUtil.getConditionPreviewMulLang(conditions);

        assertEquals(3, preview.size());
        // The containsub name is split at …, with the cut value put in its place.
        assertEquals("( 部门 属于研发部,测试部 或者 职级 等于 P5 ) 并且 序列 包含" + cut + "的下级 ", preview.get("zh_CN"));
        assertEquals("( 部門 属于研發部,测试部 或者 職級 等於 P5 ) 并且 序列 包含" + cut + "的下級 ", preview.get("zh_TW"));
        // Other languages show the operator name and then the value; the connective texts have no translation here.
        assertEquals("( Dept in R&D,测试部 或者 Rank equals P5 ) 并且 序列 contains sub " + cut + " ", preview.get("en_US"));
    }

    @Test
    void aParamWhoseEntityTypeIsAReferenceGetsTheNewestNames() {
        // Loads param 11 again with an entitytype holding only the id 'haos_adminorg', matched by
        // a bos_entityobject row; 研发部 is still expected instead of the saved 旧名.
        DataStore.loadJson(json("{'bos_entityobject':[{'id':'haos_adminorg','number':'haos_adminorg'}],"
                + "'hrcs_dynaruleparam':[{'id':11,'entitytype':{'id':'haos_adminorg'}}]}"));
        String conditions = json("{'conditionList':[{'name':'c1','param':'11','operators':'in','value':'101',"
                + "'displayValue':'{\\'zh_CN\\':\\'旧名\\'}'}],'conditionExpressList':[{'name':'c1'}]}");

        assertEquals("部门 属于研发部 ", RulePreviewUtil.getConditionPreviewMulLang(conditions).get("zh_CN"));
    }
}
