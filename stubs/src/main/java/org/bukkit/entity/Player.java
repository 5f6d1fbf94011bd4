// Stand-in for Paper's org.bukkit.entity.Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

/**
 * Declares only these of Paper's Player methods.
 */
public interface Player extends HumanEntity {

    boolean isOnline();

    Location getLocation();

    boolean isOp();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
