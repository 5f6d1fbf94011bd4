// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /**
     * Only the Consumer form.
     */
    void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);
}
