package com.fendarel.agent.shared.host

import java.io.File

/**
 * Finds and runs the host's command-line tools.
 */
internal object HostTools {
    /**
     * Looks in PATH, then in the sbin folders, which a service's PATH often lacks. Null when no
     * executable of that name is found (".exe" is tried too, for Windows).
     */
    fun find(name: String): File? =
        (System.getenv("PATH").orEmpty().split(File.pathSeparatorChar) + listOf("/usr/sbin", "/sbin"))
            .filter { it.isNotEmpty() }
            .flatMap { dir -> listOf(File(dir, name), File(dir, "$name.exe")) }
            .firstOrNull { it.isFile && it.canExecute() }

    /**
     * Runs [command] to its end and returns its exit code with its output (standard output and
     * error together). [input], when given, is written to its standard input, which is closed
     * either way.
     */
    fun run(command: List<String>, input: String? = null): Pair<Int, String> {
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        process.outputStream.bufferedWriter().use { writer -> input?.let(writer::write) }
        val output = process.inputStream.bufferedReader().use { it.readText() }
        return process.waitFor() to output
    }
}
