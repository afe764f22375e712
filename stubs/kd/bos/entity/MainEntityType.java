// Stand-in of the host platform's main entity metadata: the entity number, its primary key and its fields by key.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.LongProp;

public class MainEntityType extends DynamicObjectType {

    private final ISimpleProperty primaryKey;

    private final Map<String, IDataEntityProperty> fields;

    public MainEntityType(String name) {
        this(name, new LongProp("id", new LocaleString("id")), new LinkedHashMap<>());
    }

    public MainEntityType(String name, ISimpleProperty primaryKey, Map<String, IDataEntityProperty> fields) {
        super(name);
        this.primaryKey = primaryKey;
        this.fields = fields;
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
