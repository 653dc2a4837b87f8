// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

import java.util.Hashtable;

public class World extends Group {
    Camera camera;
    Background background;
    /** Set only on the World made by Loader: see answerFind. */
    Hashtable<Integer, Mesh> placeholders;

    public World() {
    }

    public void setActiveCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getActiveCamera() {
        return camera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * On the World from Loader, a user id &gt; 0 that is found nowhere and was never answered
     * before gets a new placeholder Mesh (Loader.placeholder), added as a direct child. Once that
     * mesh is gone from the world, the id gives null.
     */
    public Object3D find(int userID) {
        Object3D o = super.find(userID);
        if (o == null && placeholders != null && userID > 0) {
            Integer key = new Integer(userID);
            if (!placeholders.containsKey(key)) {
                Mesh m = Loader.placeholder();
                m.setUserID(userID);
                addChild(m);
                placeholders.put(key, m);
                o = m;
            }
        }
        return o;
    }

    Object3D findRef(int id) {
        Object3D o = super.findRef(id);
        if (o == null) {
            o = findIn(camera, id);
        }
        return o != null ? o : findIn(background, id);
    }

    void copied() {
        super.copied();
        placeholders = null;
    }
}
