// Stand-in of the host platform's entity property contract: its name and the entity or entry type that holds it.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();
}
