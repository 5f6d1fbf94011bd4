// Stand-in for Paper's org.bukkit.World.
package org.bukkit;

public interface World {

    String getName();
}
