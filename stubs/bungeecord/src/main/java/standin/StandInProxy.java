/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It is no proxy: no network and no
 * Minecraft protocol. It loads the plug-ins in ./plugins with the API's own PluginManager and reads
 * console lines: "ping <ip>", "join <name> <ip> <server> <locale> [permission ...]",
 * "as <name> <command line>", "end", or a console command. Every message a sender receives and
 * every log record is printed on one line.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("StandIn");
    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, Map.of());

    StandInProxy() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        System.out.println("Stand-in ready: ping <ip> | join <name> <ip> <server> <locale> [permission ...] | as <name> <command> | end | <command>");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                proxy.console(line.trim());
            } catch (Exception e) {
                System.out.println("Error in console line '" + line + "': " + e);
            }
        }
        proxy.stop();
    }

    private void console(String line) throws Exception {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "" -> { }
            case "ping" -> ping(words[1]);
            case "join" -> join(words);
            case "as" -> {
                String[] parts = line.split(" ", 3);
                ProxiedPlayer player = players.get(parts[1]);
                if (player == null) System.out.println("No player " + parts[1]);
                else dispatch(player, parts[2].startsWith("/") ? parts[2].substring(1) : parts[2]);
            }
            case "end" -> stop();
            default -> dispatch(console, line);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!pluginManager.dispatchCommand(sender, commandLine)) System.out.println("Unknown command: " + commandLine);
    }

    private void ping(String ip) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
        PendingConnection connection = stub(PendingConnection.class, ip, Map.of("getAddress", a -> address, "getSocketAddress", a -> address));
        ServerPing.PlayerInfo[] sample = players.values().stream()
                .map(p -> new ServerPing.PlayerInfo(p.getName(), p.getUniqueId())).toArray(ServerPing.PlayerInfo[]::new);
        // The maximum is fixed at 100 and the description at a default text, while BungeeCord
        // takes both from the listener's settings.
        ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord stand-in 1.21", 767),
                new ServerPing.Players(100, players.size(), sample), "§1Another Bungee server", (Favicon) null);

        pluginManager.callEvent(new ProxyPingEvent(connection, ping, (event, error) -> {
            ServerPing response = event.getResponse();
            ServerPing.PlayerInfo[] names = response.getPlayers().getSample() == null ? new ServerPing.PlayerInfo[0] : response.getPlayers().getSample();
            System.out.println("[ping " + ip + "] motd: " + oneLine(response.getDescriptionComponent().toLegacyText())
                    + " | players: " + response.getPlayers().getOnline() + "/" + response.getPlayers().getMax()
                    + " " + Arrays.stream(names).map(ServerPing.PlayerInfo::getName).toList()
                    + " | favicon: " + (response.getFavicon() == null ? "none" : response.getFavicon()));
        }));
    }

    // join <name> <ip> <server> <locale> [permission ...]: the player lands on a backend server
    private void join(String[] words) throws Exception {
        String name = words[1];
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(words[2]), 25565);
        ServerInfo info = stub(ServerInfo.class, words[3], Map.of("getName", a -> words[3]));
        Server server = stub(Server.class, words[3], Map.of("getInfo", a -> info));
        Locale locale = Locale.forLanguageTag(words[4].replace('_', '-'));
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));

        // Permissions are just the words after the locale, unlike BungeeCord, which takes them
        // from the groups in its config.
        ProxiedPlayer player = sender(ProxiedPlayer.class, name, Set.of(Arrays.copyOfRange(words, 5, words.length)),
                Map.of("getUniqueId", a -> uuid, "getAddress", a -> address, "getSocketAddress", a -> address,
                        "getLocale", a -> locale, "getServer", a -> server));
        players.put(name, player);
        // Only ServerSwitchEvent is fired, with no previous server; BungeeCord fires login and
        // connect events before it.
        pluginManager.callEvent(new ServerSwitchEvent(player, null));
    }

    // A sender whose messages are printed; permissions null holds every permission
    private static <T> T sender(Class<T> type, String name, Set<String> permissions, Map<String, Function<Object[], Object>> answers) {
        Map<String, Function<Object[], Object>> all = new HashMap<>(answers);
        all.put("getName", a -> name);
        all.put("hasPermission", a -> permissions == null || permissions.contains((String) a[0]));
        all.put("sendMessage", a -> {
            System.out.println("[" + name + "] " + text(a[a.length - 1]));
            return null;
        });
        return stub(type, name, all);
    }

    private static String text(Object message) {
        if (message instanceof String s) return oneLine(s);
        BaseComponent[] parts = message instanceof BaseComponent c ? new BaseComponent[]{c} : (BaseComponent[]) message;
        StringBuilder text = new StringBuilder(oneLine(BaseComponent.toLegacyText(parts)));
        for (BaseComponent part : parts) {
            if (part.getClickEvent() != null) text.append(" [click ").append(part.getClickEvent().getAction()).append(": ").append(part.getClickEvent().getValue()).append("]");
        }
        return text.toString();
    }

    private static String oneLine(String text) {
        return text.replace("\n", "\\n");
    }

    // An interface whose named methods answer; every other method is unsupported
    private static <T> T stub(Class<T> type, String name, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "toString": return name;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == a[0];
            }
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer == null) throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            return answer.apply(a);
        }));
    }

    private static <T> T unsupported() {
        throw new UnsupportedOperationException();
    }

    // What the API's PluginManager and the plug-ins call

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Knows only no_permission and gives any other key back unchanged, ignoring args, while
        // BungeeCord looks the key up in its messages and fills in the arguments.
        return name.equals("no_permission") ? "§cYou do not have permission to execute this command!" : name;
    }

    @Override
    public ProxyConfig getConfig() {
        // A new object on each call that answers only isLogCommands, with true; BungeeCord returns
        // its loaded config.
        return stub(ProxyConfig.class, "config", Map.of("isLogCommands", a -> true));
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty, while BungeeCord returns the commands disabled in its config.
        return List.of();
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public String getName() {
        return "BungeeCord stand-in";
    }

    @Override
    public String getVersion() {
        return "1.21-R0.4";
    }

    @Override
    public void stop() {
        stop("Proxy stopped");
    }

    @Override
    public void stop(String reason) {
        for (Plugin plugin : pluginManager.getPlugins()) plugin.onDisable();
        System.out.println("Stand-in stopped: " + reason);
        // Exits the JVM at once, while BungeeCord also disconnects players with the reason and
        // closes its listeners first.
        System.exit(0);
    }

    // The rest of the proxy is not there

    @Override public ProxiedPlayer getPlayer(UUID uuid) { return unsupported(); }
    /**
     * These throw UnsupportedOperationException, where BungeeCord serves servers, channels, the
     * scheduler and broadcasts.
     */
    @Override public Map<String, ServerInfo> getServers() { return unsupported(); }
    @Override public ServerInfo getServerInfo(String name) { return unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { return unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { unsupported(); }
    @Override public void registerChannel(String channel) { unsupported(); }
    @Override public void unregisterChannel(String channel) { unsupported(); }
    @Override public Collection<String> getChannels() { return unsupported(); }
    @Override public String getGameVersion() { return unsupported(); }
    @Override public int getProtocolVersion() { return unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }
    @Override public TaskScheduler getScheduler() { return unsupported(); }
    @Override public void broadcast(String message) { unsupported(); }
    @Override public void broadcast(BaseComponent... message) { unsupported(); }
    @Override public void broadcast(BaseComponent message) { unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return unsupported(); }
    @Override public Title createTitle() { return unsupported(); }
    @Override public Unsafe unsafe() { return unsupported(); }
}
