/*
 * Checks the plugin's start in a StandIn process: copying the default config, creating data.yml,
 * registering the listeners and the command, the info subcommand, updating an older config to
 * version 1.1, and that a config that cannot be loaded stops the proxy.
 */
package de.f012.bungee.pingutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartIT {

    @Test
    void startCopiesTheDefaultConfigCreatesDataAndRegistersListenersAndCommand(@TempDir Path dir) throws Exception {
        // pu without arguments prints the guide, whose header line is checked at the end.
        String out = new StandIn(dir).run("join Alice 127.0.0.2 lobby de_DE", "ping 127.0.0.2", "pu");

        assertTrue(out.contains("Enabled plugin PingUtils version 2.0.0 by f012"), out);
        Path data = dir.resolve("plugins/PingUtils");
        // The copied config must equal the bundled default resource exactly.
        assertEquals(Files.readString(Paths.get("src/main/resources/config.yml")), Files.readString(data.resolve("config.yml")));
        assertTrue(Files.readString(data.resolve("data.yml")).contains("name: Alice"));
        // The default config greets known players and labels them
        assertTrue(StandIn.pings(out).get(0).contains("Welcome back, Alice!\\nLast seen on lobby") && StandIn.pings(out).get(0).contains("[Hello Alice]"), out);
        assertTrue(out.contains("[CONSOLE] §b/pingutils §7- PingUtils main Command"), out);
    }

    @Test
    void infoShowsNameAuthorVersionAndWebsite(@TempDir Path dir) throws Exception {
        String out = new StandIn(dir).run("pingutils info");

        assertTrue(out.contains("§ePingUtils §bcreated by §ef012"), out);
        assertTrue(out.contains("§bVersion: §e2.0.0"), out);
        assertTrue(out.contains("§bWebsite: §e http://website.example"), out);
    }

    @Test
    void anOlderConfigIsBroughtToVersion11WithDefaultLabels(@TempDir Path dir) throws Exception {
        StandIn standIn = new StandIn(dir);
        // A config without configVersion is expected to count as older than 1.1.
        Files.writeString(standIn.dataFolder.resolve("config.yml"), "PingUtils2:\n  motd: {enabled: true, list: [Old]}\n  label: {enabled: true, list: [Mine]}\n");
        String out = standIn.run("ping 127.0.0.3", "pingutils listlabels");

        assertTrue(out.contains("Updated Config to Version 1.1"), out);
        assertTrue(Files.readString(standIn.dataFolder.resolve("config.yml")).contains("configVersion: '1.1'"));
        assertEquals(List.of("Old"), standIn.readConfig().getStringList("motd.list"));
        // The update must put the default labels in place of the old ones while the MOTD list
        // stays as it was.
        assertEquals(List.of("This is a Default Label", "Hello DUDE", "New%newline%line"), standIn.readConfig().getStringList("label.list"));
        // Labels are switched off by the update
        assertTrue(StandIn.pings(out).get(0).endsWith("Old | players: 0/100 [] | favicon: none"), out);

        // A second start on the updated file must not update it again.
        out = standIn.run("ping 127.0.0.3");
        assertFalse(out.contains("Updated Config"), out);
    }

    @Test
    void aConfigThatCannotBeLoadedStopsTheProxy(@TempDir Path dir) throws Exception {
        StandIn standIn = new StandIn(dir);
        // A directory named config.yml makes loading the config fail.
        Files.createDirectories(standIn.dataFolder.resolve("config.yml"));
        String out = standIn.run("pingutils info");

        assertTrue(out.contains("Error while loading Configuration File"), out);
        assertTrue(out.contains("Stand-in stopped"), out);
        // Stopping during enabling exits the JVM before main prints its ready line, so pingutils
        // info never runs.
        assertFalse(out.contains("Stand-in ready") || out.contains("created by"), out);
    }
}
