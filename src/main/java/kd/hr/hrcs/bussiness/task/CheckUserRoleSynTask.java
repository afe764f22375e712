/*
 * Checks that user-role bindings in the system entity perm_userrole with source "hr" match the
 * bindings that hrcs_userrole points to through userrolepf.id, and records any difference. execute
 * picks a mode from the request's org id. A nonzero org runs updateSysUserRoleSource, which stamps
 * source "hr" on every system binding the HR table references. Org 0 loads both id lists and takes
 * the difference in each direction. It then saves one hrcs_checkuserrolesyn record with the counts
 * and up to 100 detail entries per side, built from the system table, the HR table and
 * hrcs_userrolerelat.
 */
package kd.hr.hrcs.bussiness.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 检查角色绑定sys和hmp表一致性，并记录仅存在于一方的绑定关系
 **/
public class CheckUserRoleSynTask extends AbstractTask {

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(CheckUserRoleSynTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long start = System.currentTimeMillis();
        LOGGER.info("CheckUserRoleSynTask_execute start..");
        if (requestContext.getOrgId() != 0L) {
            LOGGER.info("CheckUserRoleSynTask_execute requestContext.getOrgId() != 0,execute updateSysUserRoleSource.");
            updateSysUserRoleSource();
            return;
        }
        HRBaseServiceHelper sysUserRoleHelper = new HRBaseServiceHelper("perm_userrole");
        // Only bindings whose source is "hr" take part, so system bindings from other sources
        // never appear as differences. The data set is read fully into memory and closed before
        // the next query.
        DataSet sysUserRoleDs = sysUserRoleHelper.queryDataSet("CheckUserRoleSynTask_executeQuerySysUserRole",
                "id", new QFilter[]{new QFilter("source", "=", "hr")});
        List<String> sysIds = Lists.newArrayListWithExpectedSize(16);
        while (sysUserRoleDs.hasNext()) {
            Row row = sysUserRoleDs.next();
            sysIds.add(row.getString("id"));
        }
        sysUserRoleDs.close();

        HRBaseServiceHelper hmpUserRoleHelper = new HRBaseServiceHelper("hrcs_userrole");
        // No filter is applied, so every HR binding adds the system binding id it points to, and
        // that id is compared directly with the system ids.
        DataSet hmpUserRoleDs = hmpUserRoleHelper.queryDataSet("CheckUserRoleSynTask_executeQueryHmpUserRole",
                "userrolepf.id", new QFilter[0]);
        List<String> hmpIds = Lists.newArrayListWithExpectedSize(16);
        while (hmpUserRoleDs.hasNext()) {
            Row row = hmpUserRoleDs.next();
            hmpIds.add(row.getString("userrolepf.id"));
        }
        hmpUserRoleDs.close();

        // collections4 subtract removes one occurrence for each element of the second list, so
        // duplicates count. Example: sys [a, b, c] and hmp [b, c, d] give onlyInSysIds [a] and
        // onlyInHmpIds [d]. Sys [a] and hmp [a, a] give onlyInHmpIds [a].
        List<String> onlyInSysIds = (List<String>) CollectionUtils.subtract(sysIds, hmpIds);
        List<String> onlyInHmpIds = (List<String>) CollectionUtils.subtract(hmpIds, sysIds);
        int onlyInSysIdSize = onlyInSysIds.size();
        int onlyInHmpIdSize = onlyInHmpIds.size();
        // Nothing is saved when the two sides match, so a check record exists only for runs that
        // found a difference.
        if  ( onlyInSysIdSize == 0 && onlyInHmpIdSize == 0){
            LOGGER.info("CheckUserRoleSynTask_execute success. the data in sys and hmp is complete same.",
                    (System.currentTimeMillis() - start));
            return;
        }

        LOGGER.info("CheckUserRoleSynTask_execute resulst,onlyInSysIds:{}", onlyInSysIds);
        String onlyInHmpIdStr = onlyInHmpIds.stream().map(it -> "'" + it + "'").collect(Collectors.joining(","));
        LOGGER.info("CheckUserRoleSynTask_execute resulst,onlyInHmpIds:{}", onlyInHmpIdStr);

        // The detail queries use at most the first 100 ids per side, while the counts saved below
        // keep the full totals. With 250 ids only in sys, onlyinsyssize is 250 and at most 100
        // entry rows are written.
        if (onlyInSysIdSize > 100) {
            onlyInSysIds = onlyInSysIds.subList(0, 100);
        }
        if (onlyInHmpIdSize > 100) {
            onlyInHmpIds = onlyInHmpIds.subList(0, 100);
        }

        HRBaseServiceHelper userRoleSynHelper = new HRBaseServiceHelper("hrcs_checkuserrolesyn");

        DynamicObject userRoleSynDyna = userRoleSynHelper.generateEmptyDynamicObject();
        userRoleSynDyna.set("onlyinsyssize", onlyInSysIdSize);
        userRoleSynDyna.set("onlyinhmpsize", onlyInHmpIdSize);

        if (onlyInSysIdSize > 0) {
            // One entry row is added for each system binding the query returns, so an id deleted
            // after the first read produces no row.
            DynamicObjectCollection onlyInSysEntryCollection = userRoleSynDyna.getDynamicObjectCollection("onlyinsysentry");
            // 查询系统用户角色表
            DynamicObjectCollection sysUserRoleDynaColl = sysUserRoleHelper.queryOriginalCollection(
                    "id,user.id,role.id,org.id,includesuborg", new QFilter[]{new QFilter("id", "in", onlyInSysIds)});
            for (DynamicObject onlyInSysDyna : sysUserRoleDynaColl) {
                DynamicObject row = onlyInSysEntryCollection.addNew();
                row.set("sysid", onlyInSysDyna.getString("id"));
                row.set("sys_role", onlyInSysDyna.getString("role.id"));
                row.set("sys_user", onlyInSysDyna.getLong("user.id"));
                row.set("sys_org", onlyInSysDyna.getLong("org.id"));
                row.set("sys_isincludesuborg", onlyInSysDyna.getBoolean("includesuborg"));
            }
        }

        // HR detail spans two tables. The binding row holds org, sub-org flag, bucafunc and the
        // relation id. User, role, customenable, creator and create time come from
        // hrcs_userrolerelat, joined in memory by relation id.
        if (onlyInHmpIdSize > 0) {
            DynamicObjectCollection onlyInHmpEntryColl = userRoleSynDyna.getDynamicObjectCollection("onlyinhmpentry");
            // 查询权限表
            DynamicObjectCollection hmpUserRoleDynaColl = hmpUserRoleHelper.queryOriginalCollection("id," +
                            "org.id,includesuborg,userrolerealt.id,userrolepf.id,bucafunc",
                    new QFilter[]{new QFilter("userrolepf.id", "in", onlyInHmpIds)});

            // hr权限表 对应的关系 id
            Set<Long> relatIds = hmpUserRoleDynaColl.stream().map(dyna -> dyna.getLong("userrolerealt.id")).collect(Collectors.toSet());
            HRBaseServiceHelper relatHelper = new HRBaseServiceHelper("hrcs_userrolerelat");
            // 查询关系表
            DynamicObjectCollection relatDynaColl = relatHelper.queryOriginalCollection("id,user.id," +
                    "role.id,customenable,creator.id,createtime", new QFilter[]{new QFilter("id", "in", relatIds)});
            Map<Long, DynamicObject> relatDynaMap = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject relatDyna : relatDynaColl) {
                relatDynaMap.put(relatDyna.getLong("id"), relatDyna);
            }

            // Rows are selected by userrolepf.id, so several HR bindings that point at the same
            // system id each add their own entry row.
            for (DynamicObject onlyInHmpDyna : hmpUserRoleDynaColl) {
                DynamicObject row = onlyInHmpEntryColl.addNew();
                row.set("hmpid", onlyInHmpDyna.getLong("id"));
                row.set("hmp_sysid", onlyInHmpDyna.getString("userrolepf.id"));
                row.set("hmp_bucafunc", onlyInHmpDyna.getLong("bucafunc"));
                row.set("hmp_org", onlyInHmpDyna.getLong("org.id"));
                row.set("hmp_isincludesuborg", onlyInHmpDyna.getBoolean("includesuborg"));
                Long relatId = onlyInHmpDyna.getLong("userrolerealt.id");
                row.set("hmp_relatid", relatId);
                DynamicObject relatDyna = relatDynaMap.get(relatId);
                // When no relation row matches, the entry keeps only the binding's own fields and
                // the relation id.
                if (!Objects.isNull(relatDyna)) {
                    row.set("hmp_role", relatDyna.getString("role.id"));
                    row.set("hmp_user", relatDyna.getLong("user.id"));
                    row.set("hmp_customenable", relatDyna.getString("customenable"));
                    row.set("hmp_creator", relatDyna.getLong("creator.id"));
                    row.set("hmp_createdate", relatDyna.getDate("createtime"));
                }
            }
        }

