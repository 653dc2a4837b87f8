/*
 * Draws a 2D overlay over an M3G world on a MIDP canvas and moves the camera for each frame.
 * renderFrame draws the shared static world into screenGraphics, and paint2 then paints the
 * banner, score, bonus animation and tutorial hints on top. Tutorial hints appear when
 * cameraOffset is near a marker. tiltCameraUp/Down and panCameraLeft/Right nudge the static rig
 * and rig2 vectors along the axes picked by the static cameraYaw. playCameraCut runs a 40-frame
 * shot taken from level.cameraCuts, and updateCamera3 keeps the camera cameraDistance above and
 * back from cameraOffset while applying a ten-step vertical shake.
 */
package core;

import com.BodyGroup;
import com.Camera2;
import com.LevelData;
import com.TextDraw;
import com.Vec3;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.World;

public class GameCanvas extends Canvas {

    public static int screenWidth, screenHeight;
    public static World world;
    /**
     * Read by renderFrame: the world is only rendered when this is 2 or aimPower is positive.
     */
    public static byte gameState;
    public byte cutStep = 0;
    public boolean paused = false;
    public boolean switchTimer;
    public boolean showPrompt = false;
    public byte counter = 0;
    /**
     * Index into level.cameraCuts while a cut plays; playCameraCut puts it back to 100 when the
     * cut ends.
     */
    public byte alpha = 100;
    /**
     * Frames elapsed in the current camera cut. While it is nonzero the score line, HUD icon and
     * tutorial hints are not drawn.
     */
    public int cutTimer = 0;
    public boolean active = true;
    public int levelIndex2 = 0;
    /**
     * Advanced by 5 per paint while animating; the stop checks test equality with 25 or 35, so it
     * must start at a multiple of 5 no greater than the target.
     */
    public int lockFrames = 0;
    public boolean animating = false;
    boolean flashing = false;
    byte bounceCount = 0;
    int frameCounter = 0;
    int bonusPoints = 0;
    byte aimPower = 0;
    /**
     * One gate per tutorial hint slot; a false entry suppresses the hint that checks that slot.
     * All start enabled.
     */
    boolean[] buttonState = {true, true, true, true};
    /**
     * Only the exact values 0, 90, 180 and 270 (and 360 for camera placement) select a direction;
     * any other value leaves the rig and camera untouched.
     */
    private static float cameraYaw;
    String errorText = "";
    private Image frameImage;
    private Image hudIconImage;
    private Image bonusFlashImage;
    private Image warningImage;
    private Image bannerImage;
    private Image flyingBonusImage;
    public Image fontImage;
    public Image bannerFontImage;
    private Image hintPanelImage;
    private Port3DMID port3D;
    public static Graphics screenGraphics;
    public Graphics3D graphics3D;
    public Camera2 camera;
    Light light;
    public int menuIndex;
    /**
     * Distance the camera is placed above cameraOffset and back from it along the current yaw.
     */
    private int cameraDistance;
    boolean hudHidden;
    CompositingMode compositingMode;
    LevelData level;
    BodyGroup bodies;
    float charge;
    float tutorialTime;
    int tileCount;
    elems.Tile[] tiles;
    boolean[] tileToggled;
    public int currentState;
    int score;
    boolean debugMode;
    /**
     * World point the camera follows; tutorial hints measure their marker distances from it.
     */
    private Vec3 cameraOffset;
    static float tiltStep;
    float scale;
    byte bounceCount2;
    SpriteGroup[] sprites;
    boolean ready;
    int bonusX;
    int bonusY;
    boolean bannerVisible;
    /**
     * Horizontal travel of the sliding banner in pixels; the banner is drawn at screenWidth + 80 -
     * bannerOffset, so a growing offset slides it leftward.
     */
    int bannerOffset;
    boolean strikeMusicOn;
    /**
     * Table of 31 ints whose first entry is 0.
     */
    public static final int[] levelTargets = new int[]{0, 30, 50, 50, 40, 30, 40, 50, 60, 50, 60, 50, 70, 160, 60, 120, 80, 110, 100, 130, 160, 100, 170, 70, 50, 120, 150, 110, 110, 100, 200};
    private byte angleStep;
    public static byte tutorialMode;
    public static Vec3 rig;
    /**
     * Both rig vectors are clamped to the range -30..30 on each axis they move on.
     */
    public static Vec3 rig2;
    public static byte levelIndex3 = 1;

