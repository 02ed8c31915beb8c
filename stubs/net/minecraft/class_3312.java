// Stand-in for Minecraft's UserCache (class_3312): only what this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** Profiles of players seen by this server, by UUID and (case-insensitive) name. */
public class class_3312 {
    private final Map<UUID, GameProfile> byUuid = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    /** add. */
    public void method_14508(GameProfile profile) {
        GameProfile old = byUuid.put(profile.getId(), profile);
        if (old != null) byName.remove(old.getName().toLowerCase(Locale.ROOT));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** getByUuid. */
    public Optional<GameProfile> method_14512(UUID uuid) { return Optional.ofNullable(byUuid.get(uuid)); }

    /** findByName. */
    public Optional<GameProfile> method_14515(String name) {
        // Unknown names give empty; the game asks the profile service.
        return name == null ? Optional.empty() : Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
