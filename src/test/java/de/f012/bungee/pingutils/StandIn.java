/*
 * Tests use it as config, start, send and await, end, or run for the last three at once; each
 * start launches a new JVM, so a later run on the same folder restarts the plugin over the files
 * the earlier one left. The lines list is filled by a reader thread and guarded by its own
 * monitor; seen marks how far await has consumed it, and start resets both.
 */
package de.f012.bungee.pingutils;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Runs target/PingUtils.jar in the BungeeCord stand-in as its own process, with the test's folder
 * as working directory, and collects what it prints.
 */
class StandIn {

    final Path dir;
    final Path dataFolder;
    private final List<String> lines = new ArrayList<>();
    private int seen;
    private Process process;
    private Writer in;
    private Thread reader;

    StandIn(Path dir) throws IOException {
        this.dir = dir;
        this.dataFolder = dir.resolve("plugins/PingUtils");
        Files.createDirectories(dataFolder);
        // REPLACE_EXISTING lets a second StandIn on the same folder copy the jar again; the jar
        // must already be built when the tests run.
        Files.copy(Paths.get("target/PingUtils.jar"), dir.resolve("plugins/PingUtils.jar"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    //Writes plugins/PingUtils/config.yml with configVersion 1.1 and the given PingUtils2 entries
    StandIn config(String... entries) throws IOException {
        // Each entry is indented two spaces under PingUtils2, so it must be a one-line YAML entry
        // such as "motd: {enabled: true, list: [A]}".
        Files.writeString(dataFolder.resolve("config.yml"), "configVersion: '1.1'\nPingUtils2:\n  " + String.join("\n  ", entries) + "\n");
        return this;
    }

    Configuration readConfig() throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(dataFolder.resolve("config.yml").toFile()).getSection("PingUtils2");
    }

    StandIn start() throws IOException {
        lines.clear();
        seen = 0;
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The jar path is relative to the test JVM's working directory, while the child runs in
        // dir, so its ./plugins is the test's folder.
        this.process = new ProcessBuilder(java, "-jar", Paths.get("stubs/bungeecord/target/bungeecord-standin.jar").toAbsolutePath().toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        this.in = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // Reading on a separate thread keeps the child from blocking on a full output pipe;
        // notifyAll wakes a waiting await for every new line.
        this.reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        this.reader.start();
        return this;
    }

    StandIn send(String... consoleLines) throws IOException {
        for (String line : consoleLines) in.write(line + "\n");
        in.flush();
        return this;
    }

    //The next line, after the last one awaited, that contains the text
    String await(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        synchronized (lines) {
            while (System.currentTimeMillis() < deadline) {
                // seen also moves past lines that don't match, and the return increments it past
                // the match, so a later await only finds lines printed after the one last
                // returned.
                for (; seen < lines.size(); seen++) {
                    if (lines.get(seen).contains(text)) return lines.get(seen++);
                }
                // wait releases the monitor so the reader can add lines, and the 200 ms timeout
                // rechecks the 30-second deadline.
                lines.wait(200);
            }
            // fail always throws; its generic return type only lets it sit in a return statement.
            return fail("No line with '" + text + "' in:\n" + String.join("\n", lines));
        }
    }

    //Sends end and returns all that the stand-in printed
    String end() throws Exception {
        try {
            // An IOException means the process has already exited, e.g. when a broken config
            // stopped the proxy, so it is ignored and waitFor decides.
            send("end");
            in.close();
        } catch (IOException stoppedAlready) {
        }
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "stand-in did not stop");
        // Joining the reader ensures every printed line is in lines before they are joined into
        // the result.
        reader.join(10000);
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    String run(String... consoleLines) throws Exception {
        return start().send(consoleLines).end();
    }

    //The ping response lines in order, without color codes
    static List<String> pings(String output) {
        // Log records and messages to senders are dropped, keeping only the ping answers in the
        // order they were printed.
        return output.lines().filter(line -> line.startsWith("[ping ")).map(line -> line.replaceAll("§.", "")).toList();
    }
}
