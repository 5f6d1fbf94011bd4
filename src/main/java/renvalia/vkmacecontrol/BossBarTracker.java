/*
 * Shows boss bars to everyone online, with titles rebuilt from config templates on repeating
 * scheduler tasks. trackCraft follows one player's block position for a configured duration, and
 * showLockBar shows the lock reason and time left until the database no longer reports a lock.
 * Each call creates a new bar and adds the players online at that moment. A repeating task owns
 * the bar and clears and cancels itself once its end condition holds. Neither method does anything
 * when bossbar.enabled is false.
 */
package renvalia.vkmacecontrol;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarTracker {

    private final VkMaceControl plugin;
    private final Random random = new Random();

    public BossBarTracker(VkMaceControl plugin) {
        this.plugin = plugin;
    }

    public void trackCraft(Player p, int crafted, int max) {

        if (!plugin.getConfig().getBoolean("bossbar.enabled"))
            return;

        // Only players online at this moment are added; players who join later are not added to
        // this bar.
        BossBar bar = Bukkit.createBossBar("", BarColor.RED, BarStyle.SOLID);

        Bukkit.getOnlinePlayers().forEach(bar::addPlayer);

        // The end time is fixed when the call is made: a duration-seconds of 30 gives now plus
        // 30000 ms.
        long end = System.currentTimeMillis()
                + plugin.getConfig().getInt("tracking.duration-seconds") * 1000L;

        // The first run is immediate, and the period is picked once per bar as random seconds
        // times 20 ticks, so 7 gives a refresh every 140 ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {

            // The bar stops when the tracked player goes offline or time runs out; removeAll
            // detaches all viewers so the bar disappears.
            if (!p.isOnline() || System.currentTimeMillis() >= end) {
                bar.removeAll();
                task.cancel();
                return;
            }

            String title = plugin.getConfig()
                    .getString("bossbar.title")
                    .replace("{player}", p.getName())
                    .replace("{x}", p.getLocation().getBlockX() + "")
                    .replace("{y}", p.getLocation().getBlockY() + "")
                    .replace("{z}", p.getLocation().getBlockZ() + "")
                    .replace("&", "§");

            bar.setTitle(title);

        }, 0L, randomDelay() * 20L);
    }

    public void showLockBar(DatabaseManager db) {

        if (!plugin.getConfig().getBoolean("bossbar.enabled"))
            return;

        BossBar bar = Bukkit.createBossBar("", BarColor.RED, BarStyle.SOLID);

        Bukkit.getOnlinePlayers().forEach(bar::addPlayer);

        Bukkit.getScheduler().runTaskTimer(plugin, task -> {

            // The bar ends only when the lock flag clears, as by the unlock command or
            // CraftListener's expiry check; until then an expired time shows 0s.
            if (!db.isLocked()) {
                bar.removeAll();
                task.cancel();
                return;
            }

            long until = db.getLockUntil();

            // An until of 0 or below means no end and is shown as ∞; 90500 ms left prints 90s
            // because of integer division.
            String time = until > 0
                    ? Math.max(0, until - System.currentTimeMillis()) / 1000L + "s"
                    : "∞";

            String title = plugin.getConfig()
                    .getString("bossbar.lock-title")
                    .replace("{reason}", db.getLockReason())
                    .replace("{time}", time)
                    .replace("&", "§");

            bar.setTitle(title);

        }, 0L, 40L);
    }

    private int randomDelay() {

        int min = plugin.getConfig().getInt("tracking.update-min-seconds");
        int max = plugin.getConfig().getInt("tracking.update-max-seconds");

        // The range is inclusive: min 5 and max 10 give nextInt(6)+5, which is 5 to 10.
        return random.nextInt(max - min + 1) + min;
    }
}
