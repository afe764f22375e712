// Stand-in of the host platform's data set: rows read one by one, grouping by fields.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    GroupbyDataSet groupBy(String[] groupFields);

    void close();
}
