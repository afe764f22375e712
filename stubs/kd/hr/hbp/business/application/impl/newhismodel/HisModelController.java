// Stand-in of the HR base library's history-model controller: an entity with a current-version field is a history model ("1"), any other "0".
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.entity.EntityMetadataCache;

public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** "0" when the entity does not inherit the history model. */
    public String entityInhRelation(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber).getAllFields().containsKey("iscurrentversion") ? "1" : "0";
    }
}
