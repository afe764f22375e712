// Stand-in of the host platform's main entity type: a name, its primary key and its fields (header and entry).
package kd.bos.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.LongProp;

public class MainEntityType extends DynamicObjectType {

    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    private final ISimpleProperty primaryKey;

    public MainEntityType(String name) {
        this(name, new LongProp("id", "fid"), Collections.emptyMap());
    }

    public MainEntityType(String name, ISimpleProperty primaryKey, Map<String, DynamicProperty> headerFields) {
        super(name);
        this.primaryKey = primaryKey;
        headerFields.values().forEach(this::addField);
    }

    /** Adds a field: a header field when it has no holder yet, else a field of the entry it is set on. */
    public MainEntityType addField(DynamicProperty property) {
        if (property.getParent() == null) {
            property.setParent(this);
        }
        fields.put(property.getName(), property);
        return this;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    /** A header field by name, or null. */
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty property = fields.get(name);
        return property != null && property.getParent() == this ? (DynamicProperty) property : null;
    }

    /** All fields by name, entry fields included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        return Collections.unmodifiableMap(fields);
    }
}
