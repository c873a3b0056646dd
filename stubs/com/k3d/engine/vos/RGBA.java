/*
 * Stand-in for the k3d engine's colour value (the engine is a renderer that no registry serves).
 */
package com.k3d.engine.vos;

public class RGBA {

    public int r, g, b, a;

    public RGBA(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
