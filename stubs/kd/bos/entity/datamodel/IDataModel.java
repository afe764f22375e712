// Stand-in of the host platform's form data model: the entry rows of the form's data.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObjectCollection getEntryEntity(String entryKey);
}
