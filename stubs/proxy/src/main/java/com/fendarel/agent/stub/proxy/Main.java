// Part of a stand-in for the BungeeCord proxy (the host program, which is not served), used to run
// and test the plugin.
package com.fendarel.agent.stub.proxy;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Runs the stand-in proxy in the working directory, reading console lines from standard input. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInProxy proxy = new StandInProxy(out);
        proxy.start(Path.of("").toAbsolutePath().toFile());
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while (!proxy.isStopped() && (line = in.readLine()) != null) {
                    proxy.console(line);
                }
            } catch (IOException ex) {
                out.println("Console input failed: " + ex);
            }
            proxy.stop("End of console input");
        }, "stand-in console");
        reader.setDaemon(true);
        reader.start();
        proxy.awaitStopped();
        System.exit(0);
    }
}
