/*
 * Keeps configured materials out of players' hands by blocking them at each way in and wiping them
 * from inventories. reloadConfig builds the material set and restarts a repeating scan; event
 * handlers stop craft results, crafts, pickups, clicks and hopper moves involving those materials,
 * and several schedule removeBlockedFromInventory on the player's scheduler. That method clears
 * matching slots and the cursor, messages the player, records a violation and calls
 * reportViolation, which throttles Discord reports per player through discordCooldown. The
 * crafting-result filter, onCraft and hopper blocking ignore the crunicoder.bypass permission; the
 * other player paths honour it.
 */
package miravik.miravik.listeners;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.SchedulerUtils;

public class BlockedItemsListener implements Listener {

    private final MiravikPlugin plugin;
    /**
     * Volatile and replaced as a whole set on reload, built in a local first, so handlers and scan
     * tasks read either the old or the new complete set.
     */
    private volatile Set<Material> blockedMaterials;

    // Discord cooldown: per-player, sending up to once every 10 seconds
    private final Map<UUID, Long> discordCooldown = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MS = 10000;

    // Repeating task for periodic inventory scans
    private Object scanTask = null;

    public BlockedItemsListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        Set<Material> materials = new HashSet<>();
        List<String> list = plugin.getBlockedItemsConfig().getStringList("blocked_items");
        for (String name : list) {
            try {
                // Names are trimmed and uppercased, so " diamond_sword " becomes DIAMOND_SWORD;
                // names that are not Material constants are logged and skipped.
                materials.add(Material.valueOf(name.toUpperCase().trim()));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[BlockedItems] Unknown material: " + name);
            }
        }
        blockedMaterials = materials;
        // Restart periodic scan on reload
        if (scanTask != null) {
            SchedulerUtils.cancelTask(scanTask);
            scanTask = null;
        }
        if (!blockedMaterials.isEmpty()) {
            // Every 3 seconds (60 ticks), scan all online players
            scanTask = SchedulerUtils.runTaskTimer(plugin, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Bypass is tested here and again inside removeBlockedFromInventory, since the
                    // permission may change before the per-player task runs.
                    if (p.hasPermission("crunicoder.bypass")) {
                        continue;
                    }
                    
                    // Run the inventory check through the player's scheduler
                    SchedulerUtils.runTaskLater(p, plugin, () -> {
                        removeBlockedFromInventory(p, "Periodic Scan");
                    }, 0L);
                }
            }, 60L, 60L);
        }
    }

    private boolean isBlocked(ItemStack item) {
        // Null and AIR stacks are never blocked, so callers can pass empty slots or cursors
        // directly.
        return item != null && item.getType() != Material.AIR && blockedMaterials.contains(item.getType());
    }

    // ═══════════════════════════════════════════════════════
    //  CRAFTING RESULT FILTER
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepare(PrepareItemCraftEvent event) {
        // Applies to every viewer: the result slot is emptied so the blocked item cannot be taken
        // from the grid.
        if (isBlocked(event.getInventory().getResult())) {
            event.getInventory().setResult(new ItemStack(Material.AIR));
        }
    }

    // ═══════════════════════════════════════════════════════
    //  BLOCK CRAFT EXECUTION
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // Uses the recipe's result rather than slot contents; besides cancelling, the inventory is
        // rescanned 2 ticks later through the player's scheduler.
        if (isBlocked(event.getRecipe().getResult())) {
            event.setCancelled(true);
            Player p = (Player) event.getWhoClicked();
            // Clean up through the player's scheduler
            SchedulerUtils.runTaskLater(p, plugin, () -> {
                removeBlockedFromInventory(p, "Crafting Bypass Attempt");
            }, 2L);
            reportViolation(p, event.getRecipe().getResult().getType().name(), "Craft Attempt");
        }
    }

    // ═══════════════════════════════════════════════════════
    //  BLOCK GROUND PICKUP
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player p = (Player) event.getEntity();
        if (p.hasPermission("crunicoder.bypass")) return;
        if (isBlocked(event.getItem().getItemStack())) {
            event.setCancelled(true);
            // Besides cancelling, the dropped item entity is removed from the world, so the stack
            // is destroyed rather than left on the ground; without ignoreCancelled this also runs
            // for pickups other listeners cancelled.
            event.getItem().remove();
            reportViolation(p, event.getItem().getItemStack().getType().name(), "Ground Pickup");
        }
    }

    // ═══════════════════════════════════════════════════════
    //  BLOCK INVENTORY CLICKS ON BLOCKED ITEMS
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player p = (Player) event.getWhoClicked();
        if (p.hasPermission("crunicoder.bypass")) return;

        // Check both the clicked item and the cursor item
        boolean blocked = isBlocked(event.getCursor()) || isBlocked(event.getCurrentItem());
        // When blocked is true at least one stack is blocked, so if the cursor is not,
        // getCurrentItem is non-null and its type is the one reported.
        if (blocked) {
            event.setCancelled(true);
            // Clean inventory through the player's scheduler next tick
            SchedulerUtils.runTaskLater(p, plugin, () -> {
                removeBlockedFromInventory(p, "Inventory Click Bypass");
            }, 1L);
            // Report (cooldown handles deduplication)
            Material mat = isBlocked(event.getCursor()) ? event.getCursor().getType()
                                                         : event.getCurrentItem().getType();
            reportViolation(p, mat.name(), "Inventory Click");
        }
    }

    // ═══════════════════════════════════════════════════════
    //  BLOCK HOPPER / EXTERNAL MOVEMENT
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHopperMove(InventoryMoveItemEvent event) {
        // Container and hopper transfers involve no player, so no bypass check applies and the
        // move is simply cancelled.
        if (isBlocked(event.getItem())) event.setCancelled(true);
    }

    // ═══════════════════════════════════════════════════════
    //  SCAN PLAYER INVENTORY WHEN AN INVENTORY IS OPENED
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // MONITOR with ignoreCancelled means the scan is scheduled only for opens that went
        // through; the open itself is never altered.
        if (!(event.getPlayer() instanceof Player)) return;
        Player p = (Player) event.getPlayer();
        if (p.hasPermission("crunicoder.bypass")) return;
        // Scan through the player's scheduler next tick
        SchedulerUtils.runTaskLater(p, plugin, () -> {
            removeBlockedFromInventory(p, "Inventory Open Scan");
        }, 1L);
    }

    // ═══════════════════════════════════════════════════════
    //  SCAN ON LOGIN
    // ═══════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        if (p.hasPermission("crunicoder.bypass")) return;
        // Scan through the player's scheduler, delayed by 1 second
        SchedulerUtils.runTaskLater(p, plugin, () -> {
            removeBlockedFromInventory(p, "Login Scan");
        }, 20L);
    }

    // ═══════════════════════════════════════════════════════
    //  CORE: REMOVE BLOCKED ITEMS FROM INVENTORY AND CURSOR
    // ═══════════════════════════════════════════════════════

    private void removeBlockedFromInventory(Player p, String reason) {
        // This runs ticks after the triggering event, so the player may have left or gained bypass
        // since; both are re-checked here.
        if (!p.isOnline()) return;
        if (p.hasPermission("crunicoder.bypass")) return;

        PlayerInventory inv = p.getInventory();
        boolean found = false;
        Material foundMat = null;

        // 1. Scan every slot of the player inventory
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (isBlocked(item)) {
                foundMat = item.getType();
                // Whole stacks become AIR regardless of amount; foundMat keeps only the last
                // blocked material found, which is the one reported.
                inv.setItem(i, new ItemStack(Material.AIR));
                found = true;
            }
        }

        // 2. Cursor (item being dragged when inventory opened/closed)
        if (p.getOpenInventory() != null) {
            ItemStack cursor = p.getOpenInventory().getCursor();
            if (isBlocked(cursor)) {
                foundMat = cursor.getType();
                p.getOpenInventory().setCursor(new ItemStack(Material.AIR));
                found = true;
            }
        }

        if (found) {
            // Runs once per call however many slots were cleared, so one scan adds one violation;
            // the chat message and counter are not throttled, only the Discord call in
            // reportViolation is.
            String msg = plugin.getLang().get("messages.blocked_item", "&cYou cannot obtain or use this item.");
            p.sendMessage(plugin.getLang().getPrefix() + msg);
            plugin.getPlayerDataManager().addViolation(p.getUniqueId());
            reportViolation(p, foundMat != null ? foundMat.name() : "UNKNOWN", reason);
        }
    }

    // ═══════════════════════════════════════════════════════
    //  DISCORD REPORTING WITH PER-PLAYER COOLDOWN (10 seconds)
    // ═══════════════════════════════════════════════════════

    private void reportViolation(Player p, String itemName, String reason) {
        long now = System.currentTimeMillis();
        Long last = discordCooldown.get(p.getUniqueId());
        // Only sent reports store a timestamp: with reports at 0 ms, 4000 ms and 12000 ms, the
        // first sends, the second is skipped (4000 < 10000) and the third sends and restarts the
        // window.
        if (last != null && (now - last) < COOLDOWN_MS) {
            return; // Still in cooldown, skip Discord notification
        }
        discordCooldown.put(p.getUniqueId(), now);
        plugin.sendBlockedItemDiscord(p, itemName, reason);
    }
}
