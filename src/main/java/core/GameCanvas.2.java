/*
 * Manages the M3G scene objects of a level: pools of reusable meshes per object type,
 * difficulty-specific pool sets, per-level placement and removal of those meshes, and a textured
 * shadow quad. initializeo builds the oMesh pools from meshes in world, found by the user IDs in
 * appIds and sized by apCount. setDifficulty and setDifficulty2 swap pool slots in and out.
 * nextLevel moves two spheres into world2 once and shows the item meshes. clean hides and detaches
 * handed-out meshes by replaying the reader's object list with the pools' used counters.
 * initializeo must run after world is loaded and before the others, and failures are written to
 * error instead of being thrown.
 */
package core;

import com.Camera2;
import com.Effect;
import com.InfoReader;
import com.LevelData;
import com.LevelData2;
import com.Vec3;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public class GameCanvas extends Canvas {

    /**
     * Static, so every GameCanvas shares this world; this class adds nodes to it, while world is
     * only searched and detached from.
     */
    public static World world2;
    public World world;
    public Camera2 camera;
    private Vec3 diff;
    public boolean initialized = false;
    public int levelIndex2 = 0;
    float[] floatBuffer;
    LevelData2 levelData2;
    Mesh sphere2;
    Mesh sphere;
    Appearance appearance2;
    LevelData infoSeek;
    InfoReader reader;
    Effect melodyMesh;
    Effect temp;
    Effect temp3;
    public int status;
    /**
     * Parent of the level's placed meshes; nextLevel attaches item meshes here and clean detaches
     * them again.
     */
    Group objectGroup;
    Vec3 ballTemp;

    /**
     * Any exception from initNextLevel or from the sphere lookup is stored in error and the method
     * carries on, so it still resets the effects and returns reader's object count, read after
     * initNextLevel has run. The item loop is outside any try, so pool 56 needs at least
     * infoSeek.itemCount meshes or the method throws.
     */
    public int nextLevel() {

        try {
            initNextLevel();
        } catch (Exception e) {
            System.out.println("Exception  in Next Level " + e);
            error = " Next Lev " + e;
        }

        int numObjects = reader.getObjectCount();
        try {
            // The null checks make the lookup run once; removeChild detaches the meshes from
            // world, so a second find there would not return them.
            if (sphere2 == null) {
                sphere2 = (Mesh) world.find(163);
                // Scope 2 is used here and for every pooled mesh, scope 1 for the shadow; M3G
                // draws or picks a node only when its scope shares a bit with the camera's or the
                // pick call's scope.
                sphere2.setScope(2);
                sphere2.setRenderingEnable(false);
                sphere2.setPickingEnable(false);
                // Vec3 components go in as z, y, x, the same exchanged order used for item
                // positions below, and the mesh is lifted 2 units above ballTemp.
                sphere2.setTranslation(ballTemp.z, ballTemp.y + 2, ballTemp.x);
                world.removeChild(sphere2);
                world2.addChild(sphere2);
            }
            if (sphere == null) {
                sphere = (Mesh) world.find(108);
                sphere.setRenderingEnable(true);
                sphere.setScope(2);
                sphere.setPickingEnable(true);
                sphere2.setTranslation(ballTemp.z, ballTemp.y + 2, ballTemp.x);
                world.removeChild(sphere);
                world2.addChild(sphere);
            }

        } catch (Exception e) {
            error = " Spher " + e;
        }
        // Reset on every call, not only the first, so each level starts the three effects from
        // their reset state.
        temp.reset();
        melodyMesh.reset();
        temp3.reset();
        // Item i always uses mesh i of pool 56; each is shown but not pickable and is attached to
        // objectGroup before being moved to its position.
        for (int i = 0; i < infoSeek.itemCount; i++) {
            oMesh[56].meshes[i].setScope(2);
            oMesh[56].meshes[i].setPickingEnable(false);
            oMesh[56].meshes[i].setRenderingEnable(true);
            objectGroup.addChild(oMesh[56].meshes[i]);
            oMesh[56].meshes[i].setTranslation(infoSeek.itemPositions[i].z, infoSeek.itemPositions[i].y, infoSeek.itemPositions[i].x);
        }

        return (numObjects);
    }

    /**
     * Builds one textured quad from the shadow image and adds it to world2, so each call adds
     * another mesh. A failure while creating the mesh has its own catch, so the field cleanup
     * below still runs. A failure in loading the image or building the buffers skips everything
     * after it and is recorded in error.
     */
    public void initShadow() {

        try {
            Image image = Image.createImage("/ball_shadow.png");
            // RGBA keeps the PNG's alpha channel, which the compositing mode below both thresholds
            // and blends with.
            Image2D bre = new Image2D(Image2D.RGBA, image);
            // Create the texture from the image asset
            texture = new Texture2D(bre);

            //create the Appearance and set up the texture.
            appear = new Appearance();
            blend = new CompositingMode();
            poly = new PolygonMode();

            blend.setBlending(CompositingMode.ALPHA);
            // Texels with alpha below 0.5 are discarded, and the remaining texels are
            // alpha-blended over what is behind them.
            blend.setAlphaThreshold(0.5f);
            // Biases the quad's depth by a slope factor of 1 and 1 unit, so it does not sit at
            // exactly the same depth as a surface it lies on.
            blend.setDepthOffset(1.0f, 1.0f);

            appear.setCompositingMode(blend);
            poly.setCulling(PolygonMode.CULL_BACK);
            appear.setPolygonMode(poly);
            appear.setTexture(0, texture);

            // vertV holds 12 shorts, which makes 4 vertices of 3 components: corners at plus and
            // minus 9 on x and z with y fixed at 1, an 18 by 18 square. The 2 bytes per component
            // match short data, and a position scale of 1 with a null bias keeps these values
            // unchanged.
            buffer = new VertexArray(vertV.length / 3, 3 /*numComponents*/, 2 /*bytesPerComponent*/);
            buffer.set(0, vertV.length / 3, vertV);
            shadow = new VertexBuffer();
            textArray = new VertexArray(textValue.length / 2, 2 /*numComponents*/, 2 /*bytesPerComponent*/);
            // strip holds two strips of 3 indices each, {0,1,3} and {3,1,2}, each a single
            // triangle, and together they cover the quad; the lengths in stripLengths must add up
            // to strip.length, here 3+3=6.
            arrayStrip = new TriangleStripArray(strip, stripLengths);
            // textValue gives one coordinate pair per vertex (8/2 = 4), mapping each quad corner
            // to a corner of the texture; a scale of 1 keeps 0 and 1 as the texture edges.
            textArray.set(0, textValue.length / 2, textValue);
            shadow.setTexCoords(0, textArray, 1.f, null);
            shadow.setPositions(buffer, 1.0f, null);

            try {
                shadowMesh = new Mesh(shadow, arrayStrip, appear);
                shadowMesh.setPickingEnable(false);
                shadowMesh.setRenderingEnable(true);
                shadowMesh.setScope(1);
                world2.addChild(shadowMesh);
                // The mesh now references these objects, so clearing the fields removes only this
                // canvas's extra references.
                buffer = null;
                shadow = null;
                textArray = null;
                arrayStrip = null;
            } catch (Exception e) {
                error = " Shad  " + e;
            }

            blend = null;
            appear = null;
            poly = null;
            image = null;
            bre = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            System.out.println(" Init once " + e);
            error = " Init O" + e;
        }

    }

    /**
     * Undoes one level's placement: detaches the item meshes, zeroes the pool counters, then walks
     * the reader's objects again to find and detach each handed-out mesh. Any exception, such as a
     * counter running past its pool's length, ends the walk at that point and its text is kept in
     * error.
     */
    public void clean() {
        try {

            int spikes = 0;
            // Item meshes are handled first and apart from the counters; they are hidden as well
            // as detached.
            for (int i = 0; i < infoSeek.placedItemCount; i++) {
                oMesh[56].meshes[i].setPickingEnable(false);
                oMesh[56].meshes[i].setRenderingEnable(false);
                objectGroup.removeChild(oMesh[56].meshes[i]);
            }
            int numObjects = reader.getObjectCount();
            // Every type that appears gets its counter zeroed, plus the pools listed next, which
            // are used alongside other types and never come from the reader directly.
            for (int i = 0; i < numObjects; i++) {
                int type = reader.getObjectType(i);
                oMesh[type].used = 0;
            }
            oMesh[36].used = 0;
            oMesh[37].used = 0;
            oMesh[35].used = 0;
            oMesh[40].used = 0;
            oMesh[38].used = 0;
            oMesh[39].used = 0;
            oMesh[55].used = 0;
            oMesh[18].used = 0;
            // Replaying the objects in reader order from zeroed counters maps the n-th object of a
            // type to mesh n of that type's pool. Counters are bytes, so a pool gives out at most
            // 127 meshes.
            for (int i = 0; i < numObjects; i++) {
                int type = reader.getObjectType(i);
                Vec3 loc = reader.getObjectPosition(i);
                oMesh[type].meshes[oMesh[type].used].setRenderingEnable(false);
                oMesh[type].meshes[oMesh[type].used].setPickingEnable(false);
                oMesh[type].meshes[oMesh[type].used].setScope(2);

                if (type == 0) {

                    // Type 0 objects are matched to spike positions on x and z only, with the y
                    // difference forced to 0, and a squared distance under 10 means within about
                    // 3.16 units. For example, an object at x=5, z=2 and a spike at x=4, z=1 give
                    // 1+1 = 2, which is a match. Each match uses one mesh from pool 55 and one
                    // from pool 18 and increments spikes; once spikes reaches spikeCount, later
                    // objects skip the search.
                    if (spikes < infoSeek.spikeCount) {
                        for (int k = 0; k < infoSeek.spikeCount; k++) {
                            diff.z = loc.z - infoSeek.spikePositions[k].z;
                            diff.y = 0;
                            diff.x = loc.x - infoSeek.spikePositions[k].x;
                            if (diff.z * diff.z + diff.y * diff.y + diff.x * diff.x < 10f) {
                                oMesh[55].meshes[oMesh[55].used].setPickingEnable(false);
                                oMesh[55].meshes[oMesh[55].used].setPickingEnable(false);
                                oMesh[55].meshes[oMesh[55].used].setScope(2);
                                objectGroup.removeChild(oMesh[55].meshes[spikes]);
                                oMesh[55].used++;

                                oMesh[18].meshes[oMesh[18].used].setPickingEnable(false);
                                oMesh[18].meshes[oMesh[18].used].setPickingEnable(false);
                                oMesh[18].meshes[oMesh[18].used].setScope(2);
                                objectGroup.removeChild(oMesh[18].meshes[spikes]);
                                oMesh[18].used++;

                                spikes++;
                            }
                        }
                    }

                } else if (type == 15) {
                    // Each type 15 object also uses one mesh from pool 35 and one from pool 40.
                    oMesh[35].meshes[oMesh[35].used].setRenderingEnable(false);
                    oMesh[35].meshes[oMesh[35].used].setPickingEnable(false);
                    oMesh[35].meshes[oMesh[35].used].setScope(2);
                    objectGroup.removeChild(oMesh[35].meshes[oMesh[35].used]);
                    oMesh[35].used++;

                    oMesh[40].meshes[oMesh[40].used].setRenderingEnable(false);
                    oMesh[40].meshes[oMesh[40].used].setPickingEnable(false);
                    oMesh[40].meshes[oMesh[40].used].setScope(2);
                    objectGroup.removeChild(oMesh[40].meshes[oMesh[40].used]);
                    oMesh[40].used++;

                } else if (type == 25) {

                    // The gate flag is indexed by the type-25 counter before that counter is
                    // incremented at the end of this pass, so the k-th gate object reads gates[k].
                    // Open gates use pool 36 and closed gates use pool 37.
                    if (infoSeek.gates[oMesh[type].used].open) {
                        oMesh[36].meshes[oMesh[36].used].setScope(2);
                        oMesh[36].meshes[oMesh[36].used].setRenderingEnable(false);
                        oMesh[36].meshes[oMesh[36].used].setPickingEnable(false);
                        objectGroup.removeChild(oMesh[36].meshes[oMesh[36].used]);
                        oMesh[36].used++;
                    } else {
                        oMesh[37].meshes[oMesh[37].used].setScope(2);
                        oMesh[37].meshes[oMesh[37].used].setRenderingEnable(false);
                        oMesh[37].meshes[oMesh[37].used].setPickingEnable(false);
                        objectGroup.removeChild(oMesh[37].meshes[oMesh[37].used]);
                        oMesh[37].used++;
                    }
                } else if (type == 24) {
                    // Each type 24 object also uses one mesh from pool 38 and one from pool 39.
                    oMesh[38].meshes[oMesh[38].used].setRenderingEnable(false);
                    oMesh[38].meshes[oMesh[38].used].setPickingEnable(false);
                    oMesh[38].meshes[oMesh[38].used].setScope(2);
                    objectGroup.removeChild(oMesh[38].meshes[oMesh[38].used]);
                    oMesh[38].used++;

                    oMesh[39].meshes[oMesh[39].used].setRenderingEnable(false);
                    oMesh[39].meshes[oMesh[39].used].setPickingEnable(false);
                    oMesh[39].meshes[oMesh[39].used].setScope(2);
                    objectGroup.removeChild(oMesh[39].meshes[oMesh[type].used]);
                    oMesh[39].used++;
                }
                // The object's own mesh is detached last, after any meshes from other pools, and
                // only then is its counter advanced.
                objectGroup.removeChild(oMesh[type].meshes[oMesh[type].used]);
                oMesh[type].used++;
            }
        } catch (Exception e) {
            error = " Clean " + e;
        }
    }
    float factor;
    float delta;
    short vertV[] = new short[]{-9, 1, 9,
        9, 1, 9,
        9, 1, -9,
        -9, 1, -9
    };
    /**
     * Holds the last caught exception's text with a short tag naming where it was caught; each new
     * failure overwrites it.
     */
    String error = "";
    private Image img;
    Appearance appear;
    CompositingMode blend;
    PolygonMode poly;
    public VertexArray buffer;
    public VertexArray textArray;
    public TriangleStripArray arrayStrip;
    public VertexBuffer shadow;
    int strip[] = new int[]{0, 1, 3, 3, 1, 2};
    int[] stripLengths = new int[]{3, 3};
    short[] textValue = new short[]{
        1, 0,
        0, 0,
        0, 1,
        1, 1
    };
    Texture2D texture;
    Mesh shadowMesh;

    /**
     * Indexed by object type, and each entry is a pool of meshes; setDifficulty can rearrange
     * which pool sits at which index.
     */
    SpriteGroup oMesh[];
    /**
     * Per type, the user ID in world of the template mesh that pool copies are made from.
     */
    int[] appIds;
    /**
     * Per type, the number of meshes in the pool; the values are bytes, so a pool holds at most
     * 127.
     */
    byte apCount[];

    /**
     * Needs world loaded and appIds and apCount filled, with apCount at least as long as appIds. A
     * type whose count is 0 gets an empty pool and its template is never looked up.
     */
    public void initializeo() {
        oMesh = new SpriteGroup[appIds.length];
        for (int i = 0; i < appIds.length; i++) {
            oMesh[i] = new SpriteGroup();
            oMesh[i].meshes = new Mesh[apCount[i]];
            for (int k = 0; k < apCount[i]; k++) {
                // Pools 40 and 55 have no template in world; they copy the first mesh of pools 35
                // and 18, which the ascending loop has already built. Those source pools need at
                // least one mesh whenever pool 40 or 55 is not empty.
                if (i == 40) {
                    oMesh[i].meshes[k] = (Mesh) oMesh[35].meshes[0].duplicate();
                    oMesh[i].meshes[k].setRenderingEnable(false);
                    oMesh[i].meshes[k].setPickingEnable(false);
                    // scale multiplies the copied mesh's existing scale, so pool 40 ends up 1.2,
                    // 1.4 and 1.2 times pool 35's template.
                    oMesh[i].meshes[k].scale(1.2f, 1.4f, 1.2f);
                    oMesh[i].meshes[k].setScope(2);
                } else if (i == 55) {
                    oMesh[i].meshes[k] = (Mesh) oMesh[18].meshes[0].duplicate();
                    oMesh[i].meshes[k].setRenderingEnable(false);
                    oMesh[i].meshes[k].setPickingEnable(false);
                    oMesh[i].meshes[k].setScope(2);
                } else {
                    if (k == 0) {
                        // The template is detached from world after lookup. Copies for k greater
                        // than 0 are duplicated after the adjustments below, so they inherit the
                        // scale set for pool 18 and the appearance set for pool 15.
                        oMesh[i].meshes[0] = (Mesh) world.find(appIds[i]);
                        world.removeChild(oMesh[i].meshes[0]);
                        if (i == 18) {
                            oMesh[i].meshes[k].setScale(1f, 1.2f, 1f);
                        }
                        if (i == 15) {
                            oMesh[i].meshes[0].setAppearance(0, appearance2);
                            // setDefaultColor takes a packed ARGB value, which M3G applies to
                            // vertices when the buffer has no per-vertex colours.
                            oMesh[i].meshes[0].getVertexBuffer().setDefaultColor(0x44FFFFFF);
                        }
                    } else {

                        oMesh[i].meshes[k] = (Mesh) oMesh[i].meshes[0].duplicate();
                    }
                    // Every pooled mesh starts hidden and unpickable; it stays that way until a
                    // caller enables it, as nextLevel does for pool 56.
                    oMesh[i].meshes[k].setRenderingEnable(false);
                    oMesh[i].meshes[k].setPickingEnable(false);
                    oMesh[i].meshes[k].setScope(2);
                    if (i == 56) {
                        // setScale replaces the scale rather than multiplying it, unlike the scale
                        // call used for pool 40.
                        oMesh[i].meshes[k].setScale(1.2f, 1.2f, 1.2f);
                    }
                }
            }
            // Records the slot the pool was built in; after a difficulty swap, id no longer equals
            // the index of a swapped pool.
            oMesh[i].id = (byte) i;
        }
    }
    /**
     * Starts at 0; setDifficulty sets it to 2 or 3 when it swaps a set in, and setDifficulty2 sets
     * it to 1.
     */
    byte difficulty;

    // Swaps the base object groups and their counts with the set of the chosen difficulty.
    public void setDifficulty(byte dif) {

        // The difficulty check makes a repeated call with the same value do nothing. Going from 2
        // straight to 3 would swap slots 48–54 into slots that hold the 41–47 pools, so
        // setDifficulty2 must restore the current set first. Values other than 2 and 3 change
        // nothing.
        if (dif == 2) {

            if (difficulty != 2) {
                SpriteGroup temp = new SpriteGroup();
                difficulty = 2;

                // Slots 0, 1, 2, 3, 4, 13 and 14 pair in order with 41 to 47.
                temp = oMesh[0];
                oMesh[0] = oMesh[41];
                oMesh[41] = temp;

                temp = oMesh[1];
                oMesh[1] = oMesh[42];
                oMesh[42] = temp;

                temp = oMesh[2];
                oMesh[2] = oMesh[43];
                oMesh[43] = temp;

                temp = oMesh[3];
                oMesh[3] = oMesh[44];
                oMesh[44] = temp;

                temp = oMesh[4];
                oMesh[4] = oMesh[45];
                oMesh[45] = temp;

                temp = oMesh[13];
                oMesh[13] = oMesh[46];
                oMesh[46] = temp;

                temp = oMesh[14];
                oMesh[14] = oMesh[47];
                oMesh[47] = temp;

                // Counts are swapped in the same pairs, so apCount[i] keeps describing oMesh[i].
                byte temp3;

                temp3 = apCount[0];
                apCount[0] = apCount[41];
                apCount[41] = temp3;

                temp3 = apCount[1];
                apCount[1] = apCount[42];
                apCount[42] = temp3;

                temp3 = apCount[2];
                apCount[2] = apCount[43];
                apCount[43] = temp3;

                temp3 = apCount[3];
                apCount[3] = apCount[44];
                apCount[44] = temp3;

                temp3 = apCount[4];
                apCount[4] = apCount[45];
                apCount[45] = temp3;

                temp3 = apCount[13];
                apCount[13] = apCount[46];
                apCount[46] = temp3;

                temp3 = apCount[14];
                apCount[14] = apCount[47];
                apCount[47] = temp3;


            }
        } else if (dif == 3) {

            if (difficulty != 3) {
                SpriteGroup temp = new SpriteGroup();
                difficulty = 3;

                // For level 3, the same slots pair in order with 48 to 54.
                temp = oMesh[0];
                oMesh[0] = oMesh[48];
                oMesh[48] = temp;

                temp = oMesh[1];
                oMesh[1] = oMesh[49];
                oMesh[49] = temp;

                temp = oMesh[2];
                oMesh[2] = oMesh[50];
                oMesh[50] = temp;

                temp = oMesh[3];
                oMesh[3] = oMesh[51];
                oMesh[51] = temp;

                temp = oMesh[4];
                oMesh[4] = oMesh[52];
                oMesh[52] = temp;

                temp = oMesh[13];
                oMesh[13] = oMesh[53];
                oMesh[53] = temp;

                temp = oMesh[14];
                oMesh[14] = oMesh[54];
                oMesh[54] = temp;

                byte temp3;

                temp3 = apCount[0];
                apCount[0] = apCount[48];
                apCount[48] = temp3;

                temp3 = apCount[1];
                apCount[1] = apCount[49];
                apCount[49] = temp3;

                temp3 = apCount[2];
                apCount[2] = apCount[50];
                apCount[50] = temp3;

                temp3 = apCount[3];
                apCount[3] = apCount[51];
                apCount[51] = temp3;

                temp3 = apCount[4];
                apCount[4] = apCount[52];
                apCount[52] = temp3;

                temp3 = apCount[13];
                apCount[13] = apCount[53];
                apCount[53] = temp3;

                temp3 = apCount[14];
                apCount[14] = apCount[54];
                apCount[54] = temp3;


            }

        }
    }

    // Swaps the difficulty set back into the base object groups and counts.
    public void setDifficulty2(byte dif) {

        // There is no guard, so every call swaps. It must be called once, with the value that
        // setDifficulty actually swapped in; a second call swaps that set back into the base
        // slots.
        SpriteGroup temp = new SpriteGroup();

        if (dif == 2) {

            // Sets difficulty to 1, not 0; since 1 differs from 2 and 3, a later setDifficulty
            // with either value swaps again.
            difficulty = 1;

            temp = oMesh[41];
            oMesh[41] = oMesh[0];
            oMesh[0] = temp;

            temp = oMesh[42];
            oMesh[42] = oMesh[1];
            oMesh[1] = temp;

            temp = oMesh[43];
            oMesh[43] = oMesh[2];
            oMesh[2] = temp;

            temp = oMesh[44];
            oMesh[44] = oMesh[3];
            oMesh[3] = temp;

            temp = oMesh[45];
            oMesh[45] = oMesh[4];
            oMesh[4] = temp;

            temp = oMesh[46];
            oMesh[46] = oMesh[13];
            oMesh[13] = temp;

            temp = oMesh[47];
            oMesh[47] = oMesh[14];
            oMesh[14] = temp;

            byte temp3;

            temp3 = apCount[41];
            apCount[41] = apCount[0];
            apCount[0] = temp3;

            temp3 = apCount[42];
            apCount[42] = apCount[1];
            apCount[1] = temp3;

            temp3 = apCount[43];
            apCount[43] = apCount[2];
            apCount[2] = temp3;

            temp3 = apCount[44];
            apCount[44] = apCount[3];
            apCount[3] = temp3;

            temp3 = apCount[45];
            apCount[45] = apCount[4];
            apCount[4] = temp3;

            temp3 = apCount[46];
            apCount[46] = apCount[13];
            apCount[13] = temp3;

            temp3 = apCount[47];
            apCount[47] = apCount[14];
            apCount[14] = temp3;

        } else if (dif == 3) {

            difficulty = 1;

            temp = oMesh[48];
            oMesh[48] = oMesh[0];
            oMesh[0] = temp;

            temp = oMesh[49];
            oMesh[49] = oMesh[1];
            oMesh[1] = temp;

            temp = oMesh[50];
            oMesh[50] = oMesh[2];
            oMesh[2] = temp;

            temp = oMesh[51];
            oMesh[51] = oMesh[3];
            oMesh[3] = temp;

            temp = oMesh[52];
            oMesh[52] = oMesh[4];
            oMesh[4] = temp;

            temp = oMesh[53];
            oMesh[53] = oMesh[13];
            oMesh[13] = temp;

            temp = oMesh[54];
            oMesh[54] = oMesh[14];
            oMesh[14] = temp;

            byte temp3;

            temp3 = apCount[48];
            apCount[48] = apCount[0];
            apCount[0] = temp3;

            temp3 = apCount[49];
            apCount[49] = apCount[1];
            apCount[1] = temp3;

            temp3 = apCount[50];
            apCount[50] = apCount[2];
            apCount[2] = temp3;

            temp3 = apCount[51];
            apCount[51] = apCount[3];
            apCount[3] = temp3;

            temp3 = apCount[52];
            apCount[52] = apCount[4];
            apCount[4] = temp3;

            temp3 = apCount[53];
            apCount[53] = apCount[13];
            apCount[13] = temp3;

            temp3 = apCount[54];
            apCount[54] = apCount[14];
            apCount[14] = temp3;
        }
    }

    // Pool of mesh copies for one object type; used counts the copies handed out.
    class SpriteGroup {
        byte id;
        Mesh[] meshes;
        /**
         * The index of the next mesh to give out; clean resets it to 0 and counts it back up while
         * walking the objects.
         */
        byte used;
        byte state;

        SpriteGroup() {
            used = 0;
            state = 0;
        }
    }
}
