/*
 * Drives the running MIDlet from the main menu into world 1 level 1, opens the pause menu (state
 * 10) with '#' and checks what each item does to the music, the clock, the camera, the saved
 * settings and the scene. Each test starts from the main menu, and the @After walks back out of
 * whatever state is left through toMainMenu. The private helpers rely on the pause menu's order as
 * the tests use it: resume 0, sound 1, view level 2, hints 3, quit 4. The static helpers drive the
 * game with the same key presses and state waits for other tests.
 */
package core;

import static core.Phone.EFFECTS;
import static core.Phone.MUSIC;
import static core.Phone.SILENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.TextDraw;

/**
 * The pause menu (state 10) over world 1 level 1 and what each of its items does, and an
 * interruption of the MIDlet during play. Each test starts the level from the main menu and
 * leaves it through the pause menu's quit.
 */
public class PauseTest {

    /**
     * The char '#' is key code 35, the pound key that opens the pause menu during play.
     */
    static final int MENU = '#';

    private GameCanvas canvas;

    @Before
    public void onTheMainMenu() throws Exception {
        // Phone.toMainMenu starts the MIDlet only once per JVM and goes through the language list,
        // sound prompt and title only while no menu exists, so later tests begin straight on the
        // main menu.
        canvas = Phone.toMainMenu();
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        // This runs even after a failed assertion, so it must be able to leave any screen.
        // toMainMenu loops until it reaches state 3.
        toMainMenu(canvas);
    }

    @Test
    public void theMenuKeyFreezesPlayUnderThePauseMenuAndResumeRestartsTheMusic() throws Exception {
        play(canvas);
        // The reference is kept because the pause sets canvas.musicPlayer to null. The old
        // object's state then shows whether it was closed.
        Player music = canvas.musicPlayer;
        assertEquals(Player.STARTED, music.getState());
        // Rolling first gives the ball a position and speed that would change if paused frames
        // still moved it.
        roll(canvas, Phone.UP, 5);

        pause();
        // The expected items are texts 64, 50 and 105, then the hints line (text 100 with the text
        // whose id settings[2] holds), then text 14, all joined with ", ".
        assertEquals(texts(64, 50, 105) + ", " + TextDraw.getText(100) + " : " + TextDraw.getText(GameCanvas.settings[2])
                + ", " + TextDraw.getText(14), String.join(", ", canvas.menu.items));
        assertEquals("the music player is closed", Player.CLOSED, music.getState());
        assertNull(canvas.musicPlayer);
        float z = canvas.player.position.z, speed = canvas.stateTime;
        int seconds = canvas.secondsLeft;
        // Frames keep running, because currentTime is still stamped, yet with a tolerance of 0 the
        // ball, stateTime and the seconds must stay exactly as they were.
        Phone.frames(20);
        assertEquals("the ball stays put", z, canvas.player.position.z, 0);
        assertEquals("the clock stands", speed, canvas.stateTime, 0);
        assertEquals(seconds, canvas.secondsLeft);

        resume();
        assertTrue("the level music plays again", Phone.waitFor(() -> canvas.musicPlayer != null
                && canvas.musicPlayer.getState() == Player.STARTED, 3000));
        assertTrue("play goes on", Phone.waitFor(() -> canvas.stateTime > speed, 3000));
    }

    /** The fly-over's own menu key check only stopped the music, and Resume found the track still loaded. */
    @Test
    public void aPauseDuringTheFlyOverSkipsViewLevelAndResumeGoesOnWithFlyOverAndMusic() throws Exception {
        // start returns during the fly-over, with canvas.ready true.
        start(canvas);
        assertTrue(Phone.waitFor(() -> canvas.musicPlayer != null && canvas.musicPlayer.getState() == Player.STARTED, 3000));
        Player music = canvas.musicPlayer;

        pause();
        assertTrue(canvas.ready);
        // A pause during the fly-over leaves the music PREFETCHED (stopped, not closed), unlike
        // the pause during play.
        assertEquals(Player.PREFETCHED, music.getState());
        Phone.select(1);
        // Down from item 1 lands on 3, so view level (item 2) is passed over in this state.
        assertTrue("down skips view level", Phone.press(Phone.DOWN, () -> canvas.menu.getSelectedIndex() == 3));
        final int shot = canvas.frameIndex;

        resume();
        assertTrue("the fly-over goes on", Phone.waitFor(() -> canvas.frameIndex > shot, 3000));
        assertTrue("the level music plays again", Phone.waitFor(() -> canvas.musicPlayer != null
                && canvas.musicPlayer.getState() == Player.STARTED, 3000));
    }

