// Stand-in for authlib's GameProfile: only what this mod calls.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's UUID and name; equal when both are equal. */
public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Accepts null for both id and name; authlib's constructor rejects that.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameProfile)) return false;
        GameProfile other = (GameProfile) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
