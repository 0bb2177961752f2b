package com.fendarel.agent.shared.util

import kotlin.concurrent.thread

object FendaRelThreads {
    /**
     * Starts body on a new daemon thread with the given name, so the thread never keeps the JVM
     * alive on shutdown.
     */
    fun start(name: String, body: () -> Unit): Thread =
        thread(isDaemon = true, name = name, block = body)
}