        userRoleSynHelper.saveOne(userRoleSynDyna);
        LOGGER.info("CheckUserRoleSynTask_execute end...cost_mills:{}", (System.currentTimeMillis() - start));
        stop();
    }

    /**
     * Stamps fsource 'hr' on each t_perm_userrole row in the sys route whose fid appears as
     * fuserrolepfid in t_hbss_userrole in the hmp route, so those bindings pass the comparison's
     * source filter. Rows are streamed and updated in batches inside one required transaction.
     */
    private void updateSysUserRoleSource() {
        TXHandle txHandle = TX.required();
        DataSet userRolePfIdDs = null;
        try {
            String algoKey = this.getClass().getName() + ".updateSysUserRoleSource";
            String querySql = "select fuserrolepfid from t_hbss_userrole";
            userRolePfIdDs = DB.queryDataSet(algoKey, new DBRoute("hmp"), querySql);
            // This is a set, so a repeated id is sent once per batch, while batchIndex and
            // totalSize still count rows read, not distinct ids.
            Set<String> pfIds = Sets.newHashSetWithExpectedSize(16);
            int batchIndex = 0;
            long totalSize = 0L;
            while (userRolePfIdDs.hasNext()) {
                Row row = userRolePfIdDs.next();
                pfIds.add(row.getString("fuserrolepfid"));
                batchIndex++;
                totalSize++;
                // Flushes every 2000 rows read. With 4500 rows, updates run after row 2000 and row
                // 4000, and the last 500 go to the final update below. Clearing the set and the
                // counter starts the next batch empty.
                if (batchIndex >= 2000) {
                    String pfIdStr = pfIds.stream().map(it -> "'" + it + "'").collect(Collectors.joining(","));
                    String sql = "update t_perm_userrole set fsource='hr'  where fid in (" + pfIdStr + ") ";
                    DB.execute(new DBRoute("sys"), sql);
                    batchIndex = 0;
                    pfIds.clear();
                }
            }
            // Sends the ids left over from an unfilled batch, and is skipped when the row count is
            // zero or an exact multiple of 2000.
            if (pfIds.size() > 0) {
                String pfIdStr = pfIds.stream().map(it -> "'" + it + "'").collect(Collectors.joining(","));
                String sql = "update t_perm_userrole set fsource='hr'  where fid in (" + pfIdStr + ") ";
                DB.execute(new DBRoute("sys"), sql);
            }
            LOGGER.info("CheckUserRoleSynTask.updateSysUserRoleSource success. total rows:{}", totalSize);
        } catch (Exception ex) {
            LOGGER.error("CheckUserRoleSynTask.updateSysUserRoleSource error.", ex);
            // Rollback is marked before rethrowing, so batches already executed in this
            // transaction are undone. The cause is wrapped in a KDException with the SQL error
            // code.
            txHandle.markRollback();
            throw new KDException(ex, BosErrorCode.sQL, String.format(Locale.ROOT, "Error:%s", ex.getMessage()));
        } finally {
            if (userRolePfIdDs != null) {
                userRolePfIdDs.close();
            }
            txHandle.close();
        }
    }
}
