/*
 * Stand-in for the k3d engine's scene list (the engine is a renderer that no registry serves). A
 * scene that has no parent is a root: frames and touches go through the roots, the last on top.
 */
package com.k3d.engine.core;

import com.k3d.engine.display.node.Node;

import java.util.ArrayList;
import java.util.List;

public class SceneManager {

    private final ArrayList<Node> scenes = new ArrayList<>();

    public void addScene(Node scene) {
        if (!scenes.contains(scene)) scenes.add(scene);
    }

    public void removeScene(Node scene) {
        scenes.remove(scene);
    }

    public List<Node> getRoots() {
        ArrayList<Node> roots = new ArrayList<>();
        for (Node scene : scenes) if (scene.getParent() == null) roots.add(scene);
        return roots;
    }
}
