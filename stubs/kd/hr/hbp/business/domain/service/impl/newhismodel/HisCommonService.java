// Stand-in of the HR base library's history-model service: tells which template an entity inherits from, by the ids in its bos_entitymeta inheritpath.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

public class HisCommonService {

    private static final HisCommonService INSTANCE = new HisCommonService();

    public static HisCommonService getInstance() {
        return INSTANCE;
    }

    /** The number of the history-model template among the entity's ancestors, else the common template's. */
    public String entityInhRelation(String entityNumber) {
        List<DynamicObject> metas = DataStore.queryFlat("bos_entitymeta", "inheritpath",
                new QFilter[]{new QFilter("number", "=", entityNumber)}, null);
        String inheritPath = metas.isEmpty() ? null : metas.get(0).getString("inheritpath");
        if (inheritPath == null || inheritPath.isEmpty()) {
            return EnumEntityTpl.COMMON_TPL.getNumber();
        }
        Set<String> ancestors = new HashSet<>();
        for (DynamicObject ancestor : DataStore.queryFlat("bos_entitymeta", "number",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(inheritPath.split(",")))}, null)) {
            ancestors.add(ancestor.getString("number"));
        }
        for (EnumEntityTpl tpl : EnumEntityTpl.values()) {
            if (tpl != EnumEntityTpl.COMMON_TPL && ancestors.contains(tpl.getNumber())) {
                return tpl.getNumber();
            }
        }
        return EnumEntityTpl.COMMON_TPL.getNumber();
    }
}
