package de.f012.bungee.pingutils.commands;

import de.f012.bungee.pingutils.PingUtilsBungee;
import de.f012.bungee.pingutils.managers.PlaceholderManager;
import de.f012.bungee.pluginlib.CustomCommand;
import de.f012.bungee.pluginlib.utils.Command;
import de.f012.bungee.pluginlib.utils.CommandGuide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Keeps no list state of its own. Every list is fetched from the config manager each time a
 * handler runs, so two runs of the same subcommand can see different contents if the config
 * changed in between.
 */
public class PingUtilsCommand extends CustomCommand {

    /**
     * Plugin whose prefix, description, config manager and proxy the handlers use. The anonymous
     * runnables read this field, not the constructor parameter, each time they execute.
     */
    private PingUtilsBungee instance;

    /**
     * Hands CustomCommand the command name, the base permission node "pingutils.use", a
     * description and the single alias "pu", then registers the subcommands.
     */
    public PingUtilsCommand(PingUtilsBungee instance) {
        super(instance, "pingutils", "pingutils.use", "PingUtils main Command", new String[]{"pu"});
        // Assigned before setupCommands, so the field is already set when the handlers are
        // registered and later run.
        this.instance = instance;
        setupCommands();
        // Called only after setupCommands has added every subcommand and its guide entry to the
        // command.
        this.getCommand().generateHMTLHelp();
    }

