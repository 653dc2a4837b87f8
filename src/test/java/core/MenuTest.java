/*
 * Drives the main menu and the screens it opens with key presses on one shared canvas, checking
 * the item texts, the soft-key labels, cursor moves and the value of GameCanvas.gameState each
 * screen leads to. The helpers open a screen by selecting an item, pressing fire, waiting for the
 * expected state and then running two frames so that canvas.menu holds the new screen's items.
 * Private fields such as musicMode, musicVolume, loadedSound and the Menu soft-key labels are read
 * by reflection through Phone.field. Tests that install a Phone.Speaker as canvas.musicPlayer set
 * it back to null before returning. The tests of options that save also check the copy read back
 * through Progress.saved.
 */
package core;

import static core.Phone.EFFECTS;
import static core.Phone.MUSIC;
import static core.Phone.SILENT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.Menu;
import com.TextDraw;

/**
 * The main menu (state 3) and what each of its jobs does, driven with the keys in one running
 * MIDlet. Each test starts and ends on the main menu; the menus remember their cursors, so tests
 * pick items with Phone.select, whatever the cursor was left on.
 */
public class MenuTest {

    private GameCanvas canvas;

    @Before
    public void onTheMainMenu() throws Exception {
        canvas = Phone.toMainMenu();
    }

    /** Only matters after a failure: leaves through each screen's back path so later tests start on the menu. */
    @After
    public void backOnTheMainMenu() throws Exception {
        // The loop runs at most five steps, so a screen that ignores its back key cannot hang the
        // teardown; each step waits only until the state differs from the one it started on.
        for (int i = 0; i < 5 && GameCanvas.gameState != 3; i++) {
            final byte from = GameCanvas.gameState;
            // The options screen (8) and the sound menu (22) are left by an item rather than by a
            // back key: item 4 and item 2, the same items that leaveOptions and leaveSoundMenu
            // pick.
            if (from == 8 || from == 22) {
                Phone.select(from == 8 ? 4 : 2);
            }
            // The jukebox state 21 is left with SELECT, as the jukebox tests do; states 8 and 22
            // confirm their back item with FIRE, and any other state goes back with ACTION.
            int key = from == 8 || from == 22 ? Phone.FIRE : from == 21 ? Phone.SELECT : Phone.ACTION;
            Phone.press(key, () -> GameCanvas.gameState != from);
        }
    }

    // --- main menu ---

    @Test
    public void theCursorWalksTheSixItemsAndWrapsBothWays() throws Exception {
        // Phone.select moves the cursor to item 0 from wherever an earlier test left it.
        Phone.select(0);
        for (int i = 0; i < 6; i++) {
            // The six items must be text ids 9 to 14, in order.
            assertEquals(TextDraw.getText(9 + i), canvas.menu.items[i]);
        }
        for (int i = 1; i < 6; i++) {
            down(i);
        }
        // Down from the last item, index 5, must wrap to item 0.
        down(0);
        final int last = 5;
        // Up from item 0 must wrap to the last item.
        assertTrue(Phone.press(Phone.UP, () -> canvas.menu.getSelectedIndex() == last));
    }

    @Test
    public void playOpensTheWorldSelectAndBackReturns() throws Exception {
        open(0, 4);
        // Play sets newGame; the Levels item opens the same state 4 with newGame false, as
        // levelsOpenTheBestTimesTableOfTheChosenWorld checks.
        assertTrue(GameCanvas.newGame);
        assertArrayEquals(texts(16, 17, 18), canvas.menu.items);
        assertEquals(label(0) + " / " + label(1), softKeys());

        back(3);
    }

    @Test
    public void helpShowsItsTextScrollsAndGoesBack() throws Exception {
        open(1, 6);
        String[] lines = canvas.menu.items;
        // The first wrapped line must begin text 34 and the last must end text 143, so the lines
        // run across several texts.
        assertTrue(TextDraw.getText(34).startsWith(lines[0]));
        assertTrue(TextDraw.getText(143).endsWith(lines[lines.length - 1]));
        // Only the right soft key has a label on this screen, so nothing shows before the slash.
        assertEquals(" / " + label(1), softKeys());
        // The highlight stays on row 1 and the window moves: the index is the top line + 1.
        assertEquals(1, canvas.menu.getSelectedIndex());
        assertTrue(Phone.press(Phone.DOWN, () -> canvas.menu.getSelectedIndex() == 2));
        assertTrue(Phone.press(Phone.UP, () -> canvas.menu.getSelectedIndex() == 1));

        back(3);
        // Back leaves the main menu cursor on Help, item 1.
        assertEquals(1, canvas.menu.getSelectedIndex());
    }

