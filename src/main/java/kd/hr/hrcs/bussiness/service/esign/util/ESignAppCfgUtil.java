/*
 * Reads e-sign integration app settings from hrcs_esignappcfg and turns them into ESignAppInfo.
 * Rows can be found by provider and legal entity, by row id, or as the latest enabled row of a
 * legal entity. Every path selects the same fields, including the entry rows, and converts through
 * toAppInfo, which ESignSPMgrUtil also uses.
 */
package kd.hr.hrcs.bussiness.service.esign.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;
import kd.hr.hrcs.bussiness.service.esign.constant.ESignAppCfgEditPage;

/**
 * 电子签服务商集成应用配置(hrcs_esignappcfg)
 */
public class ESignAppCfgUtil {

    private static final HRBaseServiceHelper APP_CFG_HELPER = new HRBaseServiceHelper(ESignAppCfgEditPage.PAGE_ID);

    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * toAppInfo reads only these fields, so any new field it reads must be added here as well.
     */
    private static final String SELECT_PROPERTIES = "id,esignsp,corporate,appid,appsecret,appsecreten,serverurl,"
            + "thirdcorpid,modifytime,entryentity.key,entryentity.value";

    private ESignAppCfgUtil() {
    }

    /**
     * 服务商与法人对应的集成应用配置，没有时返回null
     */
    public static DynamicObject getTargetAppCfgDyn(long spId, long corporateId) {
        // Returns null rather than throwing, which leaves the missing-config message to the
        // caller, as ESignSPMgrUtil does.
        return APP_CFG_HELPER.queryOne(SELECT_PROPERTIES, new QFilter[]{
                new QFilter(ESignAppCfgEditPage.DBFIELD_ESIGNSP_ID, "=", spId),
                new QFilter(ESignAppCfgEditPage.DBFIELD_CORPORATE_ID, "=", corporateId)});
    }

    /**
     * 按配置id构造集成应用信息
     */
    public static ESignAppInfo getESignAppInfo(Long configId) {
        // Queries by primary key; an unknown id raises the localized missing-config error.
        DynamicObject appCfg = APP_CFG_HELPER.queryOne(SELECT_PROPERTIES, configId);
        if (appCfg == null) {
            throw new KDBizException(ResManager.loadKDString("未找到电子签服务商集成应用配置。",
                    HrcsBusinessRes.ESignAppCfgUtil_1.resId(), "hrmp-hrcs-business"));
        }
        return toAppInfo(appCfg);
    }

    /**
     * 法人当前上线（已启用）的集成应用配置，有多个时取最近修改的
     */
    public static ESignAppInfo getOnlineAppInfoByCorpId(Long lawEntityId) {
        // Filters on the legal entity and enable = "1", newest modify time first, so when two rows
        // are enabled the one changed last wins.
        DynamicObject appCfg = APP_CFG_HELPER.queryOne(SELECT_PROPERTIES, new QFilter[]{
                new QFilter(ESignAppCfgEditPage.DBFIELD_CORPORATE_ID, "=", lawEntityId),
                new QFilter("enable", "=", "1")}, ESignAppCfgEditPage.FIELD_MODIFYTIME + " desc");
        if (appCfg == null) {
            throw new KDBizException(ResManager.loadKDString("未找到电子签服务商集成应用配置。",
                    HrcsBusinessRes.ESignAppCfgUtil_1.resId(), "hrmp-hrcs-business"));
        }
        return toAppInfo(appCfg);
    }

    static ESignAppInfo toAppInfo(DynamicObject appCfg) {
        Date modifyTime = appCfg.getDate(ESignAppCfgEditPage.FIELD_MODIFYTIME);
        // Ids are stored as strings, e.g. provider id 1001 becomes "1001". The modify time becomes
        // epoch milliseconds, or null when unset.
        ESignAppInfo appInfo = ESignAppInfo.build(String.valueOf(appCfg.getLong(ESignAppCfgEditPage.DBFIELD_ESIGNSP_ID)),
                String.valueOf(appCfg.getLong(ESignAppCfgEditPage.DBFIELD_CORPORATE_ID)),
                appCfg.getString(ESignAppCfgEditPage.FIELD_APPID), appCfg.getString(ESignAppCfgEditPage.FIELD_APPSECRET),
                appCfg.getString(ESignAppCfgEditPage.FIELD_SERVERURL), appCfg.getString(ESignAppCfgEditPage.FIELD_THIRDCORPID),
                String.valueOf(appCfg.getLong("id")), modifyTime == null ? null : modifyTime.getTime(),
                appCfg.getString(ESignAppCfgEditPage.FIELD_APPSECRETEN));
        // 自定义参数，如场景码 businessId
        for (DynamicObject row : appCfg.getDynamicObjectCollection(ENTRY_ENTITY)) {
            // Each entry row adds one key-value pair, in row order.
            appInfo.setExtParam(row.getString(ESignAppCfgEditPage.ENTRY_FIELD_KEY),
                    row.getString(ESignAppCfgEditPage.ENTRY_FIELD_VALUE));
        }
        return appInfo;
    }
}
