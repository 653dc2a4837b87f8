// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

/** A 4x4 matrix, row-major, applied to column vectors. Kept in double precision. */
public class Transform {
    final double[] m = new double[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1 : 0;
        }
    }

    void set(Transform t) {
        System.arraycopy(t.m, 0, m, 0, 16);
    }

    /** M = M * R, R a rotation of angle degrees about (ax, ay, az), which need not be unit. */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (ax == 0 && ay == 0 && az == 0 && angle != 0) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        if (angle == 0) {
            return;
        }
        double len = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        double h = Math.toRadians(angle) / 2, s = Math.sin(h) / len;
        postRotateQuat(Math.cos(h), ax * s, ay * s, az * s);
    }

    /** M = M * R, R the rotation of the unit quaternion (w, x, y, z). */
    void postRotateQuat(double w, double x, double y, double z) {
        postMultiply(new double[] {
            1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y), 0,
            2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x), 0,
            2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y), 0,
            0, 0, 0, 1 });
    }

    void postTranslate(double tx, double ty, double tz) {
        postMultiply(new double[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    void postScale(double sx, double sy, double sz) {
        postMultiply(new double[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
    }

    /** M = M * b, b a row-major 4x4 matrix. */
    void postMultiply(double[] b) {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double s = 0;
                for (int k = 0; k < 4; k++) {
                    s += m[i * 4 + k] * b[k * 4 + j];
                }
                r[i * 4 + j] = s;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** Multiplies each 4-component column vector in v by M, in place (w = 0 for directions). */
    public void transform(float[] v) {
        if (v.length % 4 != 0) {
            throw new IllegalArgumentException("length not a multiple of 4");
        }
        for (int p = 0; p < v.length; p += 4) {
            double x = v[p], y = v[p + 1], z = v[p + 2], w = v[p + 3];
            for (int i = 0; i < 4; i++) {
                v[p + i] = (float) (m[i * 4] * x + m[i * 4 + 1] * y + m[i * 4 + 2] * z + m[i * 4 + 3] * w);
            }
        }
    }
}
