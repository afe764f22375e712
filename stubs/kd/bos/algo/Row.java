// Stand-in of the host platform's data-set row, read by column label.
package kd.bos.algo;

import java.util.Date;

public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    Date getDate(String field);
}