    /**
     * Registers twenty subcommands on the inherited command. Each pairs an anonymous runnable with
     * an ExecutiveArgumentInfo that holds its name, description, example usage, permission node
     * and, for the add and remove commands, descriptions of their value arguments. The handlers
     * treat args as the words that follow the subcommand name.
     */
    private void setupCommands() {
        Command cmd = getCommand();

        // Sends three lines: the plugin name and author and the version, all read from the plugin
        // description, plus a fixed website line. Each § pair is a legacy colour code, which
        // fromLegacyText turns into styled chat components.
        cmd.addExecutiveArgument("info", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§e" + instance.getDescription().getName() + " §bcreated by §e" + instance.getDescription().getAuthor()));
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§bVersion: §e" + instance.getDescription().getVersion()));
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§bWebsite: §e http://website.example"));
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("info", "Shows information about this Plugin.", "/pingutils info",
                        "pingutils.info"));

        cmd.addExecutiveArgument("reload", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        // The confirmation below is sent only after reloadConfig returns. If it
                        // throws, the exception leaves this handler and the sender gets no
                        // message.
                        instance.getConfigManager().reloadConfig();
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aConfig reloaded!"));
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("reload", "Reloads the Configuration File.", "/pingutils reload",
                        "pingutils.reload"));
        // Prints a header, then, for each general MOTD, its index, the raw stored text and a
        // preview with placeholders filled in.
        cmd.addExecutiveArgument("listmotds", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Motds:"));
                        List<String> motds = instance.getConfigManager().getRandomMotds();
                        // An empty list ends the command right after the header with a notice, so
                        // no entries, buttons or blank separators are sent.
                        if (motds.size() < 1) {
                            sender.sendMessage(TextComponent.fromLegacyText("§cNo Motds available!"));
                            return;
                        }
                        // i counts from zero alongside the loop. It is both the number shown to
                        // the sender and the index the Delete button passes to removemotd, so it
                        // matches each entry's list position at the time of this listing.
                        int i = 0;
                        for (String motd : motds) {
                            sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aRaw: §7" + motd));
                            // Evaluated for each entry. When it yields null, the preview is built
                            // with a null player and no Delete button is sent.
                            ProxiedPlayer player = checkPlayer(sender);
                            // %newline% becomes a line break followed by four spaces, so
                            // "A%newline%B" previews as A with an indented B on the next line.
                            // Only after that does PlaceholderManager fill placeholders for the
                            // player. The raw line above keeps the marker untouched.
                            String previewMotd = new PlaceholderManager(instance).replace(motd.replace("%newline%", "\n    "), player);
                            sender.sendMessage(TextComponent.fromLegacyText("     §aPreview: §r" + previewMotd));

                            if (player != null) {
                                ComponentBuilder cb = new ComponentBuilder("     §e[§cDelete§e]");
                                // Clicking runs "/pingutils removemotd <i> relist". The trailing
                                // word makes args.length 2 in the remove handler, which then lists
                                // the MOTDs again. Example: clicking the button of entry 1 in [A,
                                // B, C] leaves [A, C], and the new listing shows C as entry 1.
                                cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removemotd " + i + " relist"));
                                sender.sendMessage(cb.create());
                            }
                            // A blank line separates entries but is skipped after the last one.
                            // With three entries it is sent after entries 0 and 1 only.
                            if (i + 1 < motds.size()) {
                                sender.sendMessage(TextComponent.fromLegacyText(""));
                            }
                            i++;
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("listmotds", "Lists all available MOTDs.", "/pingutils listmotds",
                        "pingutils.listmotds"));

        // Same layout as the MOTD listing, but icons are URLs. There is no preview line, and the
        // raw value is labelled URL.
        cmd.addExecutiveArgument("listicons", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Icons:"));
                        // Icon URLs are shown exactly as stored, including any %20 that addicon
                        // put in place of spaces.
                        List<String> icons = instance.getConfigManager().getRandomIcons();
                        if (icons.size() < 1) {
                            sender.sendMessage(TextComponent.fromLegacyText("§cNo Icons available!"));
                            return;
                        }
                        int i = 0;
                        for (String icon : icons) {
                            sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aURL: §7" + icon));

                            ProxiedPlayer player = checkPlayer(sender);
                            // The Delete button goes to the player returned by checkPlayer, so a
                            // sender without one sees only the URL lines.
                            if (player != null) {
                                ComponentBuilder cb = new ComponentBuilder("§e[§cDelete§e]");
                                // The index matches the getRandomIcons order at listing time.
                                // After a removal, later icons move down one place, and the relist
                                // shows the new numbers.
                                cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeicon " + i + " relist"));
                                player.sendMessage(cb.create());
                            }

                            // A separator follows every icon except the last.
                            if (i + 1 < icons.size()) {
                                sender.sendMessage(TextComponent.fromLegacyText(""));
                            }
                            i++;
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("listicons", "Lists all available icons.", "/pingutils listicons",
                        "pingutils.listicons"));

        // Labels get the same raw line and placeholder preview as MOTDs, including the %newline%
        // expansion into an indented second line.
        cmd.addExecutiveArgument("listlabels", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Labels:"));
                        List<String> labels = instance.getConfigManager().getRandomLabels();
                        if (labels.size() < 1) {
                            sender.sendMessage(TextComponent.fromLegacyText("§cNo Labels available!"));
                            return;
                        }
                        int i = 0;
                        for (String label : labels) {
                            sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aRaw: §7" + label));
                            ProxiedPlayer player = checkPlayer(sender);
                            // The same kind of preview as for MOTDs: the line-break marker is
                            // expanded first, then placeholders are resolved for the sender's
                            // player or for null.
                            String previewLabel = new PlaceholderManager(instance).replace(label.replace("%newline%", "\n    "), player);
                            sender.sendMessage(TextComponent.fromLegacyText("     §aPreview: §r" + previewLabel));
                            if (player != null) {
                                ComponentBuilder cb = new ComponentBuilder("     §e[§cDelete§e]");
                                // The index sent here is the label's position in getRandomLabels,
                                // which removelabel checks against the same list.
                                cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removelabel " + i + " relist"));
                                player.sendMessage(cb.create());
                            }

                            if (i + 1 < labels.size()) {
                                sender.sendMessage(TextComponent.fromLegacyText(""));
                            }
                            i++;
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("listlabels", "Lists all available labels.", "/pingutils listlabels",
                        "pingutils.listlabels"));
        
        // Lists the MOTD list kept for IP-identified players. Its guide entry reuses the
        // pingutils.listmotds node, so one node covers both MOTD listings.
        cmd.addExecutiveArgument("listknownmotds", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Motds (For IP-Identified Players):"));
                        // This reads the known-player list, distinct from the general list printed
                        // by listmotds, so the indices here refer only to this list.
                        List<String> motds = instance.getConfigManager().getRandomKnownMotds();
                        if (motds.size() < 1) {
                            sender.sendMessage(TextComponent.fromLegacyText("§cNo Motds available!"));
                            return;
                        }
                        int i = 0;
                        for (String motd : motds) {
                            sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aRaw: §7" + motd));
                            ProxiedPlayer player = checkPlayer(sender);
                            // Placeholders are resolved for the viewing sender's own player, or
                            // for null, not for any IP-identified player. The preview therefore
                            // shows what the text becomes for the person running the command.
                            String previewMotd = new PlaceholderManager(instance).replace(motd.replace("%newline%", "\n    "), player);
                            sender.sendMessage(TextComponent.fromLegacyText("     §aPreview: §r" + previewMotd));

                            if (player != null) {
                                ComponentBuilder cb = new ComponentBuilder("     §e[§cDelete§e]");
                                // Uses removeknownmotd, not removemotd, so a click removes the
                                // entry from the known list this listing came from.
                                cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeknownmotd " + i + " relist"));
                                player.sendMessage(cb.create());
                            }
                            if (i + 1 < motds.size()) {
                                sender.sendMessage(TextComponent.fromLegacyText(""));
                            }
                            i++;
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("listknownmotds", "Lists all available MOTDs for known players (IP-Identified)", "/pingutils listknownmotds",
                        "pingutils.listmotds"));

        // Lists the icon URLs kept for IP-identified players. The guide entry reuses the
        // pingutils.listicons node.
        cmd.addExecutiveArgument("listknownicons", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Icons (For IP-Identified Players):"));
                        // An empty known-icon list gets the same notice as the general one. The
                        // header line alone shows which list was asked for.
                        List<String> icons = instance.getConfigManager().getRandomKnownIcons();
                        if (icons.size() < 1) {
                            sender.sendMessage(TextComponent.fromLegacyText("§cNo Icons available!"));
                            return;
                        }
                        int i = 0;
                        for (String icon : icons) {
                            sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aURL: §7" + icon));

                            ProxiedPlayer player = checkPlayer(sender);
                            if (player != null) {
                                ComponentBuilder cb = new ComponentBuilder("§e[§cDelete§e]");
                                // The button targets removeknownicon with this list's index. Its
                                // relist word brings the sender back to this known-icon listing.
                                cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeknownicon " + i + " relist"));
                                player.sendMessage(cb.create());
                            }

                            if (i + 1 < icons.size()) {
                                sender.sendMessage(TextComponent.fromLegacyText(""));
                            }
                            i++;
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("listknownicons", "Lists all available icons for known players (IP-Identified)", "/pingutils listknownicons",
                        "pingutils.listicons"));

        // Lists the labels kept for IP-identified players, with the same preview as listlabels.
        // The guide entry reuses the pingutils.listlabels node.
        cmd.addExecutiveArgument("listknownlabels", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + " §bList of Labels (For IP-Identified Players):"));
                        List<String> labels = instance.getConfigManager().getRandomKnownLabels();
                        if (labels.size() < 1) {
                            sender.sendMessage(TextComponent.fromLegacyText("§cNo Labels available!"));
                            return;
                        }
                        int i = 0;
                        for (String label : labels) {
                            sender.sendMessage(TextComponent.fromLegacyText("§b[§e" + i + "§b] §aRaw: §7" + label));
                            ProxiedPlayer player = checkPlayer(sender);
                            // The preview expands %newline% and resolves placeholders for the
                            // sender's player, as in the other label listing.
                            String previewLabel = new PlaceholderManager(instance).replace(label.replace("%newline%", "\n    "), player);
                            sender.sendMessage(TextComponent.fromLegacyText("     §aPreview: §r" + previewLabel));
                            if (player != null) {
                                ComponentBuilder cb = new ComponentBuilder("     §e[§cDelete§e]");
                                // Uses removeknownlabel, so the click edits the known-label list
                                // and its relist shows this listing again.
                                cb.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pingutils removeknownlabel " + i + " relist"));
                                player.sendMessage(cb.create());
                            }

                            if (i + 1 < labels.size()) {
                                sender.sendMessage(TextComponent.fromLegacyText(""));
                            }
                            i++;
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("listknownlabels", "Lists all available labels for known players (IP-Identified)", "/pingutils listknownlabels",
                        "pingutils.listlabels"));

        // Joins every argument word with single spaces and appends the result to the general MOTD
        // list.
        cmd.addExecutiveArgument("addmotd", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        // Example: args [Hello, User!] give "Hello User!". The separator is added
                        // only when another word follows, so there is no trailing space. With no
                        // arguments the joined text is empty, and that empty entry is still
                        // appended.
                        for (String s : args) {
                            sb.append(s);
                            if (i + 1 < args.length) {
                                sb.append(" ");
                            }
                            i++;
                        }
                        // The list returned by the getter is appended to and passed back to
                        // setRandomMotds. Nothing here checks for duplicates, so adding the same
                        // text twice stores two entries.
                        List<String> motds = instance.getConfigManager().getRandomMotds();
                        motds.add(sb.toString());
                        instance.getConfigManager().setRandomMotds(motds);
                        // The new MOTD goes to the end of the list, so its index is the old list
                        // size. For example, a list of 3 gives the new entry index 3.
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMOTD set!"));
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("addmotd", "Adds a MOTD to the MOTD list.", "/pingutils addmotd Hello User!",
                        "pingutils.addmotd",
                        new CommandGuide.ValueArgumentInfo("MOTD", "The Message of the Day.", "Hello User", true,
                                new CommandGuide.ValueArgumentInfo[0])));
        
        // Joins the words the same way as addmotd, but stores the entry in the known-player MOTD
        // list. Placeholders such as %player_name% are stored exactly as typed, because this
        // handler does no replacement.
        cmd.addExecutiveArgument("addknownmotd", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        for (String s : args) {
                            sb.append(s);
                            if (i + 1 < args.length) {
                                sb.append(" ");
                            }
                            i++;
                        }
                        // Reads and writes through the known-MOTD getter and setter, so the
                        // general MOTD list is not touched.
                        List<String> motds = instance.getConfigManager().getRandomKnownMotds();
                        motds.add(sb.toString());
                        instance.getConfigManager().setRandomKnownMotds(motds);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMOTD set!"));
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("addknownmotd", "Adds a MOTD to the MOTD list for known users.", "/pingutils addknownmotd Hello %player_name%",
                        "pingutils.addmotd",
                        new CommandGuide.ValueArgumentInfo("MOTD", "The Message of the Day.", "Hello %player_name%", true,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Adds one icon URL to the general icon list after a syntax check.
        cmd.addExecutiveArgument("addicon", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        // arguments are joined with encoded spaces to form the URL
                        for (String s : args) {
                            sb.append(s);
                            if (i + 1 < args.length) {
                                sb.append("%20");
                            }
                            i++;
                        }
                        String url = sb.toString();
                        try {
                            // The URL object is thrown away. Building it only checks that the text
                            // parses with a protocol that java.net.URL knows, such as http, and
                            // makes no network request, so it does not check that the image exists
                            // or can be reached.
                            new URL(url);
                        } catch (MalformedURLException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid URL!"));
                            return;
                        }

                        // Reached only when the text parsed, so invalid input leaves the list
                        // untouched and sends "Invalid URL!" instead.
                        List<String> urls = instance.getConfigManager().getRandomIcons();
                        urls.add(url);
                        instance.getConfigManager().setRandomIcons(urls);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon set!"));
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("addicon", "Adds an Icon to the Icon list.", "/pingutils addicon http://website.example/image.png",
                        "pingutils.addicon",
                        new CommandGuide.ValueArgumentInfo("URL", "The URL heading to the Icon.", "http://domain.tld/image.png", true,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Same joining and URL check as addicon, but the entry goes to the known-player icon list.
        // A %player_name% in the path passes the check, because the check looks only at syntax.
        cmd.addExecutiveArgument("addknownicon", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        // arguments are joined with encoded spaces to form the URL
                        for (String s : args) {
                            sb.append(s);
                            if (i + 1 < args.length) {
                                sb.append("%20");
                            }
                            i++;
                        }
                        String url = sb.toString();
                        try {
                            new URL(url);
                        } catch (MalformedURLException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid URL!"));
                            return;
                        }

                        // Appended at the end of the known-icon list, so its index is the old list
                        // size.
                        List<String> urls = instance.getConfigManager().getRandomKnownIcons();
                        urls.add(url);
                        instance.getConfigManager().setRandomKnownIcons(urls);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon set!"));
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("addknownicon", "Adds an Icon to the Icon list for known users.", "/pingutils addknownicon http://website.example/%player_name%.png",
                        "pingutils.addicon",
                        new CommandGuide.ValueArgumentInfo("URL", "The URL heading to the Icon.", "http://domain.tld/image.png", true,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Labels are joined with plain spaces like MOTDs and are not checked in any way, so any
        // text, even empty, is appended.
        cmd.addExecutiveArgument("addlabel", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        for (String s : args) {
                            sb.append(s);
                            if (i + 1 < args.length) {
                                sb.append(" ");
                            }
                            i++;
                        }
                        String label = sb.toString();

                        // Same read, append and write pattern as addmotd, applied to the general
                        // label list.
                        List<String> labels = instance.getConfigManager().getRandomLabels();
                        labels.add(label);
                        instance.getConfigManager().setRandomLabels(labels);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aLabel set!"));

                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("addlabel", "Adds a new Label to the label List.", "/pingutils addlabel Hi there!",
                        "pingutils.addlabel",
                        new CommandGuide.ValueArgumentInfo("Label", "The Label to set.", "Hello Stranger!", true,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Joins and stores a label in the known-player label list. Placeholders are stored exactly
        // as typed.
        cmd.addExecutiveArgument("addknownlabel", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        for (String s : args) {
                            sb.append(s);
                            if (i + 1 < args.length) {
                                sb.append(" ");
                            }
                            i++;
                        }
                        String label = sb.toString();

                        // Only the known-label getter and setter are used, so the general label
                        // list stays unchanged.
                        List<String> labels = instance.getConfigManager().getRandomKnownLabels();
                        labels.add(label);
                        instance.getConfigManager().setRandomKnownLabels(labels);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aLabel set!"));

                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("addknownlabel", "Adds a new Label to the label List for known Users.", "/pingutils addknownlabel Hi %player_name%!",
                        "pingutils.addlabel",
                        new CommandGuide.ValueArgumentInfo("Label", "The Label to set.", "Hello %player_name%", true,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Removes the general MOTD at the given zero-based index, the same index that listmotds
        // prints.
        cmd.addExecutiveArgument("removemotd", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        List<String> motdsList = instance.getConfigManager().getRandomMotds();
                        // The removal is done on a new ArrayList filled from the returned list,
                        // and that new list is what setRandomMotds receives.
                        ArrayList<String> motds = new ArrayList<String>(motdsList);
                        // The initial 0 is never used, because every path that leaves the try
                        // block without assigning id returns.
                        int id = 0;
                        try {
                            // parseInt rejects non-numeric text and numbers outside the int range;
                            // both, and a missing ID, are reported as "Invalid ID".
                            id = Integer.parseInt(args[0]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
                            return;
                        }
                        // Negative numbers parse without error, so they are rejected here before
                        // the upper bound is checked.
                        if (id < 0) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
                            return;
                        }
                        // Valid ids run from 0 to size - 1, so with three MOTDs an id of 3 gives
                        // "ID too big!". With an empty list the bound is -1, so every non-negative
                        // id is rejected here.
                        if (id > motds.size() - 1) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
                            return;
                        }
                        // Because id is an int, the index overload of remove is chosen, and later
                        // entries shift down by one.
                        motds.remove(id);
                        instance.getConfigManager().setRandomMotds(motds);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMotd removed"));

                        // Any second argument triggers the relist, not only the word relist, so
                        // "removemotd 2 x" also lists again. The list command runs through the
                        // proxy's plugin manager with the same sender.
                        if (args.length > 1) {
                            instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listmotds");
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("removemotd", "Removes a MOTD from the MOTD list.", "/pingutils removemotd 6",
                        "pingutils.removemotd",
                        new CommandGuide.ValueArgumentInfo("id", "The ID of the MOTD.", "5", true,
                                new CommandGuide.ValueArgumentInfo[0]),
                        new CommandGuide.ValueArgumentInfo("relist", "If the leftover MOTDs should be listed after this command.", false,
                                new CommandGuide.ValueArgumentInfo[0])));
        
        // Applies the same parsing and bounds checks as removemotd to the known-player MOTD list.
        // The guide entry reuses the pingutils.removemotd node.
        cmd.addExecutiveArgument("removeknownmotd", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        // The index is checked against this known list, not the general one, so it
                        // must come from listknownmotds.
                        List<String> motdsList = instance.getConfigManager().getRandomKnownMotds();
                        ArrayList<String> motds = new ArrayList<String>(motdsList);
                        int id = 0;
                        try {
                            id = Integer.parseInt(args[0]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
                            return;
                        }
                        if (id < 0) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
                            return;
                        }
                        // For a known list of two entries, only ids 0 and 1 pass this check.
                        if (id > motds.size() - 1) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
                            return;
                        }
                        motds.remove(id);
                        instance.getConfigManager().setRandomKnownMotds(motds);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aMotd removed"));

                        if (args.length > 1) {
                            // The relist shows the known MOTDs, matching the listing whose Delete
                            // button sent the extra word.
                            instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listknownmotds");
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("removeknownmotd", "Removes a MOTD from the MOTD list (for known players).", "/pingutils removeknownmotd 6",
                        "pingutils.removemotd",
                        new CommandGuide.ValueArgumentInfo("id", "The ID of the MOTD.", "5", true,
                                new CommandGuide.ValueArgumentInfo[0]),
                        new CommandGuide.ValueArgumentInfo("relist", "If the leftover MOTDs should be listed after this command.", false,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Removes an icon URL from the general list by its zero-based index, as printed by
        // listicons.
        cmd.addExecutiveArgument("removeicon", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        List<String> urlsList = instance.getConfigManager().getRandomIcons();
                        // The removal is done on a new ArrayList filled from the returned list,
                        // and setRandomIcons receives that new list.
                        ArrayList<String> urls = new ArrayList<String>(urlsList);
                        int id = 0;
                        try {
                            // A missing id or non-numeric text, such as the URL itself, ends in
                            // "Invalid ID".
                            id = Integer.parseInt(args[0]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
                            return;
                        }
                        if (id < 0) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
                            return;
                        }
                        // An empty icon list rejects every id here, because size - 1 is -1.
                        if (id > urls.size() - 1) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
                            return;
                        }
                        urls.remove(id);
                        instance.getConfigManager().setRandomIcons(urls);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon removed."));

                        if (args.length > 1) {
                            // Runs only when a word follows the id, which the Delete buttons in
                            // listicons always add.
                            instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listicons");
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("removeicon", "Removes an icon from the Icon list.", "/pingutils removeicon 6",
                        "pingutils.removeicon",
                        new CommandGuide.ValueArgumentInfo("id", "The ID of the Icon's URL.", "2", true,
                                new CommandGuide.ValueArgumentInfo[0]),
                        new CommandGuide.ValueArgumentInfo("relist", "If the leftover icon URLs shoult be listed after this command.", false,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Removes from the known-player icon list, with the same checks as removeicon. The guide
        // entry reuses the pingutils.removeicon node.
        cmd.addExecutiveArgument("removeknownicon", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        List<String> urlsList = instance.getConfigManager().getRandomKnownIcons();
                        ArrayList<String> urls = new ArrayList<String>(urlsList);
                        int id = 0;
                        try {
                            id = Integer.parseInt(args[0]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
                            return;
                        }
                        if (id < 0) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
                            return;
                        }
                        // The bound comes from the known-icon list just read, so an index copied
                        // from listicons can be out of range here or point to a different URL.
                        if (id > urls.size() - 1) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
                            return;
                        }
                        urls.remove(id);
                        instance.getConfigManager().setRandomKnownIcons(urls);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aIcon removed."));

                        if (args.length > 1) {
                            // Shows the remaining known icons with their new indices.
                            instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listknownicons");
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("removeknownicon", "Removes an icon from the Icon list (for known Players).", "/pingutils removeknownicon 6",
                        "pingutils.removeicon",
                        new CommandGuide.ValueArgumentInfo("id", "The ID of the Icon's URL.", "2", true,
                                new CommandGuide.ValueArgumentInfo[0]),
                        new CommandGuide.ValueArgumentInfo("relist", "If the leftover icon URLs shoult be listed after this command.", false,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Removes a general label by its zero-based index from listlabels, using the same parse,
        // sign and bound checks as the other remove handlers.
        cmd.addExecutiveArgument("removelabel", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        List<String> labelList = instance.getConfigManager().getRandomLabels();
                        ArrayList<String> labels = new ArrayList<String>(labelList);

                        int id = 0;
                        try {
                            id = Integer.parseInt(args[0]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
                            return;
                        }
                        if (id < 0) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
                            return;
                        }
                        // With five labels, ids 0 to 4 are accepted and 5 gives "ID too big!".
                        if (id > labels.size() - 1) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
                            return;
                        }
                        labels.remove(id);
                        instance.getConfigManager().setRandomLabels(labels);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aLabel removed"));

                        if (args.length > 1) {
                            // Any second word makes the handler relist the general labels for the
                            // same sender.
                            instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listlabels");
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("removelabel", "Removes a label from the label list.", "/pingutils removelabel 6",
                        "pingutils.removelabel",
                        new CommandGuide.ValueArgumentInfo("id", "The ID of the label.", "5", true,
                                new CommandGuide.ValueArgumentInfo[0]),
                        new CommandGuide.ValueArgumentInfo("relist", "If the leftover Labels should be listed after this command.", false,
                                new CommandGuide.ValueArgumentInfo[0])));

        // Removes from the known-player label list. The guide entry reuses the
        // pingutils.removelabel node, so one node covers both label removals.
        cmd.addExecutiveArgument("removeknownlabel", new Command.CommandRunnable() {

                    @Override
                    public void run(CommandSender sender, String[] args) {
                        List<String> labelList = instance.getConfigManager().getRandomKnownLabels();
                        ArrayList<String> labels = new ArrayList<String>(labelList);

                        int id = 0;
                        try {
                            id = Integer.parseInt(args[0]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cInvalid ID"));
                            return;
                        }
                        if (id < 0) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID must be positive!"));
                            return;
                        }
                        // The bound comes from the known-label list, so an empty list rejects
                        // every non-negative id.
                        if (id > labels.size() - 1) {
                            sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§cID too big!"));
                            return;
                        }
                        labels.remove(id);
                        instance.getConfigManager().setRandomKnownLabels(labels);
                        sender.sendMessage(TextComponent.fromLegacyText(instance.prefix + "§aLabel removed"));

                        if (args.length > 1) {
                            // Relists the known labels so the sender sees the shifted indices
                            // after the removal.
                            instance.getProxy().getPluginManager().dispatchCommand(sender, "pingutils listknownlabels");
                        }
                    }
                },
                new CommandGuide.ExecutiveArgumentInfo("removeknownlabel", "Removes a label from the known label list.", "/pingutils removeknownlabel 6",
                        "pingutils.removelabel",
                        new CommandGuide.ValueArgumentInfo("id", "The ID of the label.", "5", true,
                                new CommandGuide.ValueArgumentInfo[0]),
                        new CommandGuide.ValueArgumentInfo("relist", "If the leftover Labels should be listed after this command.", false,
                                new CommandGuide.ValueArgumentInfo[0])));
    }
}
