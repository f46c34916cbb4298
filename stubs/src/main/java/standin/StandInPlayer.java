// Stand-in for the Paper/Spigot server, not the real thing: a pretend player driven by the console's @ lines.
package standin;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

/** A player with a name, UUID, address and permissions ("*" grants all); what it is sent is printed. */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final Set<String> permissions;
    private final StandInInventory inventory = new StandInInventory(36);
    private InventoryView openView = new StandInView("Crafting");

    StandInPlayer(StandInServer server, String name, UUID uniqueId, InetSocketAddress address, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public void kickPlayer(String message) {
        server.print("[kick " + name + "] " + message);
        server.quit(this);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public StandInInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    void openInventory(InventoryView view) {
        openView = view;
    }

    /** A player is not removed from the world like a dropped item; leaving is done by quitting. */
    @Override
    public void remove() {
    }
}
