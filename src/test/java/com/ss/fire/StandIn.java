package com.ss.fire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server of stubs/server as its own process, keeps each line it prints, and
 * waits for the app's answers on the main looper.
 */
public class StandIn {
    public static final List<String> lines = new CopyOnWriteArrayList<>();
    private static Process process;

    public static void start() throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java",
                System.getProperty("standin.store"), System.getProperty("standin.pass"), "stubs/server/data")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            lines.add(line);
        }
        if (line == null) {
            throw new IOException("stand-in server did not start: " + lines);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String next; (next = out.readLine()) != null; ) {
                    lines.add(next);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /**
     * Lets time pass on the main looper until condition holds, for 10 s at most; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
