/*
 * Static helpers for consuming dynamic permission messages: they read publisher data source
 * settings and the deployed APIs those sources point to, build API arguments from change data,
 * call the microservice and post-process its rows. getApiInParamInfoByPublisherDs yields a
 * DynaApiInfo per source with parameters in API order. getApiInParamValueByFieldKey fills each
 * parameter from a ChgInfoResult, PersonInfo or department id. invokeMservice performs the call,
 * trimBusinessStatus drops rows whose status flags are not valid, and getPropValFromMserviceMap
 * reads values, turning ".number" values into ids. Change data is fetched by record id and cached
 * per API source inside the DynaPermConsumeContext, which is the only state shared between calls.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.consume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisCommonService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.servicehelper.perm.PermFileSyncServiceHelper;
import kd.hr.hrcs.common.constants.perm.HRDynaPermConst;
import kd.hr.hrcs.common.model.perm.PersonInfo;
import kd.hr.hrcs.common.model.perm.dyna.ChgInfoResult;
import kd.hr.hrcs.common.model.perm.dyna.DynaApiInParam;
import kd.hr.hrcs.common.model.perm.dyna.DynaApiInfo;
import kd.hr.hrcs.common.model.perm.dyna.DynaPermConsumeContext;
import kd.hr.hrcs.common.model.perm.dyna.DynaPublisherDs;
import kd.hr.hrcs.common.model.perm.dyna.DynaRuleParam;

import org.apache.commons.collections4.CollectionUtils;

@ExcludeFromJacocoGeneratedReport
public class DynaPermCommonService {
    private static final Log LOGGER = LogFactory.getLog(DynaPermCommonService.class);

    /**
     * Queries hrcs_dynapublisherds for the given ids and returns a map from id to DynaPublisherDs;
     * ids with no matching row are simply absent from the map.
     */
    public static Map<Long, DynaPublisherDs> getPublisherDsByIds(Set<Long> publisherDsIds){
        HRBaseServiceHelper publisherDsHelper=new HRBaseServiceHelper("hrcs_dynapublisherds");

        DynamicObject[] publisherDsDynaArr = publisherDsHelper.queryOriginalArray("id,number,sourceclassify,apisource.id,apisource.type,entitytype.number",new QFilter[]{
                new QFilter("id","in",publisherDsIds)
        });



        Map<Long, DynaPublisherDs> publisherDsMap = Maps.newHashMapWithExpectedSize(16);

        for(DynamicObject publisherDsDyna:publisherDsDynaArr){
            DynaPublisherDs dynaPublisherDs=new DynaPublisherDs();
            dynaPublisherDs.setId(publisherDsDyna.getLong("id"));
            dynaPublisherDs.setNumber(publisherDsDyna.getString("number"));
            String sourceClassify=publisherDsDyna.getString("sourceclassify");
            dynaPublisherDs.setSourceClassify(sourceClassify);
            // Source classify "2" marks an API-backed source, so only the API id and type are
            // copied; "1" marks an entity-backed source, so only the entity number is copied; any
            // other value leaves both groups unset.
            if(HRStringUtils.equals(sourceClassify,"2")) {
                dynaPublisherDs.setApiSourceId(publisherDsDyna.getLong("apisource.id"));
                dynaPublisherDs.setApiType(publisherDsDyna.getString("apisource.type"));
            }else if(HRStringUtils.equals(sourceClassify,"1")) {
                dynaPublisherDs.setEntityNumber(publisherDsDyna.getString("entitytype.number"));
            }
            publisherDsMap.put(dynaPublisherDs.getId(),dynaPublisherDs);


        }

        return publisherDsMap;
    }

    /**
     * 根据数据源获取API及其入参信息
     * @param publisherDsIds
     * @return
     */
    public static Map<Long, DynaApiInfo> getApiInParamInfoByPublisherDs(Set<Long> publisherDsIds){
        HRBaseServiceHelper publisherDsHelper=new HRBaseServiceHelper("hrcs_dynapublisherds");
        // Loads every requested source together with its parameter entry rows, so the API lookup
        // below can be done in one batch query.
        DynamicObject[] publisherDsDynaArr = publisherDsHelper.query("id,sourceclassify,apisource.id,paramentry.apifieldkey,paramentry.seq,paramentry.inputparamentryid,paramentry.invokeapisource",new QFilter[]{
                new QFilter("id","in",publisherDsIds)
        });

        // Only API-backed sources (classify "2") contribute ids, so the hrcs_apideploy query
        // covers exactly the APIs that are referenced.
        Set<Long> apiIds = Sets.newHashSetWithExpectedSize(16);
        for(DynamicObject publisherDsDyna:publisherDsDynaArr){
            if(HRStringUtils.equals( publisherDsDyna.getString("sourceclassify"),"2")){
                apiIds.add(publisherDsDyna.getLong("apisource.id"));
            }
        }

        HRBaseServiceHelper apiHelper=new HRBaseServiceHelper("hrcs_apideploy");
        DynamicObject[] apiDynaArr = apiHelper.query("id,type,bizcloud.number,bizapp.number,bizapp.isv,service,method,inputentryentity.id,inputentryentity.inputfieldtype,inputentryentity.inputfielddefault,inputentryentity.seq",new QFilter[]{
                new QFilter("id","in",apiIds)
        });
        // Indexes the deployed APIs by id so each data source can find its API without another
        // query.
        Map<Long, DynamicObject> apiDynaMap = Maps.newHashMapWithExpectedSize(16);

        Arrays.stream(apiDynaArr).forEach(dyna -> apiDynaMap.put(dyna.getLong("id"),dyna));

        Map<Long, DynaApiInfo> result=Maps.newHashMapWithExpectedSize(16);

        // Every data source gets a result entry, including ones without an API; for those apiDyna
        // is null, the API fields stay unset and every parameter row is skipped because the entry
        // map stays empty.
        for(DynamicObject dyna:publisherDsDynaArr){
            DynaApiInfo dynaApiInfo = new DynaApiInfo();

            dynaApiInfo.setPublisherDsId(dyna.getLong("id"));
            Long apiId = dyna.getLong("apisource.id");
            dynaApiInfo.setApiSourceId(apiId);

            DynamicObject apiDyna = apiDynaMap.get(apiId);
            // Maps the API's own input entries by entry id; a data source parameter row is linked
            // to its API input entry through inputparamentryid.
            Map<Long, DynamicObject> inParamEntryDynaMap = Maps.newHashMapWithExpectedSize(16);
            if(apiDyna!=null) {
                dynaApiInfo.setType(apiDyna.getString("type"));
                dynaApiInfo.setCloudNumber(apiDyna.getString("bizcloud.number"));
                dynaApiInfo.setAppNumber(apiDyna.getString("bizapp.number"));
                dynaApiInfo.setIsv(apiDyna.getString("bizapp.isv"));
                dynaApiInfo.setServiceClass(apiDyna.getString("service"));
                dynaApiInfo.setMethod(apiDyna.getString("method"));

                for (DynamicObject inParamEntryDyna : apiDyna.getDynamicObjectCollection("inputentryentity")) {
                    inParamEntryDynaMap.put(inParamEntryDyna.getLong("id"), inParamEntryDyna);
                }
            }
            LOGGER.info("DynaPermMsgConsumer getApiInParamInfoByDs apiId:{},inParamEntryDynaMap:{}",apiId,inParamEntryDynaMap);

            List<DynaApiInParam> apiInParams = Lists.newArrayListWithExpectedSize(16);
            DynamicObjectCollection paramEntry = dyna.getDynamicObjectCollection("paramentry");
            LOGGER.info("DynaPermMsgConsumer getApiInParamInfoByDs apiId:{},dsParamEntry:{} ",apiId,paramEntry);
            for(DynamicObject entryDyna:paramEntry){
                DynaApiInParam inParam = new DynaApiInParam();
                inParam.setInParamEntryId(entryDyna.getLong("inputparamentryid"));
                inParam.setSrcFieldKey(entryDyna.getString("apifieldkey"));


                inParam.setInvokeApiSourceId(entryDyna.getLong("invokeapisource.id"));

                // Type, default value and seq come from the API's input entry, while the field key
                // and invoke source come from the data source row.
                DynamicObject inParamEntryDyna = inParamEntryDynaMap.get(entryDyna.getLong("inputparamentryid"));
                if(Objects.isNull(inParamEntryDyna)){
                    // A parameter row whose input entry no longer exists on the API is logged and
                    // dropped, so the argument list may be shorter than the configured rows.
                    LOGGER.warn("DynaPermMsgConsumer getApiInParamInfoByDs apiinput entryid not exist!!!! apiId:{},entryid:{}",apiId,entryDyna.getLong("inputparamentryid"));
                    continue;
                }

                inParam.setInParamType(inParamEntryDyna.getString("inputfieldtype"));
                inParam.setInParamDefault(inParamEntryDyna.getString("inputfielddefault"));
                inParam.setSeq(inParamEntryDyna.getInt("seq"));
                apiInParams.add(inParam);
            }
            // Sorts by the API input entry seq so the list order matches the API's positional
            // parameters, e.g. entries with seq 2, 0, 1 end up as 0, 1, 2.
            Collections.sort(apiInParams, new Comparator<DynaApiInParam>() {
                @Override
                public int compare(DynaApiInParam o1, DynaApiInParam o2) {
                    return o1.getSeq().compareTo(o2.getSeq());
                }
            });

            dynaApiInfo.setApiInParams(apiInParams);


            result.put(dynaApiInfo.getPublisherDsId(),dynaApiInfo);
        }

        LOGGER.info("DynaPermMsgConsumer getApiInParamInfoByDs,publisherDsIds:{},apiIds:{},apiInfoMap:{}",publisherDsIds,apiIds,result);

        return result;

    }

    /**
     * 调用mservice
     * @param cloudNumber
     * @param appNumber
     * @param apiInfo
     * @param invokeParamArr
     * @return
     */
    public static Object invokeMservice(String cloudNumber, String appNumber, DynaApiInfo apiInfo,Object[] invokeParamArr){
         // Takes isv, service class and method from apiInfo, but the cloud and app numbers come
         // from the caller rather than from apiInfo.
         return invokeMservice(apiInfo.getIsv(),cloudNumber,appNumber,apiInfo.getServiceClass(),apiInfo.getMethod(),invokeParamArr);
    }

    public static Object invokeMservice(String isv,String cloudNumber, String appNumber, String serviceClass,String method,Object[] invokeParamArr){
        // An isv of exactly "kingdee" goes through invokeBizService; any other value, including
        // null, goes through invokeService, since equals is called on the literal.
        if("kingdee".equals(isv)){
            return HRMServiceHelper.invokeBizService(cloudNumber,  appNumber,  serviceClass,  method,  invokeParamArr);
        }
        else{
            return HRMServiceHelper.invokeService(cloudNumber,  appNumber,  serviceClass,  method,  invokeParamArr);
        }


    }

    /**
     * When the parameter has a source field key, the value is picked from the change data by that
     * key; otherwise the configured default value is parsed according to the parameter type.
     */
    public static Object getApiInParamValueByFieldKey(DynaApiInParam apiInParam, ChgInfoResult chgInfoResult, PersonInfo personInfo, Long depId){
        String srcFieldKey = apiInParam.getSrcFieldKey();
        if(HRStringUtils.isNotEmpty(srcFieldKey)){
            switch (srcFieldKey) {
                case "billId":
                    return chgInfoResult.getBillId();
                case "billNo":
                    return chgInfoResult.getBillNo();
                case "billSource":
                    return chgInfoResult.getBillSource();
                case "effectTime":
                    return chgInfoResult.getEffectTime();
                case "hrpi_person.boid":
                    return personInfo.getPersonId();

                case "hrpi_employee.boid":
                    return personInfo.getEmployeeId();
                case "hrpi_cmpemp.boid":
                    return chgInfoResult.getCmpempId();

                // The department employee id is taken from the caller's depId argument, not from
                // chgInfoResult.
                case "hrpi_depemp.boid":
                    return depId;

            }
        }else{
            // Without a source field key, a parameter with no default value resolves to null.
            String defaultValue = apiInParam.getInParamDefault();
            if(HRStringUtils.isNotEmpty(defaultValue)){
                String inParamType = apiInParam.getInParamType();
                if(HRStringUtils.equals(inParamType,"java.lang.Long")){

                    // Strips a Java-style long suffix, e.g. "100L" becomes 100; any other
                    // non-numeric text makes Long.parseLong throw NumberFormatException.
                    if(defaultValue.endsWith("L")||defaultValue.endsWith("l")) {
                        defaultValue = defaultValue.substring(0,defaultValue.length()-1);
                    }
                    return Long.parseLong(defaultValue);
                }else if(HRStringUtils.equals(inParamType,"java.lang.String")){
                    return defaultValue;
                }
                else{
                    return null;
                }

            }else{
                return null;
            }
        }

        // Reached only when a source field key is set but matches none of the known keys.
        return null;
    }

    /**
     * Null becomes an empty string; any other object uses its toString.
     */
    public static String objectToString(Object obj){
        if(Objects.isNull(obj)){
            return "";
        }
        return obj.toString();
    }

    /**
     * 过滤业务状态无效或非当前版本的结果，不含对应状态字段的结果保留
     * @param mserviceResultList
     * @return
     */
    public static List<Map<String, Object>> trimBusinessStatus(List<Map<String, Object>> mserviceResultList) {
        // A null or empty list is returned as the same reference; otherwise a new list is built
        // and the input list is left unchanged.
        if(CollectionUtils.isEmpty(mserviceResultList)){
            return mserviceResultList;
        }
        List<Map<String, Object>> trimedResultList=Lists.newArrayListWithExpectedSize(mserviceResultList.size());
        for(Map<String, Object> mserviceResult:mserviceResultList){
            // A row is kept only if all four keys pass, covering both the hspm_ermanfile-prefixed
            // and the unprefixed names of the status and current-version fields.
            if(!isStatusValid(mserviceResult,"hspm_ermanfile.businessstatus")){
                continue;
            }
            if(!isStatusValid(mserviceResult,"hspm_ermanfile.iscurrentversion")){
                continue;
            }
            if(!isStatusValid(mserviceResult,"businessstatus")){
                continue;
            }
            if(!isStatusValid(mserviceResult,"iscurrentversion")){
                continue;
            }
            trimedResultList.add(mserviceResult);
        }
        return trimedResultList;

    }

    /**
     * 判断状态值是否有效
     * @param mserviceResult
     * @param key
     * @return
     */
    private static boolean isStatusValid(Map<String, Object> mserviceResult, String key) {
        // A missing key counts as valid, so rows without status fields are kept.
        if(!mserviceResult.containsKey(key)){
            return  true;
        }
        Object status = mserviceResult.get(key);
        // Only the string "1" is valid; e.g. "0" or "true" are rejected.
        if(status instanceof String){
            String statusStr = (String)status;
            if(HRStringUtils.equals(statusStr,"1")){
                return true;
            }else{
                return  false;
            }
        }
        else if(status instanceof Boolean){
            return (Boolean) status;
        }
        else if(status instanceof Long){
            // Numeric flags are valid only when equal to 1, e.g. 1L passes and 0L fails.
            return Objects.equals(status,1L);
        }
        else if(status instanceof Integer){
            return Objects.equals(status,1);
        }
        else{
            // Any other type is treated as valid, including a key present with a null value, since
            // null fails every instanceof check.
            return true;
        }
    }

    /**
     * 从context中获取chgInfoResult
     * @param context
     * @param invokeApiSourceId
     * @return
     */
    public static ChgInfoResult getChgInfoResultFromContext(DynaPermConsumeContext context, Long invokeApiSourceId) {
        ChgInfoResult chgInfoResult;
        // The standard API source uses the context's main change result; every other source id is
        // looked up in the context's per-source cache.
        if(Objects.equals(invokeApiSourceId, HRDynaPermConst.INVOKE_SOURCE_API)){
            chgInfoResult=context.getChgInfoResult();
        }else{
            Map<Long, ChgInfoResult> customChgInfoResultMap = context.getCustomChgInfoResultMap();
            chgInfoResult = customChgInfoResultMap.get(invokeApiSourceId);
            // On a cache miss the data is fetched and stored; a null fetch result is stored too,
            // but the null check means it is fetched again on the next call.
            if(Objects.isNull(chgInfoResult)){
                chgInfoResult=getChgInfoResultByRecordIdAndApiId(context.getRecordId(),invokeApiSourceId);
                customChgInfoResultMap.put(invokeApiSourceId,chgInfoResult);
            }
        }
        return chgInfoResult;
    }

    /**
     * 调用默认或自定义API获取ChgInfo数据，转换成ChgInfoResult
     * @param invokeApiSourceId
     */
    public static ChgInfoResult getChgInfoResultByRecordIdAndApiId(Object recordId, Long invokeApiSourceId) {
        // Null is returned only when a custom API id has no deployment row; a failed or empty
        // response still produces a ChgInfoResult with all fields left null.
        Map<String, Object> fourDataMap = getChgInfoMapByRecordIdAndApiId(recordId,invokeApiSourceId);
        if(fourDataMap == null){
            return null;
        }
        return chgInfoMap2Result(fourDataMap);
    }

    /**
     * 根据变动记录id获取变动信息，返回data中第一条数据并补充billId、billSource、billNo
     * @return
     */
    public static Map<String, Object> getChgInfoMapByRecordIdAndApiId(Object recordId, Long invokeApiSourceId) {
        Map<String, Object> res;
        // A null, zero or standard invoke source id calls the person change service in hpfs
        // directly; any other id is treated as a deployed API id.
        if(Objects.isNull(invokeApiSourceId)||Objects.equals(invokeApiSourceId,0L) || Objects.equals(invokeApiSourceId, HRDynaPermConst.INVOKE_SOURCE_API)){
            res = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[]{recordId});
        }else{
            HRBaseServiceHelper apiHelper=new HRBaseServiceHelper("hrcs_apideploy");
            DynamicObject apiDyna = apiHelper.queryOriginalOne("id,type,bizcloud.number,bizapp.number,bizapp.isv,service,method",new QFilter[]{
                    new QFilter("id","=",invokeApiSourceId)
            });

            if(Objects.isNull(apiDyna)){
                return null;
            }else{
                // The cloud number is lower-cased with Locale.ROOT before the call, while the app
                // number is passed as stored.
                res=(Map<String, Object>) invokeMservice(apiDyna.getString("bizapp.isv"),apiDyna.getString("bizcloud.number").toLowerCase(Locale.ROOT),apiDyna.getString("bizapp.number"),apiDyna.getString("service"),apiDyna.getString("method"),new Object[]{recordId});
            }
        }

        LOGGER.info("DynaPermCommonService.getChgInfoByRecordIdAndApiId recordId:{},invokeApiSourceId:{},result:{}",recordId,invokeApiSourceId,res);

        // The response must hold a Boolean under "success"; a missing value fails when it is
        // unboxed.
        boolean reqResult =  (Boolean)res.get("success");

        // Stays as an empty map when the call fails or returns no rows, so callers get an empty
        // map rather than null.
        Map<String, Object> fourDataMap = new HashMap<>(4);
        if(reqResult){
            Map<String, Object> data  = (Map<String, Object>)res.get("data");
            ArrayList<Map<String,Object>> fourData = (ArrayList<Map<String,Object>>) data.get("data");
            // Only the first row of data.data is used; bill id, source and number from the outer
            // data map are written into that row map itself.
            if(null != fourData && !fourData.isEmpty() && !kd.bos.orm.util.CollectionUtils.isEmpty(fourData.get(0))){
                fourDataMap = fourData.get(0);
                fourDataMap.put("billId",data.get("billId"));
                fourDataMap.put("billSource",data.get("billSource"));
                fourDataMap.put("billNo",data.get("billNo"));
            }
        } else{
            LOGGER.info("DynaPermCommonService-fourData-error:{}",res.get("errorMsg"));
        }
        return fourDataMap;
    }

    /**
     * 根据返回数据，生成 ChgInfoResult
     * @param chgInfoMap
     * @return
     */
    public static ChgInfoResult chgInfoMap2Result(Map<String,Object> chgInfoMap){
        // Casts bill fields directly, so billId must be a Long and billSource and billNo must be
        // Strings; each hrpi_* section is optional and only supplies its "boid".
        ChgInfoResult chgInfoResult=new ChgInfoResult();
        Long billId = (Long)chgInfoMap.get("billId");
        String billEntityNumber = (String)chgInfoMap.get("billSource");
        String billNo = (String)chgInfoMap.get("billNo");
        chgInfoResult.setBillId(billId);
        chgInfoResult.setBillSource(billEntityNumber);
        chgInfoResult.setBillNo(billNo);

        Map<String,Object> depemp=(Map<String,Object>) chgInfoMap.get("hrpi_depemp");
        if(Objects.nonNull(depemp)) {
            Long depEmpId = (Long) depemp.get("boid");
            chgInfoResult.setDepempId(depEmpId);
        }

        Map<String,Object> employee=(Map<String,Object>) chgInfoMap.get("hrpi_employee");
        if(Objects.nonNull(employee)) {
            Long employeeId = (Long) employee.get("boid");
            chgInfoResult.setEmployeeId(employeeId);
        }


        Map<String,Object> person=(Map<String,Object>) chgInfoMap.get("hrpi_person");
        if(Objects.nonNull(person)) {
            Long personId = (Long) person.get("boid");
            chgInfoResult.setPersonId(personId);

            // The system user id is looked up from the person id, so it is set only when a person
            // section is present.
            Long sysUserId = (Long) PermFileSyncServiceHelper.getSysUserId(personId);
            chgInfoResult.setUserId(sysUserId);


        }

        Map<String,Object> cmpemp=(Map<String,Object>) chgInfoMap.get("hrpi_cmpemp");
        if(Objects.nonNull(cmpemp)) {
            Long cmpempId = (Long) cmpemp.get("boid");
            chgInfoResult.setCmpempId(cmpempId);
        }


        LOGGER.info("DynaPermMsgConsumer chgInfoMap2ApiParam result:{}",chgInfoResult);

        return chgInfoResult;
    }

    /**
     * 从返回结果中,获取属性值, ruleParamId用于获取规则参数的实体类型
     * @param mserviceMap
     * @param propKey
     * @param context
     * @param ruleParamId
     * @return
     */
    public static Object getPropValFromMserviceMap(Map<String, Object> mserviceMap, String propKey, DynaPermConsumeContext context, Long ruleParamId) {
        // The raw value is returned unchanged unless the key ends with ".number".
        Object paramValue = mserviceMap.get(propKey);

        // 属性为.number时,需按编码反查id
        if(HRStringUtils.endsWithIgnoreCase(propKey,".number")){
            // ruleParamId must exist in the context's rule parameter map, and the raw value must
            // be a String for the id lookup.
            DynaRuleParam dynaRuleParam = context.getAllRuleParamMap().get(ruleParamId);
            String entityNumber = dynaRuleParam.getEntityType();
            paramValue=getIdByNumber(entityNumber,(String)paramValue);
        }
        return paramValue;
    }

    /**
     * 反查获取id
     * @param entityNumber
     * @param number
     * @return
     */
    private static Object getIdByNumber(String entityNumber, String number) {
        // An empty entity type or number returns null without a query.
        if(HRStringUtils.isEmpty(entityNumber)||HRStringUtils.isEmpty(number)){
            return null;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        QFilter numberQFilter = new QFilter("number","=",number);
        String hisModelType = HisCommonService.getInstance().entityInhRelation(entityNumber);
        // 非通用模式需要查当前版本
        if(!HRStringUtils.equals(hisModelType, EnumEntityTpl.COMMON_TPL.getNumber())){
            numberQFilter=numberQFilter.and("iscurrentversion","=","1");
        }
        // Returns the id of the matching row, or null when no row matches the number.
        DynamicObject dynamicObject = helper.queryOriginalOne( "id", numberQFilter);
        if(!Objects.isNull(dynamicObject)){
            return dynamicObject.get("id");
        }else{
            return null;
        }
    }


}
