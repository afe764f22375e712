// Stand-in of the host platform's metadata cache: entity types registered by number and read back by number.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static void register(MainEntityType entityType) {
        TYPES.put(entityType.getName(), entityType);
    }

    /** The registered type; an unknown or null number fails as the platform does. */
    public static MainEntityType getDataEntityType(String number) {
        MainEntityType entityType = number == null ? null : TYPES.get(number);
        if (entityType == null) {
            throw new KDException(new ErrorCode("bos.metadata", "Entity metadata not found: %s"), number);
        }
        return entityType;
    }
}
