// Stand-in for Paper's org.bukkit.block.Block.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {

    Location getLocation();
}
