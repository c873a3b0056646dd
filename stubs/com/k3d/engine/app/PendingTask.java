/*
 * Stand-in for the k3d engine's hand-over of work to the activity's handler (the engine is a
 * renderer that no registry serves).
 */
package com.k3d.engine.app;

public class PendingTask {

    /** The last task handed to the activity's handler. */
    public static Runnable runnable;
}
