/*
 * Stand-in for the k3d engine's display density (the engine is a renderer that no registry
 * serves), set when the engine starts.
 */
package com.k3d.engine;

public class Density {

    public static float scale = 1f;
}
