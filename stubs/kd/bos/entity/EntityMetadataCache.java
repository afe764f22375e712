// Stand-in of the host platform's metadata cache: registered entity types, else metadata/<entity>.json from the class path, else the fields of the entity's stored rows; an unknown entity fails as the platform does.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.apache.commons.io.IOUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.store.DataStore;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static void register(MainEntityType entityType) {
        TYPES.put(entityType.getName(), entityType);
    }

    /**
     * A metadata file is {"pk": "long"|"varchar", "fields": {key: {"type": "combo"|"long"|"varchar"|"basedata"|
     * "mulbasedata"|..., "name": text, "items": [{"value", "name"}], "baseEntity": entity number}}}. Without one, the stored rows give the fields (their keys) and the primary key (long
     * when every id is a number); an entity with none of these is unknown, as on the platform.
     */
    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType registered = entityNumber == null ? null : TYPES.get(entityNumber);
        if (registered != null) {
            return registered;
        }
        JSONObject meta = entityNumber == null ? null : readMetadata(entityNumber);
        Map<String, DynamicProperty> fields = new LinkedHashMap<>();
        if (meta != null) {
            JSONObject fieldDefs = meta.getJSONObject("fields");
            if (fieldDefs != null) {
                fieldDefs.forEach((key, def) -> fields.put(key, property(key, (JSONObject) def)));
            }
            return new MainEntityType(entityNumber, primaryKey(!"varchar".equals(meta.getString("pk"))), fields);
        }
        List<DynamicObject> rows = entityNumber == null ? null : DataStore.tables().get(entityNumber);
        if (rows == null) {
            throw new KDException(new ErrorCode("bos.metadata", "Entity metadata not found: %s"), entityNumber);
        }
        boolean longKey = true;
        for (DynamicObject row : rows) {
            longKey &= row.getPkValue() instanceof Number;
            row.getValues().keySet().stream().filter(key -> !"id".equals(key))
                    .forEach(key -> fields.putIfAbsent(key, new DynamicProperty(key, "f" + key)));
        }
        return new MainEntityType(entityNumber, primaryKey(longKey), fields);
    }

    private static ISimpleProperty primaryKey(boolean longKey) {
        return longKey ? new LongProp("id", "fid") : new VarcharProp("id", "fid");
    }

    private static DynamicProperty property(String key, JSONObject def) {
        DynamicProperty property = typedProperty(key, def);
        if (def.get("name") != null) {
            property.setDisplayName(localeString(def.get("name")));
        }
        return property;
    }

    private static DynamicProperty typedProperty(String key, JSONObject def) {
        String type = def.getString("type");
        if ("combo".equals(type)) {
            List<ValueMapItem> items = new ArrayList<>();
            def.getJSONArray("items").forEach(item -> items.add(new ValueMapItem(((JSONObject) item).getString("value"),
                    localeString(((JSONObject) item).get("name")))));
            return new ComboProp(key, "f" + key, items);
        }
        if ("long".equals(type)) {
            return new LongProp(key, "f" + key);
        }
        if ("basedata".equals(type) || "mulbasedata".equals(type)) {
            return "basedata".equals(type) ? new BasedataProp(key, "f" + key, def.getString("baseEntity"))
                    : new MulBasedataProp(key, "f" + key, def.getString("baseEntity"));
        }
        return "varchar".equals(type) ? new VarcharProp(key, "f" + key) : new DynamicProperty(key, "f" + key);
    }

    private static LocaleString localeString(Object value) {
        if (value instanceof JSONObject) {
            LocaleString text = new LocaleString();
            ((JSONObject) value).forEach((lang, item) -> text.put(lang, String.valueOf(item)));
            return text;
        }
        return new LocaleString(String.valueOf(value));
    }

    private static JSONObject readMetadata(String entityNumber) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/" + entityNumber + ".json")) {
            return in == null ? null : JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDException(e, new ErrorCode("bos.metadata.read", "Cannot read metadata of %s"), entityNumber);
        }
    }
}
