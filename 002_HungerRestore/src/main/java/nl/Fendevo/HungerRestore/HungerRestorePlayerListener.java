/*
 * Records each player's food level when they die and, one tick after they respawn, sets it to the
 * larger of that saved value and the configured minimum. Players with hungerrestore.except are
 * left untouched. It shares state with the main plugin through a static reference set in the
 * constructor.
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

public class HungerRestorePlayerListener implements Listener  {
	public static HungerRestore plugin;
	public final Logger log = Logger.getLogger("Minecraft");
	
    public Player player = null;
    /**
     * Keyed by Player object, filled on death and never cleared, so the last death's value is
     * reused on every later respawn.
     */
    public Map<Player, Integer> HungerLevel = new HashMap<Player, Integer>();
    
    public HungerRestorePlayerListener(HungerRestore instance) {
        plugin = instance;
    }
	
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerRespawn(final PlayerRespawnEvent event){
        // The food update runs one tick later on the main thread instead of inside the respawn
        // event itself.
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
            @Override
            public void run(){
                Player player = event.getPlayer();
                if(!player.hasPermission("hungerrestore.except")) {
                	// The clamp changes the shared plugin field, so the clamped value stays in
                	// effect until the next config load; for example, a config value of 25 becomes
                	// 20.
                	if(plugin.hungerrestorehungerstandardhunger > 20) {
                		plugin.hungerrestorehungerstandardhunger = 20;
                	} 
                	else if(plugin.hungerrestorehungerstandardhunger < 1) {
                		plugin.hungerrestorehungerstandardhunger = 1;
                	}
                	Integer savedHunger = HungerLevel.get(player);
                	// With a minimum of 7, a saved level of 3 gives 7, a saved level of 15 gives
                	// 15, and no saved entry gives 7.
                	if(savedHunger == null || plugin.hungerrestorehungerstandardhunger > savedHunger) {
                		player.setFoodLevel(plugin.hungerrestorehungerstandardhunger);
                	}
                	else {
                		player.setFoodLevel(savedHunger);
                	}
                }
            }
        }, 1L);
    }
    
	@EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event){
	    Player player = event.getEntity();
	    plugin.hungerbar = player.getFoodLevel();
        HungerLevel.put(player, plugin.hungerbar);		
    }
}
