/*
 * Manages config.yml in the plugin data folder: it copies the bundled default if the file is
 * missing, loads it, migrates it to version 1.1, and then exposes a getter and setter for each
 * option. Getters read the in-memory Configuration. Every setter except setDateFormat writes the
 * value and immediately saves the whole file. Option keys are built by appending a suffix to a
 * section prefix under the PingUtils2 root. If the load fails, the proxy is stopped.
 */
package de.f012.bungee.pingutils.managers;

import de.f012.bungee.pingutils.PingUtilsBungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class ConfigManager {

    private PingUtilsBungee instance;

    private Configuration config;
    private File configFile;

    /**
     * Prefixes compose into full keys, e.g. motd + ".enabled" gives "PingUtils2.motd.enabled" and
     * label + ".knownList" gives "PingUtils2.label.knownList".
     */
    private final String root = "PingUtils2";
    private final String motd = root + ".motd";
    private final String icon = root + ".icon";
    private final String label = root + ".label";
    private final String fakelimit = root + ".fakelimit";
    private final String fakeonline = root + ".fakeonline";

    /*
     *   Constructor for ConfigManager
     */

    public ConfigManager(PingUtilsBungee instance) {
        this.instance = instance;

        //Get config.yml file
        this.configFile = new File(this.instance.getDataFolder(), "config.yml");

        // init must run after configFile is set, because it checks for and loads that file.
        init();
    }

    /*
     *   Methods to manage the Config file
     */

    //Initialize plugin config and file
    private void init() {
        //Check if Data Folder for plugin data folder exists
        if(!this.instance.getDataFolder().exists()) {
            // mkdir creates only the last directory level of the data folder.
            this.instance.getDataFolder().mkdir(); //Create plugin Data folder
        }

        //Check if Config file exists
        if(!this.configFile.exists()) {
            //Create config file
            try (InputStream in = this.instance.getResourceAsStream("config.yml")) {
                //Copies the default config.yml file to the plugins Data folder
                Files.copy(in, this.configFile.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                this.instance.getLogger().severe("Error while creating Configuration File");
            }
        }

        //Try to load configuration file
        try {
            // This load is the one that must succeed; everything after it reads this.config.
            this.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.configFile);
        } catch (IOException e) {
            e.printStackTrace();
            this.instance.getLogger().severe("Error while loading Configuration File");

            //Stop server if config file made a problem while loading
            this.instance.getProxy().stop();
            // Returning here skips the migration and the reload, which would otherwise work on the
            // unloaded config.
            return;
        }

        //Check config version to update as new features and config entries are added
        if(this.config.getString("configVersion") == null || !this.config.getString("configVersion").equals("1.1")) {
            // Any configVersion other than exactly "1.1", including a missing one, writes the
            // default label section. This overwrites any existing label lists and turns both label
            // features off.
            this.config.set(label + ".list", new String[] {"This is a Default Label", "Hello DUDE", "New%newline%line"});
            this.config.set(label + ".enabled", false);

            this.config.set(label + ".knownList", new String[] {"Hello %player_name%"});
            this.config.set(label + ".knownEnabled", false);

            // Stamping the version makes the migration run only once, as long as the save below
            // succeeds.
            this.config.set("configVersion", "1.1");
            this.instance.getLogger().info("Updated Config to Version 1.1");

            // Saving before reloading makes the migrated values reach the file, so the reload does
            // not drop them.
            saveConfig();
        }

        // Rereads the file so the in-memory config matches what is on disk; on a normal start this
        // repeats the load above.
        reloadConfig();
    }

    /*
     *   Config option Get/Set Methods
     */

    //RandomMotd Option
    public boolean getRandomMotdEnabled() {
        // Read by ProxyPingListener on every ping, so toggling it through the setter applies to
        // the next ping without a restart.
        return this.config.getBoolean(this.motd + ".enabled");
    }
    public void setRandomMotdEnabled(boolean enabled) {
        this.config.set(this.motd + ".enabled", enabled);
        saveConfig();
    }
    public List<String> getRandomMotds() {
        return this.config.getStringList(this.motd + ".list");
    }
    public void setRandomMotds(List<String> motds) {
        this.config.set(this.motd + ".list", motds);
        saveConfig();
    }

    //RandomIcon Option
    public boolean getRandomIconsEnabled() {
        return this.config.getBoolean(this.icon + ".enabled");
    }
    public void setRandomIconsEnabled(boolean enabled) {
        this.config.set(this.icon + ".enabled", enabled);
        saveConfig();
    }
    public List<String> getRandomIcons() {
        return this.config.getStringList(this.icon + ".list");
    }
    public void setRandomIcons(List<String> icons) {
        this.config.set(this.icon + ".list", icons);
        saveConfig();
    }

    //RandomKnownMotd Option
    public boolean getRandomKnownMotdEnabled() {
        // When true and the pinging address is a stored player, the MOTD comes only from
        // knownList.
        return this.config.getBoolean(this.motd + ".knownEnabled");
    }
    public void setRandomKnownMotdEnabled(boolean enabled) {
        this.config.set(this.motd + ".knownEnabled", enabled);
        saveConfig();
    }
    public List<String> getRandomKnownMotds() {
        return this.config.getStringList(this.motd + ".knownList");
    }
    public void setRandomKnownMotds(List<String> motds) {
        this.config.set(this.motd + ".knownList", motds);
        saveConfig();
    }

    //RandomKnownIcon Option
    public boolean getRandomKnownIconsEnabled() {
        return this.config.getBoolean(this.icon + ".knownEnabled");
    }
    public void setRandomKnownIconsEnabled(boolean enabled) {
        this.config.set(this.icon + ".knownEnabled", enabled);
        saveConfig();
    }
    public List<String> getRandomKnownIcons() {
        return this.config.getStringList(this.icon + ".knownList");
    }
    public void setRandomKnownIcons(List<String> icons) {
        this.config.set(this.icon + ".knownList", icons);
        saveConfig();
    }

    //RandomLabel Option
    public boolean getRandomLabelsEnabled() {
        return this.config.getBoolean(this.label + ".enabled");
    }
    public void setRandomLabelsEnabled(boolean enabled) {
        this.config.set(this.label + ".enabled", enabled);
        saveConfig();
    }
    public List<String> getRandomLabels() {
        return this.config.getStringList(this.label + ".list");
    }
    public void setRandomLabels(List<String> labels) {
        this.config.set(this.label + ".list", labels);
        saveConfig();
    }

    //RandomKnownLabel Option
    public boolean getRandomKnownLabelsEnabled() {
        return this.config.getBoolean(this.label + ".knownEnabled");
    }
    public void setRandomKnownLabelsEnabled(boolean enabled) {
        this.config.set(this.label + ".knownEnabled", enabled);
        saveConfig();
    }
    public List<String> getRandomKnownLabels() {
        return this.config.getStringList(this.label + ".knownList");
    }
    public void setRandomKnownLabels(List<String> labels) {
        this.config.set(this.label + ".knownList", labels);
        saveConfig();
    }

    //FakeLimit Option
    public boolean getFakeLimitEnabled() {
        return this.config.getBoolean(this.fakelimit + ".enabled");
    }
    public void setFakeLimitEnabled(boolean enabled) {
        this.config.set(this.fakelimit + ".enabled", enabled);
        saveConfig();
    }
    /**
     * Used as the displayed max player count when fakelimit.enabled is true.
     */
    public int getFakeLimit() {
        return this.config.getInt(this.fakelimit + ".limit");
    }
    public void setFakeLimit(int fakeLimit) {
        this.config.set(this.fakelimit + ".limit", fakeLimit);
        saveConfig();
    }

    //FakeOnline Option
    public boolean getFakeOnlineEnabled() {
        return this.config.getBoolean(this.fakeonline + ".enabled");
    }
    public void setFakeOnlineEnabled(boolean enabled) {
        this.config.set(this.fakeonline + ".enabled", enabled);
        saveConfig();
    }
    /**
     * Max and min bound the fake online count inclusively, and max must be at least min for the
     * draw in ProxyPingListener to succeed.
     */
    public int getFakeOnlineMax() {
        return this.config.getInt(this.fakeonline + ".max");
    }
    public void setFakeOnlineMax(int fakeOnlineMax) {
        this.config.set(this.fakeonline + ".max", fakeOnlineMax);
        saveConfig();
    }
    public int getFakeOnlineMin() {
        return this.config.getInt(this.fakeonline + ".min");
    }
    /**
     * Number of seconds a drawn fake online count stays in effect before the next ping redraws it.
     */
    public int getFakeOnlineStaySeconds() {
        return this.config.getInt(this.fakeonline + ".staySeconds");
    }
    public void setFakeOnlineStaySeconds(int seconds) {
        this.config.set(this.fakeonline + ".staySeconds", seconds);
        saveConfig();
    }
    public void setFakeOnlineMin(int fakeOnlineMin) {
        this.config.set(this.fakeonline + ".min", fakeOnlineMin);
        saveConfig();
    }

    //Delete data.yml on startup/Restart
    public boolean getClearDataOnRestart() {
        // Read by DataStorageManager in its constructor, so it only matters at startup.
        return this.config.getBoolean(this.root + ".clearDataOnRestart");
    }
    public void setClearDataOnRestart(boolean enabled) {
        this.config.set(this.root + ".clearDataOnRestart", enabled);
        saveConfig();
    }

    //Date Format to use in label
    public String getDateFormat() {
        return this.config.getString(this.root + ".dateFormat");
    }
    public void setDateFormat(String pattern) {
        // Unlike the other setters this does not save, so the value stays in memory until another
        // setter or saveConfig writes the file, and a reloadConfig before then discards it.
        this.config.set(this.root + ".dateFormat", pattern);
    }

    //API to take Player Head Image from
    public String getPlayerHeadAPI() {
        // Used when a known-player icon entry is %player_head%; its placeholders are filled with
        // the pinging player's stored data.
        return this.config.getString(this.root + ".headAPI");
    }
    public void setPlayerHeadAPI(String url) {
        this.config.set(this.root + ".headAPI", url);
        saveConfig();
    }

    /*
     *   Save and reload config file
     */

    public void saveConfig() {
        try {
            // Writes the entire in-memory config to the same path as configFile; a failure is only
            // logged, leaving the file and the memory out of step.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config, new File(this.instance.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
            this.instance.getLogger().severe("Error while saving Configuration!");
        }
    }

    public void reloadConfig() {
        try {
            // Replaces the in-memory config with the file's contents, discarding unsaved changes;
            // if loading fails, the previous config stays in use.
            this.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.instance.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
            this.instance.getLogger().severe("Error while reloading Configuration!");
        }
    }
}
