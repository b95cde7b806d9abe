/*
 * Reads steps from the file named by the steps property, one per line, skipping blanks and #
 * lines. It runs each step verbosely and prints after it. Setting logcat sends Android logs to
 * standard out.
 */
package com.raltalin.news.tab;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (./start [steps-file]): runs the steps of the file, or with none launches the app and
 * lets it run. Host lists the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Host {
    @Test
    public void run() throws Exception {
        verbose = true;
        if (Boolean.getBoolean("logcat")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        String file = System.getProperty("steps", "");
        List<String> steps = new ArrayList<>();
        if (file.isEmpty()) {
            steps.add("launch");
            // Without a steps file, the app is launched and left running for three seconds.
            steps.add("wait 3000");
        } else {
            steps.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        try {
            for (String line : steps) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("\n>>> " + line);
                step(line);
                print();
            }
        } finally {
            // Stopping in finally keeps a failing step from leaving the server running.
            LocalServer.stop();
        }
    }

}
