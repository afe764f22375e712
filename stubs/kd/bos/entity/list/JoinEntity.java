// Stand-in of the host platform's joined entity of a query entity: the joined entity's number.
package kd.bos.entity.list;

public class JoinEntity {

    private final String entityName;

    public JoinEntity(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
