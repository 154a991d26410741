/*
 * Replacement for the command library de.f012.bungee.pluginlib, which no registry serves: only the
 * members that PingUtilsCommand calls. Built into PingUtils.jar.
 */
package de.f012.bungee.pluginlib.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Subcommands by name: "/name sub rest..." runs the runnable of "sub" with the rest, when the
 * sender holds its permission node. No or an unknown subcommand shows the guide.
 */
public class Command {

    public interface CommandRunnable {
        void run(CommandSender sender, String[] args);
    }

    private final Plugin plugin;
    private final String name;
    private final String description;
    private final Map<String, CommandRunnable> runnables = new LinkedHashMap<>();
    private final Map<String, CommandGuide.ExecutiveArgumentInfo> infos = new LinkedHashMap<>();

    public Command(Plugin plugin, String name, String description) {
        this.plugin = plugin;
        this.name = name;
        this.description = description;
    }

    public void addExecutiveArgument(String name, CommandRunnable runnable, CommandGuide.ExecutiveArgumentInfo info) {
        this.runnables.put(name.toLowerCase(Locale.ROOT), runnable);
        this.infos.put(name.toLowerCase(Locale.ROOT), info);
    }

    public void execute(CommandSender sender, String[] args) {
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        if(!this.runnables.containsKey(sub)) {
            sendGuide(sender);
            return;
        }
        String permission = this.infos.get(sub).permission;
        if(!sender.hasPermission(permission)) {
            sender.sendMessage(TextComponent.fromLegacyText("§cYou don't have the permission " + permission + "!"));
            return;
        }
        this.runnables.get(sub).run(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    private void sendGuide(CommandSender sender) {
        sender.sendMessage(TextComponent.fromLegacyText("§b/" + this.name + " §7- " + this.description));
        for(CommandGuide.ExecutiveArgumentInfo info : this.infos.values()) {
            if(sender.hasPermission(info.permission)) {
                sender.sendMessage(TextComponent.fromLegacyText("§e" + info.usage + " §7- " + info.description));
            }
        }
    }

    //Writes the guide as <name>.html into the plugin's data folder
    public void generateHMTLHelp() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>/" + this.name
                + "</title></head><body>\n<h1>/" + this.name + "</h1>\n<p>" + this.description + "</p>\n");
        for(CommandGuide.ExecutiveArgumentInfo info : this.infos.values()) {
            html.append("<h2>").append(info.name).append("</h2>\n<p>").append(info.description)
                    .append("</p>\n<p>Usage: <code>").append(info.usage)
                    .append("</code></p>\n<p>Permission: <code>").append(info.permission).append("</code></p>\n");
            appendValues(html, info.values);
        }
        html.append("</body></html>\n");

        try {
            Files.write(new File(this.plugin.getDataFolder(), this.name + ".html").toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            this.plugin.getLogger().severe("Error while writing the command help: " + e);
        }
    }

    private void appendValues(StringBuilder html, CommandGuide.ValueArgumentInfo[] values) {
        if(values.length == 0) return;
        html.append("<ul>\n");
        for(CommandGuide.ValueArgumentInfo value : values) {
            html.append("<li><b>").append(value.name).append("</b> (").append(value.required ? "required" : "optional")
                    .append("): ").append(value.description);
            if(value.example != null) html.append(" Example: <code>").append(value.example).append("</code>");
            appendValues(html, value.children);
            html.append("</li>\n");
        }
        html.append("</ul>\n");
    }
}
