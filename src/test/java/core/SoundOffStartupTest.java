/*
 * Starts the game, gets past the language list, answers no on the sound prompt, and checks that
 * byte 0 of record 1 in "sbData" is then 2.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundOffStartupTest {

    @Test
    public void noOnTheSoundPromptSavesSilentMode() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState == -2, 20000));
        for (int i = 0; i < 3 && GameCanvas.gameState == -2; i++) {
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == -22);
        }
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 0));
        RecordStore store = RecordStore.openRecordStore("sbData", false);
        assertEquals(2, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
