/*
 * Carries a player's hunger across death. On death it stores the player's food level in a map
 * keyed by Player, and in the plugin's hungerbar field. One tick after respawn it sets the food
 * level to the higher of that stored level and the configured standard. Players with
 * hungerrestore.except are skipped, and a chat message is sent when the plugin's message setting
 * is on.
 */
package nl.Fendevo.HungerRestore;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;

public class HungerRestorePlayerListener implements Listener {
	
	public final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Static, so the plugin set by the most recent constructor call is shared by every instance.
	 */
	public static HungerRestore plugin;
	public Player player = null;
	/**
	 * A second death by the same player overwrites that player's entry.
	 */
	public Map<Player, Integer> HungerLevel = new HashMap<Player, Integer>();

	public HungerRestorePlayerListener(HungerRestore plugin) {
		HungerRestorePlayerListener.plugin = plugin;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		final PluginDescriptionFile pdfFile = plugin.getDescription();
		// Scheduled one tick later on the main thread, so the food level is set after the respawn
		// event has finished.
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
		    public void run() {
		    	Player player = event.getPlayer();
		    	if (player.hasPermission("hungerrestore.except")) {
		    		// Do nothing.
		    	} else {
		    		// The clamp writes back into the plugin's field, so a configured 25 stays at
		    		// 20 until the config is loaded again.
		    		if (plugin.hungerrestorehungerstandardhunger > 20) {
		    			plugin.hungerrestorehungerstandardhunger = 20;
		    		} else if (plugin.hungerrestorehungerstandardhunger < 1) {
		    			plugin.hungerrestorehungerstandardhunger = 1;
		    		}
		    		// Gives the higher of the standard and the death level. With standard 7, a
		    		// death at 3 gives 7 and a death at 15 gives 15. With no death on record it
		    		// gives the standard.
		    		if (!HungerLevel.containsKey(player) || plugin.hungerrestorehungerstandardhunger > HungerLevel.get(player)) {
		    			player.setFoodLevel(plugin.hungerrestorehungerstandardhunger);
		    		} else {
		    			player.setFoodLevel(HungerLevel.get(player));
		    		}
		    		if (plugin.hungerrestorehungermessage == true) {
		    			player.sendMessage("§6[§a" + pdfFile.getName() + "§6] Your hungerbar is the same, thanks to " + pdfFile.getName() + "!");
		    		}
		    	}
		    }
		}, 1L);
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player player = event.getEntity();
		plugin.hungerbar = player.getFoodLevel();
		HungerLevel.put(player, plugin.hungerbar);
	}
}
