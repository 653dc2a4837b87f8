/*
 * Drives sprite-based particle rings in an M3G scene. One of four init methods builds the ring
 * sprites, plus two more rings in other planes for initRings, all hidden, and seeds shared fields
 * such as radius, speed, angleStep and center. A per-frame call (animatePattern, animateExpand,
 * animateFall, or start with rise or followTarget) recomputes each position from those fields and
 * copies it into the sprite translation. restart and respawnAt re-arm an effect at a new origin,
 * show and hide toggle rendering, and dispose or disposeAll drop references. Several fields,
 * notably pattern and step, mean different things per effect.
 */
package com;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

// Particle burst effect - manages sprite pools for explosions, trails, etc.
public class ParticleEffect {
    /**
     * Each init method allocates only the arrays its effect uses. Side and back sprites and
     * positions exist only after initRings, so animateExpand, restart and disposeAll need that
     * init first.
     */
    public Sprite3D[] ringSprites;
    /**
     * Second ring from initRings, laid out in the y-z plane at the center's x.
     */
    public Sprite3D[] sideSprites;
    /**
     * Third ring from initRings, laid out in the x-y plane at the center's z.
     */
    public Sprite3D[] backSprites;
    /**
     * Current sprite positions; each animate step rewrites them and copies them into the matching
     * sprite translations.
     */
    Vector3[] positions;
    Vector3[] sidePositions;
    Vector3[] backPositions;
    /**
     * Point the rings circle during animation; initRings and initSpread leave it at zero until
     * restart or respawnAt moves it.
     */
    public Vector3 center;
    /**
     * While false, rise and the animate methods return without moving anything.
     */
    public boolean running;
    /**
     * Sprites per ring; as a byte it can be at most 127.
     */
    public byte count;
    /**
     * Set by initPattern to num, or one less without boost.
     */
    public byte baseCount;
    float radius;
    float maxRadius;
    /**
     * Cleared by start.
     */
    boolean finished;
    /**
     * Image animateExpand swaps in the first time the radius goes below zero.
     */
    Image2D hostImage;
    /**
     * Image restart puts back after that swap.
     */
    Image2D texture;
    /**
     * With flat false, makes show and hide toggle the side and back rings too; setImage checks it
     * alone.
     */
    boolean hasSide = false;
    boolean flat = false;
    /**
     * Drift offsets for three sprite groups in animatePattern; each grows by speed and wraps to 0
     * once above step.
     */
    float phaseA;
    float phaseB;
    float phaseC;
    /**
     * Per-frame increment: of radius in animateExpand and animateFall, of the phases in
     * animatePattern.
     */
    float speed;
    /**
     * Radians between neighboring sprites, 6.285 / count; with 10 sprites that is 0.6285.
     */
    float angleStep;
    /**
     * Radius restored by restart and respawnAt.
     */
    float initialRadius;
    /**
     * Wrap limit for the phases in initPattern's effect.
     */
    float step;
    float initialSpeed;
    /**
     * Plane and direction selector, 0 to 4, in initPattern's effect; initSpread reuses it as noted
     * there.
     */
    float pattern;
    int variant;
    /**
     * Frame count after which animateExpand starts shrinking the rings.
     */
    int maxFrames;
    /**
     * animateExpand calls since the last restart or initRings; past 25 the effect hides.
     */
    int frame;
    /**
     * Multiplier on speed in animateExpand; it grows by acceleration each frame and restart sets
     * it back to 1.
     */
    float velocity;
    float acceleration;
    /**
     * Direction of animateExpand: growing while true, shrinking once frame passes maxFrames.
     */
    boolean expanding;
    /**
     * Limits the hostImage swap to once per run; restart sets it again.
     */
    boolean needsReset;
    /**
     * Height the ring started from; animateFall hides the effect once center.y drops more than 5
     * below it.
     */
    float floorY;
    /**
     * Variant last passed to start.
     */
    byte effect = 0;
    float scaleFactor = 1.5f;

