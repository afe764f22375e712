// Stand-in of the host platform's query entity type: a main entity type that also lists its joined entities.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {

    private final List<JoinEntity> joinEntitys = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }
}
