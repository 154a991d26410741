package de.f012.bungee.pingutils.managers;

import de.f012.bungee.pingutils.PingUtilsBungee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Fills the placeholders of MOTDs, labels and icon URLs. Player placeholders stay as typed when
 * no player is given.
 */
public class PlaceholderManager {

    private PingUtilsBungee instance;

    public PlaceholderManager(PingUtilsBungee instance) {
        this.instance = instance;
    }

    public String replace(String text) {
        return text.replace("%newline%", "\n");
    }

    //Player known by IP, from data.yml
    public String replace(String text, DataStorageManager.OfflinePlayerData player) {
        if(player != null) {
            text = replacePlayer(text, player.getName(), player.getUuid(), player.getLastPlayed(), player.getLastServerName(), player.getCountry());
        }
        return replace(text);
    }

    //Player who is online now
    public String replace(String text, ProxiedPlayer player) {
        if(player != null) {
            text = replacePlayer(text, player.getName(), player.getUniqueId(), System.currentTimeMillis(), player.getServer().getInfo().getName(), player.getLocale().getDisplayCountry());
        }
        return replace(text);
    }

    private String replacePlayer(String text, String name, UUID uuid, long lastPlayed, String lastServerName, String country) {
        //Formats the date only for a text that shows it, since this runs on every ping
        if(text.contains("%player_lastplayed%")) {
            text = text.replace("%player_lastplayed%", new SimpleDateFormat(this.instance.getConfigManager().getDateFormat()).format(new Date(lastPlayed)));
        }

        return text.replace("%player_name%", name)
                .replace("%player_uuid%", uuid.toString())
                .replace("%player_lastserver%", lastServerName)
                .replace("%player_country%", country);
    }
}
