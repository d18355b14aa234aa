package worker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background thread that runs the queued tasks in order. UpgradeHelper.reset stops it by
 * interrupting the thread and dropping the queue.
 */
public final class BackgroundTaskQueue {
    public static volatile BackgroundTaskQueue instance;

    public Thread workerThread;
    public BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public BackgroundTaskQueue() {
        final BlockingQueue<Runnable> queue = tasks;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        queue.take().run();
                    }
                } catch (InterruptedException e) {
                    // stopped by reset
                }
            }
        }, "BackgroundTaskQueue");
        workerThread.setDaemon(true);
        workerThread.start();
    }
}
