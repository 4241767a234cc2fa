// Stands in for the Bukkit server: starts the plug-in that plugin.yml names and runs console lines.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Permission permission = new Permission();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = message -> System.out.println(message);
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;

	public Server(File pluginsFolder) throws ReflectiveOperationException {
		servicesManager.register(Permission.class, permission);
		// Only the one plugin.yml on the class path is read and its plug-in enabled at once,
		// without the dependency and load-order handling Bukkit applies to plug-in jars.
		description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * Bukkit has no such method: here the first word names a player, created on first use, even
	 * for console lines.
	 */
	public void dispatch(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +", 3);
		String action = words.length > 1 ? words[1] : "";
		String rest = words.length > 2 ? words[2] : "";
		Player player = players.computeIfAbsent(words[0], Player::new);
		if (action.equals("join")) {
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (action.equals("move")) {
			boolean stays = pluginManager.callEvent(new PlayerMoveEvent(player)).isCancelled();
			System.out.println(words[0] + (stays ? " stays" : " moves"));
		} else if (action.equals("chat")) {
			if (!pluginManager.callEvent(new PlayerChatEvent(player)).isCancelled()) {
				System.out.println("<" + words[0] + "> " + rest);
			}
		} else if (action.equals("perm")) {
			permission.playerAdd(player, rest);
		} else if (action.startsWith("/")) {
			run(player, action.substring(1) + " " + rest);
		} else {
			run(console, line);
		}
	}

	private void run(CommandSender sender, String line) {
		String[] args = line.trim().split(" +");
		String usage = description.getUsage(args[0]);
		if (usage == null) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.onCommand(sender, new Command(args[0]), args[0], Arrays.copyOfRange(args, 1, args.length))) {
			sender.sendMessage(usage.replace("<command>", args[0]));
		}
	}

	public static void main(String[] args) throws ReflectiveOperationException {
		Server server = new Server(new File("plugins"));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			if (line.trim().equals("stop")) {
				break;
			}
			server.dispatch(line);
		}
		server.plugin.onDisable();
	}
}
