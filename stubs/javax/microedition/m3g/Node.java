// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    boolean rendering = true;
    boolean picking = true;
    int scope = -1;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        rendering = enable;
    }

    public boolean isRenderingEnabled() {
        return rendering;
    }

    public void setPickingEnable(boolean enable) {
        picking = enable;
    }

    public boolean isPickingEnabled() {
        return picking;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getScope() {
        return scope;
    }

    void copied() {
        parent = null;
    }
}
