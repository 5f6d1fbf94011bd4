// Stand-in for Paper's org.bukkit.boss.BossBar.
package org.bukkit.boss;

import org.bukkit.entity.Player;

/**
 * Only three of Paper's BossBar methods.
 */
public interface BossBar {

    void addPlayer(Player player);

    void removeAll();

    void setTitle(String title);
}
