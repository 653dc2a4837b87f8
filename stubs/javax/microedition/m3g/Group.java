// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    Vector<Node> children = new Vector<Node>();

    public Group() {
    }

    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child is null");
        }
        if (child instanceof World || child.parent != null) {
            throw new IllegalArgumentException("child is a World or already has a parent");
        }
        for (Node n = this; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException("child is this group or an ancestor");
            }
        }
        child.parent = this;
        children.addElement(child);
    }

    /** A null child or a node that is not a child of this group is ignored. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.elementAt(index);
    }

    Object3D findRef(int id) {
        for (int i = 0; i < children.size(); i++) {
            Object3D o = children.elementAt(i).find(id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    void copied() {
        super.copied();
        Vector<Node> old = children;
        children = new Vector<Node>();
        for (int i = 0; i < old.size(); i++) {
            addChild((Node) old.elementAt(i).duplicate());
        }
    }

    /**
     * Casts the ray o + t * d (t >= 0, d not normalised) in this group's coordinates at the Mesh
     * nodes below it whose picking is enabled (with all nodes in between) and whose scope shares
     * a bit with the given scope, and reports the closest hit in ri.
     */
    public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz,
            RayIntersection ri) {
        if (dx == 0 && dy == 0 && dz == 0) {
            throw new IllegalArgumentException("zero ray direction");
        }
        Picker p = new Picker(scope, new double[] { ox, oy, oz }, new double[] { dx, dy, dz });
        p.pickChildren(this, new Transform());
        if (p.node == null) {
            return false;
        }
        if (ri != null) {
            ri.fill(p.node, (float) p.t, p.normal, new float[] { ox, oy, oz, dx, dy, dz });
        }
        return true;
    }

    /** The ray test behind pick, done in double precision. */
    private static final class Picker {
        final int scope;
        final double[] o, d;
        double t = Double.POSITIVE_INFINITY;
        Mesh node;
        float[] normal;

        Picker(int scope, double[] o, double[] d) {
            this.scope = scope;
            this.o = o;
            this.d = d;
        }

        void pickChildren(Group g, Transform toGroup) {
            for (int i = 0; i < g.children.size(); i++) {
                Node n = g.children.elementAt(i);
                if (!n.picking) {
                    continue;
                }
                Transform m = new Transform();
                m.set(toGroup);
                n.compose(m);
                if (n instanceof Group) {
                    pickChildren((Group) n, m);
                } else if (n instanceof Mesh && (n.scope & scope) != 0) {
                    pickMesh((Mesh) n, m.m);
                }
            }
        }

        /** Brings the ray into the mesh's coordinates (t is unchanged) and tests each triangle. */
        void pickMesh(Mesh mesh, double[] m) {
            double a = m[0], b = m[1], c = m[2], e = m[4], f = m[5], g = m[6], h = m[8], k = m[9], l = m[10];
            double det = a * (f * l - g * k) - b * (e * l - g * h) + c * (e * k - f * h);
            VertexBuffer vb = mesh.vertices;
            if (det == 0 || vb.positions == null) {
                return;
            }
            double[] inv = {
                (f * l - g * k) / det, (c * k - b * l) / det, (b * g - c * f) / det,
                (g * h - e * l) / det, (a * l - c * h) / det, (c * e - a * g) / det,
                (e * k - f * h) / det, (b * h - a * k) / det, (a * f - b * e) / det };
            double[] p = { o[0] - m[3], o[1] - m[7], o[2] - m[11] };
            double[] lo = new double[3], ld = new double[3];
            for (int i = 0; i < 3; i++) {
                lo[i] = inv[i * 3] * p[0] + inv[i * 3 + 1] * p[1] + inv[i * 3 + 2] * p[2];
                ld[i] = inv[i * 3] * d[0] + inv[i * 3 + 1] * d[1] + inv[i * 3 + 2] * d[2];
            }
            for (int s = 0; s < mesh.submeshes.length; s++) {
                Appearance ap = mesh.appearances[s];
                if (ap == null || !(mesh.submeshes[s] instanceof TriangleStripArray)) {
                    continue;
                }
                // 160 CULL_BACK, 161 CULL_FRONT, 162 CULL_NONE; front faces wind CCW.
                int cull = ap.polygonMode == null ? PolygonMode.CULL_BACK : ap.polygonMode.culling;
                TriangleStripArray tsa = (TriangleStripArray) mesh.submeshes[s];
                int first = 0;
                for (int st = 0; st < tsa.stripLengths.length; st++) {
                    for (int j = 0; j + 2 < tsa.stripLengths[st]; j++) {
                        int i0 = tsa.indices[first + j], i1 = tsa.indices[first + j + 1];
                        if ((j & 1) != 0) {
                            int tmp = i0;
                            i0 = i1;
                            i1 = tmp;
                        }
                        triangle(mesh, vb, lo, ld, i0, i1, tsa.indices[first + j + 2], cull, det < 0);
                    }
                    first += tsa.stripLengths[st];
                }
            }
        }

        void triangle(Mesh mesh, VertexBuffer vb, double[] lo, double[] ld, int i0, int i1, int i2,
                int cull, boolean mirrored) {
            double[] p0 = vb.position(i0), p1 = vb.position(i1), p2 = vb.position(i2);
            double[] e1 = sub(p1, p0), e2 = sub(p2, p0);
            double[] pv = cross(ld, e2);
            double det = dot(e1, pv);
            if (det == 0) {
                return;
            }
            boolean front = (det > 0) != mirrored;
            if ((cull == PolygonMode.CULL_BACK && !front) || (cull == 161 && front)) {
                return;
            }
            double[] tv = sub(lo, p0);
            double u = dot(tv, pv) / det;
            if (u < 0 || u > 1) {
                return;
            }
            double[] qv = cross(tv, e1);
            double v = dot(ld, qv) / det;
            if (v < 0 || u + v > 1) {
                return;
            }
            double tt = dot(e2, qv) / det;
            if (tt < 0 || tt >= t) {
                return;
            }
            double[] n;
            if (vb.normals != null) {
                double[] n0 = unit(vb.normals.vector(i0)), n1 = unit(vb.normals.vector(i1)),
                        n2 = unit(vb.normals.vector(i2));
                n = new double[3];
                for (int i = 0; i < 3; i++) {
                    n[i] = (1 - u - v) * n0[i] + u * n1[i] + v * n2[i];
                }
            } else {
                n = cross(e1, e2);
            }
            n = unit(n);
            if (n[0] == 0 && n[1] == 0 && n[2] == 0) {
                n[2] = 1;
            }
            t = tt;
            node = mesh;
            normal = new float[] { (float) n[0], (float) n[1], (float) n[2] };
        }

        static double[] sub(double[] a, double[] b) {
            return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
        }

        static double[] cross(double[] a, double[] b) {
            return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
        }

        static double dot(double[] a, double[] b) {
            return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        }

        static double[] unit(double[] a) {
            double len = Math.sqrt(dot(a, a));
            return len == 0 ? new double[3] : new double[] { a[0] / len, a[1] / len, a[2] / len };
        }
    }
}
