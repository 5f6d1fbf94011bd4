/*
 * Plugin entry point: on enable it writes the default config if it is absent, opens the database,
 * and then wires one shared DatabaseManager and BossBarTracker into both the craft listener and
 * the vkmace command.
 */
package renvalia.vkmacecontrol;

import org.bukkit.plugin.java.JavaPlugin;

public class VkMaceControl extends JavaPlugin {

    private DatabaseManager database;
    private BossBarTracker bossBarTracker;

    @Override
    public void onEnable() {

        saveDefaultConfig();

        database = new DatabaseManager(this);

        bossBarTracker = new BossBarTracker(this);

        getServer().getPluginManager()
                .registerEvents(new CraftListener(this, database, bossBarTracker), this);

        getCommand("vkmace").setExecutor(
                new VkMaceCommand(this, database, bossBarTracker)
        );
    }
}