    @Test
    public void helpScrollingStopsAtTheFirstAndLastLines() throws Exception {
        open(1, 6);
        int lines = canvas.menu.items.length;
        // tap is used rather than Phone.press, because press waits for a change and up on the
        // first line must change nothing.
        tap(Phone.UP);
        assertEquals("up on the first line", 1, canvas.menu.getSelectedIndex());
        int before;
        // The loop taps down until the index stops changing; the before < lines guard ends the
        // loop if the index never settles.
        do {
            before = canvas.menu.getSelectedIndex();
            tap(Phone.DOWN);
        } while (canvas.menu.getSelectedIndex() != before && before < lines);
        // Five rows show; the last window ends on the last line and down does not wrap to the top.
        assertEquals(lines - 4, canvas.menu.getSelectedIndex());
        back(3);
    }

    @Test
    public void aboutShowsItsTextScrollsAndGoesBack() throws Exception {
        open(4, 7);
        String[] lines = canvas.menu.items;
        assertTrue(TextDraw.getText(54).startsWith(lines[0]));
        assertTrue(TextDraw.getText(62).endsWith(lines[lines.length - 1]));
        assertEquals(" / " + label(1), softKeys());
        assertTrue(Phone.press(Phone.DOWN, () -> canvas.menu.getSelectedIndex() == 2));

        back(3);
        // Back leaves the main menu cursor on About, item 4.
        assertEquals(4, canvas.menu.getSelectedIndex());
    }

