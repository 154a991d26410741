/*
 * Drives the /pingutils command in a StandIn process and checks its effects on config.yml and on
 * what each sender is sent: reload, the six list views, adding, removing with its ID checks, and
 * the guide with its permission nodes. Each test writes a config, sends console lines (console
 * commands, or "join" and "as <player>" to act as a player holding the listed permission nodes),
 * then searches the printed lines with color codes stripped and reads config.yml back through
 * readConfig.
 */
package de.f012.bungee.pingutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.md_5.bungee.config.Configuration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandIT {

    @TempDir
    Path dir;

    /**
     * The six config keys that hold MOTDs, icons and labels; the last test derives the subcommand
     * names from them, e.g. icon.knownList gives listknownicons, addknownicon and removeknownicon.
     */
    private static final String[] LISTS = {"motd.list", "motd.knownList", "icon.list", "icon.knownList", "label.list", "label.knownList"};

    //All six lists with the given entries
    private StandIn withLists(String entries) throws Exception {
        // Puts the same inline YAML list, e.g. "[A, B, C]", into both list and knownList of motd,
        // icon and label, so every list test works on identical content.
        return new StandIn(dir).config("motd: {list: " + entries + ", knownList: " + entries + "}",
                "icon: {list: " + entries + ", knownList: " + entries + "}",
                "label: {list: " + entries + ", knownList: " + entries + "}", "dateFormat: yyyy");
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        // start, send and await keep one process running while config.yml is rewritten underneath
        // it, which run would not allow.
        StandIn standIn = new StandIn(dir).config("motd: {enabled: true, list: [Before]}").start();
        standIn.send("ping 127.0.0.3");
        assertTrue(standIn.await("[ping 127.0.0.3]").contains("Before"));

        standIn.config("motd: {enabled: true, list: [After]}");
        standIn.send("ping 127.0.0.3");
        // The test expects the old MOTD here: writing config.yml alone must not change the running
        // plugin's answers; only the reload below does.
        assertTrue(standIn.await("[ping 127.0.0.3]").contains("Before"));
        standIn.send("pingutils reload");
        standIn.await("Config reloaded!");
        standIn.send("ping 127.0.0.3");
        assertTrue(standIn.await("[ping 127.0.0.3]").contains("After"));
        standIn.end();
    }

    @Test
    void listsShowIdsPreviewsForTheSenderAndDeleteButtonsForPlayers() throws Exception {
        // Alice joins on lobby, so her previews fill %player_name% and %player_lastserver%, while
        // the console's listmotds at the end has no player and keeps them as typed.
        String out = withLists("['Hi %player_name%%newline%on %player_lastserver%', 'Two']").run(
                "join Alice 127.0.0.2 lobby de_DE pingutils.use pingutils.listmotds pingutils.listicons pingutils.listlabels",
                "as Alice /pingutils listmotds", "as Alice /pingutils listknownmotds", "as Alice /pingutils listicons",
                "as Alice /pingutils listknownicons", "as Alice /pingutils listlabels", "as Alice /pingutils listknownlabels",
                "pingutils listmotds").replaceAll("§.", "");

        // Each list view must carry a Delete button per entry whose click runs remove<list> with
        // that entry's index and relist, here for indexes 0 and 1 of the two entries.
        for (String list : new String[]{"motd", "knownmotd", "icon", "knownicon", "label", "knownlabel"}) {
            assertTrue(out.contains("[Delete] [click RUN_COMMAND: /pingutils remove" + list + " 0 relist]"), list + "\n" + out);
            assertTrue(out.contains("[Delete] [click RUN_COMMAND: /pingutils remove" + list + " 1 relist]"), list + "\n" + out);
        }
        assertTrue(out.contains("[Alice] [1] Raw: Two"), out);
        // Splitting with limit -1 yields one more piece than there are matches, so length - 1
        // counts Alice's previews of the first entry; four are expected, and the newline appears
        // as a literal \n because StandInProxy prints each message on one line.
        assertEquals(4, out.split("\\[Alice] {6}Preview: Hi Alice\\\\n {4}on lobby", -1).length - 1, out);
        // Icon lists show the entry as URL with the placeholders left as typed, not as a filled
        // preview.
        assertTrue(out.contains("[Alice] [0] URL: Hi %player_name%%newline%on %player_lastserver%"), out);
        assertTrue(out.contains("[CONSOLE]      Preview: Hi %player_name%\\n    on %player_lastserver%"), out);
        // The console gets no click events, so none of its lines may carry a [click ...] tag.
        assertTrue(out.lines().noneMatch(line -> line.startsWith("[CONSOLE]") && line.contains("[click")), out);
    }

    @Test
    void addAppendsToTheMatchingListAndIconsMustBeUrls() throws Exception {
        StandIn standIn = withLists("[Old]");
        // The URL with a space is expected to be stored with %20, the last addicon must be refused
        // with Invalid URL!, and placeholders are stored as typed.
        String out = standIn.run("pingutils addmotd Hello %player_name%!", "pingutils addknownmotd Known motd",
                "pingutils addicon http://127.0.0.1/a b.png", "pingutils addknownicon http://127.0.0.1/%player_name%.png",
                "pingutils addlabel A label", "pingutils addknownlabel Hi %player_name%", "pingutils addicon notaurl");
        Configuration config = standIn.readConfig();

        assertEquals(List.of("Old", "Hello %player_name%!"), config.getStringList("motd.list"));
        assertEquals(List.of("Old", "Known motd"), config.getStringList("motd.knownList"));
        assertEquals(List.of("Old", "http://127.0.0.1/a%20b.png"), config.getStringList("icon.list"));
        assertEquals(List.of("Old", "http://127.0.0.1/%player_name%.png"), config.getStringList("icon.knownList"));
        assertEquals(List.of("Old", "A label"), config.getStringList("label.list"));
        assertEquals(List.of("Old", "Hi %player_name%"), config.getStringList("label.knownList"));
        assertTrue(out.contains("Invalid URL!"), out);
    }

    @Test
    void removeChecksTheIdAndRelistsWhenAsked() throws Exception {
        StandIn standIn = withLists("[A, B, C]");
        // Walks the ID checks on a three-entry list: no ID, a non-number, -1 and 3, then a valid 1
        // that removes B from motd.list; the other five lists each lose index 0 and ask for a
        // relist.
        String out = standIn.run("pingutils removemotd", "pingutils removemotd x", "pingutils removemotd -1", "pingutils removemotd 3", "pingutils removemotd 1",
                "pingutils removeknownmotd 0 relist", "pingutils removeicon 0 relist", "pingutils removeknownicon 0 relist",
                "pingutils removelabel 0 relist", "pingutils removeknownlabel 0 relist").replaceAll("§.", "");
        Configuration config = standIn.readConfig();

        // The two Invalid ID messages come from the missing and the non-numeric ID, since -1 and 3
        // each get their own message.
        assertEquals(2, out.split("Invalid ID", -1).length - 1, out);
        assertTrue(out.contains("ID must be positive!") && out.contains("ID too big!"), out);
        assertEquals(List.of("A", "C"), config.getStringList("motd.list"));
        for (String list : new String[]{"motd.knownList", "icon.list", "icon.knownList", "label.list", "label.knownList"}) {
            assertEquals(List.of("B", "C"), config.getStringList(list), list);
        }
        // relist prints the list again after removing, so each of the five relisted lists must
        // show its header.
        for (String header : new String[]{"Motds (For IP", "Icons:", "Icons (For IP", "Labels:", "Labels (For IP"}) {
            assertTrue(out.contains("List of " + header), header + "\n" + out);
        }
        // After removing index 0, all five relisted lists start with B at [0], shown as Raw for
        // MOTDs and labels and as URL for icons.
        assertEquals(5, out.split("\\[CONSOLE] \\[0] (Raw|URL): B", -1).length - 1, out);
    }

    @Test
    void theGuideShowsWhatTheSenderMayUseAndEachSubcommandChecksItsNode() throws Exception {
        // pu is used as the short form of pingutils; Bob holds only pingutils.use, Carol also
        // pingutils.addmotd, Dave neither.
        String out = new StandIn(dir).config("motd: {list: [Old]}").run(
                "pingutils", "pu", "pingutils nosuch",
                "join Bob 127.0.0.2 lobby de_DE pingutils.use", "as Bob /pingutils addmotd Hi", "as Bob /pu",
                "join Carol 127.0.0.3 lobby de_DE pingutils.use pingutils.addmotd", "as Carol /pingutils addmotd Hi", "as Carol /pu",
                "join Dave 127.0.0.4 lobby de_DE", "as Dave /pingutils").replaceAll("§.", "");
        List<String> lines = out.lines().toList();

        // Three times the header and the 20 subcommands
        assertEquals(3 * 21, lines.stream().filter(line -> line.startsWith("[CONSOLE] /pingutils ") && line.contains(" - ")).count(), out);
        assertTrue(out.contains("[CONSOLE] /pingutils addknownlabel Hi %player_name%! - Adds a new Label to the label List for known Users."), out);
        assertTrue(out.contains("[Bob] You don't have the permission pingutils.addmotd!"), out);
        // Bob may use no subcommand, so his guide must list no /pingutils <subcommand> line at
        // all.
        assertTrue(lines.stream().noneMatch(line -> line.matches("\\[Bob] /pingutils \\w.*")), out);
        assertTrue(out.contains("[Carol] [PingUtils] MOTD set!"), out);
        // Carol's guide must show exactly these two lines, addknownmotd included next to the
        // addmotd node she holds.
        assertEquals(List.of("[Carol] /pingutils addmotd Hello User! - Adds a MOTD to the MOTD list.",
                "[Carol] /pingutils addknownmotd Hello %player_name% - Adds a MOTD to the MOTD list for known users."),
                lines.stream().filter(line -> line.matches("\\[Carol] /pingutils \\w.*")).toList());
        assertTrue(out.contains("[Dave] You do not have permission to execute this command!"), out);
        // A fresh StandIn only copies the jar and reads the file, so this checks that Carol's
        // addmotd was saved and Bob's was not.
        assertEquals(List.of("Old", "Hi"), new StandIn(dir).readConfig().getStringList("motd.list"));

        // The plugin is expected to write an HTML guide into its data folder, with an h2 heading
        // for every list, add and remove action and with its permission nodes marked required or
        // optional.
        String html = Files.readString(dir.resolve("plugins/PingUtils/pingutils.html"));
        for (String list : LISTS) {
            String kind = list.substring(0, list.indexOf('.'));
            String known = list.endsWith("knownList") ? "known" : "";
            for (String action : new String[]{"list" + known + kind + "s", "add" + known + kind, "remove" + known + kind}) {
                assertTrue(html.contains("<h2>" + action + "</h2>"), action);
            }
        }
        assertTrue(html.contains("<code>pingutils.addlabel</code>") && html.contains("(required)") && html.contains("(optional)"), html);
    }
}
