/*
 * Replacement for the command library de.f012.bungee.pluginlib, which no registry serves: only the
 * members that PingUtilsCommand calls. Built into PingUtils.jar.
 */
package de.f012.bungee.pluginlib;

import de.f012.bungee.pluginlib.utils.Command;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * A proxy command with a base permission and aliases that hands every call to its subcommands.
 */
public class CustomCommand extends net.md_5.bungee.api.plugin.Command {

    private final Command command;

    public CustomCommand(Plugin plugin, String name, String permission, String description, String[] aliases) {
        super(name, permission, aliases);
        this.command = new Command(plugin, name, description);
    }

    public Command getCommand() {
        return command;
    }

    //The sender as player, or null for the console
    public ProxiedPlayer checkPlayer(CommandSender sender) {
        return sender instanceof ProxiedPlayer ? (ProxiedPlayer) sender : null;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        command.execute(sender, args);
    }
}
