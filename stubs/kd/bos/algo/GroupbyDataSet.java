// Stand-in of the host platform's grouped data set: aggregates added before finish().
package kd.bos.algo;

public interface GroupbyDataSet {

    GroupbyDataSet max(String field);

    DataSet finish();
}
