package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.MenuLoader;
import com.TextDraw;

public class StartupTest {

    @Test
    public void logoLanguageSoundPromptAndTitleLeadToTheMainMenu() throws Exception {
        final GameCanvas canvas = Phone.start();
        // The logo screen runs the loading steps, then the language list of lan.cfg appears.
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState == -2, 20000));
        assertEquals("", canvas.errorText);
        String englishPlay = TextDraw.getText(9);

        assertTrue(Phone.press(Phone.DOWN, () -> MenuLoader.menu.getSelectedIndex() == 1));
        // A press the language loop reads while drawing the list is used up there: press again.
        for (int i = 0; i < 3 && GameCanvas.gameState == -2; i++) {
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == -22);
        }
        assertEquals(-22, GameCanvas.gameState);
        assertNotEquals(englishPlay, TextDraw.getText(9));

        // Yes on the sound prompt turns the music on and saves it.
        for (int i = 0; i < 3 && GameCanvas.gameState == -22; i++) {
            Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 0);
        }
        assertEquals(0, GameCanvas.gameState);
        RecordStore store = RecordStore.openRecordStore("sbData", false);
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();

        assertTrue(Phone.press(Phone.FIRE, () -> canvas.menu != null));
        assertEquals(3, GameCanvas.gameState);
    }
}
