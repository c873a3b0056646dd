/*
 * Stand-in for the k3d engine's scene-graph node (the engine is a renderer that no registry
 * serves). Plain objects: no OpenGL and no drawing. The origin of a node is its centre; x grows to
 * the right and y downwards, relative to the parent's origin.
 */
package com.k3d.engine.display.node;

import com.k3d.engine.Engine;

import java.util.ArrayList;

public class Node {

    /** How many nodes have been made in this process. */
    public static int instanceCount = 0;

    public float x, y, scaleX = 1f, scaleY = 1f, alpha = 1f, rotationY, rotationZ;
    public float width, height;
    protected String name;
    protected boolean visible = true;
    protected Node parent;
    protected final ArrayList<Node> children = new ArrayList<>();
    /** Set once a frame has passed over the node. */
    boolean rendered = false;

    public Node() {
        instanceCount++;
    }

    public void addChild(Node child) {
        addChild(child, children.size());
    }

    public void addChild(Node child, int index) {
        if (child.parent != null) child.parent.children.remove(child);
        child.parent = this;
        children.add(index, child);
        Engine.getGlView().requestRender();
    }

    public void removeChild(Node child) {
        if (children.remove(child)) child.parent = null;
    }

    public Node getChildAt(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getParent() {
        return parent;
    }

    /** Takes the node off its parent; a scene also leaves the scene manager. */
    public void removeFromParent() {
        if (parent != null) parent.removeChild(this);
        Engine.getSceneManager().removeScene(this);
        Engine.getGlView().requestRender();
    }

    /** True until a frame has passed over the node. */
    public boolean isNew() {
        return !rendered;
    }

    /** Called on every frame that passes over the node. */
    public void update() {
    }

    /** Frees what the node holds; the engine calls it for its disposables when it ends. */
    public void dispose() {
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /** Reads a value that tweens move. */
    public float getProperty(String property) {
        switch (property) {
            case "x": return x;
            case "y": return y;
            case "alpha": return alpha;
            case "scaleX": return scaleX;
            case "scaleY": return scaleY;
            case "rotationY": return rotationY;
            case "rotationZ": return rotationZ;
        }
        throw new IllegalArgumentException(property);
    }

    /** Writes a value that tweens move. */
    public void setProperty(String property, float value) {
        switch (property) {
            case "x": x = value; break;
            case "y": y = value; break;
            case "alpha": alpha = value; break;
            case "scaleX": scaleX = value; break;
            case "scaleY": scaleY = value; break;
            case "rotationY": rotationY = value; break;
            case "rotationZ": rotationZ = value; break;
            default: throw new IllegalArgumentException(property);
        }
    }

    /** A frame: marks the node drawn and updates it, then its children. */
    public void frame() {
        rendered = true;
        update();
        for (Node child : new ArrayList<>(children)) child.frame();
    }

    /** The top-most touchable node under a point given in the parent's frame, or null. */
    public Node hitTest(float px, float py) {
        if (!visible || scaleX == 0 || scaleY == 0) return null;
        float lx = (px - x) / scaleX, ly = (py - y) / scaleY;
        for (int i = children.size() - 1; i >= 0; i--) {
            Node hit = children.get(i).hitTest(lx, ly);
            if (hit != null) return hit;
        }
        return isTouchable() && Math.abs(lx) <= width / 2 && Math.abs(ly) <= height / 2 ? this : null;
    }

    protected boolean isTouchable() {
        return false;
    }
}
