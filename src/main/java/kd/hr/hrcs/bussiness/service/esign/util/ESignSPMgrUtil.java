/*
 * Gathers what is needed to build one provider's services for one legal entity: the integration
 * app info, and the interface-to-implementation class names registered on the provider record.
 */
package kd.hr.hrcs.bussiness.service.esign.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 电子签服务商(hrcs_esignsp)管理：集成应用配置与服务类注册配置
 */
public class ESignSPMgrUtil {

    private static final HRBaseServiceHelper SP_HELPER = new HRBaseServiceHelper("hrcs_esignsp");

    private ESignSPMgrUtil() {
    }

    /**
     * @param spId 电子签服务商id
     * @param corporateId 法人id
     * @return 左：集成应用信息；右：服务类注册配置，接口全名 -> 实现类全名
     */
    public static Pair<ESignAppInfo, Map<String, String>> fetchESignSPCfg(long spId, long corporateId) {
        // The app config is checked first, so when both records are missing the caller sees the
        // missing-config message.
        DynamicObject appCfg = ESignAppCfgUtil.getTargetAppCfgDyn(spId, corporateId);
        if (appCfg == null) {
            throw new KDBizException(ResManager.loadKDString("未找到电子签服务商集成应用配置。",
                    HrcsBusinessRes.ESignAppCfgUtil_1.resId(), "hrmp-hrcs-business"));
        }
        DynamicObject esignSp = SP_HELPER.queryOne(spId);
        if (esignSp == null) {
            throw new KDBizException(ResManager.loadKDString("未找到电子签服务商。",
                    HrcsBusinessRes.ESignSPMgrUtil_1.resId(), "hrmp-hrcs-business"));
        }
        Map<String, String> instanceMap = new HashMap<>(16);
        // Each registration row maps an interface name to its class name; if two rows name the
        // same interface, the later row wins.
        for (DynamicObject row : esignSp.getDynamicObjectCollection("entryentity")) {
            instanceMap.put(row.getString("interface"), row.getString("implclass"));
        }
        // Converts with the same routine as ESignAppCfgUtil, so both paths yield identical app
        // info.
        return Pair.of(ESignAppCfgUtil.toAppInfo(appCfg), instanceMap);
    }
}
