package com.fendarel.agent.shared.log

object LogCollectorHandles {
    /**
     * The shared Log4j console collector. Loading it throws a LinkageError when the Log4j API or
     * core classes are missing.
     */
    fun global(): ConsoleLogHandle = Log4jLogCollector.GLOBAL
}
