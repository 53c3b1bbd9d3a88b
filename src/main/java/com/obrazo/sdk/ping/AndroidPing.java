package com.obrazo.sdk.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fallback ping through the system ping binary: one echo request ("ping -c 1 -W s host"), whose
 * "time=12.3 ms" is parsed into value. run() is synchronous; value stays 0 when ping is missing,
 * fails, prints no time or does not finish within the timeout.
 */
public class AndroidPing implements Runnable {

    private static final Pattern TIME = Pattern.compile("time[=<]\\s*([0-9]+(?:[.,][0-9]+)?)\\s*ms");

    private final InetAddress address;
    private int timeoutMs = 1000;
    /** Round-trip time in ms; 0 when the ping failed. */
    public float value;

    public AndroidPing(InetAddress address) {
        this.address = address;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        value = 0;
        // ping's -W takes whole seconds.
        int timeoutSeconds = Math.max(1, (int) Math.ceil(timeoutMs / 1000.0));
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", "1", "-W", String.valueOf(timeoutSeconds),
                    address.getHostAddress())
                    .redirectErrorStream(true)
                    .start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            if (!process.waitFor(timeoutMs + 1000L, TimeUnit.MILLISECONDS) || process.exitValue() != 0) {
                return;
            }
            Matcher matcher = TIME.matcher(output);
            if (matcher.find()) {
                value = Float.parseFloat(matcher.group(1).replace(',', '.'));
            }
        } catch (IOException e) {
            value = 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            value = 0;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
