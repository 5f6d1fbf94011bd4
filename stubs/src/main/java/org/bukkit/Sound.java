// Stand-in for Paper's org.bukkit.Sound: a few of its constants.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND,
    BLOCK_NOTE_BLOCK_BASS,
    ENTITY_VILLAGER_NO
}
