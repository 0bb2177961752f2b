package com.fendarel.agent.shared.util

import java.io.File

object RuntimePaths {
    /**
     * The proxy's working directory, which is its server root. Read from user.dir on every call.
     */
    fun resolveWorkingDirectory(): File = File(System.getProperty("user.dir")).absoluteFile
}
