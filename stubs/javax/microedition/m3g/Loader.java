// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

import java.util.Hashtable;

/**
 * The scene file is art and is not shipped. load ignores the name and returns one World holding an
 * active Camera (user id 0, a direct child). That World answers find(id) for any id &gt; 0 that it
 * does not hold and has not answered before with a new placeholder Mesh, added as its direct
 * child (see World.find).
 */
public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) {
        World world = new World();
        Camera camera = new Camera();
        world.addChild(camera);
        world.setActiveCamera(camera);
        world.placeholders = new Hashtable<Integer, Mesh>();
        return new Object3D[] { world };
    }

    /**
     * A flat 40 x 40 square in the x-z plane at y = 0, from -20 to 20 in x and z, with up normals,
     * counter-clockwise seen from above, white, with its own VertexBuffer, Appearance and PolygonMode
     * (CULL_BACK). Scope -1, rendering and picking enabled.
     */
    static Mesh placeholder() {
        VertexArray positions = new VertexArray(4, 3, 2);
        positions.set(0, 4, new short[] { -20, 0, 20, 20, 0, 20, -20, 0, -20, 20, 0, -20 });
        VertexArray normals = new VertexArray(4, 3, 2);
        normals.set(0, 4, new short[] { 0, 32767, 0, 0, 32767, 0, 0, 32767, 0, 0, 32767, 0 });
        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positions, 1, null);
        vb.setNormals(normals);
        vb.setDefaultColor(0xFFFFFFFF);
        Appearance ap = new Appearance();
        ap.setPolygonMode(new PolygonMode());
        ap.setCompositingMode(new CompositingMode());
        return new Mesh(vb, new TriangleStripArray(0, new int[] { 4 }), ap);
    }
}
