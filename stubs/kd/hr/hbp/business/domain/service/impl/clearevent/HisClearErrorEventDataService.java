// Stand-in of the HR base library's clean-up of erroneous history-model event data: deletes the hbp_hisevent rows of an event group (eventgroup.number) in status "error" created within the date range, at most maxCount.
package kd.hr.hbp.business.domain.service.impl.clearevent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class HisClearErrorEventDataService {

    private static final HisClearErrorEventDataService INSTANCE = new HisClearErrorEventDataService();

    public static HisClearErrorEventDataService getInstance() {
        return INSTANCE;
    }

    /** Returns the number of rows deleted; a bad date or count throws. */
    public int clearEventData(String eventGroupNumber, String startDate, String endDate, String maxCount) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        Date start;
        Date end;
        try {
            start = format.parse(startDate);
            end = new Date(format.parse(endDate).getTime() + 24L * 3600 * 1000);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date: " + e.getMessage(), e);
        }
        int max = Integer.parseInt(maxCount);
        QFilter[] filters = {new QFilter("eventgroup.number", "=", eventGroupNumber),
            new QFilter("status", "=", "error"), new QFilter("createtime", ">=", start),
            new QFilter("createtime", "<", end)};
        List<Object> ids = DataStore.load("hbp_hisevent", filters, null).stream().limit(max)
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
        return ids.isEmpty() ? 0 : DataStore.delete("hbp_hisevent", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