    // Circle burst with selectable size profile
    public void initCircle(Vector3 origin, byte num, Image2D tex, Appearance app, byte style) {
        // radius goes back to 10 for each sprite, so only style 2 places sprites at 30; styles
        // other than 0 to 2 leave the sprite unscaled. An exception is printed and leaves later
        // array slots null.
        try {
            count = num;
            ringSprites = new Sprite3D[count];
            positions = new Vector3[count];
            running = false;
            center = new Vector3(0.0f, 0.0f, 0.0f);
            for (int i = 0; i < count; i++) {
                radius = 10f;
                ringSprites[i] = new Sprite3D(true, tex, app);
                if (style == 0) {
                    ringSprites[i].scale(10, 10, 1);
                } else if (style == 1) {
                    ringSprites[i].scale(7, 7, 1);
                } else if (style == 2) {
                    radius = 30f;
                    ringSprites[i].scale(15, 15, 1);
                }
                positions[i] = new Vector3();
                positions[i].x = (float) (radius * Math.cos((36 * i)) + origin.x);
                positions[i].y = origin.y;
                positions[i].z = (float) (radius * Math.sin((36 * i)) + origin.z);
                // New sprites start hidden and not pickable; start or show turns rendering on.
                ringSprites[i].setScope(2);
                ringSprites[i].setPickingEnable(false);
                ringSprites[i].setRenderingEnable(false);
            }
        } catch (Exception e) {
            System.out.println(" Custom  Particles Exception " + e);
        }
    }

    // Ring of particles drifting along one axis; planeSel picks the plane and direction
    public void initPattern(Vector3 origin, byte num, Image2D tex, Appearance app, byte style, float startRadius, int planeSel, float delta, float variance, boolean boost) {
        // Boost keeps maxRadius at startRadius and scales sprites by 12; without it maxRadius is
        // 60 percent and the scale is 9. center sits 20 above origin, and the phases start a third
        // of variance apart, for variance 30 at 0, 9.9 and 20.1. With hasSide and flat both true,
        // show and hide touch only the ring sprites.
        try {
            texture = tex;
            count = num;
            baseCount = num;
            ringSprites = new Sprite3D[count];
            positions = new Vector3[count];
            running = false;
            hasSide = true;
            flat = true;
            radius = startRadius;
            pattern = planeSel;
            if (boost) {
                maxRadius = startRadius;
            } else {
                maxRadius = startRadius * .6f;
                baseCount = (byte) (baseCount - 1);
            }
            phaseA = 0.0f;
            phaseB = variance * 0.33f;
            phaseC = variance * 0.67f;
            initialRadius = startRadius;
            speed = delta;
            angleStep = 6.285f / count;
            step = variance;
            center = new Vector3(0.0f, 0.0f, 0.0f);
            center.x = origin.x;
            center.y = origin.y + 20.0f;
            center.z = origin.z;
            for (int i = 0; i < count; i++) {
                ringSprites[i] = new Sprite3D(true, tex, app);
                if (boost) {
                    ringSprites[i].scale(12, 12, 1);
                } else {
                    ringSprites[i].scale(9, 9, 9);
                }
                // planeSel 0 lays the ring flat in x-z, 1 and 3 in x-y, 2 and 4 in y-z; any other
                // value leaves positions[i] null.
                if (pattern == 0) {
                    positions[i] = new Vector3();
                    positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
                    positions[i].y = center.y;
                    positions[i].z = (float) (radius * Math.sin(angleStep * i) + center.z);
                }
                if (pattern == 1 || pattern == 3) {
                    positions[i] = new Vector3();
                    positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
                    positions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
                    positions[i].z = center.z;
                }
                if (pattern == 2 || pattern == 4) {
                    positions[i] = new Vector3();
                    positions[i].x = center.x;
                    positions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
                    positions[i].z = (float) (radius * Math.cos(angleStep * i) + center.z);
                }
                ringSprites[i].setScope(2);
                ringSprites[i].setPickingEnable(false);
                ringSprites[i].setRenderingEnable(false);
            }
        } catch (Exception e) {
            System.out.println(" Custom  Particles Exception " + e);
        }
    }

