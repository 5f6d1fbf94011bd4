/*
 * Enforces a global mace crafting cap and lock by cancelling craft events. A player craft first
 * meets a shift-click refusal and then getBlockReason, which checks the bypass permission, then
 * the lock (clearing it and announcing once its time has passed), then the stored count against
 * max-mace-crafts. An allowed craft increments the stored count and starts a tracking boss bar. A
 * refusal cancels the event, sends sound and title feedback and logs through DupeLogger. Automated
 * crafter blocks use only the stored lock flag and count, with no bypass or feedback.
 */
package renvalia.vkmacecontrol;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.CraftItemEvent;

public class CraftListener implements Listener {

    private final VkMaceControl plugin;
    private final DatabaseManager db;
    private final BossBarTracker tracker;

    public CraftListener(VkMaceControl plugin, DatabaseManager db, BossBarTracker tracker) {
        this.plugin = plugin;
        this.db = db;
        this.tracker = tracker;
    }

    /**
     * Returns null when the craft may go ahead; bypass holders skip both the lock and the cap.
     */
    private BlockReason getBlockReason(Player p) {

        if (p.hasPermission("vkmace.bypass"))
            return null;

        if (db.isLocked()) {
            long until = db.getLockUntil();

            // An until of 0 or below is a lock with no end. An expired lock is cleared here on the
            // next attempt, and that attempt is allowed at once without the cap check.
            if (until > 0 && System.currentTimeMillis() >= until) {
                db.setLock(false, -1, "");

                if (plugin.getConfig().getBoolean("unlock-announcement.enabled")) {
                    for (Player pl : Bukkit.getOnlinePlayers()) {
                        pl.sendTitle(
                                color(plugin.getConfig().getString("unlock-announcement.title")),
                                color(plugin.getConfig().getString("unlock-announcement.subtitle")),
                                plugin.getConfig().getInt("unlock-announcement.fade-in"),
                                plugin.getConfig().getInt("unlock-announcement.stay"),
                                plugin.getConfig().getInt("unlock-announcement.fade-out")
                        );
                    }
                }
                return null;
            }

            return BlockReason.LOCKED;
        }

        // Cap check: with max-mace-crafts 3 and 3 stored crafts, the craft is refused as MAXED.
        if (db.getCrafted() >= plugin.getConfig().getInt("max-mace-crafts"))
            return BlockReason.MAXED;

        return null;
    }

    private void blockedFeedback(Player p, BlockReason reason) {

        if (!plugin.getConfig().getBoolean("blocked-feedback.enabled"))
            return;

        // Sound.valueOf throws for an unknown configured name, and the catch lets the title still
        // be sent.
        try {
            p.playSound(
                    p.getLocation(),
                    Sound.valueOf(plugin.getConfig().getString("blocked-feedback.sound.name")),
                    (float) plugin.getConfig().getDouble("blocked-feedback.sound.volume"),
                    (float) plugin.getConfig().getDouble("blocked-feedback.sound.pitch")
            );
        } catch (Exception ignored) {}

        String path;

        // Each reason maps to a config subtree holding its own title and subtitle, while the fade
        // timings are shared.
        switch (reason) {
            case LOCKED -> path = "blocked-feedback.title.locked";
            case MAXED -> path = "blocked-feedback.title.maxed";
            case SHIFT_DISABLED -> path = "blocked-feedback.title.shift";
            default -> { return; }
        }

        p.sendTitle(
                color(plugin.getConfig().getString(path + ".title")),
                color(plugin.getConfig().getString(path + ".subtitle")),
                plugin.getConfig().getInt("blocked-feedback.title.fade-in"),
                plugin.getConfig().getInt("blocked-feedback.title.stay"),
                plugin.getConfig().getInt("blocked-feedback.title.fade-out")
        );
    }

    /**
     * HIGHEST runs after lower-priority handlers, so this cancellation decision is made late in
     * the chain.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraft(CraftItemEvent e) {

        // Only the mace result is handled; all other recipes pass untouched.
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() != Material.MACE)
            return;

        Player p = (Player) e.getWhoClicked();

        // Shift-click is refused before any lock or cap check, even for bypass holders, because
        // the counter adds one per event while a shift-click can craft a whole stack.
        if (e.isShiftClick()) {

            e.setCancelled(true);

            blockedFeedback(p, BlockReason.SHIFT_DISABLED);

            DupeLogger.log(plugin, p.getName(), p.getLocation(), "SHIFT_CRAFTING_DISABLED");

            return;
        }

        BlockReason reason = getBlockReason(p);

        if (reason != null) {

            e.setCancelled(true);

            blockedFeedback(p, reason);

            DupeLogger.log(plugin, p.getName(), p.getLocation(), reason.name());

            return;
        }

        // The shared counter is read and then written back, and the value passed to trackCraft is
        // read again after the update.
        db.setCrafted(db.getCrafted() + 1);

        tracker.trackCraft(
                p,
                db.getCrafted(),
                plugin.getConfig().getInt("max-mace-crafts")
        );
    }

    @EventHandler
    public void onCrafter(CrafterCraftEvent e) {

        // Crafter blocks have no player, so there is no bypass check or feedback, and the log
        // names the source CRAFTER.
        if (e.getResult().getType() != Material.MACE)
            return;

        // This reads only the stored flag, so a lock whose time has passed still blocks crafters
        // until a player attempt or the unlock command clears it.
        if (!db.isLocked() && db.getCrafted() < plugin.getConfig().getInt("max-mace-crafts")) {
            db.setCrafted(db.getCrafted() + 1);
            return;
        }

        e.setCancelled(true);

        DupeLogger.log(plugin, "CRAFTER", e.getBlock().getLocation(), "BLOCKED");
    }

    /**
     * A missing config string becomes empty text, and & becomes the § colour code.
     */
    private String color(String s) {
        return s == null ? "" : s.replace("&", "§");
    }
}
