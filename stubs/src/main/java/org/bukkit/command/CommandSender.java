// Stand-in for Paper's org.bukkit.command.CommandSender.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Only two methods here.
 */
public interface CommandSender extends Audience {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
