/*
 * Declares no event handlers, and the constructor keeps nothing.
 */
package miravik.miravik.listeners;

import org.bukkit.event.Listener;

import miravik.miravik.MiravikPlugin;

public class CraftingListener implements Listener {

    public CraftingListener(MiravikPlugin plugin) {
    }


}
