// Stand-in for Paper's org.bukkit.Material: the mace and one other result.
package org.bukkit;

public enum Material {
    MACE,
    STICK
}
