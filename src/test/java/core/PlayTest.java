package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.Vector3;
import com.TextDraw;

/**
 * Playing a level (state 2), driven with the keys in one running MIDlet: loading, rolling,
 * jumping, the camera, the clock, falling off and finishing. Sound effects are on (mode 1), so the
 * cues can be told apart by the player they were made for. Each test starts a level from the main
 * menu and leaves it through the pause menu, or lets the results screen run on.
 */
public class PlayTest {

    private static final int MENU = Canvas.KEY_POUND, TURN_LEFT = Canvas.KEY_NUM1, TURN_RIGHT = Canvas.KEY_NUM3;
    private static final int ZOOM_IN = Canvas.KEY_NUM7, ZOOM_OUT = Canvas.KEY_NUM9;
    /** The cue ids the game keeps in loadedSound for the player it made last. */
    private static final int BONUS_CUE = 2, DIE_CUE = 4, EXIT_CUE = 6;
    /** Height of the ball's centre above the ground it rests on. */
    private static final float REST = 10.1F;

    private static boolean effectsOn;

    private GameCanvas canvas;

    @Before
    public void onTheMainMenuWithSoundEffects() throws Exception {
        canvas = Phone.toMainMenu();
        GameCanvas.maxUnlockedLevel = 30;
        if (!effectsOn) {
            // Options, sound: left on the mode turns music (0) into effects (1).
            Phone.select(3);
            must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 8));
            Phone.select(0);
            must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 22));
            must(Phone.press(Phone.LEFT, () -> GameCanvas.settings[0] == 1));
            Phone.select(2);
            must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 8));
            Phone.select(4);
            must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 3));
            effectsOn = true;
        }
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        for (int i = 0; i < 20 && GameCanvas.gameState != 3; i++) {
            final byte from = GameCanvas.gameState;
            if (from == 2) {
                Phone.press(MENU, () -> GameCanvas.gameState == 10);
            } else if (from == 10) {
                Phone.select(4);
                Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 11);
            } else if (from == 14) {
                Phone.waitFor(() -> Course.loadStep() == 10, 5000);
                Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2);
            } else if (from == 12) {
                // The first press ends the count, the second starts the exit.
                tap(Phone.FIRE);
                tap(Phone.FIRE);
                Phone.waitFor(() -> GameCanvas.gameState != 12, 10000);
            } else if (from == 4 || from == 5 || from == 9 || from == 20) {
                Phone.press(Phone.ACTION, () -> GameCanvas.gameState != from);
            } else {
                Phone.press(Phone.FIRE, () -> GameCanvas.gameState != from);
            }
        }
        assertEquals(3, GameCanvas.gameState);
    }

    // --- loading ---

    @Test
    public void everyLevelLoadsAndItsBallComesToRestOnTheCourse() throws Exception {
        for (int world = 1; world <= 3; world++) {
            for (int level = 1; level <= 10; level++) {
                String name = "world " + world + " level " + level;
                play(world, level);
                assertEquals(name, "", canvas.errorText);
                assertEquals(name, world, GameCanvas.worldIndex);
                assertEquals(name, level, GameCanvas.levelNumber);
                assertEquals(name, GameCanvas.timeLimits[(world - 1) * 10 + level], canvas.secondsLeft);
                assertEquals(name, world == 3, canvas.altLayout);
                // It rests on a tile of the course, under the place it was dropped from.
                int tile = canvas.contactRecord;
                assertTrue(name, tile >= 0 && tile < canvas.info.getCount());
                assertEquals(name, canvas.ballStart.x, ball().x, 0.5F);
                assertEquals(name, canvas.ballStart.z, ball().z, 0.5F);
                assertTrue(name, ball().y > canvas.baseLine);
                backOnTheMainMenu();
            }
        }
    }

    @Test
    public void aLevelPastTheHighestUnlockedOneIsRefused() throws Exception {
        // Levels count on through the worlds: world 2 level 2 is number 12.
        GameCanvas.maxUnlockedLevel = 12;
        openLevelList(3);
        refused(0);
        must(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 4));
        Phone.select(1);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 5));
        refused(2);
        Phone.select(1);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        assertEquals(2, GameCanvas.worldIndex);
        assertEquals(2, GameCanvas.levelNumber);
        assertTrue(Phone.waitFor(() -> Course.loadStep() == 10, 5000));
    }

    // --- rolling and jumping ---

    @Test
    public void theBallRestsOnTheGroundAndRollsWhereTheViewLooks() throws Exception {
        play(1, 1);
        // It stays on tile 0 of world 1 level 1, at the ground's height.
        Vector3 start = copy(ball());
        Phone.frames(20);
        assertEquals(0, canvas.contactRecord);
        assertEquals(REST, ball().y, 0.3F);
        assertEquals(start.y, ball().y, 0.1F);

        // Up rolls it away from the camera, which looks along -z.
        hold(Phone.UP, 5);
        still();
        assertTrue(ball().z < start.z - 10);
        assertEquals(start.x, ball().x, 0.1F);
        assertEquals(REST, ball().y, 0.3F);

        // Each pair of pushes cancels out, so the ball stays on the course.
        assertPush(Phone.UP, 0, -1);
        assertPush(Phone.DOWN, 0, 1);
        assertPush(Phone.LEFT, -1, 0);
        assertPush(Phone.RIGHT, 1, 0);
        // A quarter turn right puts the camera on the +x side, looking along -x.
        turn(TURN_RIGHT, 90);
        assertPush(Phone.UP, -1, 0);
        assertPush(Phone.DOWN, 1, 0);
        assertPush(Phone.LEFT, 0, 1);
        assertPush(Phone.RIGHT, 0, -1);
        turn(TURN_RIGHT, 180);
        assertPush(Phone.UP, 0, 1);
        assertPush(Phone.DOWN, 0, -1);
        assertPush(Phone.LEFT, 1, 0);
        assertPush(Phone.RIGHT, -1, 0);
        turn(TURN_LEFT, 90);
        turn(TURN_LEFT, 0);
        turn(TURN_LEFT, 270);
        assertPush(Phone.UP, 1, 0);
        assertPush(Phone.DOWN, -1, 0);
        assertPush(Phone.LEFT, 0, -1);
        assertPush(Phone.RIGHT, 0, 1);
        still();
        assertEquals(REST, ball().y, 0.5F);
    }

    @Test
    public void fireJumpsFromTheGroundButNotInTheAir() throws Exception {
        play(1, 1);
        float ground = ball().y;
        hold(Phone.FIRE, 3);
        assertTrue(player().velocity.y > 0);
        assertTrue(Phone.waitFor(() -> canvas.contactRecord == 100 && ball().y > ground + 20, 2000));
        // Fire held, then pressed again on the way up: the ball only slows, reaches its top and
        // falls back.
        canvas.keyPressed(Phone.FIRE);
        float vy = player().velocity.y;
        float peak = ground;
        while (canvas.contactRecord == 100) {
            assertTrue("no push in the air", player().velocity.y <= vy + 0.01F);
            vy = player().velocity.y;
            peak = Math.max(peak, ball().y);
            Phone.frames(1);
            if (vy > 0 && player().velocity.y < 0) {
                canvas.keyReleased(Phone.FIRE);
                canvas.keyPressed(Phone.FIRE);
            }
        }
        canvas.keyReleased(Phone.FIRE);
        still();
        assertEquals(ground, ball().y, 0.3F);

        // Back on the ground, a new press jumps as high again.
        hold(Phone.FIRE, 3);
        float again = ground;
        while (canvas.contactRecord == 100 || player().velocity.y > 0) {
            again = Math.max(again, ball().y);
            Phone.frames(1);
        }
        assertEquals(peak, again, 5F);
    }

    // --- camera ---

    @Test
    public void theCameraZoomsInStepsAndTurnsByQuarters() throws Exception {
        play(1, 1);
        assertEquals(95, distance());
        assertCameraBehind(0);

        // Out by 3 a frame, no farther than 146; in by 3 a frame, no nearer than 50.
        canvas.keyPressed(ZOOM_OUT);
        assertTrue(Phone.waitFor(() -> distance() > 95 && distance() < 146, 2000));
        assertEquals(0, (distance() - 95) % 3);
        assertTrue(Phone.waitFor(() -> distance() == 146, 2000));
        Phone.frames(3);
        canvas.keyReleased(ZOOM_OUT);
        assertEquals(146, distance());
        assertCameraBehind(0);
        canvas.keyPressed(ZOOM_IN);
        assertTrue(Phone.waitFor(() -> distance() == 50, 3000));
        Phone.frames(3);
        canvas.keyReleased(ZOOM_IN);
        assertEquals(50, distance());
        assertCameraBehind(0);

        // A held turn key turns once; the camera ends a quarter round, at the same distance.
        canvas.keyPressed(TURN_RIGHT);
        assertTrue(Phone.waitFor(() -> heading() == 90 && !canvas.dead, 2000));
        Phone.frames(6);
        canvas.keyReleased(TURN_RIGHT);
        Phone.frames(2);
        assertEquals(90, heading(), 0);
        assertCameraBehind(90);
        turn(TURN_RIGHT, 180);
        assertCameraBehind(180);
        turn(TURN_RIGHT, 270);
        assertCameraBehind(270);
        turn(TURN_RIGHT, 0);
        assertCameraBehind(0);
        turn(TURN_LEFT, 270);
        assertCameraBehind(270);
    }

    // --- the clock ---

    @Test
    public void theClockStartsWithTheFirstPushAndCountsDownOnTheHud() throws Exception {
        play(3, 9);
        int limit = GameCanvas.timeLimits[29];
        int wide = hudTimerRight();
        Phone.frames(30);
        assertEquals(limit, canvas.secondsLeft);
        assertEquals(0, canvas.hundredthsLeft);

        hold(Phone.UP, 2);
        // "100:00" loses a digit once the first second starts (how soon depends on the fraction
        // the clock kept from the level played before).
        assertTrue(Phone.waitFor(() -> canvas.secondsLeft == limit - 1, 2000));
        long start = System.currentTimeMillis();
        Phone.frames(2);
        assertTrue(hudTimerRight() < wide);
        // The hundredths run down to 0 within the second (after 99 and 98 while it starts).
        int seen = 99, rises = 0;
        while (canvas.secondsLeft == limit - 1) {
            rises += canvas.hundredthsLeft > seen ? 1 : 0;
            seen = canvas.hundredthsLeft;
            Phone.frames(1);
        }
        assertTrue(rises <= 1);
        assertEquals(0, seen);
        assertEquals(limit - 2, canvas.secondsLeft);
        // A second of the clock lasts 1.5 s: it is spent at 0.1 and reloaded with 1.5.
        assertEquals(1500, System.currentTimeMillis() - start, 300);
    }

    @Test
    public void aTimePickupAddsTimeButNotPastTheLimit() throws Exception {
        play(1, 1);
        rollZ(-30);
        // As if 25 s had gone: the pickup on tile 2 awards 20, paid 2 a frame while the clock waits.
        canvas.secondsLeft = 5;
        pickUp();
        int before = canvas.secondsLeft - canvas.bonusPaid;
        assertTrue(before <= 5);
        assertEquals(20, canvas.bonusPoints);
        assertEquals(BONUS_CUE, cue());
        assertTrue(Phone.waitFor(() -> canvas.bonusPoints == 0, 3000));
        assertEquals(before + 20, canvas.secondsLeft);
        backOnTheMainMenu();

        // Close to the limit it pays up to the limit only, and the clock shows no more than the
        // limit: world 3 level 9 (100 s) has its pickup on the corner tile.
        play(3, 9);
        final int limit = GameCanvas.timeLimits[29];
        rollZ(-110);
        pickUp();
        assertEquals(limit - (canvas.secondsLeft - canvas.bonusPaid), canvas.bonusPoints);
        assertTrue(Phone.waitFor(() -> canvas.bonusPoints == 0, 3000));
        assertEquals(limit, canvas.secondsLeft);
        Phone.frames(2);
        while (canvas.secondsLeft == limit) {
            assertEquals(0, canvas.hundredthsLeft);
            Phone.frames(1);
        }
        assertEquals(limit - 1, canvas.secondsLeft);
    }

    // --- falling off and finishing ---

    @Test
    public void rollingOffTheCourseRespawnsTheBallOnTheLastSafeTile() throws Exception {
        play(1, 1);
        rollZ(-37);
        assertEquals(1, canvas.respawnRecord);
        hold(Phone.LEFT, 7);
        assertTrue(Phone.waitFor(() -> canvas.contactRecord == 100 && ball().y < canvas.baseLine, 3000));
        // Below the base line and falling fast, the fall timer runs; at 0.3 s the die cue plays.
        assertTrue(Phone.waitFor(() -> canvas.done, 1000));
        assertTrue(canvas.angleA > 0.3F);
        assertEquals(DIE_CUE, cue());
        // At 0.7 s the camera starts gliding back and the ball waits 35 above tile 1.
        assertTrue(Phone.waitFor(() -> canvas.respawning, 1000));
        assertFalse(canvas.done);
        assertEquals(0, canvas.angleA, 0);
        float gap = gap();
        int steps = 0;
        while (canvas.respawning) {
            assertEquals(0, ball().x, 0.01F);
            assertEquals(35, ball().y, 0.01F);
            assertEquals(-37, ball().z, 0.01F);
            final float before = gap;
            assertTrue("the camera closes in", Phone.waitFor(() -> !canvas.respawning || gap() < before, 1000));
            if (canvas.respawning) {
                gap = gap();
                steps++;
            }
        }
        assertTrue(steps > 3);
        still();
        assertEquals(0, ball().x, 0.5F);
        assertEquals(REST, ball().y, 0.5F);
        assertEquals(-37, ball().z, 0.5F);
        assertEquals(1, canvas.contactRecord);
        // The landing shakes the camera for ten frames; then it follows the ball again.
        Phone.frames(12);
        assertCameraBehind(0);
    }

    @Test
    public void reachingTheGoalSinksTheBallPlaysTheExitCueAndShowsTheResults() throws Exception {
        play(1, 1);
        rollZ(-148);
        // The goal is the tile at x 80; within 10 of it the ball is held and sinks.
        canvas.keyPressed(Phone.RIGHT);
        assertTrue(Phone.waitFor(() -> canvas.impactLevel > 0, 5000));
        canvas.keyReleased(Phone.RIGHT);
        assertTrue(sq(ball().x - 80) + sq(ball().z + 148) < 100);
        int time = canvas.secondsLeft;
        // Its way down is forced to 2 a second and its speed across cut to a sixth each frame.
        assertTrue(Phone.waitFor(() -> player().velocity.y == -2 && Math.abs(player().velocity.x) < 1, 1000));
        assertTrue(Phone.waitFor(() -> canvas.done, 1000));
        assertEquals(EXIT_CUE, cue());
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState == 12, 2000));
        assertTrue(canvas.impactLevel >= 0.8F);
        assertTrue(sq(ball().x - 80) + sq(ball().z + 148) < 100);
        assertEquals(time, canvas.secondsLeft);
        assertEquals(TextDraw.getText(103), Phone.field(com.Menu.class, canvas.menu, "leftLabel"));
    }

    // --- helpers ---

    /** From the main menu: new game, the world, the level; returns once the ball rests after the fly-over. */
    private void play(int world, int level) throws Exception {
        openLevelList(world);
        Phone.select(level - 1);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        Phone.must(Phone.waitFor(() -> Course.loadStep() == 10, 5000), "world " + world + " level " + level + " stopped loading at step " + Course.loadStep());
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2));
        must(Phone.press(Phone.FIRE, () -> !canvas.ready));
        still();
        // The keys count once a second of play has gone; the first frame without a key then
        // clears the lock the skip left.
        must(Phone.waitFor(() -> canvas.stateTime > 1, 2000));
        Phone.frames(2);
    }

    private void openLevelList(int world) throws Exception {
        Phone.select(0);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 4));
        Phone.select(world - 1);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 5));
    }

    /** Fire on the level's row leaves the list up and loads nothing. */
    private void refused(int row) throws Exception {
        Phone.select(row);
        int before = Course.loadStep();
        int level = GameCanvas.levelNumber;
        canvas.keyPressed(Phone.FIRE);
        Phone.frames(4);
        canvas.keyReleased(Phone.FIRE);
        Phone.frames(2);
        assertEquals(5, GameCanvas.gameState);
        assertEquals(before, Course.loadStep());
        assertEquals(level, GameCanvas.levelNumber);
    }

    /** Rolls the ball on (along -z) over the level's first pickup; returns while its time flies to the clock. */
    private void pickUp() throws Exception {
        canvas.keyPressed(Phone.UP);
        assertTrue(Phone.waitFor(() -> canvas.crateStates[0] == 200, 4000));
        canvas.keyReleased(Phone.UP);
        assertTrue(canvas.bonusPoints > 0);
        // The clock waits while the bonus is paid: start it as if a second had just gone, so that
        // it cannot tick between the end of the payment and the checks of the time.
        canvas.clockTimer = -1.4F;
    }

    /** Waits until the ball has stayed on the ground and slow for three frames in a row. */
    private void still() throws Exception {
        for (int calm = 0; calm < 3;) {
            Phone.must(Phone.waitFor(this::resting, 8000),
                    "world " + GameCanvas.worldIndex + " level " + GameCanvas.levelNumber + " in state " + GameCanvas.gameState
                    + ": contact " + canvas.contactRecord + ", speed " + speedOf(player().velocity) + " at " + ball().x + ", " + ball().y + ", " + ball().z);
            Phone.frames(1);
            calm = resting() ? calm + 1 : 0;
        }
    }

    /** On the ground and slower than 0.5. */
    private boolean resting() {
        return canvas.contactRecord != 100 && speedOf(player().velocity) < 0.5F;
    }

    /**
     * Holds a key down for exactly that many frames of play, and returns once the last of them has
     * ended. A frame of play reads the keys, counts itself in frameCounter (0 to 60) and then steps
     * the ball; the game thread then waits out the rest of the frame (the stand-in's render).
     */
    private void hold(int key, int frames) throws Exception {
        final int from = canvas.frameCounter;
        canvas.keyPressed(key);
        must(Phone.waitFor(() -> (canvas.frameCounter - from + 61) % 61 >= frames, 3000));
        canvas.keyReleased(key);
        final Thread frameLoop = (Thread) Phone.field(Port3DMID.class, MIDletBridge.getCurrentMIDlet(), "gameThread");
        must(Phone.waitFor(() -> frameLoop.getState() != Thread.State.RUNNABLE, 3000));
    }

    private void tap(int key) throws Exception {
        canvas.keyPressed(key);
        Phone.frames(4);
        canvas.keyReleased(key);
        Phone.frames(2);
    }

    /** A push held for four frames of play speeds the ball up along (dx, dz) only. */
    private void assertPush(int key, int dx, int dz) throws Exception {
        Vector3 before = copy(player().velocity);
        hold(key, 4);
        float vx = player().velocity.x - before.x, vz = player().velocity.z - before.z;
        String push = "push " + key + " at " + heading() + ": " + vx + ", " + vz;
        assertTrue(push, dx == 0 ? Math.abs(vx) < 1.5F : vx * dx > 3);
        assertTrue(push, dz == 0 ? Math.abs(vz) < 1.5F : vz * dz > 3);
    }

    private void turn(int key, final float to) throws Exception {
        tap(key);
        must(Phone.waitFor(() -> heading() == to && !canvas.dead, 2000));
        Phone.frames(2);
    }

    /** The camera sits the zoom distance above and behind the ball, on the side the heading names. */
    private void assertCameraBehind(int heading) {
        int d = distance();
        Vector3 c = canvas.camera.getPosition();
        int i = heading / 90;
        assertEquals(ball().x + (i == 1 ? d : i == 3 ? -d : 0), c.x, 0.5F);
        assertEquals(ball().y + d, c.y, 0.5F);
        assertEquals(ball().z + (i == 0 ? d : i == 2 ? -d : 0), c.z, 0.5F);
    }

    /** Rolls the ball (view heading 0) along z until it rests within 4 of the target. */
    private void rollZ(float target) throws Exception {
        for (int i = 0; i < 600; i++) {
            float d = target - ball().z;
            float v = player().velocity.z;
            if (Math.abs(d) < 4 && Math.abs(v) < 0.5F && canvas.contactRecord != 100) {
                return;
            }
            // Aim for a speed that falls off near the target; push or brake two frames at a time.
            float aim = Math.max(-25, Math.min(25, d * 0.5F));
            if (v < aim - 2) {
                hold(Phone.DOWN, 2);
            } else if (v > aim + 2) {
                hold(Phone.UP, 2);
            } else {
                Phone.frames(1);
            }
        }
        throw new AssertionError("the ball did not reach z " + target + ": at " + ball().z);
    }

    /** The rightmost lit column of the HUD's timer row, top left of the screen. */
    private int hudTimerRight() throws Exception {
        Phone.frames(2);
        javax.microedition.lcdui.Image screen = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] row = new int[80];
        int right = -1;
        for (int y = 14; y < 22; y++) {
            screen.getRGB(row, 0, 80, 0, y, 80, 1);
            for (int x = 0; x < 80; x++) {
                if ((row[x] & 0xFFFFFF) == 0xFFFFFF) {
                    right = Math.max(right, x);
                }
            }
        }
        return right;
    }

    private float gap() {
        Vector3 c = canvas.camera.getPosition();
        return (float) Math.sqrt(sq(c.x - canvas.camTarget.x) + sq(c.y - canvas.camTarget.y) + sq(c.z - canvas.camTarget.z));
    }

    private static float sq(float f) {
        return f * f;
    }

    private static float speedOf(Vector3 v) {
        return (float) Math.sqrt(sq(v.x) + sq(v.y) + sq(v.z));
    }

    private static Vector3 copy(Vector3 v) {
        return new Vector3(v.x, v.y, v.z);
    }

    private PhysicsBody player() {
        return canvas.player;
    }

    private Vector3 ball() {
        return canvas.player.position;
    }

    private int cue() {
        return ((Number) Phone.field(GameCanvas.class, canvas, "loadedSound")).intValue();
    }

    /** The camera's distance behind and above the ball (zoom). */
    private int distance() {
        return ((Number) Phone.field(GameCanvas.class, canvas, "viewDistance")).intValue();
    }

    private static float heading() {
        return ((Number) Phone.field(GameCanvas.class, null, "cameraYaw")).floatValue();
    }

    private static void must(boolean met) {
        Phone.must(met, "in state " + GameCanvas.gameState);
    }
}
