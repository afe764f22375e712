/*
 * Tells whether a form number belongs to a dynamic form or a report by reading its model type from
 * bos_formmeta, and logs each answer.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 表单类型判断帮助类
 */
public class DynamicFormHelper {

	private static final Log LOGGER = LogFactory.getLog(DynamicFormHelper.class);

	/**
	 * 动态表单、报表的模型类型
	 */
	private static final List<String> DYNAMIC_FORM_OR_REPORT_MODEL_TYPES = Arrays.asList("DynamicFormModel",
			"ReportFormModel");

	private static final HRBaseServiceHelper FORM_META_HELPER = new HRBaseServiceHelper("bos_formmeta");

	/**
	 * 是否为动态表单或报表（无持久化的单据、基础资料）
	 * @param entityNumber 表单编码
	 * @return 表单元数据的模型类型为动态表单或报表时为true，未找到时为false
	 */
	public static boolean isDynamicFormOrReport(String entityNumber) {
		DynamicObject formMeta = FORM_META_HELPER.queryOriginalOne("modeltype",
				new QFilter("number", "=", entityNumber));
		// An unknown form number yields no row and so false, as does any model type other than the
		// two listed.
		boolean result = formMeta != null && DYNAMIC_FORM_OR_REPORT_MODEL_TYPES.contains(formMeta.getString("modeltype"));
		LOGGER.info("DynamicFormHelper isDynamicFormOrReport,entityNumber:{},result:{}", entityNumber, result);
		return result;
	}
}
