// Stand-in of the host platform's data row: properties in a map with no fixed schema, found whatever the case of their names; dotted paths walk references; a loaded row knows what changed on it.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new PropertyMap();

    /** The values as last loaded or saved, or null for a new row. */
    private Map<String, Object> saved;

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType(null) : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return get("id");
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * In this stub an unknown property name reads as null and set stores any name. The platform's
     * data row accepts only properties that its type defines and throws on others.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest) ? head : null;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = refId(get(name));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        // A raw id is wrapped in a new row that has only its id set. The platform's reference
        // property holds the loaded row with its other fields.
        DynamicObject ref = new DynamicObject(new DynamicObjectType(name));
        ref.set("id", value);
        return ref;
    }

    /**
     * Any name gets an empty collection, which is then kept on the row. The platform only gives
     * collections for entry properties that its type defines.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(new DynamicObjectType(name), this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /** A deep copy: nested rows and entry collections are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.values.put(entry.getKey(), copyValue(entry.getValue(), copy));
        }
        return copy;
    }

    private static Object copyValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType(), parent);
            for (DynamicObject row : source) {
                target.add(row.copy());
            }
            return target;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).clone();
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /** Marks the row as loaded or saved as it now is: a later save writes only what changes from here. */
    public void markSaved() {
        saved = copy().values;
    }

    /** The properties a save writes: every one of a new row, only the changed ones of a loaded row. */
    public Map<String, Object> changedValues() {
        if (saved == null) {
            return values;
        }
        Map<String, Object> changed = new PropertyMap();
        values.forEach((name, value) -> {
            if (!same(value, saved.get(name))) {
                changed.put(name, value);
            }
        });
        return changed;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return same(((DynamicObject) a).values, ((DynamicObject) b).values);
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!same(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof PropertyMap && b instanceof PropertyMap) {
            Map<?, ?> y = (Map<?, ?>) b;
            return ((Map<?, ?>) a).size() == y.size()
                    && ((Map<?, ?>) a).entrySet().stream().allMatch(entry -> same(entry.getValue(), y.get(entry.getKey())));
        }
        return Objects.equals(a, b);
    }

    /** Property name -> value: a name is found whatever its case and keeps the case it was first given in. */
    private static final class PropertyMap extends LinkedHashMap<String, Object> {

        private Object key(Object name) {
            if (name == null || super.containsKey(name)) {
                return name;
            }
            return keySet().stream().filter(key -> key.equalsIgnoreCase(name.toString())).findFirst().orElse(name.toString());
        }

        @Override
        public Object get(Object name) {
            return super.get(key(name));
        }

        @Override
        public Object getOrDefault(Object name, Object defaultValue) {
            return super.getOrDefault(key(name), defaultValue);
        }

        @Override
        public boolean containsKey(Object name) {
            return super.containsKey(key(name));
        }

        @Override
        public Object put(String name, Object value) {
            return super.put((String) key(name), value);
        }

        @Override
        public void putAll(Map<? extends String, ?> map) {
            map.forEach(this::put);
        }

        @Override
        public Object remove(Object name) {
            return super.remove(key(name));
        }
    }

    private static Object refId(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
