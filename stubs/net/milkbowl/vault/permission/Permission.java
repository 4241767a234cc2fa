// Stands in for Vault's permission service and the permissions plug-in behind it.
package net.milkbowl.vault.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class Permission {
	private final Map<String, List<String>> groups = new HashMap<>();
	/** Each granted permission as "player permission". */
	private final Set<String> permissions = new HashSet<>();

	private List<String> groups(Player player) {
		// Every player starts in the single group default here; Vault instead reports the groups
		// kept by the installed permissions plug-in.
		return groups.computeIfAbsent(player.getName(), name -> new ArrayList<>(Arrays.asList("default")));
	}

	public String getPrimaryGroup(Player player) {
		return groups(player).get(0);
	}

	public boolean playerAddGroup(Player player, String group) {
		return groups(player).add(group);
	}

	public boolean playerRemoveGroup(Player player, String group) {
		return groups(player).remove(group);
	}

	public boolean playerAdd(Player player, String permission) {
		return permissions.add(player.getName() + " " + permission);
	}

	public boolean playerHas(Player player, String permission) {
		return permissions.contains(player.getName() + " " + permission);
	}

	public boolean has(Player player, String permission) {
		return playerHas(player, permission);
	}
}
