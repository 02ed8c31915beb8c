// Stand-in for MTR's SerializedDataBase: only what this mod calls (the type of requests and responses).
package org.mtr.core.serializer;

/** Marker type for data MTR sends between the mod and its core. */
public interface SerializedDataBase {
}