    @Test
    public void levelsOpenTheBestTimesTableOfTheChosenWorld() throws Exception {
        open(2, 4);
        assertFalse(GameCanvas.newGame);
        Phone.select(1);
        // Item 1 of the world select picks world 2, and the best-times table opens on its level 1.
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 9));
        assertEquals(2, GameCanvas.worldIndex);
        assertEquals(1, GameCanvas.activeLevel);
        Phone.frames(2);
        // The table's first row is text 48 once two frames have painted it.
        assertEquals(TextDraw.getText(48), canvas.menu.items[0]);
        assertEquals(" / " + label(1), softKeys());
        // Down moves both the cursor and activeLevel to the next level.
        assertTrue(Phone.press(Phone.DOWN, () -> GameCanvas.activeLevel == 2));

        back(3);
    }

    @Test
    public void theBestTimesCursorWrapsTogetherWithTheLevel() throws Exception {
        open(2, 4);
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 9));
        Phone.frames(2);
        // From level 1, up wraps to level 10 and highlights the last row, index 9; down then wraps
        // back to level 1 and row 0.
        tap(Phone.UP);
        assertEquals(10, GameCanvas.activeLevel);
        assertEquals("highlighted row", 9, canvas.menu.getSelectedIndex());
        tap(Phone.DOWN);
        assertEquals(1, GameCanvas.activeLevel);
        assertEquals("highlighted row", 0, canvas.menu.getSelectedIndex());
        back(3);
    }

    @Test
    public void optionsListItsFiveItemsAndBackReturns() throws Exception {
        open(3, 8);
        // Item 2 shows the hint label followed by the text whose id is stored in settings[2].
        assertArrayEquals(new String[] {TextDraw.getText(50), TextDraw.getText(51),
                TextDraw.getText(52) + " : " + TextDraw.getText(GameCanvas.settings[2]), TextDraw.getText(127),
                TextDraw.getText(1)}, canvas.menu.items);
        assertEquals(label(0) + " / ", softKeys());
        // The right soft key has no label here and no job.
        tap(Phone.ACTION);
        // tap is used because a press that does nothing would make Phone.press wait in vain.
        assertEquals(8, GameCanvas.gameState);

        leaveOptions();
    }

    // --- options: sound mode and volume ---

    @Test
    public void soundModeCyclesMusicEffectsSilentAndSilentStopsTheMusic() throws Exception {
        openSoundMenu();
        assertEquals(label(0) + " / ", softKeys());
        assertEquals("sound mode after yes at startup", MUSIC, musicMode());
        // A started Phone.Speaker is installed as musicPlayer so the test can see which mode
        // changes stop the music.
        Phone.Speaker music = new Phone.Speaker();
        music.start();
        canvas.musicPlayer = music;

        // LEFT steps from MUSIC to EFFECTS to SILENT and back to MUSIC. Effects turns sound on and
        // music off but leaves the started player running; only silent drops it to PREFETCHED.
        cycle(Phone.LEFT, EFFECTS);
        assertTrue(canvas.soundEnabled);
        assertFalse(canvas.musicOn);
        assertEquals(Player.STARTED, music.getState());
        cycle(Phone.LEFT, SILENT);
        assertFalse(canvas.soundEnabled);
        assertFalse(canvas.musicOn);
        assertEquals("silent stops the music", Player.PREFETCHED, music.getState());
        cycle(Phone.LEFT, MUSIC);
        assertTrue(canvas.musicOn);
        assertFalse(canvas.soundEnabled);

        leaveSoundMenu();
        // The player is cleared so that later tests do not see it.
        canvas.musicPlayer = null;
    }

    @Test
    public void soundModeRightStepsBackwardsAndWrapsFromMusicToSilent() throws Exception {
        openSoundMenu();
        Phone.Speaker music = new Phone.Speaker();
        music.start();
        canvas.musicPlayer = music;

        // RIGHT walks the same ring the other way: from MUSIC to SILENT to EFFECTS and back to
        // MUSIC.
        cycle(Phone.RIGHT, SILENT);
        assertEquals(Player.PREFETCHED, music.getState());
        cycle(Phone.RIGHT, EFFECTS);
        cycle(Phone.RIGHT, MUSIC);

        leaveSoundMenu();
        canvas.musicPlayer = null;
    }

    @Test
    public void volumeStepsByOneAndIsAppliedToThePlayingMusic() throws Exception {
        openVolume();
        assertEquals(" / " + label(1), softKeys());
        Phone.Speaker music = new Phone.Speaker();
        canvas.musicPlayer = music;
        final int start = volume();
        // Capping at 100 still leaves a step down: a start of 40 gives up 41 and down 40, and a
        // start of 100 gives up 100 and down 99.
        int up = Math.min(start + 1, 100);
        int down = up - 1;

        // Each step must reach both the stored volume and the level of the installed player.
        assertTrue(Phone.press(Phone.UP, () -> volume() == up && music.getLevel() == up));
        assertTrue(Phone.press(Phone.DOWN, () -> volume() == down && music.getLevel() == down));

        // ACTION leaves the volume screen for the sound menu, state 22.
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 22));
        canvas.musicPlayer = null;
        leaveSoundMenu();
    }

    @Test
    public void volumeStaysWithin0And100() throws Exception {
        openVolume();
        Phone.Speaker music = new Phone.Speaker();
        canvas.musicPlayer = music;
        final int start = volume();

        // The volume rises one press at a time to 100, and each press must move it by exactly one.
        while (volume() < 100) {
            final int next = volume() + 1;
            assertTrue(Phone.press(Phone.UP, () -> volume() == next));
        }
        // One more up at 100 must leave both the stored volume and the player level at 100.
        tap(Phone.UP);
        assertEquals(100, volume());
        assertEquals(100, music.getLevel());
        while (volume() > 0) {
            final int next = volume() - 1;
            assertTrue(Phone.press(Phone.DOWN, () -> volume() == next));
        }
        tap(Phone.DOWN);
        assertEquals(0, volume());
        assertEquals(0, music.getLevel());
        // The volume is brought back to the value the test found, so later tests start from it.
        while (volume() < start) {
            final int next = volume() + 1;
            assertTrue(Phone.press(Phone.UP, () -> volume() == next));
        }

        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 22));
        canvas.musicPlayer = null;
        leaveSoundMenu();
    }

    // --- options: hints, jukebox, reset records ---

    @Test
    public void hintsToggleOnAndOffAndAreSavedAtOnce() throws Exception {
        open(3, 8);
        Phone.select(2);
        for (int i = 0; i < 2; i++) {
            final byte was = GameCanvas.settings[2];
            // The hint setting flips between the values 98 and 7, and the item shows the text with
            // the new id.
            final byte now = was == 98 ? (byte) 7 : (byte) 98;
            final String shown = TextDraw.getText(52) + " : " + TextDraw.getText(now);
            // The hint is set after the save, so once it shows, the save is done.
            assertTrue(Phone.press(Phone.FIRE, () -> shown.equals(canvas.menu.items[2])));
            assertEquals(now, GameCanvas.settings[2]);
            // The value read back through Progress.saved must match as well as the one in memory.
            assertEquals("saved", now, Progress.saved().settings[2]);
            assertEquals(8, GameCanvas.gameState);
        }
        leaveOptions();
    }

    @Test
    public void theJukeboxPlaysTheTrackOfTheEntryHeld() throws Exception {
        openJukebox();
        assertArrayEquals(texts(128, 129, 130, 131, 132), canvas.menu.items);
        assertEquals(label(1) + " / ", softKeys());
        Phone.select(0);

        // These are the expected tracks per entry: entry 0 plays track 1, and entries 1 to 4 play
        // tracks 16 to 19.
        int[] tracks = {1, 16, 17, 18, 19};
        Player before = null;
        for (int i = 0; i < tracks.length; i++) {
            if (before != null) {
                // Moving down must stop the old preview at once; the new one may start later,
                // which is why waitFor follows.
                down(i);
                assertNotEquals("moving on stops the preview", Player.STARTED, before.getState());
            }
            final Player previous = before;
            final int track = tracks[i];
            // The loop waits for a player that differs from the previous one, was made for this
            // entry's track, and has started.
            assertTrue("entry " + i, Phone.waitFor(() -> track() == track && canvas.musicPlayer != previous
                    && canvas.musicPlayer.getState() == Player.STARTED, 3000));
            if (previous != null) {
                // The replaced player must be closed, not just stopped.
                assertEquals(Player.CLOSED, previous.getState());
            }
            before = canvas.musicPlayer;
        }

        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 8));
        // Leaving with SELECT leaves the last preview stopped but PREFETCHED rather than closed.
        assertEquals("back stops the preview", Player.PREFETCHED, before.getState());
        leaveOptions();
    }

    /** Back closes the jukebox with its preview stopped; coming back to the same entry plays it again. */
    @Test
    public void theJukeboxPlaysTheSameEntryAgainAfterComingBack() throws Exception {
        openJukebox();
        assertTrue("first preview", Phone.waitFor(() -> canvas.musicPlayer != null
                && canvas.musicPlayer.getState() == Player.STARTED, 3000));
        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 8));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 21));

        assertTrue("preview on return", Phone.waitFor(() -> canvas.musicPlayer != null
                && canvas.musicPlayer.getState() == Player.STARTED, 3000));
        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 8));
        leaveOptions();
    }

    @Test
    public void resetRecordsPutsEveryRecordBackAndSaves() throws Exception {
        giveRecords();
        openResetRecords();
        // These are the saved settings before the reset, used below to show that the reset
        // rewrites only the records.
        byte[] header = Progress.saved().settings;

        // SELECT confirms the reset and opens the best-times table, state 9.
        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 9));
        // Each of the 31 slots goes back to a time equal to its limit in timeLimits, zero
        // hundredths and the name AAAA.
        for (int i = 0; i < 31; i++) {
            assertEquals("time " + i, GameCanvas.timeLimits[i], GameCanvas.bestTimes[i]);
            assertEquals("hundredths " + i, 0, GameCanvas.bestScores[i]);
            assertEquals("name " + i, "AAAA", GameCanvas.levelNames[i]);
        }
        Progress saved = Progress.saved();
        assertArrayEquals(GameCanvas.timeLimits, saved.times);
        assertArrayEquals(new byte[31], saved.hundredths);
        for (int i = 0; i < 31; i++) {
            assertEquals("saved name " + i, "AAAA", saved.names[i]);
        }
        assertArrayEquals("settings are kept", header, saved.settings);
        // It shows the records of world 1, now empty.
        assertEquals(1, GameCanvas.worldIndex);
        assertEquals(1, GameCanvas.activeLevel);

        back(3);
    }

    @Test
    public void cancellingResetRecordsLeavesThem() throws Exception {
        giveRecords();
        openResetRecords();

        // ACTION cancels back to options; the values giveRecords set must still be in memory and
        // in the save.
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 8));
        assertEquals(21, GameCanvas.bestTimes[3]);
        assertEquals(45, GameCanvas.bestScores[30]);
        assertEquals("BOBO", GameCanvas.levelNames[3]);
        Progress saved = Progress.saved();
        assertEquals(21, saved.times[3]);
        assertEquals(45, saved.hundredths[30]);
        assertEquals("BOBO", saved.names[3]);

        leaveOptions();
    }

    // --- exit (confirming is in ExitTest: the MIDlet is gone afterwards) ---

    @Test
    public void exitAsksAndNoReturnsToTheMenu() throws Exception {
        open(5, 11);
        // The exit prompt uses labels 2 and 3 for its soft keys and shows text 99 wrapped at 20.
        assertEquals(label(2) + " / " + label(3), softKeys());
        assertArrayEquals(TextDraw.wrap(TextDraw.getText(99), 20), canvas.menu.items);

        back(3);
        // Back with ACTION answers no, so the MIDlet is not marked as exiting.
        assertFalse(Port3DMID.exiting);
        Phone.frames(2);
        // After two frames, the main menu cursor is still on Exit, item 5.
        assertEquals(5, canvas.menu.getSelectedIndex());
    }

    // --- helpers ---

    /** From the main menu: picks the item and waits for the state it opens, and for its first paint. */
    private void open(int item, final int state) throws Exception {
        Phone.select(item);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == state));
        Phone.frames(2);
    }

    /**
     * ACTION is the back key on these screens; the helper waits until the given state is reached.
     */
    private void back(final int state) throws Exception {
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == state));
    }

    private void down(final int index) throws Exception {
        assertTrue("to item " + index, Phone.press(Phone.DOWN, () -> canvas.menu.getSelectedIndex() == index));
    }

    /** A press whose effect, if any, is done once the frames after it (and their paint) have run. */
    private void tap(int key) throws Exception {
        // Three frames with the key held and two after release give the press time to act and to
        // paint.
        canvas.keyPressed(key);
        Phone.frames(3);
        canvas.keyReleased(key);
        Phone.frames(2);
    }

    private void cycle(int key, final int mode) throws Exception {
        // After the mode changes, two frames let the menu repaint item 0, whose text is text 65
        // followed by the mode name at text 5 + mode.
        assertTrue(Phone.press(key, () -> musicMode() == mode));
        Phone.frames(2);
        assertEquals(mode, GameCanvas.settings[0]);
        assertEquals(TextDraw.getText(65) + " : " + TextDraw.getText(5 + mode), canvas.menu.items[0]);
    }

    private void leaveOptions() throws Exception {
        // Item 4 of options returns to the main menu.
        Phone.select(4);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 3));
    }

    private void openSoundMenu() throws Exception {
        open(3, 8);
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 22));
        Phone.frames(2);
    }

    private void leaveSoundMenu() throws Exception {
        // Item 2 of the sound menu returns to options.
        Phone.select(2);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 8));
        leaveOptions();
    }

    private void openVolume() throws Exception {
        openSoundMenu();
        Phone.select(1);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 17));
        Phone.frames(2);
    }

    private void openJukebox() throws Exception {
        open(3, 8);
        Phone.select(3);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 21));
        Phone.frames(2);
    }

    private void openResetRecords() throws Exception {
        open(3, 8);
        Phone.select(1);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 19));
        Phone.frames(2);
        assertEquals(label(2) + " / " + label(3), softKeys());
        assertArrayEquals(TextDraw.wrap(TextDraw.getText(101), 20), canvas.menu.items);
    }

    /** Records as a player who has finished levels 3 and 30 fast would have them, saved. */
    private void giveRecords() {
        // Level 3 gets a time of 21 with 7 hundredths and level 30 a time of 150 with 45
        // hundredths; writeSaveData stores them so that the reset and cancel tests can check the
        // save as well.
        GameCanvas.bestTimes[3] = 21;
        GameCanvas.bestScores[3] = 7;
        GameCanvas.levelNames[3] = "BOBO";
        GameCanvas.bestTimes[30] = 150;
        GameCanvas.bestScores[30] = 45;
        GameCanvas.levelNames[30] = "ZOE ";
        canvas.writeSaveData();
    }

    private static String label(int id) {
        return TextDraw.getText(id);
    }

    private static String[] texts(int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = TextDraw.getText(ids[i]);
        }
        return texts;
    }

    private String softKeys() throws Exception {
        // This reads Menu's private leftLabel and rightLabel by reflection and joins them as "left
        // / right".
        return Phone.field(Menu.class, canvas.menu, "leftLabel") + " / " + Phone.field(Menu.class, canvas.menu, "rightLabel");
    }

    private int musicMode() {
        // Casting to Number reads the field whatever integer type it has; volume and track read
        // their fields the same way.
        return ((Number) Phone.field(GameCanvas.class, canvas, "musicMode")).intValue();
    }

    private int volume() {
        return ((Number) Phone.field(GameCanvas.class, canvas, "musicVolume")).intValue();
    }

    /** The track the music player was made for (1, 16, 17, 18 or 19). */
    private int track() {
        return ((Number) Phone.field(GameCanvas.class, canvas, "loadedSound")).intValue();
    }
}
