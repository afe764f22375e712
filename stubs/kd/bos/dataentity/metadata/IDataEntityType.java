// Stand-in of the host platform's data entity type contract: the entity or entry name.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
