package kd.hr.hrcs.bussiness.service.hismodel.model.constant;

/**
 *<p> Description:
 *      历史模型常量
 *</p>
 */
public interface HisSystemConstants {

    /**
     * 时序型历史模型模板（bos_entitymeta.number）
     */
    String[] LINE_TIME_TPL = {"hbp_linetimetpl"};

    /**
     * 非时序型历史模型模板（bos_entitymeta.number）
     */
    String[] NON_LINE_TIME_TPL = {"hbp_nonlinetimetpl"};
}
