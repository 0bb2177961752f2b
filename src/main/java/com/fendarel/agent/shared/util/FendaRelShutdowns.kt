package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KLogger

/**
 * Runs named shutdown actions so that one failure is logged and never stops the actions after it.
 */
object FendaRelShutdowns {
    /**
     * A named action, built with step() and run by runSteps().
     */
    class Step internal constructor(
        val name: String,
        internal val action: () -> Unit,
    )

    fun step(name: String, action: () -> Unit): Step = Step(name, action)

    /**
     * Runs the steps in the given order. Null entries stand for components that were never
     * created and are skipped.
     */
    fun runSteps(logger: KLogger, vararg steps: Step?) {
        for (step in steps) {
            if (step != null) {
                runStep(logger, step.name, step.action)
            }
        }
    }

    /**
     * Any failure, errors included, is logged with the step name and swallowed.
     */
    fun runStep(logger: KLogger, name: String, action: () -> Unit) {
        try {
            action()
        } catch (ex: Throwable) {
            logger.warn(ex) { "Failed to run $name. Continuing shutdown." }
        }
    }
}
