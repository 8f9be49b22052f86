// Stand-in for a BungeeCord proxy around the real bungeecord-api: players and backend servers come from typed lines.
package host;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeProxy extends ProxyServer {
	private static final BungeeProxy proxy = new BungeeProxy();
	private final Logger logger = Console.logger();
	private final Map<String, ServerInfo> servers = new LinkedHashMap<String, ServerInfo>();
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<String, ProxiedPlayer>();
	private final Map<String, ServerInfo> connected = new LinkedHashMap<String, ServerInfo>();
	private final CommandSender console = make(CommandSender.class, (self, method, args) -> {
		switch (method.getName()) {
		case "getName":
			return "CONSOLE";
		case "hasPermission":
			return true;
		case "sendMessage":
			System.out.println(args[0]);
			return null;
		}
		throw no();
	});
	private PluginManager pluginManager;
	private File folder;

	static {
		setInstance(proxy);
	}

	public static void main(String[] args) throws Exception {
		start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
		Console.read(BungeeProxy::line);
	}

	public static String run(File folder, String[] servers, String... lines) throws Exception {
		return Console.capture(() -> {
			start(folder, servers);
			for (String line : lines) {
				line(line);
			}
			return null;
		});
	}

	private static void start(File folder, String... servers) {
		proxy.folder = folder;
		proxy.servers.clear();
		proxy.players.clear();
		proxy.connected.clear();
		for (String name : servers) {
			proxy.servers.put(name, make(ServerInfo.class, (self, method, args) -> {
				switch (method.getName()) {
				case "getName":
					return name;
				case "getPlayers":
					return proxy.players.values().stream().filter(player -> proxy.connected.get(player.getName()) == self).collect(Collectors.toList());
				}
				throw no();
			}));
		}
		proxy.pluginManager = new PluginManager(proxy);
		proxy.pluginManager.detectPlugins(folder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
	}

	private static void line(String line) {
		String[] word = line.split(" ");
		if (word[0].equals("join")) {
			player(word[1]).connect(proxy.servers.get(word[2]));
		} else if (word[0].equals("perm")) {
			player(word[1]).setPermission(word[2], true);
		} else if (word.length > 1 && word[1].startsWith("/")) {
			dispatch(player(word[0]), line.substring(word[0].length() + 2));
		} else {
			dispatch(proxy.console, line);
		}
	}

	private static void dispatch(CommandSender sender, String commandLine) {
		if (!proxy.pluginManager.dispatchCommand(sender, commandLine)) {
			// BungeeCord gives this reply only to the console; a player's unknown command goes on
			// to the backend server instead.
			sender.sendMessage("Command not found");
		}
	}

	private static ProxiedPlayer player(String name) {
		return proxy.players.computeIfAbsent(name, key -> {
			Set<String> permissions = new HashSet<String>();
			return make(ProxiedPlayer.class, (self, method, args) -> {
				switch (method.getName()) {
				case "getName":
					return name;
				case "hasPermission":
					// Only nodes set by perm lines count; BungeeCord also grants the permissions
					// of the player's configured groups.
					return permissions.contains(args[0]);
				case "setPermission":
					permissions.add((String) args[0]);
					return null;
				case "sendMessage":
					System.out.println(name + " <- " + args[0]);
					return null;
				case "getServer":
					// A new Server is made on each call, even before any join, and it answers only
					// getInfo; BungeeCord returns null until the player is on a server.
					return make(Server.class, (connection, info, none) -> {
						if (info.getName().equals("getInfo")) {
							return proxy.connected.get(name);
						}
						throw no();
					});
				case "connect":
					// Connecting only records and prints the server; no connect or switch events
					// reach plug-ins, unlike BungeeCord.
					proxy.connected.put(name, (ServerInfo) args[0]);
					System.out.println(name + " -> " + ((ServerInfo) args[0]).getName());
					return null;
				}
				throw no();
			});
		});
	}

	private static UnsupportedOperationException no() {
		return new UnsupportedOperationException();
	}

	@SuppressWarnings("unchecked")
	private static <T> T make(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public Logger getLogger() {
		return logger;
	}

	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public File getPluginsFolder() {
		return folder;
	}

	public Collection<String> getDisabledCommands() {
		// Always none, where BungeeCord reads the list from its config.
		return Collections.emptyList();
	}

	public ProxyConfig getConfig() {
		// A config that answers only isLogCommands, with false.
		return make(ProxyConfig.class, (self, method, args) -> {
			if (method.getName().equals("isLogCommands")) {
				return false;
			}
			throw no();
		});
	}

	/**
	 * These throw UnsupportedOperationException, getConsole included, where BungeeCord's proxy
	 * returns data or acts.
	 */
	public String getName() { throw no(); }
	public String getVersion() { throw no(); }
	public String getTranslation(String name, Object... args) { throw no(); }
	public Collection<ProxiedPlayer> getPlayers() { throw no(); }
	public ProxiedPlayer getPlayer(String name) { throw no(); }
	public ProxiedPlayer getPlayer(UUID uuid) { throw no(); }
	public Map<String, ServerInfo> getServers() { throw no(); }
	public ConfigurationAdapter getConfigurationAdapter() { throw no(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw no(); }
	public ReconnectHandler getReconnectHandler() { throw no(); }
	public void setReconnectHandler(ReconnectHandler handler) { throw no(); }
	public void stop() { throw no(); }
	public void stop(String reason) { throw no(); }
	public void registerChannel(String channel) { throw no(); }
	public void unregisterChannel(String channel) { throw no(); }
	public Collection<String> getChannels() { throw no(); }
	public String getGameVersion() { throw no(); }
	public int getProtocolVersion() { throw no(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw no(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw no(); }
	public TaskScheduler getScheduler() { throw no(); }
	public int getOnlineCount() { throw no(); }
	public void broadcast(String message) { throw no(); }
	public void broadcast(BaseComponent... message) { throw no(); }
	public void broadcast(BaseComponent message) { throw no(); }
	public Collection<ProxiedPlayer> matchPlayer(String match) { throw no(); }
	public Title createTitle() { throw no(); }
	public CommandSender getConsole() { throw no(); }
}
