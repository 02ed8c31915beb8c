// Stand-in for Minecraft's ClientWorld (class_638): only what this mod calls.
package net.minecraft;

/**
 * The client's world. In single player it is a view of the server world it was made from: block
 * states, block entities, entities, biome, time and weather are read from that world (it keeps
 * nothing of its own).
 */
public class class_638 extends class_1937 {
    private final class_1937 source;

    public class_638(class_1937 source) {
        super(true);
        this.source = source;
    }

    /** Host-facing: the server world this client world shows. */
    public class_1937 getSource() { return source; }

    @Override
    public class_2680 method_8320(class_2338 pos) { return source.method_8320(pos); }

    @Override
    public class_2586 method_8321(class_2338 pos) { return source.method_8321(pos); }

    @Override
    public long method_8510() { return source.method_8510(); }

    @Override
    public long method_8532() { return source.method_8532(); }

    @Override
    public boolean method_8419() { return source.method_8419(); }

    @Override
    public boolean method_8546() { return source.method_8546(); }

    @Override
    public class_5321<class_1937> method_27983() { return source.method_27983(); }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) { return source.method_23753(pos); }

    @Override
    public <T extends class_1297> java.util.List<T> method_8390(Class<T> entityClass, class_238 box,
                                                             java.util.function.Predicate<? super T> predicate) {
        return source.method_8390(entityClass, box, predicate);
    }

    @Override
    public java.util.List<? extends class_1657> method_18456() { return source.method_18456(); }

    @Override
    public java.util.List<class_1297> getEntities() { return source.getEntities(); }
}
