// Stand-in of the host platform's database behind the entities: one in-memory store, entity number -> rows; loads put the referenced rows in place of reference ids (hrcs-references.properties); saving a loaded row writes only the properties changed on it, a new row is written whole.
package kd.bos.orm.store;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final Deque<TxFrame> TX_FRAMES = new ArrayDeque<>();

    private static final AtomicLong SEQUENCE = new AtomicLong(1_000_000_000_000_000_000L);

    /** Reference properties of the entities ("entity.property" or "entity.entry.property" -> referenced entity). */
    private static final Properties REFERENCES = new Properties();

    static {
        try (InputStream in = DataStore.class.getResourceAsStream("/hrcs-references.properties")) {
            if (in != null) {
                REFERENCES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private DataStore() {
    }

    public static long genLongId() {
        return SEQUENCE.incrementAndGet();
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static synchronized Map<String, List<DynamicObject>> tables() {
        return Collections.unmodifiableMap(TABLES);
    }

    /**
     * Loads rows from JSON (entity number -> rows): a nested object is a reference, one keyed by languages a
     * multi-language text, an array of objects an entry collection, a "yyyy-MM-dd[ HH:mm:ss]" text a date.
     */
    public static synchronized void loadJson(String json) {
        JSONObject tables = JSON.parseObject(json, Feature.OrderedField);
        for (String entityNumber : tables.keySet()) {
            for (Object row : tables.getJSONArray(entityNumber)) {
                save(entityNumber, (DynamicObject) fromJson(entityNumber, row));
            }
        }
    }

    private static Object fromJson(String name, Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (!object.isEmpty() && object.keySet().stream().allMatch(key -> key.matches("[a-z]{2}_[A-Z]{2}"))) {
                LocaleString text = new LocaleString();
                object.forEach((lang, item) -> text.put(lang, String.valueOf(item)));
                return text;
            }
            DynamicObject row = new DynamicObject(new DynamicObjectType(name));
            object.forEach((key, item) -> {
                Object converted = fromJson(key, item);
                if (converted instanceof DynamicObjectCollection) {
                    row.getDynamicObjectCollection(key).addAll((DynamicObjectCollection) converted);
                } else {
                    row.set(key, converted);
                }
            });
            return row;
        }
        if (value instanceof JSONArray && ((JSONArray) value).stream().allMatch(item -> item instanceof JSONObject)
                && !((JSONArray) value).isEmpty()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), null);
            ((JSONArray) value).forEach(item -> rows.add((DynamicObject) fromJson(name, item)));
            return rows;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            String text = (String) value;
            return TypeUtils.castToDate(text.length() == 10 ? text + " 00:00:00" : text);
        }
        return value;
    }

    /**
     * Gives new ids where the id is 0 or null (also to entry rows) and keeps a copy. A row already stored under
     * the id keeps the properties that the saved object does not hold, and those that a loaded object did not
     * change since it was loaded or last saved. Returns the saved object.
     */
    public static synchronized DynamicObject save(String entityNumber, DynamicObject row) {
        assignIds(row);
        List<DynamicObject> rows = TABLES.computeIfAbsent(entityNumber, k -> new ArrayList<>());
        DynamicObject copy = row.copy();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject old = rows.get(i);
            if (String.valueOf(old.getPkValue()).equals(String.valueOf(row.getPkValue()))) {
                DynamicObject merged = old.copy();
                row.changedValues().keySet().forEach(name -> merged.set(name, copy.get(name)));
                rows.set(i, merged);
                journal(() -> rows.set(rows.indexOf(merged), old));
                row.markSaved();
                return row;
            }
        }
        rows.add(copy);
        journal(() -> rows.remove(copy));
        row.markSaved();
        return row;
    }

    /** A transaction on the store: the undo steps of its writes, or none when it is not journaled. */
    public static final class TxFrame {

        private final List<Runnable> undo;

        private boolean rollback;

        private TxFrame(boolean journaled) {
            this.undo = journaled ? new ArrayList<>() : null;
        }

        public void markRollback() {
            rollback = true;
        }

        public boolean isRollback() {
            return rollback;
        }
    }

    public static synchronized TxFrame currentTransaction() {
        return TX_FRAMES.peek();
    }

    public static synchronized TxFrame beginTransaction(boolean journaled) {
        TxFrame frame = new TxFrame(journaled);
        TX_FRAMES.push(frame);
        return frame;
    }

    /** Ends the frame: when it was marked for rollback, its writes are undone in reverse order. */
    public static synchronized void endTransaction(TxFrame frame) {
        TX_FRAMES.remove(frame);
        if (frame.rollback && frame.undo != null) {
            for (int i = frame.undo.size() - 1; i >= 0; i--) {
                frame.undo.get(i).run();
            }
        }
    }

    private static void journal(Runnable undo) {
        TxFrame frame = TX_FRAMES.peek();
        if (frame != null && frame.undo != null) {
            frame.undo.add(undo);
        }
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || "0".equals(id.toString()) || id.toString().isEmpty()) {
            row.set("id", genLongId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    /**
     * Whole rows (copies) that pass all filters; a filter on an entry field passes when one entry row does. The
     * order-by string sorts the rows, or the entry rows where it names an entry field.
     */
    public static synchronized List<DynamicObject> load(String entityNumber, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entityNumber, Collections.emptyList())) {
            String entry = entryOf(row, filters, null);
            boolean match = entry == null ? test(row, filters)
                    : views(row, entry).stream().anyMatch(view -> test(view, filters));
            if (match) {
                result.add(resolve(entityNumber, row.copy()));
            }
        }
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return loaded(result);
        }
        for (String item : orderBy.split(",")) {
            String path = item.trim().split("\\s+")[0];
            int dot = path.indexOf('.');
            if (dot > 0 && !result.isEmpty() && result.get(0).get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                Comparator<DynamicObject[]> comparator = comparator(item.trim().replace(path, path.substring(dot + 1)));
                for (DynamicObject row : result) {
                    DynamicObjectCollection entries = row.getDynamicObjectCollection(path.substring(0, dot));
                    List<DynamicObject> sorted = new ArrayList<>(entries);
                    sorted.sort((a, b) -> comparator.compare(new DynamicObject[]{a, a}, new DynamicObject[]{b, b}));
                    entries.clear();
                    entries.addAll(sorted);
                }
            } else {
                Comparator<DynamicObject[]> comparator = comparator(item);
                result.sort((a, b) -> comparator.compare(new DynamicObject[]{a, a}, new DynamicObject[]{b, b}));
            }
        }
        return loaded(result);
    }

    private static List<DynamicObject> loaded(List<DynamicObject> rows) {
        rows.forEach(DynamicObject::markSaved);
        return rows;
    }

    /** Puts the referenced rows (or a bare reference when there is none) in place of the ids they hold. */
    private static DynamicObject resolve(String entityNumber, DynamicObject row) {
        for (String key : REFERENCES.stringPropertyNames()) {
            if (key.startsWith(entityNumber + ".")) {
                String[] path = key.substring(entityNumber.length() + 1).split("\\.");
                String target = REFERENCES.getProperty(key);
                Object entries = row.getValues().get(path[0]);
                if (path.length == 1) {
                    resolveOne(row, path[0], target);
                } else if (entries instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection) entries).forEach(entry -> resolveOne(entry, path[1], target));
                }
            }
        }
        return row;
    }

    private static void resolveOne(DynamicObject holder, String property, String target) {
        Object value = holder.getValues().get(property);
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        if (id == null || id.toString().isEmpty() || "0".equals(id.toString())) {
            return;
        }
        for (DynamicObject candidate : TABLES.getOrDefault(target, Collections.emptyList())) {
            if (String.valueOf(candidate.getPkValue()).equals(id.toString())) {
                holder.set(property, resolve(target, candidate.copy()));
                return;
            }
        }
        if (!(value instanceof DynamicObject)) {
            DynamicObject reference = new DynamicObject(new DynamicObjectType(target));
            reference.set("id", id);
            holder.set(property, reference);
        }
    }

    public static synchronized int delete(String entityNumber, QFilter[] filters) {
        List<DynamicObject> rows = TABLES.getOrDefault(entityNumber, Collections.emptyList());
        List<String> ids = new ArrayList<>();
        load(entityNumber, filters, null).forEach(row -> ids.add(String.valueOf(row.getPkValue())));
        for (DynamicObject row : new ArrayList<>(rows)) {
            if (ids.contains(String.valueOf(row.getPkValue()))) {
                int index = rows.indexOf(row);
                rows.remove(index);
                journal(() -> rows.add(Math.min(index, rows.size()), row));
            }
        }
        return ids.size();
    }

    /**
     * Flat rows: one per match, keyed by each select token as written or by its alias; a reference gives its
     * id, a path through it ("x.type") the referenced row's value; selecting an entry field gives one row per entry
     * row; the order-by string is honoured.
     */
    public static synchronized List<DynamicObject> queryFlat(String entityNumber, String selectFields,
                                                             QFilter[] filters, String orderBy) {
        List<String[]> tokens = new ArrayList<>();
        for (String token : selectFields.split(",")) {
            String[] parts = token.trim().split("\\s+(as\\s+)?");
            if (!parts[0].isEmpty()) {
                tokens.add(new String[]{parts[0], parts.length > 1 ? parts[parts.length - 1] : parts[0]});
            }
        }
        List<DynamicObject[]> matched = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entityNumber, Collections.emptyList())) {
            String entry = entryOf(row, filters, tokens);
            List<DynamicObject> views = entry == null ? Collections.singletonList(row) : views(row, entry);
            for (DynamicObject view : views) {
                if (test(view, filters)) {
                    DynamicObject flat = new DynamicObject(new DynamicObjectType(entityNumber));
                    DynamicObject resolved = resolve(entityNumber, view.copy());
                    for (String[] token : tokens) {
                        flat.set(token[1], plain(resolved.get(token[0])));
                    }
                    matched.add(new DynamicObject[]{view, flat});
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            matched.sort(comparator(orderBy));
        }
        List<DynamicObject> result = new ArrayList<>();
        matched.forEach(pair -> result.add(pair[1]));
        return result;
    }

    private static Comparator<DynamicObject[]> comparator(String orderBy) {
        Comparator<DynamicObject[]> comparator = (a, b) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<DynamicObject[]> one = (a, b) -> compareNullable(sortValue(a, parts[0]), sortValue(b, parts[0]));
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        return comparator;
    }

    private static Object sortValue(DynamicObject[] pair, String path) {
        Object value = pair[1].get(path);
        return plain(value != null ? value : pair[0].get(path));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareNullable(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
                : a.toString().compareTo(b.toString());
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    private static boolean test(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The entry collection named first by a select token or a filter property, or null. */
    private static String entryOf(DynamicObject row, QFilter[] filters, List<String[]> tokens) {
        List<String> paths = new ArrayList<>();
        if (tokens != null) {
            tokens.forEach(token -> paths.add(token[0]));
        }
        if (filters != null) {
            for (QFilter filter : filters) {
                collectPaths(filter, paths);
            }
        }
        for (String path : paths) {
            int dot = path.indexOf('.');
            String head = dot < 0 ? path : path.substring(0, dot);
            if (!row.getValues().containsKey(path) && row.getValues().get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }

    private static void collectPaths(QFilter filter, List<String> paths) {
        if (filter != null) {
            paths.add(filter.getProperty());
            filter.getNests().forEach(nest -> collectPaths(nest, paths));
        }
    }

    /** One shallow view of the row per entry row, where the entry name points at that entry row. */
    private static List<DynamicObject> views(DynamicObject row, String entry) {
        List<DynamicObject> views = new ArrayList<>();
        for (DynamicObject entryRow : row.getDynamicObjectCollection(entry)) {
            DynamicObject view = new DynamicObject(row.getDynamicObjectType());
            view.getValues().putAll(row.getValues());
            view.set(entry, entryRow);
            views.add(view);
        }
        return views;
    }
}
