// Stand-in of the host platform's multi-select basedata field: a property referring to several rows of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public MulBasedataProp(String name, String alias, String baseEntityId) {
        super(name, alias);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
