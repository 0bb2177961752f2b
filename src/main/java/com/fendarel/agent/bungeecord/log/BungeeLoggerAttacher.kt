/*
 * Lets a console log handle take extra JUL loggers to collect from.
 */
package com.fendarel.agent.bungeecord.log

import java.util.logging.Logger

internal interface BungeeLoggerAttacher {
    fun attachLogger(logger: Logger?)
}
