package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread named
 * threadName. A failed task is logged under failureMessage and the queue moves on to the next one.
 */
class SerialTaskQueue(
    threadName: String,
    private val logger: KLogger,
    private val failureMessage: String,
) {
    /**
     * The thread is created with the first task, so an unused queue never starts one.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, threadName).apply { isDaemon = true }
    }

    /**
     * Tasks submitted after close are dropped.
     */
    fun submit(task: () -> Unit) {
        try {
            executor.execute {
                try {
                    task()
                } catch (ex: Throwable) {
                    logger.warn(ex) { failureMessage }
                }
            }
        } catch (_: RejectedExecutionException) {
            logger.debug { "Dropped a task submitted after the queue was closed" }
        }
    }

    /**
     * Stops taking tasks, gives the queued ones a short time to finish, then interrupts whatever is
     * still running.
     */
    fun close() {
        executor.shutdown()
        try {
            if (!executor.awaitTermination(CLOSE_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow()
            }
        } catch (_: InterruptedException) {
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    private companion object {
        const val CLOSE_WAIT_MILLIS = 2_000L
    }
}
