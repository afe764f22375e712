// Stand-in of the host platform's ORM: ids from the store's sequence.
package kd.bos.orm;

import kd.bos.orm.store.DataStore;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return DataStore.genLongId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.genLongId();
        }
        return ids;
    }

    public String[] genStringIds(String entityName, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(DataStore.genLongId(), 36).toUpperCase();
        }
        return ids;
    }
}
