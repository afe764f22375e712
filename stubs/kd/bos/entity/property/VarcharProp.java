// Stand-in of the host platform's text property (e.g. a text primary key).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class VarcharProp extends DynamicProperty implements ISimpleProperty {

    public VarcharProp(String name, String alias) {
        super(name, alias);
    }
}
