package cn.selronia.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time, in the order given, on one worker thread named after the service. The
 * thread is not a daemon, so it keeps the program up after main() returns.
 */
public class DefaultExecutorService {
   private final ExecutorService executor;

   public DefaultExecutorService(String name) {
      executor = Executors.newSingleThreadExecutor(task -> {
         Thread thread = new Thread(task, name);
         thread.setDaemon(false);
         return thread;
      });
   }

   /**
    * The key names what the task belongs to and may be null; it does not change the order.
    */
   public void execute(String key, Runnable task) {
      executor.execute(task);
   }
}
