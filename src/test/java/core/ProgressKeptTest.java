package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

/**
 * Progress is written to record 1 of "sbData" and read back at the next start. The game runs on
 * MicroEmulator's file record store, kept under a home folder of this test's own; after a record
 * is set the game is left with exit, and started again in a new JVM (SecondStart), as the phone
 * starts a MIDlet afresh.
 */
public class ProgressKeptTest {

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    @Test
    public void aRecordSetIsReadBackAndShownAtTheNextStart() throws Exception {
        System.setProperty("user.home", HOME.getRoot().getPath());
        Phone.recordStore = "file";
        GameCanvas canvas = Phone.toMainMenu();

        // The first start finds no store: it is created, and record 1 holds the defaults.
        assertTrue("no sbData file under " + HOME.getRoot(), stored(HOME.getRoot()));
        Progress fresh = Progress.saved();
        assertArrayEquals(new byte[] {0, 1, 7}, fresh.settings);
        assertArrayEquals(GameCanvas.timeLimits, fresh.times);

        // Hints on (options, item 2): saved at once.
        Phone.select(3);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 8));
        Phone.select(2);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.settings[2] == 98));
        Phone.select(4);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 3));

        // A record on level 1, named BAAA; it is saved as level 2 loads.
        Course.play(1, 1);
        Course.finishLevel1();
        int time = canvas.startSeconds - canvas.secondsLeft;
        int hundredths = 99 - canvas.hundredthsLeft;
        Course.exitResults();
        assertTrue(Phone.press(Phone.DOWN, () -> "BAAA".equals(canvas.nameEntry)));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        Course.loaded();
        Progress saved = Progress.saved();
        assertArrayEquals(new byte[] {0, 2, 98}, saved.settings);
        assertEquals("BAAA", saved.names[1]);
        assertEquals(time, saved.times[1]);
        assertEquals(hundredths, saved.hundredths[1]);

        // Exit the game.
        Course.quit();
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.select(5);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 11));
        assertTrue(Phone.press(Phone.SELECT, () -> Port3DMID.exiting));
        assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000));

        // Start it again.
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + HOME.getRoot().getPath(), "-Djava.awt.headless=true",
                "-Drecord=BAAA," + time + "," + hundredths,
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", SecondStart.class.getName())
                .redirectErrorStream(true).start();
        String output = read(second.getInputStream());
        assertTrue("the second start did not end", second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(output.substring(Math.max(0, output.length() - 4000)), 0, second.exitValue());
    }

    private static boolean stored(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith("sbData") || files[i].isDirectory() && stored(files[i])) {
                return true;
            }
        }
        return false;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }
}
