/*
 * Gates promotion out of a configured default permission group behind either a shared password or
 * single- or multi-use tokens stored in the plugin config. onEnable writes the config defaults,
 * registers the player listener and then looks up the Vault Permission provider into the static
 * perms field. Both onCommand and the listener read that field for group checks and changes.
 * onCommand dispatches on the command name to apply, applyreload, token and createtoken. The token
 * commands keep their state under the config section tokens.<id> with usage and group keys.
 */
package me.lanlalix.pWPromote;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PWPromote extends JavaPlugin {

	/**
	 * Static so the listener can reach it without a plugin reference; it stays null until
	 * setupPermissions finds a registered provider.
	 */
	public static Permission perms = null;

	/**
	 * Returns true only when a Permission service is registered and its provider is non-null;
	 * onEnable ignores the result.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> rsp = getServer()
				.getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			return false;
		}
		perms = rsp.getProvider();
		if (perms != null) {
			return true;
		}
		return false;
	}

	public void loadConfiguration() {

		// The existence check only drives the log message; the path is relative to the server's
		// working directory.
		final File f = new File("plugins/PWPromote/config.yml");

		if (!f.exists()) {
			System.out
					.println("[PWPromote] No config file found, creating one..");
		}

		getConfig().options()
				.header("Usable variables: $player , $group , $password; newline for a new line");
		// copyDefaults merges the bundled default values into the loaded config, so saveConfig
		// writes any missing keys to disk.
		getConfig().options().copyDefaults(true);
		getConfig().options().copyHeader(true);
		saveConfig();
	}

	/**
	 * Built during field initialization, so the listener's static plugin reference is set before
	 * onEnable registers it.
	 */
	private final PWPromotePlayerListener playerListener = new PWPromotePlayerListener(
			this);
	Logger log = Logger.getLogger("Minecraft");

	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		log.info("[" + "PWPromote" + "]" + " ver" + pdfFile.getVersion()
				+ " disabled!");
	}

	@Override
	public void onEnable() {

		loadConfiguration();
		PluginDescriptionFile pdfFile = this.getDescription();
		PluginManager pm = this.getServer().getPluginManager();

		pm.registerEvents(playerListener, this);
		log.info("[" + "PWPromote" + "]" + " ver." + pdfFile.getVersion()
				+ " enabled!");
		// Runs after registerEvents, so the permissions field is filled during onEnable, before
		// the listener's handlers read it.
		setupPermissions();

	}

	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {

		if (command.getName().equalsIgnoreCase("apply")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("You have to be a Player!");
				return true;
			}
			Player player = (Player) sender;
			String pw = getConfig().getString("Password");
			String defaultgroup = getConfig().getString("Defaultgroup");
			String group = getConfig().getString("Group");
			// Only players whose primary group equals Defaultgroup may apply; a player already
			// promoted gets the red refusal.
			if (!(perms.getPrimaryGroup(player).equals(defaultgroup))) {
				player.sendMessage(ChatColor.RED
						+ "You have to be in group " + defaultgroup
						+ " to use this command!");
				return true;
			}
			// With any argument count other than one, control falls through the later checks and
			// the method returns false.
			if (args.length == 1) {
				if (args[0].equals(pw)) {
					// Removing first and then adding moves the player from the default group to
					// Group.
					perms.playerRemoveGroup(player, defaultgroup);
					perms.playerAddGroup(player, group);
					player.sendMessage(ChatColor.GREEN
							+ "You have been succsesfully promoted to "
							+ group + " group!");
					System.out.println("[PWPromote]User " + player.getName()
							+ " has been promoted to " + group + " Group!");
					return true;
				} else {
					player.sendMessage(ChatColor.RED + "Wrong Password");
					return true;
				}
			}
		}
		if (command.getName().equalsIgnoreCase("applyreload")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (perms.playerHas(player, "pwpromote.reload")) {
					reloadConfig();
					// Saving right after the reload writes back what was just read, adding any
					// default keys.
					saveConfig();
					sender.sendMessage(ChatColor.GREEN
							+ "[PWPromote]Config succsesfully reloaded");
					return true;
				} else {
					player.sendMessage(ChatColor.RED
							+ "You don't have permissions to use this command!");
					return true;
				}
			} else {
				reloadConfig();
				saveConfig();
				System.out
						.println("[PWPromote]Config succsesfully reloaded!");
				return true;
			}
		}

		if (command.getName().equalsIgnoreCase("token")) {
			if (args.length == 1) {
				if (sender instanceof Player) {
					Player player = (Player) sender;
					// The argument is the token id and is used directly as a config path segment.
					if (getConfig().contains("tokens." + args[0])) {
						if (perms.has(player, "pwpromote.token.use." + args[0])) {
							// Replaces whatever the primary group is, not just Defaultgroup, so
							// any permitted player can use a token.
							perms.playerRemoveGroup(player, perms.getPrimaryGroup(player));
							perms.playerAddGroup(player, getConfig().getString("tokens." + args[0] + ".group"));
							player.sendMessage(ChatColor.GREEN
									+ "You have been succsesfully promoted to "
									+ getConfig().getString("tokens." + args[0]
											+ ".group") + " group!");
							System.out.println("[PWPromote]Player "
									+ player.getName() + " has used token "
									+ args[0] + " and has been promotet to "
									+ getConfig().getString("tokens." + args[0] + ".group")
									+ " group!");
							// usage is stored as a string. A count of 1 deletes the token, and a
							// larger count is decremented, for example "3" becomes "2". Zero or
							// negative leaves the token untouched and usable without limit.
							String usage = getConfig().getString("tokens." + args[0] + ".usage");
							int u = Integer.valueOf(usage);
							if (u > 0) {
								if (u == 1) {
									getConfig().set("tokens." + args[0], null);
									saveConfig();
								} else {
									u--;
									getConfig().set("tokens." + args[0] + ".usage", String.valueOf(u));
								}
								saveConfig();
								return true;
							
							}
							return true;
						} else {
							player.sendMessage(ChatColor.RED + 
									"You have no permissions to use this token!");
							return true;
						}
					} else {
						player.sendMessage(ChatColor.RED
								+ "This Token does not exist!");
						return true;
					}
				} else {
					System.out
							.println("[PWPromote]You have to be a player to use a token!");
					return true;
				}
			}
		}
		if (command.getName().equalsIgnoreCase("createtoken")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (!perms.has(player, "pwpromote.token.create")) {
					player.sendMessage(ChatColor.RED + "You do not have permissions to create a token!");
					return true;
				}
				else {
					if(args.length == 2) {
						try {
							// Parsed only to check that the usage count is numeric; the raw string
							// is what gets stored.
							Integer.parseInt(args[1]);
							Random r = new SecureRandom();
							// A random long rendered in base 36 becomes the token id, giving short
							// alphanumeric config keys.
							String token = Long.toString(Math.abs(r.nextLong()), 36);
							getConfig().set("tokens." + token + 
									".usage", args[1]);
							getConfig().set("tokens." + token + 
									".group", args[0]);
							saveConfig();
							player.sendMessage(ChatColor.GREEN + "[PWPromote]Created token " + token + " for group " + args[0]);
							return true;
						} catch( NumberFormatException nFE) {
							player.sendMessage(ChatColor.RED + "Usage has to be a number!");
							return true;
						}
					}
				}
			}
			else {
				// The console path repeats the player path without a permission check.
				if(args.length == 2) {
					try {
						Integer.parseInt(args[1]);
						Random r = new SecureRandom();
						String token = Long.toString(Math.abs(r.nextLong()), 36);
						getConfig().set("tokens." + token + 
								".usage", args[1]);
						getConfig().set("tokens." + token + 
								".group", args[0]);
						saveConfig();
						System.out.println("[PWPromote]Created token " + token + " for group " + args[0]);
						return true;
					} catch( NumberFormatException nFE) {
						System.out.println("Usage has to be a number!");
						return true;
					}
				}
			}
		}
		
		// Reached for unmatched commands or wrong argument counts; false makes Bukkit reply with
		// the command's usage text.
		return false;
	}

}
