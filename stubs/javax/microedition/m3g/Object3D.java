// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    int userID;

    Object3D() {
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    /** This object if its user id matches, else the first match among what it references. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : findRef(userID);
    }

    /** Searches the objects this one references; subclasses override. */
    Object3D findRef(int id) {
        return null;
    }

    static Object3D findIn(Object3D o, int id) {
        return o == null ? null : o.find(id);
    }

    /** A shallow copy; subclasses fix up in copied() what must not be shared. */
    public final Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.copied();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
    }

    void copied() {
    }
}
