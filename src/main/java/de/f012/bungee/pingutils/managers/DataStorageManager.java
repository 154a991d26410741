package de.f012.bungee.pingutils.managers;

import de.f012.bungee.pingutils.PingUtilsBungee;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class DataStorageManager {

    private PingUtilsBungee instance;

    private File dataYML;
    private Configuration data;

    public DataStorageManager(PingUtilsBungee instance) {
        this.instance = instance;

        this.dataYML = new File(this.instance.getDataFolder(), "data.yml");

        //Clear the data.yml file on restart if enabled in config.yml
        if(this.instance.getConfigManager().getClearDataOnRestart() && this.dataYML.exists()) {
            // Deleting here makes the branch below create a fresh empty file, so all stored
            // players are forgotten at each start.
            this.dataYML.delete();
        }

        if(!this.dataYML.exists()) {
            //Create new file
            try {
                // The new file is empty, so the load that follows yields an empty configuration.
                this.dataYML.createNewFile();

                this.data = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.instance.getDataFolder(), "data.yml"));
            } catch (IOException e) {
                e.printStackTrace();
                this.instance.getLogger().severe("Error while creating Data Store File.");

                //stop server to prevent any further errors
                this.instance.getProxy().stop();
                // If creation fails, data stays null and the proxy is stopped.
                return;
            }
        } else {
            //Load existing file
            try {
                this.data = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.dataYML);
            } catch (IOException e) {
                e.printStackTrace();
                this.instance.getLogger().severe("Error while loading Data Store File.");

                //stop server to prevent any further errors
                this.instance.getProxy().stop();
            }
        }
    }

    //Try to get Player data based on IP (If Player was online recently)
    public OfflinePlayerData getDataFromIP(String ip) {
        //Replace dots with dash to make a valid property reference
        ip = ip.replace('.', '-');
        // The uuid field acts as the marker for a known address: without it, the address counts as
        // unknown and null is returned.
        String uuidStr = this.data.getString(ip + ".uuid");

        //Check if IP does have a stored UUID
        if(uuidStr == null) return null;

        //Try to parse UUID from data.yml
        try {
            // A stored uuid that is not a valid UUID string makes fromString throw
            // IllegalArgumentException, which is treated like an unknown address.
            UUID uuid = UUID.fromString(uuidStr);

            String name = this.data.getString(ip + ".name");
            long lastPlayed = this.data.getLong(ip + ".lastPlayed");
            String lastServerName = this.data.getString(ip + ".lastServerName");
            String country = this.data.getString(ip + ".country");

            return new OfflinePlayerData(uuid, name, lastPlayed, lastServerName, country);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    //Store player ip and last played time
    public void storeData(String ip, ProxiedPlayer player) {
        // Each call overwrites all five fields for the address, so only the most recent player per
        // IP is kept; lastPlayed is epoch milliseconds.
        this.data.set(ip.replace('.', '-') + ".uuid", player.getUniqueId().toString());
        this.data.set(ip.replace('.', '-') + ".name", player.getName());
        this.data.set(ip.replace('.', '-') + ".lastPlayed", System.currentTimeMillis());
        this.data.set(ip.replace('.', '-') + ".lastServerName", player.getServer().getInfo().getName());
        // getDisplayCountry names the client's locale country in the JVM's default display
        // language.
        this.data.set(ip.replace('.', '-') + ".country", player.getLocale().getDisplayCountry());

        try {
            // The whole data file is rewritten on every store; a failure is only logged and the
            // change stays in memory.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.data, new File(this.instance.getDataFolder(), "data.yml"));
        } catch (IOException e) {
            e.printStackTrace();
            this.instance.getLogger().severe("Error while saving Data file.");
        }
    }

    /**
     * A snapshot of one stored entry with no setters, built by getDataFromIP; being a non-static
     * inner class, each instance is tied to a DataStorageManager.
     */
    public class OfflinePlayerData {
        private UUID uuid;
        private String name;
        private long lastPlayed;
        private String lastServerName;
        private String country;

        public OfflinePlayerData(UUID uuid, String name, long lastPlayed, String lastServerName, String country) {
            this.uuid = uuid;
            this.name = name;
            this.lastPlayed = lastPlayed;
            this.lastServerName = lastServerName;
            this.country = country;
        }

        public UUID getUuid() {
            return uuid;
        }
        public String getName() {
            return name;
        }
        public long getLastPlayed() {
            return lastPlayed;
        }
        public String getLastServerName() {
            return lastServerName;
        }
        public String getCountry() {
            return country;
        }
    }
}
