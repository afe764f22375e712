// Stand-in of the host platform's multi-select basedata property: the number of the entity it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public MulBasedataProp(String name, LocaleString displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
