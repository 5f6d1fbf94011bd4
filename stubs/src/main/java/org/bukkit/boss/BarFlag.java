// Stand-in for Paper's org.bukkit.boss.BarFlag, present for createBossBar's signature.
package org.bukkit.boss;

public enum BarFlag {
}