    /**
     * The tutorial block in paint2 needs flags[2] to still equal its starting value 98.
     */
    public static byte[] flags = new byte[]{2, 1, 98};
    /**
     * Row levelIndex3 - 1 holds the string ids of that level's tutorial hints, one column per hint
     * slot, passed to TextDraw.getString.
     */
    public byte[][] labels;

    /**
     * Paints the HUD layer for one frame and advances its small animations, so it is expected to
     * be called once per frame after the 3D render. Several returns inside the tutorial block end
     * painting early, so anything added after that block will not run for most tutorial levels.
     */
    public void paint2(Graphics g) {
        if (bannerVisible) {
            // While the HUD is hidden the offset neither advances nor resets, so the banner
            // resumes from the same place once the HUD returns.
            if (bannerOffset < screenWidth && !hudHidden) {
                // the banner slows down while passing the middle of the screen
                if (bannerOffset < 70 || bannerOffset > 110) {
                    // A negative offset is only advanced by the slow branch, so it holds still
                    // until it reaches 70..110 or is set elsewhere.
                    if (bannerOffset >= 0) {
                        // Starting from 0, the offset runs 25, 50, 75, then 83, 91, 99, 107, 115
                        // at the slower rate, then 140 and on in steps of 25.
                        bannerOffset += 25;
                    }
                } else {
                    bannerOffset += 8;
                }
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on the given point; the
                // text trails the image by 80 pixels.
                g.drawImage(bannerImage, screenWidth + 80 - bannerOffset, screenHeight / 3 + 10, 3);
                TextDraw.drawText(bannerFontImage, screenWidth - bannerOffset, screenHeight / 3, TextDraw.getString(138), g, true, (byte) 2);
            } else if (bannerOffset > screenWidth) {
                // Resetting here means the next time bannerVisible is set the slide starts again
                // from the right edge.
                bannerOffset = 0;
                bannerVisible = false;
            }
        }

        if (!hudHidden && cutTimer == 0)
            g.drawImage(hudIconImage, 36, 17, 3);

        // Blinks the low-score warning on one frame in five, drawn over the HUD icon position.
        if (score < 10 && frameCounter % 5 == 0 && cutTimer == 0)
            g.drawImage(warningImage, 35, 23, 3);

        // The bonus runs in two phases: while bonusX is at least 15 the icon flies toward the
        // top-left, paying out points as it goes; once it arrives, the remainder is paid and the
        // icon flashes for 30 frames.
        if (flashing)
            if (bonusX < 15) {
                if (bounceCount2 == 1) {
                    // Pays whatever the flight did not. With bonusPoints 7 the flight paid 2, 4,
                    // 6, stopping since 6 is not below 6, so 1 is added here; with bonusPoints 8
                    // it paid up to 8 and 0 is added.
                    score += bonusPoints - bounceCount;
                    bonusPoints = 0;
                    bounceCount = 0;
                }
                // bounceCount2 counts frames since arrival; the payout above fires only when it
                // equals 1, so it runs once per flash.
                bounceCount2++;
                if (frameCounter % 5 == 0 && cutTimer == 0)
                    g.drawImage(bonusFlashImage, 35, 23, 3);
                // Ending the flash clears bounceCount2 so the next bonus starts its count from 0.
                if (bounceCount2 == 30) {
                    bounceCount2 = 0;
                    flashing = false;
                }
            } else {
                // Pays 2 points per frame while at least 2 remain unpaid, so an odd total always
                // leaves 1 for the arrival step.
                if (bounceCount < bonusPoints - 1) {
                    bounceCount += 2;
                    score += 2;
                }

                // Moves diagonally 6 pixels per frame, so a start at bonusX 100 arrives below 15
                // after 15 frames.
                bonusX -= 6;
                bonusY -= 6;
                g.drawImage(flyingBonusImage, bonusX, bonusY, 3);
            }
        if (animating) {

            lockFrames += 5;
            // With switchTimer set the animation ends after fewer steps (25 instead of 35).
            if (lockFrames == 35 && !switchTimer)
                animating = false;
            else if (lockFrames == 25 && switchTimer)
                animating = false;
        }

        // Score and level are shown only during normal play; during a cut or with the HUD hidden
        // the bottom caption is drawn instead.
        if (!hudHidden && cutTimer <= 0)
            if (levelIndex2 < 10)
                TextDraw.drawText(fontImage, 15, 14, "" + score + ":0" + levelIndex2, g, true, (byte) 1);
            else
                TextDraw.drawText(fontImage, 15, 14, "" + score + ":" + levelIndex2, g, true, (byte) 1);
        else {
            TextDraw.drawText(fontImage, 3, screenHeight - TextDraw.fontHeight, TextDraw.getString(93), g, true, (byte) 1);

            if (showPrompt) {
                // The prompt is clipped to a 40-pixel band starting at y 147, so text placed
                // outside it is not visible.
                g.setClip(0, 147, screenWidth, 40);
                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                String[] stringSplit = null;
                stringSplit = TextDraw.wrap(TextDraw.getString(143), 25);
                // Several lines start at y 150 and step by fontHeight + 1; a single line is placed
                // lower, at y 160, to sit in the middle of the band.
                if (stringSplit.length > 1)
                    for (int i3 = 0; i3 < stringSplit.length; i3++) {
                        // Centres each line horizontally, shifted one pixel left.
                        TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, 150 + (TextDraw.fontHeight + 1) * i3, 1, g);
                        stringSplit[i3] = null;
                    }
                else
                    TextDraw.drawString(stringSplit[0], (screenWidth - TextDraw.stringWidth(stringSplit[0])) / 2 - 1, 160, 1, g);
            }
        }

