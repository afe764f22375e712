// Stand-in of the host platform's entity metadata: the entity's primary key and its fields by key.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType {

    private final String name;

    private final ISimpleProperty primaryKey;

    private final Map<String, IDataEntityProperty> fields;

    public MainEntityType(String name, ISimpleProperty primaryKey, Map<String, IDataEntityProperty> fields) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    /** The fields by key, the primary key not included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty property = fields.get(name);
        return property instanceof DynamicProperty ? (DynamicProperty) property : null;
    }
}
