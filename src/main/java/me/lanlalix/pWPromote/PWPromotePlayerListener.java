/*
 * Enforces restrictions on players still in the configured default group: a join greeting, frozen
 * movement and muted chat. Each handler rereads the config through the static plugin reference and
 * compares the player's primary group from PWPromote.perms. A config reload therefore takes effect
 * on the next event without re-registering anything.
 */
package me.lanlalix.pWPromote;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class PWPromotePlayerListener implements Listener {

	/**
	 * Static and assigned in the constructor; PWPromote sets it when it builds its listener field.
	 */
	public static PWPromote plugin;

	public PWPromotePlayerListener(PWPromote pw) {
		plugin = pw;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {

		Player player = event.getPlayer();
		String pw = plugin.getConfig().getString("Password");
		String defaultgroup = plugin.getConfig().getString("Defaultgroup");
		String group = plugin.getConfig().getString("Group");

		if (PWPromote.perms.getPrimaryGroup(player).equals(defaultgroup)) {

			String msg = plugin.getConfig().getString("Message");
			// "&" becomes the section sign so config text can carry colour codes.
			msg = msg.replace("&", "§");
			msg = msg.replace("$player", player.getName());
			msg = msg.replace("$group", group);
			msg = msg.replace("$password", pw);

			// The literal word "newline" splits the message, so "Welcomenewline/apply <pw>" is
			// sent as the two lines "Welcome" and "/apply <pw>".
			for (String msg1 : msg.split("newline")) {
				player.sendMessage(msg1);
			}
		}
	}
	

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {

		Player player = event.getPlayer();
		String defaultgroup = plugin.getConfig().getString("Defaultgroup");

		if (PWPromote.perms.getPrimaryGroup(player).equals(defaultgroup)) {

			if (plugin.getConfig().getBoolean("Freeze") == true) {

				// Cancelling a move event keeps the player at their previous position.
				event.setCancelled(true);

			}
		}

	}

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {

		Player player = event.getPlayer();
		String defaultgroup = plugin.getConfig().getString("Defaultgroup");
		String group = plugin.getConfig().getString("Group");

		if (plugin.getConfig().getBoolean("Mute") == true
				&& PWPromote.perms.getPrimaryGroup(player).equals(defaultgroup)) {

			// Cancelling hides the chat line from everyone; the sender instead gets Mutemessage
			// with $player and $group replaced.
			event.setCancelled(true);
			String msg = plugin.getConfig().getString("Mutemessage");
			msg = msg.replace("&", "§");
			msg = msg.replace("$player", player.getName());
			msg = msg.replace("$group", group);
			player.sendMessage(msg);

		}

	}

}
