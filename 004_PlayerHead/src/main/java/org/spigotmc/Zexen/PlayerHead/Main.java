/*
 * Gives every joining player a skull item showing their own head, then runs a configured command
 * when they right-click while holding it. Each text comes from the config file, with "&" turned
 * into "§" and the "%ph_...%" placeholders filled in. The held head is told apart from other
 * skulls only by its display name, which onInteract rebuilds exactly as GiveHead does. Clicks go
 * through Delay, which limits use per player name, or straight to runCommand if the delay is
 * turned off. The /playerhead command shows help, reloads the config or disables the plugin.
 */
package org.spigotmc.Zexen.PlayerHead;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	//Plugin main
	Main plugin;
	
	//Symbols and static placeholders related..
	public String arrowsymbol = "»";
	public String arrowplaceholder = "%ph_arrowsymbol%";
	public String colorsymbol = "§";
	/**
	 * The replaceAll calls treat this as a regex, but "&" has no special meaning there, so it
	 * matches literally.
	 */
	public String colorplaceholder = "&";
	public String cmdusage = "/playerhead help";
	public String cmdusageplaceholder = "%ph_cmdusage%";
	public String delayplaceholder = "%ph_delay%";
	public String playernameplaceholder = "%ph_playername%";
	
	//Enabled and delay
	public boolean loreEnabled = getConfig().getBoolean("HeadItemLoreEnabled");
	/**
	 * These two flags are read once when the plugin object is built and again on reload. All other
	 * config values are read fresh each time they are used.
	 */
	public boolean delayEnabled = getConfig().getBoolean("HeadItemDelayEnabled");
	
	//Setup stuff..
	public PluginManager pm = getServer().getPluginManager();
	public Logger log = getServer().getLogger();
	
	//Delay
	private Map<String, Double> delay = new HashMap<String, Double>();
	
	//Enabling plugin
	public void onEnable(){
		log.info("[PlayerHeadOnJoin] Registring plugin...");
        plugin = this;
        log.info("[PlayerHeadOnJoin] Plugin registerd!");
        log.info("[PlayerHeadOnJoin] Looking for config...");
		// Writes the defaults bundled with the plugin into the config file, so the getString
		// lookups below find their keys.
		getConfig().options().copyDefaults(true);
        saveConfig();
        log.info("[PlayerHeadOnJoin] Config loaded!");
        log.info("[PlayerHeadOnJoin] Registring events...");
        // Registers this class as the listener, so onJoin and onInteract receive events.
        pm.registerEvents(this, this);
        log.info("[PlayerHeadOnJoin] Events registerd!");
        log.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        log.info("[PlayerHeadOnJoin] Plugin is now loaded, created by Kestrel!");
        log.info("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
	}
	
	//Disabling plugin
	public void onDisable() {
		Bukkit.getLogger().info("[PlayerHead] Plugin is now disabling...");
		plugin = null;
		Bukkit.getLogger().info("[PlayerHead] Plugin is now disabled! :(");
	}
	
	//Showing help message
	public void showHelp(CommandSender sender){
		String prefix = getConfig().getString("plugin_prefix").replace(arrowplaceholder, arrowsymbol).replaceAll(colorplaceholder, colorsymbol);
		sender.sendMessage("§f ");
		sender.sendMessage(prefix+" §7PlayerHeadOnJoin, Version: "+getDescription().getVersion()+", created by §bKestrel§7.");
		sender.sendMessage(prefix+" §7Commands:");
		sender.sendMessage(prefix+" §7/playerhead help§8 - §fShow plugin information and help.");
		sender.sendMessage(prefix+" §7/playerhead reload§8 - §fReload the config.");
		sender.sendMessage(prefix+" §7/playerhead disable§8 - §fDisable the plugin.");
		sender.sendMessage("§f ");
	}
	
	//Command management
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		String prefix = getConfig().getString("plugin_prefix").replace(arrowplaceholder, arrowsymbol).replaceAll(colorplaceholder, colorsymbol);
		String reload = getConfig().getString("reload_msg").replaceAll(colorplaceholder, colorsymbol);
		String disable = getConfig().getString("disable_msg").replaceAll(colorplaceholder, colorsymbol);
		// Also swaps %ph_cmdusage% for "/playerhead help" in the bad-argument message.
		String badarguments = getConfig().getString("badarg_msg").replaceAll(colorplaceholder, colorsymbol).replaceAll(cmdusageplaceholder, cmdusage);
		//Only handle the playerhead command
		if (cmd.getName().equalsIgnoreCase("playerhead")){
			// Checked first so that args[0] is never read from an empty array.
			if (args.length == 0){
				sender.sendMessage(prefix+" "+badarguments);
			} else if (args[0].equalsIgnoreCase("help")){
				showHelp(sender);
			} else if (args[0].equalsIgnoreCase("disable")){
				// A sender without the permission gets no reply at all.
				if (sender.hasPermission("playerhead.disable")){
					// The confirmation below is sent after the plugin has been disabled.
					pm.disablePlugin(plugin);
					sender.sendMessage(prefix+" "+disable);
				}
			} else if (args[0].equalsIgnoreCase("reload")){
				if (sender.hasPermission("playerhead.reload")){
					// The cached flags must be refreshed here because they are not read on each
					// use.
					reloadConfig();
					loreEnabled = getConfig().getBoolean("HeadItemLoreEnabled");
					delayEnabled = getConfig().getBoolean("HeadItemDelayEnabled");
					sender.sendMessage(prefix+" "+reload);
				}
			} else {
				sender.sendMessage(prefix+" "+badarguments);
			}
		}
		// Every path returns false, so Bukkit also sends the sender the usage text from the plugin
		// description.
		return false;
	}
	
	//Run the command unless the player is still waiting out the delay
	public void Delay(Player p){
		String msgprefix = getConfig().getString("msg_prefix").replace(arrowplaceholder, arrowsymbol).replaceAll(colorplaceholder, colorsymbol);
		// The map holds, per player name, the time in milliseconds of the last run.
		if (delay.containsKey(p.getName())){
			double then = delay.get(p.getName());
			double now = new Date().getTime();
			// The config gives seconds. For example, 5 becomes 5000 ms.
			int timeDelay = getConfig().getInt("HeadItemDelay") * 1000;
			// Example: last run at 10000, now 12000, delay 5000. The 2000 ms elapsed is under the
			// delay, so the message shows 5.0 - 2.0 = "3.0". If the elapsed time equals the delay
			// exactly, neither branch runs.
			if (now - then > timeDelay) {
				delay.put(p.getName(), now);
				runCommand(p);
			} else if (now - then < timeDelay){
				// Seconds left until the item can be used again.
				double timeLeftDelay = timeDelay /1000;
				double timePast = (now - then) / 1000;
				double left = timeLeftDelay - timePast;
				String leftFormated = String.format("%.1f", left);
				String delaymsg = getConfig().getString("delay_msg").replaceAll(colorplaceholder, colorsymbol).replaceAll(delayplaceholder, leftFormated);
				p.sendMessage(msgprefix+" "+delaymsg);
			}
		} else{
			// A player's first use runs at once and starts the delay from now.
			delay.put(p.getName(), (double)new Date().getTime());
			runCommand(p);
		}
	}
	
	//Run command
	public void runCommand(Player p){
		// The method name is compared without regard to case. An unrecognised name runs nothing.
		if (getConfig().getString("HeadItemCommandMethod").equalsIgnoreCase("console")){
			getServer().dispatchCommand(getServer().getConsoleSender(), getConfig().getString("HeadItemCommand").replaceAll(playernameplaceholder, p.getName()).replaceAll(colorplaceholder, colorsymbol));
		}
		// Here the player runs the command under their own permissions.
		if (getConfig().getString("HeadItemCommandMethod").equalsIgnoreCase("playerperform")){
			p.performCommand(getConfig().getString("HeadItemCommand").replaceAll(playernameplaceholder, p.getName()).replaceAll(colorplaceholder, colorsymbol));
		}
		if (getConfig().getString("HeadItemCommandMethod").equalsIgnoreCase("playeralias")){
			// This only passes a preprocess event with a leading "/" to listeners. The call itself
			// does not run the command.
			pm.callEvent(new PlayerCommandPreprocessEvent(p, "/"+getConfig().getString("HeadItemCommand").replaceAll(playernameplaceholder, p.getName()).replaceAll(colorplaceholder, colorsymbol)));
		}
		if (getConfig().getString("HeadItemCommandMethod").equalsIgnoreCase("playerdispatch")){
			getServer().dispatchCommand(p, getConfig().getString("HeadItemCommand").replaceAll(playernameplaceholder, p.getName()).replaceAll(colorplaceholder, colorsymbol));
		}
	}
	
	//On Player Join Event
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		// A head is given on every join, not only the first.
		GiveHead(p);
	}
	
	//Player Head item
	public void GiveHead(Player p){
		ItemStack PlayerHead = new ItemStack(Material.SKULL_ITEM, 1);
		// Data value 3 picks the player-head variant of the legacy skull item.
		PlayerHead.setDurability((short)3);
		SkullMeta PlayerHeadMeta = (SkullMeta)PlayerHead.getItemMeta();
		String Name = getConfig().getString("HeadItemName").replaceAll(colorplaceholder, colorsymbol).replaceAll(playernameplaceholder, p.getName());
		// The config slot counts from 1, and the inventory counts from 0. For example, 1 becomes
		// 0, the first hotbar slot.
		int Slot = getConfig().getInt("HeadItemSlot")-1;
		// All three lore lines are always built, but they are only applied when lore is enabled.
		String[] lore = {getConfig().getString("HeadItemLore1").replaceAll(colorplaceholder, colorsymbol), getConfig().getString("HeadItemLore2").replaceAll(colorplaceholder, colorsymbol), getConfig().getString("HeadItemLore3").replaceAll(colorplaceholder, colorsymbol)};
		if (loreEnabled){
			PlayerHeadMeta.setLore(Arrays.asList(lore));
		}
		PlayerHeadMeta.setDisplayName(Name);
		PlayerHeadMeta.setOwner(p.getName());
		PlayerHead.setItemMeta(PlayerHeadMeta);
		// Replaces whatever item was already in that slot.
		p.getInventory().setItem(Slot, PlayerHead);
	}
	
	//On interact with head item
	@EventHandler
	public void onInteract(PlayerInteractEvent e){
		if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK){
				if (e.getPlayer().getItemInHand().getType() == Material.SKULL_ITEM){
					// Any skull whose name matches, ignoring case, counts as the head item. A
					// skull with no display name never matches.
					if (getConfig().getString("HeadItemName").replaceAll(colorplaceholder, colorsymbol).replaceAll(playernameplaceholder, e.getPlayer().getName()).equalsIgnoreCase(e.getPlayer().getItemInHand().getItemMeta().getDisplayName())){
						Player p = e.getPlayer();
						if (delayEnabled){
							Delay(p);
						} else {
							runCommand(p);
						}
					}
				}
		}
	}
}
