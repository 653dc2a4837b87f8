// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class RayIntersection {
    Node intersected;
    float distance;
    float nx, ny, nz = 1;
    final float[] ray = { 0, 0, 0, 0, 0, 1 };

    public RayIntersection() {
    }

    void fill(Node node, float t, float[] normal, float[] ray6) {
        intersected = node;
        distance = t;
        nx = normal[0];
        ny = normal[1];
        nz = normal[2];
        System.arraycopy(ray6, 0, ray, 0, 6);
    }

    public Node getIntersected() {
        return intersected;
    }

    /** The ray parameter t of the hit: hit = origin + t * direction. */
    public float getDistance() {
        return distance;
    }

    public float getNormalX() {
        return nx;
    }

    public float getNormalY() {
        return ny;
    }

    public float getNormalZ() {
        return nz;
    }

    /** Origin then direction, as given to pick. */
    public void getRay(float[] ray) {
        if (ray.length < 6) {
            throw new IllegalArgumentException("length < 6");
        }
        System.arraycopy(this.ray, 0, ray, 0, 6);
    }
}
