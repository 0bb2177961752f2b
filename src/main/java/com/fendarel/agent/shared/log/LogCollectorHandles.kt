package com.fendarel.agent.shared.log

object LogCollectorHandles {
    /**
     * The shared Log4j console collector.
     */
    fun global(): ConsoleLogHandle = TODO("console")
}
