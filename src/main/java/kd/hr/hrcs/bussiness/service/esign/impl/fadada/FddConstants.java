/*
 * Holds the string keys and codes that the provider services exchange with the signing API and
 * with stored parameters. These are map keys, signer ID types, signing modes, signing control
 * types, certificate types and callback event names.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

/**
 * Interface fields are implicitly public static final. Some values repeat across groups, so corp
 * and person are both ID types and control types and should be compared only within one group.
 * FddBaseService reads the businessId key from the Config's extension parameters.
 */
public interface FddConstants {

	/**
	 * 文档ID
	 */
	String KEY_FILE_ID = "fileId";

	/**
	 * 法大大文件链接
	 */
	String KEY_FDD_FILE_URL = "fddFileUrl";

	/**
	 * 文档类型
	 */
	String KEY_FILETYPE_DOC = "doc";

	/**
	 * 签署主体 企业
	 */
	String KEY_IDTYPE_CORP = "corp";

	/**
	 * 签署主体 个人
	 */
	String KEY_IDTYPE_PEROSN = "person";

	/**
	 * 签署任务ID
	 */
	String KEY_SIGN_TASKID = "signTaskId";

	/**
	 * 个人签署链接
	 */
	String KEY_SIGN_PERSON_SIGN_URL = "personSignUrl";

	/**
	 * 手写模式-无限
	 */
	String SIGN_MODE_UNLIMITED = "unlimited";

	/**
	 * 证书签署
	 */
	String SIGN_MODE_STANDARD = "standard";

	/**
	 * 手写模式-单次
	 */
	String SIGN_MODE_HAND_WRITE = "hand_write";

	/**
	 * AI手写模式
	 */
	String SIGN_MODE_AI_HAND_WRITE = "ai_hand_write";

	/**
	 * 控件类型 企业印章签署
	 */
	String SIGN_FIELD_CORP = "corp";

	/**
	 * 控件类型 个人手印签署
	 */
	String SIGN_FIELD_PEROSN = "person";

	/**
	 * 控件类型 个人日期签署
	 */
	String SIGN_FIELD_PEROSON_DATE = "persondate";

	/**
	 * 控件类型 企业法定代表人签字
	 */
	String SIGN_FIELD_CORP_LEGAL = "legal";

	/**
	 * 控件类型 企业日期签署
	 */
	String SIGN_FIELD_CORP_DATE = "cropdate";

	/**
	 * 控件类型 企业单向骑缝章
	 */
	String SIGN_FIELD_CORP_ACROSS = "corpacross";

    /**
     * 业务id
     */
    String KEY_BUSINESSID = "businessId";

    /**
     * 居民身份证
     */
    String CERT_TYPE_ID_CARD = "id_card";

    /**
     * 护照
     */
    String CERT_TYPE_PASSPORT = "passport";

    /**
     * 港澳居民证件
     */
    String CERT_TYPE_HK_MACAO = "hk_macao";

    /**
     * 港澳居民居住证
     */
    String CERT_TYPE_HK_MACAO_RP = "hk_mac_rp";

    /**
     * 台湾居民证件
     */
    String CERT_TYPE_TAIWAN = "taiwan";

    /**
     * 台湾居民居住证
     */
    String CERT_TYPE_TAIWAN_RP = "taiwan_rp";

    /**
     * 外国人永居证
     */
    String CERT_TYPE_FOREIGN_PRC = "foreign_prc";
    /**
     * 回调通知签署完成
     */
    String SIGN_COMPLETED = "sign_completed";
    /**
     * 回调通知签署任务结束
     */
    String TASK_FINISHED = "task_finished";
    /**
     * 回调通知签署驳回
     */
    String TASK_TERMINATED = "task_terminated";
}
