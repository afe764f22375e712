// Stand-in of the host platform's metadata cache: the entity type of an entity number, from metadata/<entity>.json on the class path, else from its stored rows.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.apache.commons.io.IOUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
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

    private EntityMetadataCache() {
    }

    /**
     * A metadata file is {"pk": "long"|"varchar", "fields": {key: {"type": "combo"|"long"|"varchar"|"basedata"|
     * "mulbasedata"|..., "name": text, "items": [{"value", "name"}], "baseEntity": entity number}}}. Without one,
     * the stored rows give the fields (their keys) and the primary key (long when every id is a number); an entity
     * with neither has no fields.
     */
    public static MainEntityType getDataEntityType(String entityNumber) {
        JSONObject meta = readMetadata(entityNumber);
        if (meta != null) {
            Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
            JSONObject fieldDefs = meta.getJSONObject("fields");
            if (fieldDefs != null) {
                fieldDefs.forEach((key, def) -> fields.put(key, property(key, (JSONObject) def)));
            }
            return new MainEntityType(entityNumber, primaryKey(!"varchar".equals(meta.getString("pk"))), fields);
        }
        List<DynamicObject> rows = DataStore.tables().get(entityNumber);
        if (rows == null) {
            return new MainEntityType(entityNumber);
        }
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        boolean longKey = true;
        for (DynamicObject row : rows) {
            longKey &= row.getPkValue() instanceof Number;
            row.getValues().keySet().stream().filter(key -> !"id".equals(key))
                    .forEach(key -> fields.putIfAbsent(key, new DynamicProperty(key, new LocaleString(key))));
        }
        return new MainEntityType(entityNumber, primaryKey(longKey), fields);
    }

    private static ISimpleProperty primaryKey(boolean longKey) {
        return longKey ? new LongProp("id", new LocaleString("id")) : new VarcharProp("id", new LocaleString("id"));
    }

    private static IDataEntityProperty property(String key, JSONObject def) {
        LocaleString name = localeString(def.get("name"), key);
        String type = def.getString("type");
        if ("combo".equals(type)) {
            List<ValueMapItem> items = new ArrayList<>();
            def.getJSONArray("items").forEach(item -> items.add(new ValueMapItem(((JSONObject) item).getString("value"),
                    localeString(((JSONObject) item).get("name"), null))));
            return new ComboProp(key, name, items);
        }
        if ("long".equals(type)) {
            return new LongProp(key, name);
        }
        if ("basedata".equals(type) || "mulbasedata".equals(type)) {
            return "basedata".equals(type) ? new BasedataProp(key, name, def.getString("baseEntity"))
                    : new MulBasedataProp(key, name, def.getString("baseEntity"));
        }
        return "varchar".equals(type) ? new VarcharProp(key, name) : new DynamicProperty(key, name);
    }

    private static LocaleString localeString(Object value, String fallback) {
        if (value instanceof JSONObject) {
            LocaleString text = new LocaleString();
            ((JSONObject) value).forEach((lang, item) -> text.put(lang, String.valueOf(item)));
            return text;
        }
        return new LocaleString(value == null ? fallback : value.toString());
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
