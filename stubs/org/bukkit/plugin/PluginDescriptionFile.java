// Stands in for Bukkit's plug-in description, read from plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile {
	private final FileConfiguration yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = new FileConfiguration(null, in);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	/**
	 * Bukkit offers no getUsage; its commands come as one map from getCommands.
	 */
	public String getUsage(String command) {
		return yaml.getString("commands." + command + ".usage");
	}
}
