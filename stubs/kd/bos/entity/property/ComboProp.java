// Stand-in of the host platform's drop-down property: its items (stored value and display name).
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String alias, List<ValueMapItem> comboItems) {
        super(name, alias);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
