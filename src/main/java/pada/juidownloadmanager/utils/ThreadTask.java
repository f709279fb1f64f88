package pada.juidownloadmanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the download manager's small jobs (database writes, file deletes),
 * run in the order they are posted.
 */
public class ThreadTask {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void postTask(Runnable task) {
        sExecutor.execute(task);
    }
}