    @Test
    public void soundOpensItsPopupAndVolumeBackReturnsToThePauseAndResumePlaysMusicOnlyInMusicMode() throws Exception {
        play(canvas);
        pause();
        openSound();
        assertEquals(TextDraw.getText(65) + " : " + TextDraw.getText(5), canvas.menu.items[0]);
        Phone.select(1);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 17));
        // musicVolume is private, so it is read by reflection; one press of down must lower it by
        // exactly one.
        final int volume = (Integer) Phone.field(GameCanvas.class, canvas, "musicVolume");
        assertTrue(Phone.press(Phone.DOWN, () -> (Integer) Phone.field(GameCanvas.class, canvas, "musicVolume") == volume - 1));
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 22));

        // Each mode switch is followed by a resume and checks whether a music player is created.
        // Only MUSIC brings one back.
        mode(EFFECTS);
        backToPause();
        resume();
        // Ten frames give the game time to create a player if it were going to.
        Phone.frames(10);
        assertNull("no music with effects only", canvas.musicPlayer);

        pause();
        openSound();
        mode(SILENT);
        backToPause();
        resume();
        Phone.frames(10);
        assertNull("no music when silent", canvas.musicPlayer);

        pause();
        openSound();
        mode(MUSIC);
        backToPause();
        resume();
        assertTrue("music again", Phone.waitFor(() -> canvas.musicPlayer != null
                && canvas.musicPlayer.getState() == Player.STARTED, 3000));
        // The volume lowered before the mode switches survives them.
        assertEquals(volume - 1, Phone.field(GameCanvas.class, canvas, "musicVolume"));
    }

    @Test
    public void viewLevelStepsAlongTheCameraPathAndSelectReturnsToThePause() throws Exception {
        play(canvas);
        pause();
        float z = canvas.player.position.z;
        int seconds = canvas.secondsLeft;
        Phone.select(2);
        // View level re-enters state 2 with ready and showHelp both true, stepping the camera by
        // hand from shot 0.
        assertTrue(Phone.press(Phone.FIRE, () -> canvas.ready && canvas.showHelp));
        assertEquals(2, GameCanvas.gameState);
        assertEquals(0, canvas.frameIndex);
        assertCameraOn(0);

        for (int shot = 1; shot <= 3; shot++) {
            step(Phone.DOWN, shot);
            // Down shows the shot it stands on, then moves on.
            assertCameraOn(shot - 1);
        }
        // Stepping back with up puts the camera on the shot just reached, unlike down.
        step(Phone.UP, 2);
        assertCameraOn(2);
        // Stepping the camera leaves the ball and the clock untouched.
        assertEquals("the ball waits", z, canvas.player.position.z, 0);
        assertEquals(seconds, canvas.secondsLeft);

        // Select leaves view level for the pause menu and clears ready.
        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 10));
        assertFalse(canvas.ready);
        com.Vector3 ball = (com.Vector3) Phone.field(GameCanvas.class, canvas, "ballPosition");
        int distance = (Integer) Phone.field(GameCanvas.class, canvas, "viewDistance");
        // With heading 0 the camera sits viewDistance behind the ball along +z, so its z is ball.z
        // + viewDistance, within 0.01.
        assertEquals("the camera is back behind the ball", ball.z + distance, canvas.camera.getPosition().z, 0.01);
        resume();
    }

    @Test
    public void hintsToggleFromThePauseMenuAndAreSavedAtOnce() throws Exception {
        play(canvas);
        pause();
        Phone.select(3);
        for (int i = 0; i < 2; i++) {
            // The setting flips between the text ids 98 and 7. Starting at 7, the first press
            // expects 98 and the second 7, so two rounds leave it as it was.
            final byte now = GameCanvas.settings[2] == 98 ? (byte) 7 : (byte) 98;
            final String shown = TextDraw.getText(100) + " : " + TextDraw.getText(now);
            assertTrue(Phone.press(Phone.FIRE, () -> shown.equals(canvas.menu.items[3])));
            assertEquals(now, GameCanvas.settings[2]);
            // Record 1 of "sbData" must already hold the new byte 2 right after the press, without
            // leaving the menu.
            assertEquals("saved", now, savedHeader()[2]);
            assertEquals(10, GameCanvas.gameState);
        }
    }

    @Test
    public void quitAsksThenNoReturnsToThePauseAndYesClearsTheLevelForTheMainMenu() throws Exception {
        play(canvas);
        assertTrue(canvas.sceneGroup.getChildCount() > 0);
        pause();
        Phone.select(4);
        // Quit opens the confirmation (state 11), and menuOrigin 1 marks the pause menu as where
        // it came from. The right soft key (no) goes back to state 10.
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 11));
        assertEquals("the quit's origin", 1, GameCanvas.menuOrigin);
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 10));

        Phone.select(4);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 11));
        // The left soft key (yes) ends on the main menu with the scene emptied, levelNumber 0 and
        // no music player.
        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 3));
        assertEquals("the level's pieces are out of the scene", 0, canvas.sceneGroup.getChildCount());
        assertEquals(0, GameCanvas.levelNumber);
        assertNull(canvas.musicPlayer);
    }

    @Test
    public void anInterruptionDuringPlayStopsTheMusicAndStartAppShowsThePauseMenu() throws Exception {
        play(canvas);
        Player music = canvas.musicPlayer;
        assertEquals(Player.STARTED, music.getState());
        roll(canvas, Phone.UP, 5);

        interrupt(canvas);
        assertEquals(Player.CLOSED, music.getState());
        assertNull(canvas.musicPlayer);
        assertEquals(10, GameCanvas.gameState);
        assertEquals(TextDraw.getText(64), canvas.menu.items[0]);
        resume();
        assertTrue(Phone.waitFor(() -> canvas.musicPlayer != null && canvas.musicPlayer.getState() == Player.STARTED, 3000));
    }

    // --- helpers, also for TimeUpTest and CueTest ---

    /**
     * Pauses the MIDlet as the platform does for a call and checks that no frame runs while it
     * is paused; then starts it again and waits for frames.
     */
    static void interrupt(GameCanvas canvas) throws Exception {
        // MIDletBridge calls pauseApp the way the platform does for an incoming call.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(Port3DMID.paused);
        // Each frame stamps currentTime, so an unchanged value after 300 ms shows the frame loop
        // has stopped.
        final long frame = (Long) Phone.field(GameCanvas.class, canvas, "currentTime");
        Thread.sleep(300);
        assertEquals("no frames while paused", frame, Phone.field(GameCanvas.class, canvas, "currentTime"));
        MIDletBridge.getMIDletAccess().startApp();
        // Phone.frames fails if no frames run within three seconds, so this proves startApp
        // restarted the loop.
        Phone.frames(3);
    }

    /** From the main menu: world 1, level 1, the intro card; a key starts it. Returns in the fly-over. */
    static void start(GameCanvas canvas) throws Exception {
        // Main menu item 0 leads to the world list (4), then item 0 to the level list (5), then
        // item 0 to the intro card (14).
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 4));
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 5));
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        leaveCard(canvas);
    }

    /** A key counts on the intro card once the level is loaded (loading step 10). */
    static void leaveCard(GameCanvas canvas) throws Exception {
        // A press is only waited for once Course.loadStep reaches 10, with up to ten seconds for
        // loading.
        assertTrue("loaded", Phone.waitFor(() -> Course.loadStep() == 10, 10000));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2));
        assertTrue(canvas.ready);
    }

    /** Starts level 1, skips the fly-over and waits until the keys steer (after a second). */
    static void play(GameCanvas canvas) throws Exception {
        start(canvas);
        // Fire during the fly-over skips it, which shows as ready turning false.
        assertTrue(Phone.press(Phone.FIRE, () -> !canvas.ready));
        // Keys steer only after a second of stateTime; waiting for 1.1 leaves a margin.
        assertTrue(Phone.waitFor(() -> canvas.stateTime > 1.1F, 3000));
    }

    static void roll(GameCanvas canvas, int key, int frames) throws Exception {
        // The key is held for the given number of frames, then let go.
        canvas.keyPressed(key);
        Phone.frames(frames);
        canvas.keyReleased(key);
    }

    /**
     * Rolls the ball along level 1 (straight on to the corner at z -148, then right to the goal
     * at x 80), a key at a time as a player would, until the results show.
     */
    static void driveToTheGoal(GameCanvas canvas) throws Exception {
        int key = 0;
        // The loop stops after 600 frames or as soon as play ends. Example: at z -150 with vz -12,
        // the third branch picks DOWN to brake before turning right.
        for (int f = 0; f < 600 && GameCanvas.gameState == 2; f++) {
            float z = canvas.player.position.z, vx = canvas.player.velocity.x, vz = canvas.player.velocity.z;
            int want = 0;
            // Up runs along -z while z is above -140, pressed only while vz is above -40, which
            // caps the speed.
            if (z > -140) {
                want = vz > -40 ? Phone.UP : 0;
            } else if (z < -156) {
                // Past -156 the ball has overshot the corner, so down brings it back.
                want = vz < 40 ? Phone.DOWN : 0;
            } else if (Math.abs(vz) > 5) {
                // Between -156 and -140 the z speed is braked to within 5 before the ball is
                // pushed right, up to vx 40.
                want = vz < 0 ? Phone.DOWN : Phone.UP;
            } else if (vx < 40) {
                want = Phone.RIGHT;
            }
            // Only one key is held at a time: the old one is released before the new one is
            // pressed, and only when the choice changes.
            if (want != key) {
                if (key != 0) {
                    canvas.keyReleased(key);
                }
                if (want != 0) {
                    canvas.keyPressed(want);
                }
                key = want;
            }
            Phone.frames(1);
        }
        if (key != 0) {
            canvas.keyReleased(key);
        }
        // State 12 is the results screen.
        assertTrue("the results", Phone.waitFor(() -> GameCanvas.gameState == 12, 10000));
    }

    /** Leaves whatever screen of a level the test ended on, the way a player would. */
    static void toMainMenu(GameCanvas canvas) throws Exception {
        // At most 40 steps. Each step leaves the current state with the key that works there.
        for (int i = 0; i < 40 && GameCanvas.gameState != 3; i++) {
            final byte from = GameCanvas.gameState;
            switch (from) {
                case 2:
                    // In view level (ready and showHelp), select returns to the pause menu;
                    // otherwise '#' opens it.
                    Phone.press(canvas.ready && canvas.showHelp ? Phone.SELECT : MENU, () -> GameCanvas.gameState != 2);
                    break;
                case 10:
                case 22:
                    // From the pause menu item 4 is quit; in the sound popup item 2 is back.
                    Phone.select(from == 10 ? 4 : 2);
                    Phone.press(Phone.FIRE, () -> GameCanvas.gameState != from);
                    break;
                case 11:
                    Phone.press(Phone.SELECT, () -> GameCanvas.gameState != from);
                    break;
                case 14:
                    // On the intro card a key counts only once loading has finished.
                    Phone.waitFor(() -> Course.loadStep() == 10, 10000);
                    Phone.press(Phone.FIRE, () -> GameCanvas.gameState != from);
                    break;
                case 9:
                case 17:
                case 18:
                case 20:
                    // These screens go back with the right soft key.
                    Phone.press(Phone.ACTION, () -> GameCanvas.gameState != from);
                    break;
                default:
                    // 12, 15, 16: fire moves on.
                    Phone.press(Phone.FIRE, () -> GameCanvas.gameState != from);
                    break;
            }
        }
        // Fails if 40 steps did not reach the main menu.
        assertEquals(3, GameCanvas.gameState);
    }

    private void pause() throws Exception {
        assertTrue(Phone.press(MENU, () -> GameCanvas.gameState == 10));
        // Two frames let the new menu settle before Phone.select reads its cursor.
        Phone.frames(2);
    }

    private void resume() throws Exception {
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2));
    }

    private void openSound() throws Exception {
        Phone.select(1);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 22));
        // Origin 6 marks the sound popup as opened from the pause menu.
        assertEquals("the popup's origin", 6, GameCanvas.menuOrigin);
        Phone.frames(2);
    }

    private void mode(final int mode) throws Exception {
        Phone.select(0);
        // Left is held until settings[0] holds the mode, for up to three seconds.
        assertTrue(Phone.press(Phone.LEFT, () -> GameCanvas.settings[0] == mode));
        // Only MUSIC sets musicOn and only EFFECTS sets soundEnabled; SILENT clears both.
        assertEquals(mode == MUSIC, canvas.musicOn);
        assertEquals(mode == EFFECTS, canvas.soundEnabled);
    }

    private void backToPause() throws Exception {
        Phone.select(2);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 10));
    }

    private void step(int key, final int shot) throws Exception {
        // Each frame with the key down is a step: let go as soon as the first one is taken.
        canvas.keyPressed(key);
        // Waits until the first step has been taken, then lets go.
        assertTrue(Phone.waitFor(() -> canvas.frameIndex == shot, 3000));
        canvas.keyReleased(key);
        Phone.frames(2);
        // After two more frames without the key, the index must not have moved past the shot.
        assertEquals(shot, canvas.frameIndex);
    }

    private void assertCameraOn(int shot) {
        com.Vector3 eye = canvas.camera.getPosition();
        // The camera must stand on the level's stored position for that shot, within 0.01 on each
        // axis.
        assertEquals(canvas.levelInfo.positions[shot].x, eye.x, 0.01);
        assertEquals(canvas.levelInfo.positions[shot].y, eye.y, 0.01);
        assertEquals(canvas.levelInfo.positions[shot].z, eye.z, 0.01);
    }

    private static String texts(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between texts, so there is no leading comma.
            s.append(s.length() == 0 ? "" : ", ").append(TextDraw.getText(id));
        }
        return s.toString();
    }

    private static byte[] savedHeader() throws Exception {
        // With false the store is not created, so a missing store makes this throw rather than
        // return an empty record.
        RecordStore store = RecordStore.openRecordStore("sbData", false);
        try {
            // Record ids start at 1; record 1 holds the settings, which the hints test checks at
            // index 2.
            return store.getRecord(1);
        } finally {
            // The store is closed even when reading the record fails.
            store.closeRecordStore();
        }
    }
}
