/*
 * Main Bukkit plugin class that sets a minimum food level for respawning players and handles the
 * /hungerrestore command. On enable it registers the shared listener and loads the configured
 * minimum into a public field, which the listener reads on every respawn. The command either shows
 * help or re-reads the config from disk. Players are checked for permissions, while console
 * senders get the same replies through the logger.
 */
package nl.Fendevo.HungerRestore;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class HungerRestore extends JavaPlugin {
	public static HungerRestore plugin;
    public final Logger log = Logger.getLogger("Minecraft");

    /**
     * Created when the plugin object is built and handed this instance, so the listener's static
     * plugin reference points here before any event is registered.
     */
    public final HungerRestorePlayerListener playerListener = new HungerRestorePlayerListener(this);

    //Defaults, the standard hunger is overwritten from the config
    public int hungerbar = 20;
    /**
     * Fallback when the config key is missing; the listener later clamps it into 1..20 and writes
     * the clamped value back here.
     */
    public int hungerrestorehungerstandardhunger = 7;

    
    //When you disable the plugin
    @Override
    public void onDisable() {
    	PluginDescriptionFile pdfFile = this.getDescription();
        log.info(pdfFile.getName() + " by Ashcombe is now disabled.");
    }

    //When you enable the plugin
    @Override
    public void onEnable() {
    	PluginDescriptionFile pdfFile = this.getDescription();
        log.info(pdfFile.getName() + " by Ashcombe is now enabled.");
    	
        this.getServer().getPluginManager().registerEvents(this.playerListener, this);
        
        loadConfig();
    }
    
    public void loadConfig(){
    	// Copies the defaults from the plugin's bundled config into the loaded config, and the
    	// following save writes them to disk.
    	getConfig().options().copyDefaults(true);
        saveConfig();
    	
    	// The current field value is passed as the default, so a missing key keeps whatever was
    	// last loaded: 7 at first, or the previous value after a reload.
    	hungerrestorehungerstandardhunger = getConfig().getInt("hungerrestore.hunger.standardhunger", hungerrestorehungerstandardhunger);

        saveConfig();
    }

    //If a plugin command is used
    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        // Stays null for console and other non-player senders, which get their replies through the
        // logger.
        Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}

		if (command.getName().equalsIgnoreCase("hungerrestore")) {
			if (args.length == 0) {
				if (player == null) {
					log.info("[HungerRestore]=============================");
					log.info("/hungerrestore - Displays HungerRestore info.");
					log.info("/hungerrestore reload - Reloads the HungerRestore config.");
					log.info("[Ashcombe]==================================");
					return true;
				}
				// The info permission is needed to see the help, and the reload line is shown only
				// to players who may also reload.
				if (player.hasPermission("hungerrestore.info")) {
					player.sendMessage("§6[§aHungerRestore§6]============================");
					player.sendMessage("§f/hungerrestore - Displays HungerRestore info.");
					if (player.hasPermission("hungerrestore.reload")) {
						player.sendMessage("§f/hungerrestore reload - Reloads the HungerRestore config.");
					}
					player.sendMessage("§6[§aAshcombe§6]==================================");
					log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore");
				}
				else {
					player.sendMessage("§cYou have no permission to do that!");
				}
				return true;
			}
			else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("reload")) {
					if (player == null) {
						// reloadConfig re-reads the file from disk first; without it, loadConfig
						// would only see the cached values.
						reloadConfig();
						loadConfig();
						log.info("Reload succesful.");
						return true;
					}
					if (player.hasPermission("hungerrestore.reload")) {
						reloadConfig();
	                    loadConfig();
						player.sendMessage("§6Reload succesful.");
						log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore reload");
					}
					else {
						player.sendMessage("§cYou have no permission to do that!");
					}
					return true;
				}
				else {
					if (player == null) {
						log.info("Unknown command. Please do /hungerrestore!");
					}
					else {
						player.sendMessage("§cUnknown command. Please do /hungerrestore!");
					}
					return true;
				}
			}
			else {
				if (player == null) {
					log.info("Unknown command. Please do /hungerrestore!");
				}
				else {
					player.sendMessage("§cUnknown command. Please do /hungerrestore!");
				}
				return true;
			}
		}
		// Reached only for other commands routed to this plugin, so Bukkit handles them as
		// unhandled.
		return false;
    }
}