    // Three perpendicular rings that expand and then contract
    public void initRings(Vector3 origin, byte num, Image2D tex, Image2D baseTex, Appearance app, byte style, float startRadius, float growth, float delta, int variant, int maxFrames) {
        // All three rings share one radius and start around origin, but center stays at zero, so
        // restart must place the effect before animateExpand draws the rings there. velocity
        // starts at 1 and acceleration takes growth.
        try {
            hasSide = true;
            hostImage = baseTex;
            texture = tex;
            count = num;
            expanding = true;
            needsReset = true;
            frame = 0;
            positions = new Vector3[count];
            ringSprites = new Sprite3D[count];
            sideSprites = new Sprite3D[count];
            sidePositions = new Vector3[count];
            backSprites = new Sprite3D[count];
            backPositions = new Vector3[count];
            running = false;
            radius = startRadius;
            initialRadius = startRadius;
            speed = delta;
            angleStep = (float) (6.285 / count);
            this.variant = variant;
            this.maxFrames = maxFrames;
            velocity = 1.0f;
            acceleration = growth;
            center = new Vector3(0.0f, 0.0f, 0.0f);
            for (int i = 0; i < count; i++) {
                ringSprites[i] = new Sprite3D(true, tex, app);
                ringSprites[i].scale(12, 12, 1);
                sideSprites[i] = new Sprite3D(true, tex, app);
                sideSprites[i].scale(12, 12, 1);
                backSprites[i] = new Sprite3D(true, tex, app);
                backSprites[i].scale(12, 12, 1);
                positions[i] = new Vector3();
                positions[i].x = (float) (radius * Math.cos(angleStep * i) + origin.x);
                positions[i].y = origin.y;
                positions[i].z = (float) (radius * Math.sin(angleStep * i) + origin.z);
                ringSprites[i].setScope(2);
                ringSprites[i].setPickingEnable(false);
                ringSprites[i].setRenderingEnable(false);

                sidePositions[i] = new Vector3();
                sidePositions[i].x = origin.x;
                sidePositions[i].y = (float) (radius * Math.sin(angleStep * i) + origin.y);
                sidePositions[i].z = (float) (radius * Math.cos(angleStep * i) + origin.z);
                sideSprites[i].setScope(2);
                sideSprites[i].setPickingEnable(false);
                sideSprites[i].setRenderingEnable(false);

                backPositions[i] = new Vector3();
                backPositions[i].x = (float) (radius * Math.cos(angleStep * i) + origin.x);
                backPositions[i].y = (float) (radius * Math.sin(angleStep * i) + origin.y);
                backPositions[i].z = origin.z;
                backSprites[i].setScope(2);
                backSprites[i].setPickingEnable(false);
                backSprites[i].setRenderingEnable(false);
            }
        } catch (Exception e) {
            System.out.println(" Custom  Particles Exception " + e);
        }
    }

    // Ring that widens while it rises and then falls back
    public void initSpread(Vector3 origin, byte num, Image2D tex, Appearance app, byte style, float startRadius, float velocityLimit, float delta, float gravity, float launchSpeed) {
        // Sprites start on a flat ring at origin height, which also becomes floorY; center stays
        // at zero until respawnAt.
        try {
            texture = tex;
            count = num;
            expanding = true;
            needsReset = true;
            frame = 0;
            ringSprites = new Sprite3D[count];
            positions = new Vector3[count];
            running = false;
            radius = startRadius;
            initialRadius = startRadius;
            speed = delta;
            angleStep = (float) (6.285 / count);
            // In this effect step is the per-frame loss of vertical speed, and pattern is the
            // current vertical speed, starting at launchSpeed. initialSpeed keeps that start value
            // for respawnAt.
            step = gravity;
            initialSpeed = launchSpeed;
            pattern = launchSpeed;
            floorY = origin.y;
            center = new Vector3(0.0f, 0.0f, 0.0f);
            for (int i = 0; i < count; i++) {
                ringSprites[i] = new Sprite3D(true, tex, app);
                ringSprites[i].scale(12, 12, 1);
                positions[i] = new Vector3();
                positions[i].x = (float) (radius * Math.cos(angleStep * i) + origin.x);
                positions[i].y = origin.y;
                positions[i].z = (float) (radius * Math.sin(angleStep * i) + origin.z);
                ringSprites[i].setScope(2);
                ringSprites[i].setPickingEnable(false);
                ringSprites[i].setRenderingEnable(false);
            }
        } catch (Exception e) {
            System.out.println(" Custom  Particles Exception " + e);
        }
    }

