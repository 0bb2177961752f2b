package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KLogger

/**
 * Runs store writes one at a time, in submission order, on a single daemon thread, so callers on
 * event threads never wait for the database. A failed write is logged under failureMessage and
 * the next one still runs.
 */
class SerialSqlWriteQueue(
    threadName: String,
    logger: KLogger,
    failureMessage: String,
) {
    /**
     * One write against the store. SQL failures surface as exceptions and are logged by the queue.
     */
    fun interface SqlRunnable {
        fun run()
    }

    private val queue = SerialTaskQueue(threadName, logger, failureMessage)

    /**
     * Writes submitted after close are dropped.
     */
    fun submit(runnable: SqlRunnable) {
        queue.submit { runnable.run() }
    }

    /**
     * Stops taking writes and gives the queued ones a short time to finish.
     */
    fun close() {
        queue.close()
    }
}
