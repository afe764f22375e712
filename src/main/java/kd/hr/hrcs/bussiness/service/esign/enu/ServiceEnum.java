/*
 * Lists the e-signature services, each constant tying a service interface to a flag and a
 * localized name and description. The constructor derives the other fields: srvKey is the
 * constant's own name and interFace is the interface's fully qualified class name.
 * findClassByInterFace maps such a name back to its class, and isMust is true only for flag "1";
 * the constants here use "1" or "2".
 */
package kd.hr.hrcs.bussiness.service.esign.enu;

import kd.hr.hbp.common.model.MultiLangEnumBridge;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.api.AcrossCorporateAuth;
import kd.hr.hrcs.bussiness.service.esign.api.BatchInitiateSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.CallBackEvent;
import kd.hr.hrcs.bussiness.service.esign.api.CancelSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.CorpSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateAuth;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealCUD;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealQuery;
import kd.hr.hrcs.bussiness.service.esign.api.DisuseSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.DownLoadSignFile;
import kd.hr.hrcs.bussiness.service.esign.api.InitiateSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.ObtainSignLink;
import kd.hr.hrcs.bussiness.service.esign.api.QuerySignTask;
import kd.hr.hrcs.bussiness.service.esign.api.RemindSignTask;

/**
 * 服务枚举，定义这样的服务编号、name、和对应的实现接口
 */
public enum ServiceEnum {