    // Places the ring around the origin and shows it; the variant picks size and layout
    public void start(Vector3 origin, byte variant) {
        // Works on the ring sprites of any init and rewrites positions in place, so an init must
        // run first.
        radius = 10.0f;
        center.x = origin.x;
        center.y = origin.y;
        center.z = origin.z;
        effect = variant;
        running = true;
        finished = false;
        for (int i = 0; i < count; i++) {
            ringSprites[i].setRenderingEnable(true);
            // scale multiplies the current scale, so resetting to 1 first makes each variant's
            // size absolute instead of compounding earlier start or rise calls.
            ringSprites[i].setScale(1f, 1f, 1f);
            // A variant outside 0 to 4 shows the sprites at scale 1 where they already were.
            if (variant == 0) {
                ringSprites[i].scale(10, 10, 1);
                positions[i].x = (float) (radius * Math.cos((36 * i)) + center.x);
                positions[i].y = center.y;
                positions[i].z = (float) (radius * Math.sin((36 * i)) + center.z);
                ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            } else if (variant == 1) {
                ringSprites[i].scale(7, 7, 1);
                positions[i].x = (float) (radius * Math.cos((36 * i)) + center.x);
                positions[i].y = center.y;
                positions[i].z = (float) (radius * Math.sin((36 * i)) + center.z);
                ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            } else if (variant == 2) {
                // Variant 2 sets the radius field to 25 for this and all later sprites, and it
                // stays 25 after start returns.
                radius = 25f;
                ringSprites[i].scale(25, 25, 2);
                positions[i].x = (float) (radius * Math.cos((36 * i)) + center.x);
                positions[i].y = center.y;
                positions[i].z = (float) (radius * Math.sin((36 * i)) + center.z);
                ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            } else if (variant == 3) {
                // Variant 3 draws tall narrow sprites on a radius of 1, 75 above center, stepping
                // the angle by 25 per sprite.
                radius = 1f;
                ringSprites[i].scale(10, 45, 1);
                positions[i].x = (float) (radius * Math.cos((25 * i)) + center.x);
                positions[i].y = center.y + 75f;
                positions[i].z = (float) (radius * Math.sin((25 * i)) + center.z);
                ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            } else if (variant == 4) {
                ringSprites[i].scale(10, 20, 1);
                positions[i].x = (float) (radius * Math.cos((36 * i)) + center.x);
                positions[i].y = center.y;
                positions[i].z = (float) (radius * Math.sin((36 * i)) + center.z);
                ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            }
        }
    }

    /**
     * Side and back rings are shown only when hasSide is set and flat is not, which is the case
     * initRings sets up.
     */
    public void show() {
        running = true;
        for (int ii = 0; ii < count; ii++) {
            ringSprites[ii].setRenderingEnable(true);
            if (hasSide && !flat) {
                sideSprites[ii].setRenderingEnable(true);
                backSprites[ii].setRenderingEnable(true);
            }
        }
    }

    public void hide() {
        running = false;
        for (int ii = 0; ii < count; ii++) {
            ringSprites[ii].setRenderingEnable(false);
            if (hasSide && !flat) {
                sideSprites[ii].setRenderingEnable(false);
                backSprites[ii].setRenderingEnable(false);
            }
        }
    }

    /**
     * Each call lifts every sprite by 0.2 and multiplies its scale by 1.05, 1.1, 1.05, so growth
     * compounds until start resets it.
     */
    public void rise() {
        if (!running) {
            return;
        }
        for (int i = 0; i < count; i++) {
            positions[i].y += .2f;
            ringSprites[i].scale(1.05f, 1.1f, 1.05f);
            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
        }
        // Only sprite 0 is tested: after start it sits at center.y, so about ten calls pass before
        // it is more than 2 above and the ring hides; with variant 3 it starts 75 higher and hides
        // on the first call.
        if (positions[0].y > center.y + 2) {
            running = false;
            for (int ii = 0; ii < count; ii++) {
                ringSprites[ii].setRenderingEnable(false);
            }
        }
    }

    /**
     * Runs whether or not the effect is running. With reset true it only reapplies the stored
     * positions. Otherwise a sprite more than 35 from target.y snaps to 20 below it, and every
     * sprite sinks 1 per call: for target.y 100 and a sprite at 50, it goes to 80 and then to 79.
     */
    public void followTarget(Vector3 target, boolean reset) {
        float snapDepth = 20f;

        for (int i = 0; i < count; i++) {
            if (!reset) {
                if (Math.abs(target.y - positions[i].y) > 35) {
                    positions[i].y = target.y - snapDepth;
                }
                positions[i].y -= 1f;
            }
            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
        }
    }

