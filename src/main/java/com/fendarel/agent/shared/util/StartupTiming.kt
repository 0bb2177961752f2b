package com.fendarel.agent.shared.util

object StartupTiming {
    /**
     * Whole milliseconds elapsed since startNanos, a System.nanoTime() value, e.g. "123 ms".
     */
    fun formatSince(startNanos: Long): String =
        "${(System.nanoTime() - startNanos) / NANOS_PER_MILLI} ms"

    private const val NANOS_PER_MILLI = 1_000_000L
}
