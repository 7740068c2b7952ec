// Stand-in for the Bukkit API's Player: a name, the permissions it was given and a food level.
// What it is sent and each change of its food level go to the Minecraft logger.
package org.bukkit.entity;

import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private static final Logger log = Logger.getLogger("Minecraft");
	private final String name;
	private final Set<String> permissions;
	private int foodLevel = 20;

	public Player(String name, Set<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		log.info("[" + name + "] " + message);
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
		log.info(name + " food level: " + foodLevel);
	}

	@Override
	public String toString() {
		return name;
	}
}
