// Stand-in for Paper's org.bukkit.event.inventory.CraftItemEvent: a player takes a crafting result.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends Event {

    private final ItemStack item;
    private final HumanEntity whoClicked;
    private final boolean shiftClick;

    /**
     * Takes the item and shift flag directly; Paper derives them from the inventory click.
     */
    public CraftItemEvent(ItemStack item, HumanEntity whoClicked, boolean shiftClick) {
        this.item = item;
        this.whoClicked = whoClicked;
        this.shiftClick = shiftClick;
    }

    public ItemStack getCurrentItem() {
        return item;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
