/*
 * Constants for the e-sign app configuration page: its form id, field keys, dotted paths into
 * referenced records, the mask shown in place of a stored secret, and two Guava immutable lists of
 * field and entry column keys.
 */
package kd.hr.hrcs.bussiness.service.esign.constant;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kd.hr.hbp.common.constants.HRDataBaseEditConst;

public interface ESignAppCfgEditPage extends HRDataBaseEditConst {


    String PAGE_ID = "hrcs_esignappcfg";

    String FIELD_CORPORATE = "corporate";
    /**
     * Dotted paths reach into the referenced record, giving "corporate.id" and "corporate.number".
     */
    String DBFIELD_CORPORATE_ID = FIELD_CORPORATE + ".id";
    String DBFIELD_CORPORATE_NUMBER = FIELD_CORPORATE + ".number";

    String FIELD_ESIGNSP = "esignsp";
    String DBFIELD_ESIGNSP_ID = FIELD_ESIGNSP + ".id";

    String FIELD_APPID = "appid";
    String FIELD_APPSECRET = "appsecret";
    String FIELD_APPSECRETEN = "appsecreten";

    String FIELD_SERVERURL = "serverurl";
    String FIELD_THIRDCORPID = "thirdcorpid";

    long ENCRYPTION_SCHEME_ID=1844487139782389760L;
    /**
     * ESignAppInfo.build compares an incoming secret to this mask to decide whether to read the
     * encrypted secret from the appsecreten field.
     */
    String ENCODE_VALUE="******";

    String FIELD_MODIFYTIME = "modifytime";
    String FIELD_TEMPRELSPID = "temprelspid";

    String ENTRY_FIELD_KEY = "key";
    String ENTRY_FIELD_VALUE = "value";
    String ENTRY_FIELD_DESC = "desc";

    String businessId = "businessId";

    String ADV_CONTOOLBAR_AP = "advcontoolbarap";

    List<String> needClearBlankFields = ImmutableList.of(FIELD_APPID, FIELD_APPSECRET, FIELD_SERVERURL, FIELD_THIRDCORPID);

    List<String> needClearBlankEntryFields = ImmutableList.of(ENTRY_FIELD_KEY, ENTRY_FIELD_VALUE);

}
