/*
 * Drives KeyBindings with raw key codes through setKeyDown and setKeyUp, then reads the role
 * constants back through isPressed, along with the separate held flag.
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class KeyBindingsTest {

    /**
     * The constructor only stores the canvas, so null is enough here.
     */
    private final KeyBindings keys = new KeyBindings(null);

    /**
     * The pressed slots are static and shared, so a slot left set would leak into later tests.
     */
    @After
    public void clear() {
        keys.reset();
    }

    @Test
    public void keyCodesLandInTheirRoleSlots() {
        int[] codes = {-1, -2, -3, -4, -5, -6, -7, Canvas.KEY_NUM5, Canvas.KEY_POUND, Canvas.KEY_NUM1};
        // Roles are slot numbers: code -6 reaches KEY_SELECT as slot 16, and KEY_NUM5 reaches
        // KEY_FIRE_ALT as slot 5.
        byte[] roles = {KeyBindings.KEY_UP, KeyBindings.KEY_DOWN, KeyBindings.KEY_LEFT, KeyBindings.KEY_RIGHT,
                KeyBindings.KEY_FIRE, KeyBindings.KEY_SELECT, KeyBindings.KEY_ACTION, KeyBindings.KEY_FIRE_ALT,
                KeyBindings.KEY_MENU, KeyBindings.KEY_TURN_LEFT};
        for (int i = 0; i < codes.length; i++) {
            keys.setKeyDown(codes[i]);
            assertTrue("code " + codes[i], keys.isPressed(roles[i]));
            keys.setKeyUp(codes[i]);
            assertFalse("code " + codes[i], keys.isPressed(roles[i]));
        }
    }

    @Test
    public void resetClearsTheLatchesButNotTheHeldFlag() {
        keys.setKeyDown(-5);
        keys.reset();
        assertFalse(keys.isPressed(KeyBindings.KEY_FIRE));
        assertTrue(keys.anyKeyPressed());
        keys.setKeyUp(-5);
        assertFalse(keys.anyKeyPressed());
    }
}
