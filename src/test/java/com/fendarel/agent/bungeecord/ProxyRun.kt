package com.fendarel.agent.bungeecord

import com.fendarel.agent.stub.proxy.StandInProxy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption


/**
 * The packaged plugin jar loaded in the stand-in proxy, as a user runs it, with everything the
 * proxy prints kept for [await].
 */
class ProxyRun(val baseDir: File = Files.createTempDirectory("fendarel-proxy").toFile()) {
    /**
     * Written by the proxy's auto-flushing PrintStream and read by output; mark is a character
     * index into the decoded text.
     */
    private val buffer = ByteArrayOutputStream()
    private var mark = 0
    val proxy = StandInProxy(PrintStream(buffer, true))
    val dataFolder = File(baseDir, "plugins/FendaRel")
    val configFile = File(dataFolder, "config.yml")

    fun start(): ProxyRun {
        val plugins = File(baseDir, "plugins").apply { mkdirs() }
        val jar = File(System.getProperty("fendarel.pluginJar"))
        Files.copy(jar.toPath(), File(plugins, jar.name).toPath(), StandardCopyOption.REPLACE_EXISTING)
        proxy.start(baseDir)
        return this
    }

    fun console(line: String): ProxyRun = apply { proxy.console(line) }

    /**
     * Locks the buffer itself, which ByteArrayOutputStream's own synchronized methods also use.
     */
    fun output(): String = synchronized(buffer) { buffer.toString(Charsets.UTF_8) }

    /** Waits for [text] to be printed after the previous match, moves past it and returns its line. */
    fun await(text: String, timeoutMillis: Long = 15_000): String {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            val out = output()
            val at = out.indexOf(text, mark)
            if (at >= 0) {
                // The returned line runs from the newline before the match to the newline after
                // it: for "a\nfoo bar\nz" and "bar", at is 6, mark becomes 9 and the line is "foo
                // bar".
                mark = at + text.length
                val start = out.lastIndexOf('\n', at) + 1
                return out.substring(start, out.indexOf('\n', mark).takeIf { it >= 0 } ?: out.length)
            }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for \"$text\"; printed after the last match:\n${output().substring(mark)}")
    }

    fun stop() {
        // Skipped when the proxy is already stopped, for example after an "end" console line.
        if (!proxy.isStopped) proxy.stop()
    }

    /**
     * Loading through the plugin's own class loader makes classes packaged in the jar visible; the
     * class is also initialized.
     */
    fun pluginClass(name: String): Class<*> =
        Class.forName(name, true, proxy.pluginManager.getPlugin("FendaRel").javaClass.classLoader)
}
