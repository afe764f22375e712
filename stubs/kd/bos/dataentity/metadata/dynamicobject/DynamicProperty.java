// Stand-in of the host platform's entity property: name, display name (the name unless set), DB column alias (empty when not persisted) and holder type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;

    private final String alias;

    private IDataEntityType parent;

    private LocaleString displayName;

    public DynamicProperty(String name, String alias) {
        this.name = name;
        this.alias = alias;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }
}
