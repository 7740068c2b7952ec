// Stand-in for the Bukkit API's static entry point: only the member the plug-ins call.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	/** The online player with that name, ignoring case, or null. */
	public static Player getPlayer(String name) {
		return server.players.get(name.toLowerCase());
	}
}