    public void animatePattern() {
        if (!running) {
            return;
        }
        // Each phase wraps to 0 once it exceeds step, so the offsets sweep from 0 to about step
        // and start over; radius and center stay fixed here.
        phaseA += speed;
        if (phaseA > step) {
            phaseA = 0;
        }
        phaseB += speed;
        if (phaseB > step) {
            phaseB = 0;
        }
        phaseC += speed;
        if (phaseC > step) {
            phaseC = 0;
        }
        for (int i = 0; i < count; i++) {
            if (pattern == 0) {
                positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
                // Sprites fall into three groups: indices divisible by 3 use phaseA, other even
                // ones phaseB, the rest phaseC; with 12 sprites that is 0, 3, 6, 9, then 2, 4, 8,
                // 10, then 1, 5, 7, 11.
                if (i % 3 == 0) {
                    positions[i].y = center.y + phaseA;
                } else if (i % 2 == 0) {
                    positions[i].y = center.y + phaseB;
                } else {
                    positions[i].y = center.y + phaseC;
                }
                positions[i].z = (float) (radius * Math.sin(angleStep * i) + center.z);
            } else if (pattern == 1) {
                positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
                positions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
                if (i % 3 == 0) {
                    positions[i].z = center.z + phaseA;
                } else if (i % 2 == 0) {
                    positions[i].z = center.z + phaseB;
                } else {
                    positions[i].z = center.z + phaseC;
                }
            } else if (pattern == 2) {
                positions[i].z = (float) (radius * Math.cos(angleStep * i) + center.z);
                positions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
                if (i % 3 == 0) {
                    positions[i].x = center.x + phaseA;
                } else if (i % 2 == 0) {
                    positions[i].x = center.x + phaseB;
                } else {
                    positions[i].x = center.x + phaseC;
                }
            } else if (pattern == 3) {
                // Patterns 3 and 4 repeat 1 and 2 but subtract the phases, so the ring drifts the
                // opposite way.
                positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
                positions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
                if (i % 3 == 0) {
                    positions[i].z = center.z - phaseA;
                } else if (i % 2 == 0) {
                    positions[i].z = center.z - phaseB;
                } else {
                    positions[i].z = center.z - phaseC;
                }
            } else if (pattern == 4) {
                positions[i].z = (float) (radius * Math.cos(angleStep * i) + center.z);
                positions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
                if (i % 3 == 0) {
                    positions[i].x = center.x - phaseA;
                } else if (i % 2 == 0) {
                    positions[i].x = center.x - phaseB;
                } else {
                    positions[i].x = center.x - phaseC;
                }
            }
            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
        }
    }

    public void animateExpand() {
        if (!running) {
            return;
        }
        // velocity grows before it is used, so with speed 2 and acceleration 0.5 the radius
        // changes by 3, then 4, then 5; growth continues while shrinking, so the rings contract
        // ever faster.
        velocity += acceleration;
        if (expanding) {
            radius += (speed * velocity);
        } else {
            radius -= (speed * velocity);
        }
        frame++;
        // Past frame 25 the effect hides whatever maxFrames is, so a maxFrames of 25 or more never
        // reaches the shrinking phase; positions are still updated on that last call.
        if (frame > 25) {
            running = false;
            hide();
        } else if (frame > maxFrames) {
            expanding = false;
        }
        // A negative radius puts each sprite across the center from its start; the first time that
        // happens the rings switch to hostImage.
        if (radius < 0 && needsReset) {
            setImage(hostImage);
            needsReset = false;
        }
        // All three rings use the same radius and angles, each in its own plane through center.
        for (int i = 0; i < count; i++) {
            positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
            positions[i].y = center.y;
            positions[i].z = (float) (radius * Math.sin(angleStep * i) + center.z);

            sidePositions[i].x = center.x;
            sidePositions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
            sidePositions[i].z = (float) (radius * Math.cos(angleStep * i) + center.z);

            backPositions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
            backPositions[i].y = (float) (radius * Math.sin(angleStep * i) + center.y);
            backPositions[i].z = center.z;

            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            sideSprites[i].setTranslation(sidePositions[i].x, sidePositions[i].y, sidePositions[i].z);
            backSprites[i].setTranslation(backPositions[i].x, backPositions[i].y, backPositions[i].z);
        }
    }

