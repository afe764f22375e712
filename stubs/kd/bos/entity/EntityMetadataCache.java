// Stand-in of the host platform's metadata cache: the entity type of an entity number.
package kd.bos.entity;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }
}
