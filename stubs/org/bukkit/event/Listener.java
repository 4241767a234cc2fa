// Stands in for Bukkit's event listener type.
package org.bukkit.event;

public interface Listener {
}