    public void animateFall() {
        if (!running) {
            return;
        }
        // The vertical speed in pattern drops by step before it moves center, while radius widens
        // by speed: with launchSpeed 4 and gravity 0.5 the center rises 3.5, then 3, then 2.5, and
        // later falls.
        pattern -= step;
        radius += speed;
        center.y += pattern;
        // After respawnAt, center.y starts 5 above floorY, so the ring hides once it is more than
        // 10 below that start; this last frame is still positioned.
        if (floorY > center.y + 5) {
            running = false;
            hide();
        }
        for (int i = 0; i < count; i++) {
            positions[i].x = (float) (radius * Math.cos(angleStep * i) + center.x);
            positions[i].y = center.y;
            positions[i].z = (float) (radius * Math.sin(angleStep * i) + center.z);
            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
        }
    }

    /**
     * Drops the ring sprites, positions, images and center and requests collection; the side and
     * back arrays are left as they are, and the object cannot be animated afterwards.
     */
    public void dispose() {
        hostImage = null;
        texture = null;
        System.gc();
        Runtime.getRuntime().gc();
        for (int i = 0; i < count; i++) {
            ringSprites[i] = null;
            positions[i] = null;
        }
        center = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void disposeAll() {
        // This also clears the side and back arrays, so it needs the arrays that initRings
        // allocates.
        hostImage = null;
        texture = null;
        System.gc();
        Runtime.getRuntime().gc();
        for (int i = 0; i < count; i++) {
            ringSprites[i] = null;
            positions[i] = null;
            sideSprites[i] = null;
            sidePositions[i] = null;
            backSprites[i] = null;
            backPositions[i] = null;
        }
        center = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void setImage(Image2D tex) {
        for (int i = 0; i < count; i++) {
            // Side and back sprites are changed whenever hasSide is set, which needs the arrays
            // from initRings.
            ringSprites[i].setImage(tex);
            if (hasSide) {
                sideSprites[i].setImage(tex);
                backSprites[i].setImage(tex);
            }
        }
    }

    public void restart(Vector3 origin) {
        // Sprites are placed with the radius left from the previous run, and only afterwards is
        // radius reset to initialRadius, so the next animateExpand recomputes from initialRadius.
        // center is 5 above origin while the sprites sit around origin, so the first frame lifts
        // all three rings by 5.
        velocity = 1.0f;
        center.x = origin.x;
        center.y = origin.y + 5;
        center.z = origin.z;
        for (int i = 0; i < count; i++) {
            positions[i].x = (float) (radius * Math.cos((angleStep * i)) + origin.x);
            positions[i].y = origin.y;
            positions[i].z = (float) (radius * Math.sin((angleStep * i)) + origin.z);

            sidePositions[i].x = origin.x;
            sidePositions[i].y = (float) (radius * Math.sin((angleStep * i)) + origin.y);
            sidePositions[i].z = (float) (radius * Math.cos((angleStep * i)) + origin.z);

            backPositions[i].x = (float) (radius * Math.cos(angleStep * i) + origin.x);
            backPositions[i].y = (float) (radius * Math.sin(angleStep * i) + origin.y);
            backPositions[i].z = origin.z;

            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
            sideSprites[i].setTranslation(sidePositions[i].x, sidePositions[i].y, sidePositions[i].z);
            backSprites[i].setTranslation(backPositions[i].x, backPositions[i].y, backPositions[i].z);
        }
        show();
        radius = initialRadius;
        frame = 0;
        expanding = true;
        needsReset = true;
        // Puts back texture after animateExpand may have swapped in hostImage.
        setImage(texture);
    }

    public void respawnAt(Vector3 origin) {
        // Unlike restart, resets radius before placing the sprites and also rewinds the vertical
        // speed, so the ring starts at initialRadius with floorY taken from origin.
        radius = initialRadius;
        frame = 0;
        floorY = origin.y;
        pattern = initialSpeed;
        center.x = origin.x;
        center.y = origin.y + 5;
        center.z = origin.z;
        for (int i = 0; i < count; i++) {
            positions[i].x = (float) (radius * Math.cos(angleStep * i) + origin.x);
            positions[i].y = origin.y;
            positions[i].z = (float) (radius * Math.sin(angleStep * i) + origin.z);
            ringSprites[i].setTranslation(positions[i].x, positions[i].y, positions[i].z);
        }
        show();
    }
}