    /**
     * Each constant passes the interface class, the flag, then name and description bridges
     * holding default text, a resource id and the resource project key; ten of the fourteen
     * constants use "1" and four use "2".
     */
    CORPORATE_AUTH(CorporateAuth.class, "1", new MultiLangEnumBridge("企业授权",HrcsBusinessRes.ServiceEnum_1.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("企业授权接口描述",HrcsBusinessRes.ServiceEnum_21.resId(),"hrmp-hrcs-business")),

    CORPORATE_SEAL_QUERY(CorporateSealQuery.class, "1", new MultiLangEnumBridge("企业印章查询",HrcsBusinessRes.ServiceEnum_2.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("企业印章查询接口描述",HrcsBusinessRes.ServiceEnum_22.resId(),"hrmp-hrcs-business")),

    /**
     * Flag "2" makes isMust false, as it does for the cross-entity authorization, reminder and
     * batch signing constants.
     */
    CORPORATE_SEAL_CUD(CorporateSealCUD.class, "2", new MultiLangEnumBridge("企业印章增删改",HrcsBusinessRes.ServiceEnum_3.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("企业印章增删改接口描述",HrcsBusinessRes.ServiceEnum_23.resId(),"hrmp-hrcs-business")),

    ACROSS_CORPORATE_AUTH(AcrossCorporateAuth.class, "2", new MultiLangEnumBridge("企业印章授权",HrcsBusinessRes.ServiceEnum_4.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("企业印章授权接口描述",HrcsBusinessRes.ServiceEnum_24.resId(),"hrmp-hrcs-business")),

    INITIATE_SIGN_TASK(InitiateSignTask.class, "1", new MultiLangEnumBridge("创建签署任务",HrcsBusinessRes.ServiceEnum_5.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("创建签署任务接口描述",HrcsBusinessRes.ServiceEnum_25.resId(),"hrmp-hrcs-business")),

    OBTAIN_SIGN_LINK(ObtainSignLink.class, "1", new MultiLangEnumBridge("获取签署链接",HrcsBusinessRes.ServiceEnum_6.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("获取签署链接接口描述",HrcsBusinessRes.ServiceEnum_26.resId(),"hrmp-hrcs-business")),

    CORP_SIGN_TASK(CorpSignTask.class, "1", new MultiLangEnumBridge("企业签署",HrcsBusinessRes.ServiceEnum_7.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("企业签署接口描述",HrcsBusinessRes.ServiceEnum_27.resId(),"hrmp-hrcs-business")),

    QUERY_SIGN_TASK(QuerySignTask.class, "1", new MultiLangEnumBridge("获取签署状态",HrcsBusinessRes.ServiceEnum_8.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("获取签署状态接口描述",HrcsBusinessRes.ServiceEnum_28.resId(),"hrmp-hrcs-business")),

    REMIND_SIGN_TASK(RemindSignTask.class, "2", new MultiLangEnumBridge("催办签署任务",HrcsBusinessRes.ServiceEnum_9.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("催办签署任务接口描述",HrcsBusinessRes.ServiceEnum_29.resId(),"hrmp-hrcs-business")),

    DOWNLOAD_SIGN_FILE(DownLoadSignFile.class, "1", new MultiLangEnumBridge("合同预览/下载",HrcsBusinessRes.ServiceEnum_10.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("合同预览/下载接口描述",HrcsBusinessRes.ServiceEnum_30.resId(),"hrmp-hrcs-business")),

    /**
     * Binds the BatchInitiateSignTask contract, whose check defaults to true, with flag "2".
     */
    BATCH_INITIATE_SIGN_TASK(BatchInitiateSignTask.class, "2", new MultiLangEnumBridge("批量签署",HrcsBusinessRes.ServiceEnum_11.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("批量签署接口描述",HrcsBusinessRes.ServiceEnum_31.resId(),"hrmp-hrcs-business")),

    CANCEL_SIGN_TASK(CancelSignTask.class, "1", new MultiLangEnumBridge("撤销签署任务",HrcsBusinessRes.ServiceEnum_12.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("撤销签署任务接口描述",HrcsBusinessRes.ServiceEnum_32.resId(),"hrmp-hrcs-business")),

    DISUSE_SIGN_TASK(DisuseSignTask.class, "1", new MultiLangEnumBridge("解除签署任务",HrcsBusinessRes.ServiceEnum_13.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("解除签署任务接口描述",HrcsBusinessRes.ServiceEnum_33.resId(),"hrmp-hrcs-business")),

    CALLBACK_EVENT(CallBackEvent.class, "1", new MultiLangEnumBridge("回调事件",HrcsBusinessRes.ServiceEnum_14.resId(),"hrmp-hrcs-business"),new MultiLangEnumBridge("回调事件接口描述",HrcsBusinessRes.ServiceEnum_34.resId(),"hrmp-hrcs-business"));

    private final String srvName;

    private final String srvKey;

    private final String interFace;
    /**
     * Raw Class type, so getInterFaceClass and findClassByInterFace return it without a type
     * parameter.
     */
    private final Class interFaceClass;
    /**
     * Kept as a string; only isMust interprets it.
     */
    private final String mustFlag;

    private final String srvDesc;


    /**
     * Text is read from both bridges once, when the enum class initializes, and stored as plain
     * strings.
     */
    ServiceEnum(Class interFaceClass, String mustFlag, MultiLangEnumBridge multiLangEnumBridgeSrvName,MultiLangEnumBridge multiLangEnumBridgeSrvDesc) {
        this.interFaceClass = interFaceClass;
        this.srvDesc=multiLangEnumBridgeSrvDesc.getDescription();
        this.srvName = multiLangEnumBridgeSrvName.getDescription();
        // Equals the constant name, for example "CORPORATE_AUTH".
        this.srvKey = this.name();
        // getName gives the fully qualified name, for example
        // kd.hr.hrcs.bussiness.service.esign.api.CorporateAuth for CORPORATE_AUTH;
        // findClassByInterFace matches against this string.
        this.interFace = interFaceClass.getName();
        this.mustFlag = mustFlag;
    }

    public String getSrvName() {
        return srvName;
    }

    public String getSrvKey() {
        return srvKey;
    }

    public String getInterFace() {
        return interFace;
    }

    public Class getInterFaceClass() {
        return interFaceClass;
    }

    public String getMustFlag() {
        return mustFlag;
    }

    public String getSrvDesc() {
        return srvDesc;
    }

    /**
     * Scans all constants in declaration order comparing the stored fully qualified name, so a
     * simple name such as "CorporateAuth" finds nothing. Returns the matching class, or null when
     * no constant matches. Each constant binds a different interface, so at most one can match. A
     * null argument also returns null, since equals is called on the stored name.
     */
    public static Class findClassByInterFace(String interFace) {
        for (ServiceEnum enu : values()) {
            if (enu.interFace.equals(interFace)) {
                return enu.getInterFaceClass();
            }
        }
        return null;
    }

    /**
     * The literal is the receiver, so any other flag, "2" included, gives false.
     */
    public boolean isMust() {
        return "1".equals(this.mustFlag);
    }


}
