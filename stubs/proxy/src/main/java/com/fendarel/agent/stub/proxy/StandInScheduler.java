// Part of a stand-in for the BungeeCord proxy (the host program, which is not served), used to run
// and test the plugin.
package com.fendarel.agent.stub.proxy;

import static com.fendarel.agent.stub.proxy.StandInProxy.unsupported;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Tasks wait on a timer thread and run on a growing pool, so a long task never holds up others.
 * A repeating task is scheduled again once a run ends.
 */
final class StandInScheduler implements TaskScheduler {
    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("stand-in scheduler timer"));
    private final ExecutorService workers = Executors.newCachedThreadPool(daemon("stand-in scheduler worker"));

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    private static ThreadFactory daemon(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + " #" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return schedule(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task scheduled = new Task(ids.incrementAndGet(), owner, task, unit.toMillis(period));
        tasks.put(scheduled.id, scheduled);
        submit(scheduled, unit.toMillis(delay));
        return scheduled;
    }

    private void submit(Task task, long delayMillis) {
        task.future = timer.schedule(() -> workers.execute(() -> run(task)), delayMillis, TimeUnit.MILLISECONDS);
    }

    private void run(Task task) {
        if (!tasks.containsKey(task.id)) {
            return;
        }
        try {
            task.task.run();
        } catch (Throwable ex) {
            logger.log(Level.WARNING, "Task " + task.id + " of " + task.owner.getDescription().getName() + " failed", ex);
        }
        if (task.periodMillis > 0 && tasks.containsKey(task.id) && !timer.isShutdown()) {
            submit(task, task.periodMillis);
        } else {
            tasks.remove(task.id);
        }
    }

    @Override
    public void cancel(int id) {
        Task task = tasks.remove(id);
        if (task != null && task.future != null) {
            task.future.cancel(false);
        }
    }

    @Override
    public void cancel(ScheduledTask task) {
        cancel(task.getId());
    }

    @Override
    public int cancel(Plugin owner) {
        int cancelled = 0;
        for (Task task : tasks.values()) {
            if (task.owner == owner) {
                cancel(task.id);
                cancelled++;
            }
        }
        return cancelled;
    }

    void shutdown() {
        tasks.clear();
        timer.shutdownNow();
        workers.shutdown();
    }

    /**
     * Throws here, while BungeeCord returns an Unsafe view of its scheduler.
     */
    @Override public Unsafe unsafe() { throw unsupported(); }

    private final class Task implements ScheduledTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final long periodMillis;
        private volatile Future<?> future;

        Task(int id, Plugin owner, Runnable task, long periodMillis) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.periodMillis = periodMillis;
        }

        @Override public int getId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public Runnable getTask() { return task; }

        @Override
        public void cancel() {
            StandInScheduler.this.cancel(id);
        }
    }
}
