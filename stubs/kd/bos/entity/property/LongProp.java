// Stand-in of the host platform's long-integer property (e.g. a numeric primary key).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty implements ISimpleProperty {

    public LongProp(String name, String alias) {
        super(name, alias);
    }
}
