/*
 * Bukkit plugin main class that restores a player's hunger bar on respawn. On enable it registers
 * the death and respawn listener and loads two settings into public fields: the standard hunger
 * level and whether to send a respawn message. The listener reads these fields when its events
 * fire. It also starts an async repeating task that reads an RSS feed, parses the first item's
 * title as a version number, and logs a warning when that number is higher than the running one.
 * The /hungerrestore command shows info, reloads the config, or sets an online player's food
 * level; a console sender skips all permission checks.
 */
package nl.Fendevo.HungerRestore;

import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HungerRestore extends JavaPlugin {

	/**
	 * Both classes ask for the logger by the same name, so they get one shared Logger instance and
	 * write to the same log.
	 */
	public final Logger log = Logger.getLogger("Minecraft");
	/**
	 * The constructor stores this plugin in the listener's static field, which is how the listener
	 * later reads the hunger settings.
	 */
	public final HungerRestorePlayerListener playerListener = new HungerRestorePlayerListener(this);
	/**
	 * Overwritten by the listener with the food level of whichever player died last; 20 is a full
	 * bar.
	 */
	public int hungerbar = 20;
	public static HungerRestore plugin;
	/**
	 * Doubles as the fallback in loadConfig when the key is missing; the respawn task clamps it to
	 * the range 1 to 20.
	 */
	public int hungerrestorehungerstandardhunger = 7;
	public boolean hungerrestorehungermessage = true;
	/**
	 * Both version fields hold a version with its first dot removed, so the two can be compared as
	 * plain doubles.
	 */
	private double newVersion;
	private double currentVersion;

	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		this.log.info(pdfFile.getName() + " by Brannick is now disabled.");
	}
	
	@Override
	public void onEnable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		this.log.info(pdfFile.getName() + " by Brannick is now enabled.");

		// The listener reads the settings fields only when an event fires, so loading the config
		// after registering still gives it the loaded values.
		getServer().getPluginManager().registerEvents(playerListener, this);
		
		loadConfig();
		
        // Drop the first dot so a version like 1.2.3 becomes the number 12.3
        currentVersion = Double.valueOf((getDescription().getVersion().replaceFirst("\\.", "")));
        // Check for updates every 432000 ticks (6 hours at 20 ticks per second)
        getServer().getScheduler().scheduleAsyncRepeatingTask(this, new Runnable() {   
        	// Runs off the main server thread, so the blocking network read in updateCheck does
        	// not stall the game.
        	public void run() {
            	try{   
            		newVersion = updateCheck(currentVersion);
            		// Strictly greater, so an equal version stays silent; for example, running
            		// 1.2.3 (12.3) against a feed showing 1.2.4 (12.4) logs the warning.
            		if (newVersion > currentVersion) {
            			log.warning("* ! * ! * ! * ! * ! * ! * ! * ! ");
            			log.warning(pdfFile.getName() + " v" + newVersion + " is out! You are running: " + pdfFile.getName() + " v" + currentVersion);
            			log.warning("Update" + pdfFile.getName() + " at: http://dev.bukkit.org/server-mods/hungerrestore");
            			log.warning("* ! * ! * ! * ! * ! * ! * ! * ! ");
            		}
            	} catch (Exception e) {
            		// updateCheck already catches its own errors and logs code Z101, so this
            		// handler only sees failures raised outside that method.
            		log.severe("[" + pdfFile.getName() + "] Error tring to show updates. Error code: Z102");
            	}
        	}
        },0, 432000L);
	}
	
	/**
	 * Downloads the feed, takes the text of the first item's title, and converts it to a
	 * comparable number; on any exception it returns currentVersion, so the caller's greater-than
	 * test fails and no warning is logged.
	 */
	public double updateCheck(double currentVersion) throws Exception {
		PluginDescriptionFile pdfFile = this.getDescription();
		String pluginUrlString = "http://dev.bukkit.org/server-mods/hungerrestore/files.rss";
		try{
			URL url = new URL(pluginUrlString);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features and the setting below stop the parser from loading external
			// entities or a DTD, so it reads only the fetched stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(url.openConnection().getInputStream());
			// Normalizing merges adjacent text nodes, so the title's whole text sits in the single
			// child node read below.
			doc.getDocumentElement().normalize();
			NodeList nodes = doc.getElementsByTagName("item");
			// With no item elements this is null, and the next line throws; the catch then returns
			// currentVersion.
			Node firstNode = nodes.item(0);
			// If it is not an element, the method falls through and returns currentVersion.
			if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element firstElement = (Element)firstNode;
				NodeList firstElementTagName = firstElement.getElementsByTagName("title");
				Element firstNameElement = (Element)firstElementTagName.item(0);
				NodeList firstNodes = firstNameElement.getChildNodes();
				// After removing the name, the first dot is dropped as for currentVersion, so 1.2.3
				// becomes 12.3. The rest must parse as a double or the catch applies.
				return Double.valueOf((firstNodes.item(0).getNodeValue().replace("HungerRestore", "").replaceFirst("\\.", "").trim()));
			}
		} catch (Exception e){
			this.log.severe("[" + pdfFile.getName() + "] Error tring to check for updates. Error code: Z101");
			return currentVersion;
		}
		return currentVersion;
	}
	
    /**
     * copyDefaults together with the first save writes any default keys missing from the config
     * file to disk. The two fields are then read back, each using its current value as the
     * fallback.
     */
    public void loadConfig() {
    	getConfig().options().copyDefaults(true);
    	saveConfig();

    	// Because the fallback is the field itself, a key that cannot be read keeps the previous
    	// value, which is 7 on first load.
    	hungerrestorehungerstandardhunger = getConfig().getInt("hungerrestore.hunger.standardhunger", hungerrestorehungerstandardhunger);
    	hungerrestorehungermessage = getConfig().getBoolean("hungerrestore.hunger.message", hungerrestorehungermessage);

    	saveConfig();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        PluginDescriptionFile pdfFile = this.getDescription();
        // A null player means the sender is the console or another non-player sender; each branch
        // below uses this to choose between the log and a chat message.
        Player player = null;
        if (sender instanceof Player) {
        player = (Player) sender;
        }
        // Every branch under this name returns true, so Bukkit never prints its own usage text for
        // /hungerrestore.
        if(command.getName().equalsIgnoreCase("hungerrestore")) {
            if (args.length == 0) {
                // The console always sees all three usage lines, while a player sees only the
                // lines their permissions allow.
                if (player == null) {
                	this.log.info("[" + pdfFile.getName() + "]=============================");
                	this.log.info("/hungerrestore - Displays HungerRestore info.");
                    this.log.info("/hungerrestore reload - Reloads the HungerRestore config.");
                    this.log.info("§f/hungerrestore set <player> <amount> - Set the FoodLevel of the player.");
                    this.log.info("[Brannick]==================================");
                    return true;
                } else {
                	if (player.hasPermission("hungerrestore.info")) {
	                	player.sendMessage("§6[§a" + pdfFile.getName() + "§6]============================");
	                	player.sendMessage("§f/hungerrestore - Displays HungerRestore info.");
	                	if (player.hasPermission("hungerrestore.reload")) {
	                		player.sendMessage("§f/hungerrestore reload - Reloads the HungerRestore config.");
	                	}
	                	if (player.hasPermission("hungerrestore.set")) {
	                		player.sendMessage("§f/hungerrestore set <player> <amount> - Set the FoodLevel of the player.");
	                	}
	                	player.sendMessage("§6[§aBrannick§6]==================================");
	                    this.log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore");
	                    return true;
                	} else {
                		player.sendMessage("§cYou have no permission to do that!");
                		return true;
                	}
                }
            } else if (args.length == 1) {
            	// reloadConfig re-reads the file from disk and loadConfig then copies its values
            	// into the fields; in the reverse order the fields would keep the old values.
            	if (args[0].equalsIgnoreCase("reload")) {
            		if (player == null) {
                		reloadConfig();
                		loadConfig();
                		this.log.info("Reload succesful.");
                		return true;
                	} else {
                		if (player.hasPermission("hungerrestore.reload")) {
                			reloadConfig();
                			loadConfig();
                			player.sendMessage("§6Reload succesful.");
                            this.log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore reload");
                			return true;
                		} else {
                			player.sendMessage("§cYou have no permission to do that!");
                			return true;
                		}
                	}
            	}
            	// A lone "set" is missing its name and amount, so only the usage line is shown.
            	if (args[0].equalsIgnoreCase("set")) {
            		if (player == null) {
                		this.log.info("[" + pdfFile.getName() + "] Please use /hungerrestore set <name> <amount>");
                		return true;
                	} else {
                		if (player.hasPermission("hungerrestore.set")) {
                			player.sendMessage("§6[§a" + pdfFile.getName() + "§6] Please use /hungerrestore set <name> <amount>");
                            this.log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore set - But failed!");
                			return true;
                		} else {
                			player.sendMessage("§cYou have no permission to do that!");
                			return true;
                		}
                	}
            	} else {
            		if (player == null) {
                		this.log.info("Unknown command. Please do /hungerrestore!");
                		return true;
                	} else {
                		player.sendMessage("§cUnknown command. Please do /hungerrestore!");
                		return true;
                	}
            	}
            } else if (args.length == 2) {
            	if (player == null) {
            		this.log.info("[" + pdfFile.getName() + "] Please use /hungerrestore set <name> <amount>");
            		return true;
            	} else {
            		if (player.hasPermission("hungerrestore.set")) {
    					player.sendMessage("§6[§a" + pdfFile.getName() + "§6] Please use /hungerrestore set <name> <amount>");
    		            this.log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore set - But failed!");
    					return true;
    				} else {
    					player.sendMessage("§cYou have no permission to do that!");
    					return true;
    				}
            	}
    		} else if (args.length == 3) {
            	if (args[0].equalsIgnoreCase("set")) {
            		// Returns null when no online player matches the name; both sender types are
            		// answered for that case before the food level is changed.
            		Player sethunger = Bukkit.getPlayer(args[1]);
            		if (sethunger == null && player == null) {
            			this.log.warning("[" + pdfFile.getName() + "] That player is not online!");
            			return true;
            		}
            		if (sethunger == null && player != null) {
            			player.sendMessage("§6[§a" + pdfFile.getName() + "§6] §cThat player is not online!");
            			return true;
            		}
            		if (player == null) {
            			try {
            				// A non-numeric amount throws NumberFormatException; it is reported
            				// and still returns true, and the food level is left unchanged.
            				int hunger = Integer.parseInt(args[2]);
            				sethunger.setFoodLevel(hunger);
            				this.log.info("[" + pdfFile.getName() + "] Succesful set hunger!");
            			} catch (NumberFormatException e) {
            				this.log.info("[" + pdfFile.getName() + "] Not a valid argument!");
            			}
        				return true;
            		} else {
            			if (player.hasPermission("hungerrestore.set")) {
            				try {
            					int hunger = Integer.parseInt(args[2]);
            					sethunger.setFoodLevel(hunger);
            					player.sendMessage("§6[§a" + pdfFile.getName() + "§6] §aSuccesful set hunger!");
            		            this.log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore set");
            				} catch (NumberFormatException e) {
            					player.sendMessage("§6[§a" + pdfFile.getName() + "§6] §cNot a valid argument!");
            		            this.log.info("[PLAYER_COMMAND] " + player + " used command: /hungerrestore set - But failed!");
            				}
	        				return true;
	        			} else {
	        				player.sendMessage("§cYou have no permission to do that!");
	        				return true;
	        			}
        			}
            	} else {
            		if (player == null) {
                		this.log.info("Unknown command. Please do /hungerrestore!");
                		return true;
                	} else {
                		player.sendMessage("§cUnknown command. Please do /hungerrestore!");
                		return true;
                	}
                }
            	
        	} else {
            	// Four or more arguments reach this branch.
            	if (player == null) {
            		this.log.info("Unknown command. Please do /hungerrestore!");
            		return true;
            	} else {
            		player.sendMessage("§cUnknown command. Please do /hungerrestore!");
            		return true;
            	}
            }
        } else {
            // Returning false for any other command name lets Bukkit handle it as not processed
            // here.
            return false; 
        }
    }
}
