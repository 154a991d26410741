/*
 * Checks that a player who reaches a backend server is saved in data.yml under its address and
 * gets the known MOTD on later pings, also after the proxy restarts, and that clearDataOnRestart
 * empties the file. Every run call starts a new StandIn process on the same folder, so each run is
 * a restart that sees the files left by the one before.
 */
package de.f012.bungee.pingutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RememberPlayersIT {

    private static final String MOTD = "motd: {enabled: true, list: [General], knownEnabled: true, knownList: ['Known %player_name%']}";

    @Test
    void aPlayerOnABackendServerIsStoredUnderItsIpAndKnownAfterARestartUnlessCleared(@TempDir Path dir) throws Exception {
        StandIn standIn = new StandIn(dir).config(MOTD, "clearDataOnRestart: false");
        long before = System.currentTimeMillis();
        standIn.run("join Alice 127.0.0.2 lobby de_DE");

        // The section key is the address with dashes for dots, 127-0-0-2, because BungeeCord's
        // Configuration uses dots as path separators.
        Configuration alice = ConfigurationProvider.getProvider(YamlConfiguration.class).load(standIn.dataFolder.resolve("data.yml").toFile()).getSection("127-0-0-2");
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString(), alice.getString("uuid"));
        assertEquals("Alice", alice.getString("name"));
        assertTrue(alice.getLong("lastPlayed") >= before);
        assertEquals("lobby", alice.getString("lastServerName"));
        assertEquals("Germany", alice.getString("country"));

        // The last player from an address wins, and stays known over a restart
        standIn.run("join Bob 127.0.0.2 hub en_US");
        String out = standIn.run("ping 127.0.0.2", "ping 127.0.0.3");
        assertTrue(StandIn.pings(out).get(0).contains("motd: Known Bob |"), out);
        assertTrue(StandIn.pings(out).get(1).contains("motd: General |"), out);
        // Bob joined from the same address after Alice, so his entry must have replaced hers.
        assertTrue(!Files.readString(standIn.dataFolder.resolve("data.yml")).contains("Alice"));

        standIn.config(MOTD, "clearDataOnRestart: true");
        out = standIn.run("ping 127.0.0.2");
        assertTrue(StandIn.pings(out).get(0).contains("motd: General |"), out);
        // With clearDataOnRestart true, data.yml must be emptied at start, so the address known
        // before now gets the general MOTD.
        assertEquals("", Files.readString(standIn.dataFolder.resolve("data.yml")).trim());
    }
}
