// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

/**
 * Translation T, orientation R and scale S; the composite transform is T * R * S.
 * The orientation is kept as a unit quaternion. The angle-axis given to setOrientation is also
 * kept, and read back as set, while later rotations leave it exact (a rotation of the identity,
 * or about the same axis); otherwise the angle-axis is derived from the quaternion.
 */
public abstract class Transformable extends Object3D {
    float tx, ty, tz;
    float sx = 1, sy = 1, sz = 1;
    double qw = 1, qx, qy, qz;
    boolean exact = true;
    float angle, axisX, axisY, axisZ;

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    /** Adds to the translation, in the parent's coordinates. */
    public void translate(float tx, float ty, float tz) {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException("length < 3");
        }
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public void scale(float sx, float sy, float sz) {
        this.sx *= sx;
        this.sy *= sy;
        this.sz *= sz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        double len = axisLength(angle, ax, ay, az);
        qw = 1;
        qx = qy = qz = 0;
        exact = true;
        this.angle = 0;
        axisX = axisY = axisZ = 0;
        if (len > 0) {
            axisX = (float) (ax / len);
            axisY = (float) (ay / len);
            axisZ = (float) (az / len);
        }
        if (angle != 0) {
            this.angle = angle;
            double h = Math.toRadians(angle) / 2, s = Math.sin(h);
            qw = Math.cos(h);
            qx = axisX * s;
            qy = axisY * s;
            qz = axisZ * s;
        }
    }

    /** Q = Q * R. */
    public void postRotate(float angle, float ax, float ay, float az) {
        rotate(angle, ax, ay, az, true);
    }

    /** Q = R * Q. */
    public void preRotate(float angle, float ax, float ay, float az) {
        rotate(angle, ax, ay, az, false);
    }

    private void rotate(float a, float ax, float ay, float az, boolean post) {
        double len = axisLength(a, ax, ay, az);
        if (a == 0) {
            return;
        }
        if (exact && angle == 0) {
            setOrientation(a, ax, ay, az);
            return;
        }
        if (exact && axisX == (float) (ax / len) && axisY == (float) (ay / len)
                && axisZ == (float) (az / len)) {
            setOrientation((angle + a) % 360f, axisX, axisY, axisZ);
            return;
        }
        double h = Math.toRadians(a) / 2, s = Math.sin(h) / len;
        double rw = Math.cos(h), rx = ax * s, ry = ay * s, rz = az * s;
        double w, x, y, z;
        if (post) {
            w = qw * rw - qx * rx - qy * ry - qz * rz;
            x = qw * rx + rw * qx + qy * rz - qz * ry;
            y = qw * ry + rw * qy + qz * rx - qx * rz;
            z = qw * rz + rw * qz + qx * ry - qy * rx;
        } else {
            w = rw * qw - rx * qx - ry * qy - rz * qz;
            x = rw * qx + qw * rx + ry * qz - rz * qy;
            y = rw * qy + qw * ry + rz * qx - rx * qz;
            z = rw * qz + qw * rz + rx * qy - ry * qx;
        }
        double n = Math.sqrt(w * w + x * x + y * y + z * z);
        qw = w / n;
        qx = x / n;
        qy = y / n;
        qz = z / n;
        exact = false;
    }

    private static double axisLength(float angle, float ax, float ay, float az) {
        double len = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        if (len == 0 && angle != 0) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        return len;
    }

    /** Angle in degrees, then the unit axis. The identity gives angle 0. */
    public void getOrientation(float[] angleAxis) {
        if (angleAxis.length < 4) {
            throw new IllegalArgumentException("length < 4");
        }
        if (exact) {
            angleAxis[0] = angle;
            angleAxis[1] = axisX;
            angleAxis[2] = axisY;
            angleAxis[3] = axisZ;
            return;
        }
        double len = Math.sqrt(qx * qx + qy * qy + qz * qz);
        float a = len < 1e-9 ? 0 : (float) Math.toDegrees(2 * Math.atan2(len, qw));
        if (a == 0 || a == 360) {
            angleAxis[0] = angleAxis[1] = angleAxis[2] = angleAxis[3] = 0;
            return;
        }
        angleAxis[0] = a;
        angleAxis[1] = (float) (qx / len);
        angleAxis[2] = (float) (qy / len);
        angleAxis[3] = (float) (qz / len);
    }

    /** t = t * T * R * S. */
    void compose(Transform t) {
        t.postTranslate(tx, ty, tz);
        t.postRotateQuat(qw, qx, qy, qz);
        t.postScale(sx, sy, sz);
    }
}