        // tutorial hints, shown near the level's markers
        if (tutorialMode == 1 && levelIndex3 < 8 && flags[2] == 98 && !hudHidden && cutTimer == 0) {

            // Reused as the vector from the marker to cameraOffset; its length decides whether a
            // proximity hint is shown.
            Vec3 vec3d = new Vec3(0.0F, 0.0F, 0.0F);
            g.setColor(0, 0, 0);
            String[] stringSplit = null;
            // Levels 1, 2, 5, 6 and 7 return from every branch, so only levels 3 and 4 reach the
            // switch after this one.
            switch (levelIndex3) {
                case 1:

                    switch (getLevel()) {
                        case 0:
                            // The first hint of level 1 waits until tutorialTime reaches 2 and is
                            // then shown only within 70 units of marker 0.
                            if (tutorialTime < 2F || !buttonState[0])
                                return;
                            vec3d.x = cameraOffset.x - level.markers[0].x;
                            vec3d.y = cameraOffset.y - level.markers[0].y;
                            vec3d.z = cameraOffset.z - level.markers[0].z;
                            if (vec3d.length() < 70F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                                stringSplit = null;
                                // Wrapped to 28 characters per line, with lines fontHeight + 6
                                // apart starting 75 pixels above the bottom.
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 28);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 75 + (TextDraw.fontHeight + 6) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }
                            }
                            return;
                        case 1:
                            if (!buttonState[1])
                                return;
                            vec3d.x = cameraOffset.x - level.markers[1].x;
                            vec3d.y = cameraOffset.y - level.markers[1].y;
                            vec3d.z = cameraOffset.z - level.markers[1].z;
                            if (vec3d.length() < 70F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][1]), 22);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 75 + (TextDraw.fontHeight + 6) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }
                            }
                            return;
                        case 2:
                            // This hint is not distance-based; it shows whenever the level has at
                            // least one active count and slot 2 is enabled.
                            if (level.activeCount <= 0 || !buttonState[2])
                                return;
                            g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                            stringSplit = null;
                            stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][2]), 22);
                            for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 75 + (TextDraw.fontHeight + 6) * i3, 1, g);
                                stringSplit[i3] = null;
                            }

                            return;
                    }

                    return;
                case 2:
                    switch (getLevel()) {
                        case 1:

                            if (!buttonState[0])
                                return;
                            vec3d.x = cameraOffset.x - level.markers[0].x;
                            vec3d.y = cameraOffset.y - level.markers[0].y;
                            vec3d.z = cameraOffset.z - level.markers[0].z;
                            // Level 2 uses a wider 100-unit radius and a panel placed 5 pixels
                            // higher than level 1.
                            if (vec3d.length() < 100F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 95, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 90 + (TextDraw.fontHeight + 2) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }

                            }
                            return;
                        case 8:

                            if (!buttonState[0])
                                return;
                            // Shown unconditionally in this phase as long as slot 0 is enabled,
                            // even though it draws the string from column 1.
                            g.drawImage(hintPanelImage, 0, screenHeight - 105, 0);
                            stringSplit = null;
                            stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][1]), 33);
                            for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 105 + (TextDraw.fontHeight + 3) * i3, 1, g);
                                stringSplit[i3] = null;
                            }

                            return;
                    }
                    return;
                case 3:
                    switch (getLevel()) {
                        default:
                            break;

                        case 1:
                            // Waits until tutorialTime reaches 4; break rather than return lets
                            // control reach the trailing switch below.
                            if (tutorialTime < 4F || !buttonState[0])
                                break;
                            g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                            stringSplit = null;
                            stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 30);
                            for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 79 + (TextDraw.fontHeight + 2) * i3, 1, g);
                                stringSplit[i3] = null;
                            }

                            break;
                        case 14:
                            if (!buttonState[1])
                                break;
                            g.drawImage(hintPanelImage, 0, screenHeight - 110, 0);
                            stringSplit = null;
                            stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][1]), 32);
                            for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 110 + (TextDraw.fontHeight + 1) * i3, 1, g);
                                stringSplit[i3] = null;
                            }


                            break;
                    }
                    break;
                case 4:

                    // Breaks so that level 4 reaches the trailing switch, which supplies its only
                    // hint.
                    break;
                case 5:
                    switch (getLevel()) {

                        case 1:
                            vec3d.x = cameraOffset.x - level.markers[0].x;
                            vec3d.y = cameraOffset.y - level.markers[0].y;
                            vec3d.z = cameraOffset.z - level.markers[0].z;
                            if (vec3d.length() < 50F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 75 + (TextDraw.fontHeight + 6) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }

                            }
                            return;

                        case 2:
                            vec3d.x = cameraOffset.x - level.markers[1].x;
                            vec3d.y = cameraOffset.y - level.markers[1].y;
                            vec3d.z = cameraOffset.z - level.markers[1].z;
                            if (vec3d.length() < 50F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][1]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 83 + (TextDraw.fontHeight + 3) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }

                            }
                            return;

                        case 4:
                            // The flags[2] test repeats the outer condition.
                            if (!buttonState[2] || flags[2] != 98) {
                                return;
                            }
                            vec3d.x = cameraOffset.x - level.markers[2].x;
                            vec3d.y = cameraOffset.y - level.markers[2].y;
                            vec3d.z = cameraOffset.z - level.markers[2].z;
                            if (vec3d.length() < 50F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][2]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 75 + (TextDraw.fontHeight + 6) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }
                            }
                            return;
                        default:
                            return;
                    }
                case 6:

                    switch (getLevel()) {
                        default:
                            return;

                        case 1:
                            vec3d.x = cameraOffset.x - level.markers[2].x;
                            vec3d.y = cameraOffset.y - level.markers[2].y;
                            vec3d.z = cameraOffset.z - level.markers[2].z;
                            if (vec3d.length() < 50F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][2]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 80 + (TextDraw.fontHeight + 1) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }

                            }
                            return;
                        case 2:
                            vec3d.x = cameraOffset.x - level.markers[0].x;
                            vec3d.y = cameraOffset.y - level.markers[0].y;
                            vec3d.z = cameraOffset.z - level.markers[0].z;
                            // Two hints can be drawn in this phase; when both markers are in range
                            // the second panel and text are drawn over the first.
                            if (vec3d.length() < 50F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 105, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 102 + (TextDraw.fontHeight + 2) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }

                            }
                            vec3d.x = cameraOffset.x - level.markers[1].x;
                            vec3d.y = cameraOffset.y - level.markers[1].y;
                            vec3d.z = cameraOffset.z - level.markers[1].z;
                            if (vec3d.length() < 70F) {
                                g.drawImage(hintPanelImage, 0, screenHeight - 105, 0);
                                stringSplit = null;
                                stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][1]), 30);
                                for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                    TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 102 + (TextDraw.fontHeight + 2) * i3, 1, g);
                                    stringSplit[i3] = null;
                                }

                            }
                            return;

                    }
                case 7:
                    switch (getLevel()) {
                        default:
                            return;

                        case 2:
                            // Shown on every frame in this phase, with no distance or button
                            // check.
                            g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                            stringSplit = null;
                            stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 30);
                            for (int i3 = 0; i3 < stringSplit.length; i3++) {
                                TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 85 + (TextDraw.fontHeight + 3) * i3, 1, g);
                                stringSplit[i3] = null;
                            }
                            return;
                    }
                default:
                    return;
            }

            // levels 3 and 4 also show the first hint near the first marker
            switch (getLevel()) {
                case 1:
                    // Rebuilt component by component below, so the result of subtract is not
                    // relied on.
                    Vec3 offset = cameraOffset.subtract(level.markers[0]);
                    offset.x = cameraOffset.x - level.markers[0].x;
                    offset.y = cameraOffset.y - level.markers[0].y;
                    offset.z = cameraOffset.z - level.markers[0].z;
                    // The 250-unit radius is much wider than the tutorial hints above, so this
                    // hint stays up over a large area.
                    if (offset.length() < 250F) {
                        g.drawImage(hintPanelImage, 0, screenHeight - 90, 0);
                        stringSplit = null;
                        stringSplit = TextDraw.wrap(TextDraw.getString(labels[levelIndex3 - 1][0]), 30);
                        for (int i3 = 0; i3 < stringSplit.length; i3++) {
                            TextDraw.drawString(stringSplit[i3], (screenWidth - TextDraw.stringWidth(stringSplit[i3])) / 2 - 1, screenHeight - 80 + (TextDraw.fontHeight + 1) * i3, 1, g);
                            stringSplit[i3] = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Renders the 3D world into the shared screenGraphics; paint2 is meant to draw over the
     * result. Nothing happens while Port3DMID.suspended is set.
     */
    public void renderFrame() {
        if (Port3DMID.suspended)
            return;
        try {

            // The world is drawn only when gameState is 2 or aimPower is positive; otherwise the
            // screen keeps whatever was drawn before.
            if (gameState == 2 || aimPower > 0) {
                try {

                    // bindTarget, render and releaseTarget must run in this order; a failure is
                    // kept in errorText rather than passed to the caller.
                    graphics3D.bindTarget(screenGraphics);
                    graphics3D.render(world);
                    graphics3D.releaseTarget();
                } catch (Exception ex) {
                    errorText = " RNDERTARGT " + ex;
                }

                if (debugMode) {

                }
            }

        } catch (Exception ex) {
            // Anchor 20 is TOP | LEFT, placing the message at the top-left corner.
            screenGraphics.drawString("Err: " + ex, 10, 10, 20);
        }

    }

    /**
     * Moves rig one tiltStep along the axis the camera faces for the current yaw, clamped to 30 in
     * magnitude. For example, at yaw 90 with rig.x at 28 and tiltStep 5, rig.x becomes 33 and is
     * clamped to 30.
     */
    public static void tiltCameraUp() {


        if (cameraYaw == 0.0F) {
            rig.setZ(rig.z + tiltStep);

            if (rig.z > 30F) {
                rig.setZ(30F);
            }
        } else if (cameraYaw == 90F) {
            rig.setX(rig.x + tiltStep);
            if (rig.x > 30F) {
                rig.setX(30F);
            }
        } else if (cameraYaw == 180F) {
            rig.setZ(rig.z - tiltStep);
            if (rig.z < -30F) {
                rig.setZ(-30F);
            }
        } else if (cameraYaw == 270F) {
            rig.setX(rig.x - tiltStep);
            if (rig.x < -30F) {
                rig.setX(-30F);
            }
        }

    }

    /**
     * Exact mirror of tiltCameraUp: each direction moves the opposite way with the opposite clamp,
     * so an up followed by a down cancels unless a clamp was hit.
     */
    public static void tiltCameraDown() {

        if (cameraYaw == 0.0F) {
            rig.setZ(rig.z - tiltStep);
            if (rig.z < -30F) {
                rig.setZ(-30F);
            }
        } else if (cameraYaw == 90F) {
            rig.setX(rig.x - tiltStep);
            if (rig.x < -30F) {
                rig.setX(-30F);
            }
        } else if (cameraYaw == 180F) {
            rig.setZ(rig.z + tiltStep);
            if (rig.z > 30F) {
                rig.setZ(30F);
            }
        } else if (cameraYaw == 270F) {
            rig.setX(rig.x + tiltStep);
            if (rig.x > 30F) {
                rig.setX(30F);
            }
        }


    }

    /**
     * Moves rig2 along the axis perpendicular to the view for the current yaw; at yaw 0 this is
     * -x, at yaw 90 +z.
     */
    public static void panCameraLeft() {

        if (cameraYaw == 0.0F) {
            rig2.setX(rig2.x - tiltStep);
            if (rig2.x < -30F) {
                rig2.setX(-30F);
            }
        } else if (cameraYaw == 90F) {
            rig2.setZ(rig2.z + tiltStep);
            if (rig2.z > 30F) {
                rig2.setZ(30F);
            }
        } else if (cameraYaw == 180F) {
            rig2.setX(rig2.x + tiltStep);
            if (rig2.x > 30F) {
                rig2.setX(30F);
            }
        } else if (cameraYaw == 270F) {
            rig2.setZ(rig2.z - tiltStep);
            if (rig2.z < -30F) {
                rig2.setZ(-30F);
            }
        }


    }

    /**
     * Mirror of panCameraLeft on rig2, clamped to the same -30..30 range.
     */
    public static void panCameraRight() {

        if (cameraYaw == 0.0F) {
            rig2.setX(rig2.x + tiltStep);
            if (rig2.x > 30F) {
                rig2.setX(30F);
            }
        } else if (cameraYaw == 90F) {
            rig2.setZ(rig2.z - tiltStep);
            if (rig2.z < -30F) {
                rig2.setZ(-30F);
            }
        } else if (cameraYaw == 180F) {
            rig2.setX(rig2.x - tiltStep);
            if (rig2.x < -30F) {
                rig2.setX(-30F);
            }
        } else if (cameraYaw == 270F) {
            rig2.setZ(rig2.z + tiltStep);
            if (rig2.z > 30F) {
                rig2.setZ(30F);
            }
        }



    }

    /**
     * Runs one frame of a camera cut and should be called every frame until cutTimer returns to 0.
     * alpha must index a valid entry of level.cameraCuts throughout; an out-of-range index throws
     * and is caught below, leaving the text in errorText.
     */
    public void playCameraCut() {
        try {

            int cameraAngle = level.cameraCuts[alpha].angle;
            // First frame only: jump to the shot position and turn by the difference between the
            // shot angle and cameraYaw. The turn sits between pitch(angleStep) and
            // pitch(-angleStep), and the same wrap is reused with the negated turn to undo it at
            // the end.
            if (cutTimer == 0) {
                camera.setPosition(level.cameraCuts[alpha].position.x, level.cameraCuts[alpha].position.y, level.cameraCuts[alpha].position.z);
                if (cameraYaw != cameraAngle) {
                    camera.pitch(angleStep);
                    camera.turn(1F, cameraAngle - cameraYaw);
                    camera.pitch(-(float) angleStep);
                }

                if (paused)
                    refreshRendering();

                try {
                    // Blocks the calling thread for 100 ms on the first frame of the cut.
                    Thread.sleep(100L);
                } catch (Exception ex2) {
                    errorText = " CUT C" + ex2;
                }
            }


            // Tiles keep animating throughout the cut.
            updateObjects(cameraAngle);
            cutTimer++;
            // the cut lasts 40 frames, then the camera goes back behind the player
            if (cutTimer == 40) {
                // Undoes the opening turn with the same pitch wrap so the camera orientation
                // matches its state before the cut.
                if (cameraAngle - cameraYaw != 0.0F) {
                    camera.pitch(angleStep);
                    camera.turn(1F, -(cameraAngle - cameraYaw));
                    camera.pitch(-(float) angleStep);
                }

                cutTimer = 0;
                // Clearing cutTimer and alpha here lets the next frame start a fresh cut or resume
                // normal play.
                alpha = 100;

                // Same placement as updateCamera3: cameraDistance above cameraOffset and back
                // along the yaw.
                if (cameraYaw == 0.0F || cameraYaw == 360F)
                    camera.setPosition(cameraOffset.x, cameraOffset.y + cameraDistance, cameraOffset.z + cameraDistance);
                else if (cameraYaw == 90F)
                    camera.setPosition(cameraOffset.x + cameraDistance, cameraOffset.y + cameraDistance, cameraOffset.z);
                else if (cameraYaw == 180F)
                    camera.setPosition(cameraOffset.x, cameraOffset.y + cameraDistance, cameraOffset.z - cameraDistance);
                else if (cameraYaw == 270F)
                    camera.setPosition(cameraOffset.x - cameraDistance, cameraOffset.y + cameraDistance, cameraOffset.z);
                refreshRendering();
            }
        } catch (Exception ex) {
            System.out.println(" Cut Camera Exception " + ex);
            errorText = " CUTC " + ex;
        }
    }

    /**
     * Advances every triggered tile. sprites[38] and sprites[39] must each hold at least tileCount
     * nodes, indexed the same way as tiles.
     */
    public void updateObjects(int cameraAngle) {

        for (int i = 0; i < tileCount; i++)
            if (tiles[i].isTriggered()) {
                // swap between the two model variants of the tile
                if (!tileToggled[i]) {
                    // The flip runs on every call while a tile stays triggered, so its two
                    // variants alternate each frame.
                    sprites[38].nodes[i].setRenderingEnable(false);
                    sprites[39].nodes[i].setRenderingEnable(true);
                    tileToggled[i] = true;
                } else {
                    tileToggled[i] = false;
                    sprites[38].nodes[i].setRenderingEnable(true);
                    sprites[39].nodes[i].setRenderingEnable(false);
                }
                // The tile model is started on its first triggered update and then updated on
                // every call after that.
                if (!tiles[i].model.started)
                    tiles[i].model.start();
                tiles[i].model.update();
            }

    }

    /**
     * Places the camera cameraDistance above and back from cameraOffset for the current yaw, then
     * adds this frame's shake. For example, yaw 90, offset (10, 0, 5) and distance 20 give (30,
     * 20, 5).
     */
    public void updateCamera3() {
        if (cameraYaw == 0.0F || cameraYaw == 360F)
            camera.setPosition(cameraOffset.x, cameraOffset.y + cameraDistance, cameraOffset.z + cameraDistance);
        else if (cameraYaw == 90F)
            camera.setPosition(cameraOffset.x + cameraDistance, cameraOffset.y + cameraDistance, cameraOffset.z);
        else if (cameraYaw == 180F)
            camera.setPosition(cameraOffset.x, cameraOffset.y + cameraDistance, cameraOffset.z - cameraDistance);
        else if (cameraYaw == 270F)
            camera.setPosition(cameraOffset.x - cameraDistance, cameraOffset.y + cameraDistance, cameraOffset.z);

        // shake the camera vertically over ten steps
        Vec3 camPos = camera.getPosition();
        // Because the position is rebuilt from cameraOffset first, each step is an offset from
        // that base rather than a running total: +2, +2, -4, -4, +4, +2, -2, -1, +1 and 0 at step
        // 0. With a yaw outside the four handled values the base is not reset, the offsets
        // accumulate instead, and they sum to zero over a cycle.
        if (cutStep == 1) {
            if (strikeMusicOn)
                playStrikeMusic(true);
            // Step 1 also starts the strike music when enabled and moves the bodies to
            // cameraOffset, once per ten-step cycle.
            bodies.moveTo(cameraOffset, (byte) 0);

            camera.setPosition(camPos.x, camPos.y + 2f, camPos.z);
        } else if (cutStep == 2)
            camera.setPosition(camPos.x, camPos.y + 2f, camPos.z);
        else if (cutStep == 3)
            camera.setPosition(camPos.x, camPos.y - 4f, camPos.z);
        else if (cutStep == 4)
            camera.setPosition(camPos.x, camPos.y - 4f, camPos.z);
        else if (cutStep == 5)
            camera.setPosition(camPos.x, camPos.y + 4f, camPos.z);
        else if (cutStep == 6)
            camera.setPosition(camPos.x, camPos.y + 2f, camPos.z);
        else if (cutStep == 7)
            camera.setPosition(camPos.x, camPos.y - 2f, camPos.z);
        else if (cutStep == 8)
            camera.setPosition(camPos.x, camPos.y - 1f, camPos.z);
        else if (cutStep == 9)
            camera.setPosition(camPos.x, camPos.y + 1f, camPos.z);
        // cutStep cycles 0 through 9, so the whole pattern repeats every ten calls.
        cutStep++;
        if (cutStep == 10)
            cutStep = 0;
    }

}
