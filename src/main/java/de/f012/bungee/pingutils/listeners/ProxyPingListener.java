/*
 * Customizes the proxy's server-list ping reply using the config. For each ping it looks up the
 * client's address in the stored player data, then swaps in a random MOTD, icon and player-list
 * label, and finally overrides the max and online player counts. When the address is recognized
 * and the known-player lists are enabled, those lists are used instead of the general ones. Each
 * step takes the current response, changes it and sets it back on the event, so later steps build
 * on earlier ones. The fake online count is shared across pings: it is drawn in the constructor
 * and redrawn only after its stay period ends.
 */
package de.f012.bungee.pingutils.listeners;

import de.f012.bungee.pingutils.PingUtilsBungee;
import de.f012.bungee.pingutils.managers.ConfigManager;
import de.f012.bungee.pingutils.managers.DataStorageManager;
import de.f012.bungee.pingutils.managers.PlaceholderManager;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyPingListener implements Listener {

    private PingUtilsBungee instance;
    private Random rand;
    /**
     * Moment at which the current fake online count expires, measured as now plus staySeconds when
     * the count was last drawn.
     */
    private Calendar cal;
    /**
     * Current fake online number, always within min and max inclusive, reused by every ping until
     * cal has passed.
     */
    private int fakeCount;

    public ProxyPingListener(PingUtilsBungee instance) {
        this.instance = instance;
        rand = new Random();

        // Min and max are read once here to seed the first count; setFakeOnline rereads them on
        // each redraw, so config edits take effect at the next redraw.
        int max = this.instance.getConfigManager().getFakeOnlineMax();
        int min = this.instance.getConfigManager().getFakeOnlineMin();

        this.cal = Calendar.getInstance();
        this.cal.setTimeInMillis(System.currentTimeMillis());
        this.cal.add(Calendar.SECOND, this.instance.getConfigManager().getFakeOnlineStaySeconds());

        // nextInt((max + 1) - min) + min makes both ends inclusive, e.g. min 10 and max 20 give
        // nextInt(11), which is 0 to 10, plus 10, so 10 to 20. If max is below min, the bound is
        // zero or negative and nextInt throws IllegalArgumentException.
        this.fakeCount = rand.nextInt((max + 1) - min) + min;
    }

    /**
     * Fake max and fake online run last, so their counts override the players object even after
     * setLabel has replaced its sample. The lookup key is the client's textual host address, which
     * DataStorageManager maps to its stored key format.
     */
    @EventHandler
    public void onProxyPing(ProxyPingEvent event) {
        ConfigManager config = this.instance.getConfigManager();

        //Check if Player was online before - Load Player from data.yml
        DataStorageManager.OfflinePlayerData oPlayer = this.instance.getDataStorageManager().getDataFromIP(event.getConnection().getAddress().getAddress().getHostAddress());

        //Random MOTDs
        if(config.getRandomMotdEnabled()) event.setResponse(setMotd(event.getResponse(), config, oPlayer));
        //Random Icons
        if(config.getRandomIconsEnabled()) event.setResponse(setIcon(event.getResponse(), config, oPlayer));
        //Random Labels
        if(config.getRandomLabelsEnabled()) event.setResponse(setLabel(event.getResponse(), config, oPlayer));

        //Fake Limits
        if(config.getFakeLimitEnabled()) event.setResponse(setFakeMax(event.getResponse(), config));
        //Fake Online Counter
        if(config.getFakeOnlineEnabled()) event.setResponse(setFakeOnline(event.getResponse(), config));
    }

    /**
     * If a known player matches and known MOTDs are enabled, only the known list is used; an empty
     * known list leaves the description unchanged rather than falling back to the general list.
     */
    private ServerPing setMotd(ServerPing ping, ConfigManager config, DataStorageManager.OfflinePlayerData oPlayer) {
        //Check if MOTD should be picked from the list for known Players
        if(oPlayer != null && config.getRandomKnownMotdEnabled()) {
            //Get all custom MOTDs for known Players
            List<String> knownMotds = config.getRandomKnownMotds();

            // A missing or empty list logs a warning on every ping and returns the response
            // untouched, because nextInt(0) would throw.
            if(knownMotds == null || knownMotds.size() < 1) {
                this.instance.getLogger().warning("Random MOTDs (for known Players) enabled but no MOTD provided!");
                return ping; //No Motd to load
            }

            //Pick and manage random MOTD for known Players
            String motdRaw = knownMotds.get(rand.nextInt(knownMotds.size()));
            // The known-player variant passes the stored player data so player-specific
            // placeholders can be filled.
            String motd = new PlaceholderManager(this.instance).replace(motdRaw, oPlayer);

            ping.setDescription(motd);

            return ping;
        }

        //Get MOTDs
        List<String> motds = config.getRandomMotds();

        if(motds == null || motds.size() < 1) {
            this.instance.getLogger().warning("Random MOTDs enabled but no MOTD provided!");
            return ping; //No Motd loaded
        }

        //Pick and manage random MOTD
        String motdRaw = motds.get(rand.nextInt(motds.size()));
        // This path has no player, so it uses the replace overload without player data.
        String motd = new PlaceholderManager(this.instance).replace(motdRaw);

        ping.setDescription(motd);

        return ping;
    }

    /**
     * The image is fetched synchronously from the chosen URL with ImageIO.read on each ping in
     * which the feature is on, so the reply waits for that download.
     */
    private ServerPing setIcon(ServerPing ping, ConfigManager config, DataStorageManager.OfflinePlayerData oPlayer) {
        //Check if Icon should be replaced with known User Head
        if(oPlayer != null && config.getRandomKnownIconsEnabled()) {
            //Get all custom Icon URLs for known Players
            List<String> knownIconURLs = config.getRandomKnownIcons();

            if(knownIconURLs == null || knownIconURLs.size() < 1) {
                this.instance.getLogger().warning("Random Icons (for known Players) enabled but no URL provided!");
                return ping; //No icons to load
            }

            //Pick and manage random Icon for known Players
            String iconURL = knownIconURLs.get(rand.nextInt(knownIconURLs.size()));

            //Check if user set default value
            if(iconURL.equalsIgnoreCase("%player_head%")) {
                // An entry of %player_head% (case-insensitive) is swapped for the configured head
                // API URL, which then goes through placeholder replacement with the player's data
                // before being opened.
                iconURL = config.getPlayerHeadAPI();
            }

            // Any failure, such as a malformed URL, a network error or an unreadable image, is
            // caught here; the ping keeps its previous favicon.
            try {
                URL url = new URL(new PlaceholderManager(this.instance).replace(iconURL, oPlayer));

                BufferedImage icon = ImageIO.read(url);

                Favicon fav = Favicon.create(icon);
                ping.setFavicon(fav);
            } catch (Exception e) {
                e.printStackTrace();
                // The logged URL is the value before placeholder replacement, not the address that
                // was actually requested.
                this.instance.getLogger().severe("Error while loading random Icon (for known Players): " + iconURL);
            }

            return ping;
        }

        //Get icon URLs
        List<String> iconURLs = config.getRandomIcons();

        if(iconURLs == null || iconURLs.size() < 1) {
            this.instance.getLogger().warning("Random Icons enabled but no URL provided!");
            return ping; //No icons to load
        }

        //Pick and manage random Icon and load it from the internet
        String iconURL = iconURLs.get(rand.nextInt(iconURLs.size()));

        try {
            URL url = new URL(new PlaceholderManager(this.instance).replace(iconURL));

            BufferedImage icon = ImageIO.read(url);

            Favicon fav = Favicon.create(icon);
            ping.setFavicon(fav);
        } catch (Exception e) {
            e.printStackTrace();
            this.instance.getLogger().severe("Error while loading random Icon: " + iconURL);
        }

        return ping;
    }

    /**
     * Replaces the hover player list with a single entry holding the chosen label; as with MOTDs,
     * an empty known list does not fall back to the general list.
     */
    private ServerPing setLabel(ServerPing ping, ConfigManager config, DataStorageManager.OfflinePlayerData oPlayer) {
        //If known Player - Random Label for known Player
        if(oPlayer != null && config.getRandomKnownLabelsEnabled()) {
            List<String> labels = config.getRandomKnownLabels();

            if (labels == null || labels.size() == 0) {
                this.instance.getLogger().warning("Random Labels for known users enabled. But no Label provided!");
                return ping; //No label to load
            }

            //Get Random label for known Player
            String randomLabelRaw = labels.get(rand.nextInt(labels.size()));
            String randomLabel = new PlaceholderManager(this.instance).replace(randomLabelRaw, oPlayer);

            ServerPing.Players players = ping.getPlayers();
            // The sample becomes a one-element array with a fresh random UUID on each ping,
            // discarding whatever sample the proxy had built.
            players.setSample(new ServerPing.PlayerInfo[]{new ServerPing.PlayerInfo(randomLabel, UUID.randomUUID())});
            ping.setPlayers(players);

            return ping;
        }

        //Get Labels
        List<String> labels = config.getRandomLabels();

        if (labels == null || labels.size() == 0) {
            this.instance.getLogger().warning("Random Labels enabled. But no Label provided!");
            return ping; //No label to load
        }

        //Get random label and replace PlaceHolders
        String randomLabelRaw = labels.get(rand.nextInt(labels.size()));
        // This branch also passes oPlayer, which is null when the client is unknown but set when
        // only the known-label feature is off.
        String randomLabel = new PlaceholderManager(this.instance).replace(randomLabelRaw, oPlayer);

        //Replace current Label
        ServerPing.Players players = ping.getPlayers();
        players.setSample(new ServerPing.PlayerInfo[] {new ServerPing.PlayerInfo(randomLabel, UUID.randomUUID())});
        ping.setPlayers(players);

        return ping;
    }

    /**
     * Synchronized because fakeCount and cal are shared by concurrent pings; without it, two pings
     * could redraw at once and produce inconsistent counts.
     */
    private synchronized ServerPing setFakeOnline(ServerPing ping, ConfigManager config) {
        // Once the expiry passes, the next ping draws a new count and pushes the expiry
        // staySeconds past that moment, e.g. staySeconds 30 keeps a count for 30 seconds from the
        // first ping after expiry.
        if(System.currentTimeMillis() >= this.cal.getTimeInMillis()) {
            //set new fake count
            int max = this.instance.getConfigManager().getFakeOnlineMax();
            int min = this.instance.getConfigManager().getFakeOnlineMin();
            this.fakeCount = rand.nextInt((max + 1) - min) + min;

            //Reset calender with new time
            this.cal.setTimeInMillis(System.currentTimeMillis());
            this.cal.add(Calendar.SECOND, this.instance.getConfigManager().getFakeOnlineStaySeconds());
        }

        ServerPing.Players players = ping.getPlayers();
        // The real online count is replaced outright, whatever it was.
        players.setOnline(this.fakeCount);

        ping.setPlayers(players);

        return ping;
    }

    private ServerPing setFakeMax(ServerPing ping, ConfigManager config) {
        // The configured limit is shown as the max player count, independent of the proxy's real
        // limit.
        int fakeMaxLimit = config.getFakeLimit();

        ServerPing.Players players = ping.getPlayers();
        players.setMax(fakeMaxLimit);

        ping.setPlayers(players);

        return ping;
    }
}
