// Stand-in for Paper's org.bukkit.event.block.CrafterCraftEvent: a crafter block crafts a result.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class CrafterCraftEvent extends Event {

    private final Block block;
    /**
     * Final here; Paper's event also has setResult.
     */
    private final ItemStack result;

    public CrafterCraftEvent(Block block, ItemStack result) {
        this.block = block;
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public Block getBlock() {
        return block;
    }
}
