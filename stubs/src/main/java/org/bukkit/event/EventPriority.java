// Stand-in for the Bukkit API's EventPriority: only the value the plug-ins use.
package org.bukkit.event;

public enum EventPriority {
	NORMAL
}
