// Stand-in of the host platform's simple (single-valued) property, the kind a primary key is.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
