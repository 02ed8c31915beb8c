// Stand-in for Minecraft's ScoreAccess (class_9014): only what this mod calls.
package net.minecraft;

/** Read and write one holder's score for one objective. */
public interface class_9014 {
    /** getScore */
    int method_55409();

    /** setScore */
    void method_55410(int score);
}
