/*
 * Maps HR seal type codes to Fadada seal category names. One lookup goes from a code to its
 * constant, and the other checks a category for the legal-representative case.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada.enu;

/**
 * HR印章类型与法大大印章类别(categoryType)的对应
 */
public enum SealTypeMappingEnum {

    OFFICIAL_SEAL("1", "official_seal"),

    CONTRACT_SEAL("2", "contract_seal"),

    HR_SEAL("3", "hr_seal"),

    FINANCIAL_SEAL("4", "financial_seal"),

    LEGAL_REPRESENTATIVE_SEAL("5", "legal_representative_seal"),

    OTHER("6", "other");

    /**
     * HR印章类型编码
     */
    private final String hrSealType;

    /**
     * 法大大印章类别
     */
    private final String categoryType;

    SealTypeMappingEnum(String hrSealType, String categoryType) {
        this.hrSealType = hrSealType;
        this.categoryType = categoryType;
    }

    public String getCategoryType() {
        return categoryType;
    }

    /**
     * 按HR印章类型编码查找，未对应时返回null
     */
    public static SealTypeMappingEnum findFddSealTypeEnum(String hrSealType) {
        for (SealTypeMappingEnum enu : values()) {
            // The comparison starts from the constant's own code, so a null code matches nothing
            // and yields null. For example, "5" gives LEGAL_REPRESENTATIVE_SEAL and "7" gives
            // null.
            if (enu.hrSealType.equals(hrSealType)) {
                return enu;
            }
        }
        return null;
    }

    /**
     * 是否法定代表人章，法定代表人章走单独的新增接口
     */
    public static boolean isLegalRepresentativeSeal(String categoryType) {
        // A null category returns false, for the same reason.
        return LEGAL_REPRESENTATIVE_SEAL.categoryType.equals(categoryType);
    }
}
