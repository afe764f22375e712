// Stand-in of the host platform's data-set row, read by column label or index.
package kd.bos.algo;

import java.util.Date;

public interface Row {

    Object get(String field);

    String getString(String field);

    /** The value of the column at the index (0-based), as text. */
    String getString(int index);

    Long getLong(String field);

    Integer getInteger(String field);

    Date getDate(String field);
}
