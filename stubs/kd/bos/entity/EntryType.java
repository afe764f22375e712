// Stand-in of the host platform's entry type: the holder of entry fields, named by the entry key.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name);
    }
}
