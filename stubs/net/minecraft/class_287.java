// Stand-in for Minecraft's BufferBuilder (class_287): only what this mod calls.
package net.minecraft;

/** Counts the vertices of the shape being built; nothing is drawn. */
public class class_287 implements class_4588 {
    private boolean building;
    private int vertexCount;
    private class_293.class_5596 drawMode;

    /** begin */
    public void method_1328(class_293.class_5596 drawMode, class_293 format) {
        // The format argument is ignored: only the draw mode and a vertex count are kept, unlike
        // Minecraft, which writes each vertex's data in that format.
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.drawMode = drawMode;
        this.vertexCount = 0;
    }

    @Override
    public void method_1344() { vertexCount++; }

    /** end */
    public class_287.class_7433 method_1326() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new class_7433(drawMode, vertexCount);
    }

    /** BuiltBuffer */
    public static class class_7433 {
        private final class_293.class_5596 drawMode;
        private final int vertexCount;

        class_7433(class_293.class_5596 drawMode, int vertexCount) {
            this.drawMode = drawMode;
            this.vertexCount = vertexCount;
        }

        public class_293.class_5596 getDrawMode() { return drawMode; }
        public int getVertexCount() { return vertexCount; }
    }
}
