// Stand-in of the host platform's metadata store: form metadata read from the store's "bos_formmeta" rows (number, items with key, type, mask).
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class MetadataDao {

    private static final String FORM_META = "bos_formmeta";

    private MetadataDao() {
    }

    /** The metadata id of the form with that number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        List<DynamicObject> rows = DataStore.load(FORM_META, new QFilter[]{new QFilter("number", "=", number)}, null);
        return rows.isEmpty() ? null : rows.get(0).getString("id");
    }

    /** The runtime form metadata with that id: one control per item, a FieldAp where the item's type says so. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        List<DynamicObject> rows = id == null ? new ArrayList<>()
                : DataStore.load(FORM_META, new QFilter[]{new QFilter("id", "=", id)}, null);
        if (rows.isEmpty()) {
            return null;
        }
        List<ControlAp<?>> items = new ArrayList<>();
        for (DynamicObject item : rows.get(0).getDynamicObjectCollection("items")) {
            ControlAp<?> control;
            if ("FieldAp".equals(item.getString("type"))) {
                FieldAp fieldAp = new FieldAp();
                fieldAp.setMask(item.getString("mask"));
                control = fieldAp;
            } else {
                control = new ControlAp<>();
            }
            control.setKey(item.getString("key"));
            items.add(control);
        }
        return new FormMetadata(items);
    }
}
