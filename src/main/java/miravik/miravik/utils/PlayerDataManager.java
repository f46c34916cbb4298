/*
 * Holds in-memory counters per player UUID, creating an entry lazily the first time any method
 * touches a UUID, so even a read adds an entry. Nothing is persisted or removed; onQuit is empty
 * and entries live as long as this manager.
 */
package miravik.miravik.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerDataManager {

    public static class PlayerData {
        public int violations = 0;
        /**
         * Both timestamps are set when the entry is created, which is the first access rather than
         * necessarily a join.
         */
        public long firstJoin  = System.currentTimeMillis();
        public long sessionJoin = System.currentTimeMillis();
    }

    private final Map<UUID, PlayerData> data = new ConcurrentHashMap<>();

    public PlayerData get(UUID uuid) {
        return data.computeIfAbsent(uuid, k -> new PlayerData());
    }

    public void addViolation(UUID uuid) {
        get(uuid).violations++;
    }

    public int getViolations(UUID uuid) {
        return get(uuid).violations;
    }

    public void onJoin(UUID uuid) {
        PlayerData d = get(uuid);
        // Only the session time is reset on join; firstJoin and violations are kept.
        d.sessionJoin = System.currentTimeMillis();
    }

    public void onQuit(UUID uuid) {}

    public long getSessionJoinTime(UUID uuid) {
        return get(uuid).sessionJoin;
    }

    /**
     * Returns the live backing map, not a copy.
     */
    public Map<UUID, PlayerData> getAll() {
        return data;
    }
}
