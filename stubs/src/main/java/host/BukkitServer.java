// Stand-in for a Bukkit server: loads the plug-in jars of a plugins folder and plays typed lines to them.
package host;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class BukkitServer implements Server, PluginManager, ServicesManager {
	private final Logger logger = Console.logger();
	private final Console console = new Console();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Registered> listeners = new ArrayList<Registered>();
	private final Map<String, Human> players = new HashMap<String, Human>();
	private final Permission permission = new Permission() {
		public boolean hasGroupSupport() {
			return true;
		}

		public String getPrimaryGroup(Player player) {
			return ((Human) player).group;
		}
	};

	public BukkitServer(File folder) {
		Bukkit.setServer(this);
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
		for (File jar : jars) {
			try {
				loaded.add(new PluginClassLoader(jar).plugin);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		for (JavaPlugin plugin : loaded) {
			System.out.println("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			plugins.add(plugin);
			// Plug-ins are enabled in jar-name order with no depend or softdepend ordering, unlike
			// Bukkit.
			plugin.onEnable();
		}
	}

	public static void main(String[] args) throws Exception {
		BukkitServer server = new BukkitServer(new File(args.length > 0 ? args[0] : "plugins"));
		Console.read(server::line);
		server.stop();
	}

	public static String run(File folder, String... lines) throws Exception {
		return Console.capture(() -> {
			BukkitServer server = new BukkitServer(folder);
			for (String line : lines) {
				server.line(line);
			}
			server.stop();
			return null;
		});
	}

	public void line(String line) {
		String[] word = line.split(" ", 3);
		try {
			switch (word[0]) {
			case "join":
				PlayerJoinEvent join = new PlayerJoinEvent(player(word[1]), word[1] + " joined the game");
				callEvent(join);
				if (join.getJoinMessage() != null) {
					System.out.println(join.getJoinMessage());
				}
				break;
			case "quit":
				PlayerQuitEvent quit = new PlayerQuitEvent(player(word[1]), word[1] + " left the game");
				callEvent(quit);
				if (quit.getQuitMessage() != null) {
					System.out.println(quit.getQuitMessage());
				}
				break;
			case "op":
				player(word[1]).op = true;
				break;
			case "perm":
				player(word[1]).permissions.add(word[2]);
				break;
			case "group":
				player(word[1]).group = word[2];
				break;
			case "click":
				callEvent(new PlayerInteractEvent(player(word[1]), Action.RIGHT_CLICK_AIR));
				break;
			default:
				if (word.length > 1 && word[1].startsWith("/")) {
					PlayerCommandPreprocessEvent command = new PlayerCommandPreprocessEvent(player(word[0]), line.substring(word[0].length() + 1));
					callEvent(command);
					if (!command.isCancelled()) {
						dispatchCommand(command.getPlayer(), command.getMessage().substring(1));
					}
				} else {
					dispatchCommand(console, line);
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	private Human player(String name) {
		return players.computeIfAbsent(name, Human::new);
	}

	public void stop() {
		for (JavaPlugin plugin : new ArrayList<JavaPlugin>(plugins)) {
			disablePlugin(plugin);
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Logger getLogger() {
		return logger;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public int broadcastMessage(String message) {
		// Printed once to standard output rather than sent to each player, and the count covers
		// every name seen so far because quit lines never remove one; Bukkit returns the number of
		// recipients.
		System.out.println("[Broadcast] " + message);
		return players.size();
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		for (JavaPlugin plugin : new ArrayList<JavaPlugin>(plugins)) {
			PluginCommand command = plugin.getCommand(args[0].toLowerCase());
			if (command != null) {
				command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
				return true;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public handler methods are found, and ignoreCancelled is never checked when events
		// are called; Bukkit also registers the listener's own non-public handlers and skips
		// cancelled events for handlers marked ignoreCancelled.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				listeners.add(new Registered(plugin, listener, method));
			}
		}
		listeners.sort(Comparator.comparing(registered -> registered.method.getAnnotation(EventHandler.class).priority()));
	}

	public void callEvent(Event event) {
		for (Registered registered : new ArrayList<Registered>(listeners)) {
			if (registered.method.getParameterTypes()[0].isInstance(event)) {
				try {
					registered.method.invoke(registered.listener, event);
				} catch (ReflectiveOperationException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (plugins.remove(plugin)) {
			System.out.println("Disabling " + plugin.getDescription().getName());
			// Listeners are dropped before onDisable runs; Bukkit calls onDisable first.
			listeners.removeIf(registered -> registered.plugin == plugin);
			((JavaPlugin) plugin).onDisable();
		}
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		// Only Vault's Permission gets a provider; every other service gives null.
		return service == Permission.class ? new RegisteredServiceProvider<T>((T) permission) : null;
	}

	private static class Registered {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Registered(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}
}
