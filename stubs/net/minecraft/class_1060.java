// Stand-in for Minecraft's TextureManager (class_1060): only what this mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Keeps the registered dynamic textures by id; nothing is sent to a GPU. */
public class class_1060 {
    private final Map<class_2960, class_1043> textures = new LinkedHashMap<>();
    private final Map<String, Integer> dynamicIdCounters = new HashMap<>();

    /** registerDynamicTexture: id "minecraft:dynamic/&lt;prefix&gt;_&lt;n&gt;", n counting from 1 per prefix. */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = dynamicIdCounters.merge(prefix, 1, Integer::sum);
        class_2960 id = new class_2960("minecraft", String.format(Locale.ROOT, "dynamic/%s_%d", prefix, n));
        registerTexture(id, texture);
        return id;
    }

    /** registerTexture (the old texture under that id, if any, is closed). */
    public void registerTexture(class_2960 id, class_1043 texture) {
        class_1043 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** destroyTexture: forgets the texture and frees its image. */
    public void method_4615(class_2960 id) {
        class_1043 texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /** getTexture (null when not registered). */
    public class_1043 method_4619(class_2960 id) { return textures.get(id); }

    /** Host-facing: the live textures by id. */
    public Map<class_2960, class_1043> getTextures() { return Collections.unmodifiableMap(textures); }
}
