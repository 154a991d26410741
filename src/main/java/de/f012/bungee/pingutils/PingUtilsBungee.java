package de.f012.bungee.pingutils;

import de.f012.bungee.pingutils.commands.PingUtilsCommand;
import de.f012.bungee.pingutils.listeners.ProxyPingListener;
import de.f012.bungee.pingutils.listeners.ServerSwitchListener;
import de.f012.bungee.pingutils.managers.ConfigManager;
import de.f012.bungee.pingutils.managers.DataStorageManager;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Start class that the proxy calls. The config manager comes first, because the data storage
 * manager and the ping listener read it in their constructors.
 */
public class PingUtilsBungee extends Plugin {

    public String prefix = "§7[§bPingUtils§7] ";

    private ConfigManager configManager;
    private DataStorageManager dataStorageManager;

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        this.dataStorageManager = new DataStorageManager(this);

        getProxy().getPluginManager().registerListener(this, new ProxyPingListener(this));
        getProxy().getPluginManager().registerListener(this, new ServerSwitchListener(this));
        getProxy().getPluginManager().registerCommand(this, new PingUtilsCommand(this));
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataStorageManager getDataStorageManager() {
        return dataStorageManager;
    }
}
