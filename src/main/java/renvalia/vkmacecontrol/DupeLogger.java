/*
 * Reports a refused mace craft when anti-dupe.enabled is set, to up to three outputs that are each
 * switched on in config: a console warning, chat lines to online operators, and
 * DiscordWebhook.send. The full message gives the source, world, block position and reason.
 */
package renvalia.vkmacecontrol;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class DupeLogger {

    public static void log(VkMaceControl plugin, String source, Location loc, String reason) {

        if (!plugin.getConfig().getBoolean("anti-dupe.enabled"))
            return;

        String msg =
                "🚫 Blocked Mace Craft\n" +
                "Source: " + source + "\n" +
                "World: " + loc.getWorld().getName() +
                " X:" + loc.getBlockX() +
                " Y:" + loc.getBlockY() +
                " Z:" + loc.getBlockZ() + "\n" +
                "Reason: " + reason;

        // The console gets the message flattened onto one line with | separators.
        if (plugin.getConfig().getBoolean("anti-dupe.log-to-console"))
            plugin.getLogger().warning(msg.replace("\n", " | "));

        if (plugin.getConfig().getBoolean("anti-dupe.notify-ops")) {

            for (Player p : Bukkit.getOnlinePlayers()) {

                if (p.isOp()) {

                    // Operators get a shorter message with no position.
                    p.sendMessage("§c[VkMaceControl] Blocked mace craft");
                    p.sendMessage("§7Source: §e" + source);
                    p.sendMessage("§7Reason: §c" + reason);
                }
            }
        }

        if (plugin.getConfig().getBoolean("discord.dupe-alerts"))
            DiscordWebhook.send(plugin, msg);
    }
}
