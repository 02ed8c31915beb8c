// Stand-in for Minecraft's EntityView (class_1924): only what this mod calls.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

/** Something entities can be found in. */
public interface class_1924 {
    /** getEntitiesByClass: the entities of that class in the box that pass the predicate. */
    <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate);

    /** getPlayers */
    List<? extends class_1657> method_18456();
}
