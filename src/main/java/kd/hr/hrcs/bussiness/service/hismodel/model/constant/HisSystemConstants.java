package kd.hr.hrcs.bussiness.service.hismodel.model.constant;

import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

/**
 *<p> Description:
 *      历史模型常量
 *</p>
 */
public interface HisSystemConstants {

    /**
     * 时序型历史模型模板（bos_entitymeta.number）
     */
    String[] LINE_TIME_TPL = {EnumEntityTpl.LINE_TIME_TPL.getNumber()};

    /**
     * 非时序型历史模型模板（bos_entitymeta.number）
     */
    String[] NON_LINE_TIME_TPL = {EnumEntityTpl.NON_LINE_TIME_TPL.getNumber()};
}
