// Stand-in of the host platform's entity property contract: its name, display name and the entity or entry type that holds it.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    IDataEntityType getParent();
}
