package de.f012.bungee.pingutils.listeners;

import de.f012.bungee.pingutils.PingUtilsBungee;

import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Remembers a player under its IP once it is on a backend server, so that ProxyPingListener
 * knows it on its next ping.
 */
public class ServerSwitchListener implements Listener {

    private PingUtilsBungee instance;

    public ServerSwitchListener(PingUtilsBungee instance) {
        this.instance = instance;
    }

    @EventHandler
    public void onServerSwitch(ServerSwitchEvent event) {
        // Same address form as the lookup in ProxyPingListener.
        this.instance.getDataStorageManager().storeData(event.getPlayer().getAddress().getAddress().getHostAddress(), event.getPlayer());
    }
}
