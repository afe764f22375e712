// Stand-in of the host platform's scheduler for a run from the command line: loads a JSON data file (and optionally a .sql file) into the stand-in databases, sets the request context, runs the named task class with key=value parameters and prints the stored rows afterwards. Usage: TaskRunner <data.json> <task class> [--sql=file.sql] [--user=id] [--org=id] [key=value ...]
package kd.bos.schedule.executor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.store.DataStore;

public final class TaskRunner {

    private TaskRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: TaskRunner <data.json> <task class> [--sql=file.sql] [--user=id] [--org=id] [key=value ...]");
            System.exit(2);
        }
        DataStore.loadJson(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        Map<String, Object> params = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            if ("--sql".equals(pair[0])) {
                for (String sql : new String(Files.readAllBytes(Paths.get(value)), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.trim().isEmpty()) {
                        DB.execute(DBRoute.of("sys"), sql);
                    }
                }
            } else if ("--user".equals(pair[0])) {
                RequestContext.get().setCurrUserId(Long.parseLong(value));
            } else if ("--org".equals(pair[0])) {
                RequestContext.get().setOrgId(Long.parseLong(value));
            } else {
                params.put(pair[0], value);
            }
        }
        AbstractTask task = (AbstractTask) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        task.execute(RequestContext.get(), params);
        System.out.println("Task " + args[1] + " finished" + (task.isStop() ? " (stopped)" : "") + ". Stored rows:");
        for (Map.Entry<String, List<DynamicObject>> table : DataStore.tables().entrySet()) {
            System.out.println(table.getKey() + ":");
            table.getValue().forEach(row -> System.out.println("  " + row.getValues()));
        }
    }
}
