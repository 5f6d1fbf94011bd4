/*
 * Reasons a mace craft is refused, used to pick feedback titles.
 */
package renvalia.vkmacecontrol;

public enum BlockReason {
    LOCKED,
    MAXED,
    SHIFT_DISABLED
}
