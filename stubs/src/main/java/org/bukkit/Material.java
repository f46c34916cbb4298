// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit;

/** A small set of item types: enough for the stand-in's players and the shipped blocked-items.yml. */
public enum Material {
    AIR, STONE, DIAMOND_SWORD, NAME_TAG, PAPER,
    BEDROCK, BARRIER, COMMAND_BLOCK, SPAWNER, STRUCTURE_VOID, DEBUG_STICK;

    public boolean isAir() {
        return this == AIR;
    }
}
