// Stand-in for Fabric API's HudRenderCallback: the host fires it once a frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(l -> (ctx, delta) -> l.forEach(x -> x.onHudRender(ctx, delta)));

    void onHudRender(class_332 drawContext, float tickDelta);
}
