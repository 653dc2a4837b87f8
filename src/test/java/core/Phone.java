package core;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

/**
 * Starts core.Port3DMID once in MicroEmulator's headless device (176x208, record stores in
 * memory unless recordStore says file) and drives it as a player would: keys go through the
 * canvas, and the MIDlet's own thread runs the frames.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int FIRE = -5;
    /** Left soft key: select, yes. */
    static final int SELECT = -6;
    /** Right soft key: back, no. */
    static final int ACTION = -7;
    /** The sound modes, as GameCanvas.settings[0] holds them. */
    static final int MUSIC = 0, EFFECTS = 1, SILENT = 2;

    static GameCanvas canvas;

    /** MicroEmulator's record store: "memory" (one per JVM), or "file" (under user.home). */
    static String recordStore = "memory";

    static synchronized GameCanvas start() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "176", "208", "--appclassloader", "system", "--rms", recordStore, "core.Port3DMID"});
            Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
            while (display.getCurrent() == null) {
                Thread.yield();
            }
            canvas = (GameCanvas) display.getCurrent();
        }
        return canvas;
    }

    /**
     * Starts the MIDlet if needed and, the first time, runs the startup as a player would:
     * ENGLISH on the language list, yes to the sound prompt (music on, hints off), a key on the
     * title. Returns once the main menu (state 3) runs.
     */
    static synchronized GameCanvas toMainMenu() throws InterruptedException {
        start();
        if (canvas.menu == null) {
            must(waitFor(() -> GameCanvas.gameState == -2, 20000), "the language list did not appear");
            // A press can be lost on both screens: the language loop clears the keys after it has
            // read one, and the prompt shows (state -22) just before it clears the keys of the
            // language choice. Press again then.
            for (int i = 0; i < 3 && GameCanvas.gameState == -2; i++) {
                press(FIRE, () -> GameCanvas.gameState == -22);
            }
            for (int i = 0; i < 3 && GameCanvas.gameState == -22; i++) {
                press(SELECT, () -> GameCanvas.gameState == 0);
            }
            must(GameCanvas.gameState == 0 || canvas.menu != null, "the sound prompt did not take yes");
            // Any key leaves the title; left does nothing on the menu, should the title have gone
            // by the time it lands.
            if (canvas.menu == null) {
                must(press(LEFT, () -> canvas.menu != null), "the title did not lead to the menu");
            }
        }
        must(waitFor(() -> GameCanvas.gameState == 3, 3000), "not on the main menu but in state " + GameCanvas.gameState);
        frames(2);
        return canvas;
    }

    /** Presses down in the current menu until the item at index is selected (the cursor wraps). */
    static void select(int index) throws InterruptedException {
        frames(2);
        for (int i = 0; i < 12 && canvas.menu.getSelectedIndex() != index; i++) {
            final int from = canvas.menu.getSelectedIndex();
            must(press(DOWN, () -> canvas.menu.getSelectedIndex() != from), "down did not move the cursor from " + from);
            frames(2);
        }
        must(canvas.menu.getSelectedIndex() == index, "item " + index + " not reached in state " + GameCanvas.gameState);
    }

    /**
     * Holds a key down until the condition holds (or the time runs out), then lets it go. Once the
     * frame loop runs, it lets go only after the frame that met the condition has ended: that frame
     * clears the key's flag after acting on it, and would clear the next press too.
     */
    static boolean press(int keyCode, Condition until) throws InterruptedException {
        canvas.keyPressed(keyCode);
        boolean met = waitFor(until, 3000);
        if (met && canvas.menu != null && !Port3DMID.exiting) {
            frames(1);
        }
        canvas.keyReleased(keyCode);
        return met;
    }

    /** Waits until the game thread has begun n more frames (update() stamps each with the time). */
    static void frames(int n) throws InterruptedException {
        long last = frameTime();
        for (int seen = 0; seen < n;) {
            final long from = last;
            must(waitFor(() -> frameTime() != from, 3000), "the game thread stopped running frames");
            last = frameTime();
            seen++;
        }
    }

    private static long frameTime() {
        return (Long) field(GameCanvas.class, canvas, "currentTime");
    }

    /** A private field of the owner (null for a static one). */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean waitFor(Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    static void must(boolean met, String what) {
        if (!met) {
            throw new AssertionError(what);
        }
    }

    interface Condition {
        boolean holds();
    }

    /**
     * A Player that keeps its state and the last volume level set on it. The VolumeControl of
     * MicroEmulator's MIDI player ignores setLevel (getLevel is always 0), so a test that needs to
     * see the level gives the game one of these as its music player.
     */
    static final class Speaker implements Player, VolumeControl {
        volatile int state = Player.PREFETCHED;
        volatile int level = -1;

        public void realize() { state = REALIZED; }
        public void prefetch() { state = PREFETCHED; }
        public void start() { state = STARTED; }
        public void stop() { state = PREFETCHED; }
        public void deallocate() { state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long now) { return now; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return TIME_UNKNOWN; }
        public String getContentType() { return "audio/midi"; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener listener) { }
        public void removePlayerListener(PlayerListener listener) { }
        public Control[] getControls() { return new Control[] {this}; }
        public Control getControl(String type) { return type.endsWith("VolumeControl") ? this : null; }
        public void setMute(boolean mute) { }
        public boolean isMuted() { return false; }
        public int setLevel(int l) { level = l; return l; }
        public int getLevel() { return level; }
    }
}
