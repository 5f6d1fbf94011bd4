/*
 * Handles the /vkmace admin command. After a vkmace.admin permission check, the first argument
 * selects help, lock, status, unlock, reset or reload, and each of these reads or writes the
 * shared DatabaseManager row. Locking parses a duration, stores an end time and starts the lock
 * boss bar. Subcommands are matched by separate if blocks. An unknown subcommand falls through and
 * still returns true, so Bukkit shows no usage text.
 */
package renvalia.vkmacecontrol;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VkMaceCommand implements CommandExecutor {

    private final VkMaceControl plugin;
    private final DatabaseManager db;
    private final BossBarTracker tracker;

    public VkMaceCommand(VkMaceControl plugin, DatabaseManager db, BossBarTracker tracker) {
        this.plugin = plugin;
        this.db = db;
        this.tracker = tracker;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (!sender.hasPermission("vkmace.admin")) {
            sender.sendMessage("§cNo permission.");
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("lock")) {

            // A lock needs at least a duration
            if (args.length < 2) {
                sendHelp(sender);
                return true;
            }

            long time;
            try {
                // parseTime throws NumberFormatException when the text has no digits or holds a
                // number too large for an int, and that case falls back to help.
                time = parseTime(args[1]);
            } catch (NumberFormatException e) {
                sendHelp(sender);
                return true;
            }
            // The reason is the raw text after the second argument: for lock 10m griefing spree
            // the joined string skips 4+3+2 characters, leaving griefing spree.
            String reason = args.length > 2
                    ? String.join(" ", args).substring(args[0].length() + args[1].length() + 2)
                    : "";

            // The end time is an absolute epoch-millisecond value in the database, so it keeps
            // counting down in real time across restarts.
            db.setLock(true, System.currentTimeMillis() + time, reason);

            // Each lock command starts a new bar with its own task.
            tracker.showLockBar(db);

            sender.sendMessage("§aMace crafting locked.");
        }

        if (args[0].equalsIgnoreCase("status")) {

            long until = db.getLockUntil();

            sender.sendMessage("§6Maces crafted: §e" + db.getCrafted() + "/"
                    + plugin.getConfig().getInt("max-mace-crafts"));
            sender.sendMessage("§6Locked: §e" + db.isLocked());
            sender.sendMessage("§6Reason: §e" + db.getLockReason());
            // A non-positive until means no end time, shown as ∞ like the lock bar.
            sender.sendMessage("§6Time left: §e"
                    + (until > 0 ? Math.max(0, until - System.currentTimeMillis()) / 1000L + "s" : "∞"));
        }

        if (args[0].equalsIgnoreCase("unlock")) {
            // Clearing the lock here also ends any running lock bar at its next 40-tick check.
            db.setLock(false, -1, "");
            sender.sendMessage("§aMace crafting unlocked.");
        }

        if (args[0].equalsIgnoreCase("reset")) {
            // Resets only the count and leaves any current lock in place.
            db.setCrafted(0);
            sender.sendMessage("§aMace counter reset.");
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // Every class reads values through getConfig each time it uses them, so reloaded
            // values take effect without a restart.
            plugin.reloadConfig();
            sender.sendMessage("§aConfig reloaded.");
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {

        // Players get clickable Adventure components, while other senders, such as the console,
        // get plain lines.
        if (sender instanceof Player p) {

            p.sendMessage(Component.text("§6§lVkMaceControl Commands"));
            sendCmd(p, "/vkmace help", "Show help menu");
            sendCmd(p, "/vkmace status", "View mace status");
            sendCmd(p, "/vkmace lock <time> <reason>", "Lock mace crafting");
            sendCmd(p, "/vkmace unlock", "Unlock mace crafting");
            sendCmd(p, "/vkmace reset", "Reset mace counter");
            sendCmd(p, "/vkmace reload", "Reload configuration");

        } else {

            sender.sendMessage("VkMaceControl commands:");
            sender.sendMessage("/vkmace help");
            sender.sendMessage("/vkmace status");
            sender.sendMessage("/vkmace lock <time> <reason>");
            sender.sendMessage("/vkmace unlock");
            sender.sendMessage("/vkmace reset");
            sender.sendMessage("/vkmace reload");
        }
    }

    /**
     * Clicking runs the text, or puts it in the chat box when it has <placeholders> to fill in.
     */
    private void sendCmd(Player p, String cmd, String desc) {

        p.sendMessage(
                Component.text("§e" + cmd)
                        .hoverEvent(HoverEvent.showText(Component.text("§7" + desc + "\n§8Click to run")))
                        .clickEvent(cmd.contains("<") ? ClickEvent.suggestCommand(cmd) : ClickEvent.runCommand(cmd))
        );
    }

    private long parseTime(String t) {

        // Digits are taken from anywhere in the text and the last character picks the unit: 90
        // gives 90000 ms, 10m gives 600000 ms and 2h gives 7200000 ms; any other suffix is read as
        // seconds.
        int v = Integer.parseInt(t.replaceAll("[^0-9]", ""));

        if (t.endsWith("m")) return v * 60000L;
        if (t.endsWith("h")) return v * 3600000L;

        return v * 1000L;
    }
}
