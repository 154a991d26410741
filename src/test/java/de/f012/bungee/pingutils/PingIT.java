/*
 * Checks the ping answers the plugin shapes: random and known MOTDs, icons fetched over HTTP,
 * labels in the player list, a fake maximum and a fake online count. Before each test an
 * HttpServer on a free local port serves generated PNGs and records every requested path; url
 * builds quoted YAML URLs pointing at it. Each test writes a config, sends ping and join lines to
 * a StandIn process and reads the [ping <ip>] lines that StandIn.pings extracts, decoding the
 * favicon where the test needs it.
 */
package de.f012.bungee.pingutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PingIT {

    @TempDir
    Path dir;

    private HttpServer icons;
    /**
     * Written on the HTTP server's thread and read on the test thread, hence the synchronized
     * list.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    //Serves /red.png and /head/... as 64x64 icons and /small.png as 32x32, on this machine only
    @BeforeEach
    void serveIcons() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back through getAddress.
        icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // Size and color show which path was served: /head/ paths are blue and all others red,
            // and only /small.png is 32 pixels wide.
            byte[] png = png(path.equals("/small.png") ? 32 : 64, path.startsWith("/head/") ? Color.BLUE : Color.RED);
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        icons.start();
    }

    @AfterEach
    void stopIcons() {
        icons.stop(0);
    }

    private String url(String path) {
        // Single quotes keep the URL one YAML scalar inside the flow lists the tests write.
        return "'http://127.0.0.1:" + icons.getAddress().getPort() + path + "'";
    }

    private static byte[] png(int size, Color color) throws java.io.IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    //The favicon of a ping line, decoded
    private static BufferedImage favicon(String ping) throws Exception {
        // 33 is the length of the marker "| favicon: data:image/png;base64,", so the rest of the
        // line is the base64 PNG.
        String data = ping.substring(ping.indexOf("| favicon: data:image/png;base64,") + 33);
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
    }

    @Test
    void randomMotdPicksFromTheListAndStartsASecondLine() throws Exception {
        // Thirty pings make it very likely that both entries come up; %newline% shows as a literal
        // \n because StandInProxy prints each answer on one line.
        StandIn standIn = new StandIn(dir).config("motd: {enabled: true, list: ['First%newline%Second', 'Other']}");
        String[] pings = new String[30];
        java.util.Arrays.fill(pings, "ping 127.0.0.3");
        Set<String> motds = StandIn.pings(standIn.run(pings)).stream()
                .map(ping -> ping.substring(0, ping.indexOf(" | "))).collect(Collectors.toSet());

        // Only the text before the first " | " is compared, so player counts and favicons don't
        // matter here.
        assertEquals(Set.of("[ping 127.0.0.3] motd: First\\nSecond", "[ping 127.0.0.3] motd: Other"), motds);
    }

    @Test
    void anEmptyMotdListOnlyWarns() throws Exception {
        // An empty list is expected to log a warning and leave the proxy's default MOTD in place.
        String out = new StandIn(dir).config("motd: {enabled: true, list: []}").run("ping 127.0.0.3");

        assertTrue(out.contains("[WARNING] [PingUtils] Random MOTDs enabled but no MOTD provided!"), out);
        assertTrue(StandIn.pings(out).get(0).contains("motd: Another Bungee server |"), out);
    }

    @Test
    void knownPlayersGetAKnownMotdWithTheirPlaceholders() throws Exception {
        String out = new StandIn(dir).config(
                "motd: {enabled: true, list: ['Hello %player_name%'], knownEnabled: true,",
                "  knownList: ['%player_name% %player_uuid% %player_country% %player_lastserver% %player_lastplayed%']}",
                "dateFormat: yyyy").run("join Alice 127.0.0.2 lobby de_DE", "ping 127.0.0.2", "ping 127.0.0.3");
        List<String> pings = StandIn.pings(out);
        // The UUID StandInProxy gives a joined player: the name-based UUID of "OfflinePlayer:"
        // plus the name.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString();

        // de_DE must show as Germany, lobby as the last server, and the yyyy date format as the
        // current year; the unknown address then gets the general MOTD with its placeholder left
        // as typed.
        assertTrue(pings.get(0).contains("motd: Alice " + uuid + " Germany lobby " + java.time.Year.now() + " |"), out);
        assertTrue(pings.get(1).contains("motd: Hello %player_name% |"), out);
    }

    @Test
    void randomIconIsDownloadedAndSentAsFavicon() throws Exception {
        String out = new StandIn(dir).config("icon: {enabled: true, list: [" + url("/red.png") + "]}").run("ping 127.0.0.3");

        BufferedImage icon = favicon(StandIn.pings(out).get(0));
        assertEquals(64, icon.getWidth());
        assertEquals(Color.RED.getRGB(), icon.getRGB(10, 10));
    }

    @Test
    void anIconOfTheWrongSizeIsLoggedAndThePingKeepsItsIcon() throws Exception {
        // A 32x32 PNG must be refused with a SEVERE log, and the ping keeps the proxy's own
        // favicon, which StandInProxy leaves empty.
        String out = new StandIn(dir).config("icon: {enabled: true, list: [" + url("/small.png") + "]}").run("ping 127.0.0.3");

        assertTrue(out.contains("[SEVERE] [PingUtils] Error while loading random Icon: http://127.0.0.1:"), out);
        assertTrue(StandIn.pings(out).get(0).endsWith("| favicon: none"), out);
    }

    @Test
    void knownPlayersGetTheirHeadFromTheHeadApi() throws Exception {
        // %player_head% in the known list must become headAPI with the player's name filled in,
        // fetched as /head/Alice.png; the blue pixel proves Alice got her head and the red one
        // that the unknown address got the general icon.
        String out = new StandIn(dir).config(
                "icon: {enabled: true, list: [" + url("/red.png") + "], knownEnabled: true, knownList: ['%player_head%']}",
                "headAPI: " + url("/head/%player_name%.png")).run("join Alice 127.0.0.2 lobby de_DE", "ping 127.0.0.2", "ping 127.0.0.3");
        List<String> pings = StandIn.pings(out);

        assertTrue(requested.contains("/head/Alice.png"), requested.toString());
        assertEquals(Color.BLUE.getRGB(), favicon(pings.get(0)).getRGB(10, 10));
        assertEquals(Color.RED.getRGB(), favicon(pings.get(1)).getRGB(10, 10));
    }

    @Test
    void labelsReplaceThePlayerListHoverForKnownAndUnknownPlayers() throws Exception {
        String out = new StandIn(dir).config(
                "label: {enabled: true, list: ['Welcome'], knownEnabled: true, knownList: ['Hello %player_name%']}")
                .run("join Alice 127.0.0.2 lobby de_DE", "join Bob 127.0.0.4 lobby de_DE", "ping 127.0.0.2", "ping 127.0.0.3");
        List<String> pings = StandIn.pings(out);

        // Bob's join makes the count 2, yet the sample holds only the label: the known label for
        // Alice's address, the general one for the unknown address.
        assertTrue(pings.get(0).contains("| players: 2/100 [Hello Alice] |"), out);
        assertTrue(pings.get(1).contains("| players: 2/100 [Welcome] |"), out);
    }

    @Test
    void fakeLimitSetsTheMaximum() throws Exception {
        // With nobody joined the online count stays 0 and only the maximum changes.
        String out = new StandIn(dir).config("fakelimit: {enabled: true, limit: 1234}").run("ping 127.0.0.3");

        assertTrue(StandIn.pings(out).get(0).contains("| players: 0/1234 []"), out);
    }

    @Test
    void fakeOnlineStaysForStaySecondsAndRollsAgainAfter() throws Exception {
        String[] pings = new String[10];
        java.util.Arrays.fill(pings, "ping 127.0.0.3");
        // With a range of 10 to 12 and staySeconds 3600, all ten pings must show one and the same
        // count inside the range.
        String kept = new StandIn(dir).config("fakeonline: {enabled: true, min: 10, max: 12, staySeconds: 3600}").run(pings);
        Set<String> counts = StandIn.pings(kept).stream().map(ping -> ping.replaceAll(".*players: (\\d+)/.*", "$1")).collect(Collectors.toSet());
        assertEquals(1, counts.size(), kept);
        int count = Integer.parseInt(counts.iterator().next());
        assertTrue(count >= 10 && count <= 12, kept);

        // With staySeconds 0 each ping rolls again, and over a range of a million ten equal rolls
        // are practically impossible, so more than one distinct count is expected.
        String rolled = new StandIn(dir).config("fakeonline: {enabled: true, min: 0, max: 1000000, staySeconds: 0}").run(pings);
        assertTrue(StandIn.pings(rolled).stream().map(ping -> ping.replaceAll(".*players: (\\d+)/.*", "$1")).distinct().count() > 1, rolled);
    }
}
