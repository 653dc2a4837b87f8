/*
 * Turns raw Canvas key codes into flags in a shared static array, one slot per key, and lets game
 * code test them by role constant. Key events set or clear a slot through setKeyDown and setKeyUp;
 * isPressed reads a slot and reset clears all of them, so a caller can consume a press. A single
 * flag also records whether the last event was a press.
 */
package com;

import javax.microedition.lcdui.Canvas;

import core.GameCanvas;

public class KeyBindings
{
	private GameCanvas canvas;
	private boolean anyKeyHeld;
	
	/**
	 * Static, so every KeyBindings instance and any direct reader share these 21 slots, indexed 0
	 * to 20 by the constants below.
	 */
	public static boolean pressed[] = {
		false, false, false, false, false, 
		false, false, false, false, false, 
		false, false, false, false, false, 
		false, false, false, false, false, false
	};
	
	public KeyBindings(GameCanvas c) {
		anyKeyHeld = false;
		canvas = c; 
	}
		/**
		 * These are slot indexes into pressed, not key codes; the SOFT suffixes do not follow slot
		 * order, KEY_SOFT_5 being 20 and KEY_SOFT_6 16.
		 */
		public static byte
		DIGIT_0 = 0, 
		DIGIT_1 = 1, 
		DIGIT_2 = 2, 
		DIGIT_3 = 3, 
		DIGIT_4 = 4, 
		DIGIT_5 = 5, 
		DIGIT_6 = 6, 
		DIGIT_7 = 7, 
		DIGIT_8 = 8, 
		DIGIT_9 = 9, 
		KEY_STAR = 10, 
		KEY_POUND = 11, 
		KEY_SOFT_1 = 12, 
		KEY_SOFT_2 = 13, 
		KEY_SOFT_3 = 14, 
		KEY_SOFT_4 = 15,
		KEY_SOFT_6 = 16,
		KEY_SOFT_7 = 17,
		KEY_SPARE = 18,
		KEY_SOFT_8 = 19,
		KEY_SOFT_5 = 20;
	/**
	 * Game roles on those slots: codes -1 to -4 steer, -5 fires and -6/-7 are the left and right
	 * soft keys; keypad 2, 8, 4, 6 and 5 repeat the steering and fire. Each remaining role has a key
	 * of its own: clear (-8) is back, # opens the pause menu, 1 and 3 turn the view, 7 and 9 zoom
	 * and * is the lock.
	 */
	public static byte
		KEY_UP = KEY_SOFT_1,
		KEY_DOWN = KEY_SOFT_2,
		KEY_LEFT = KEY_SOFT_3,
		KEY_RIGHT = KEY_SOFT_4,
		KEY_FIRE = KEY_SOFT_5,
		KEY_SELECT = KEY_SOFT_6,
		KEY_ACTION = KEY_SOFT_7,
		KEY_BACK = KEY_SOFT_8,
		KEY_UP_ALT = DIGIT_2,
		KEY_DOWN_ALT = DIGIT_8,
		KEY_LEFT_ALT = DIGIT_4,
		KEY_RIGHT_ALT = DIGIT_6,
		KEY_FIRE_ALT = DIGIT_5,
		KEY_MENU = KEY_POUND,
		KEY_TURN_LEFT = DIGIT_1,
		KEY_TURN_RIGHT = DIGIT_3,
		KEY_ZOOM_IN = DIGIT_7,
		KEY_ZOOM_OUT = DIGIT_9,
		KEY_LOCK = KEY_STAR;
	public void setKeyDown(int  keyCode) 
	{
		// Set for any code, even one that matches no case below.
		anyKeyHeld = true;
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			pressed[DIGIT_0] = true;
			break;
		case Canvas.KEY_NUM1:
			pressed[DIGIT_1] = true;
			break;
		case Canvas.KEY_NUM2:
			pressed[DIGIT_2] = true;
			break;
		case Canvas.KEY_NUM3:
			pressed[DIGIT_3] = true;
			break;
		case Canvas.KEY_NUM4:
			pressed[DIGIT_4] = true;
			break;
		case Canvas.KEY_NUM5:
			pressed[DIGIT_5] = true;
			break;
		case Canvas.KEY_NUM6:
			pressed[DIGIT_6] = true;
			break;
		case Canvas.KEY_NUM7:
			pressed[DIGIT_7] = true;
			break;
		case Canvas.KEY_NUM8:
			pressed[DIGIT_8] = true;
			break;
		case Canvas.KEY_NUM9:
			pressed[DIGIT_9] = true;
			break;
		case Canvas.KEY_STAR:
			pressed[KEY_STAR] = true;
			break;
		case Canvas.KEY_POUND:
			pressed[KEY_POUND] = true;
			break;
		// Negative codes have no Canvas constant, so they are matched by value; -5 sets slot 20,
		// which isPressed(KEY_FIRE) then reads.
		case  -1:
			pressed[KEY_SOFT_1] = true;
			break;
		case  -2:
			pressed[KEY_SOFT_2] = true;
			break;
		case  -3:
			pressed[KEY_SOFT_3] = true;
			break;
		case  -4:
			pressed[KEY_SOFT_4] = true;
			break;
		case  -5:
			pressed[KEY_SOFT_5] = true;
			break;
		case  -6:
			pressed[KEY_SOFT_6] = true;
			break;
		case  -7:
			pressed[KEY_SOFT_7] = true;
			break;
		case  -8:
			pressed[KEY_SOFT_8] = true;
			break;
		}		
	}
	
	public void setKeyUp(int keyCode)
	{
		// Cleared on any release whatever other slots are still set, so this reflects the last
		// event rather than whether some key is down.
		anyKeyHeld = false;
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			pressed[DIGIT_0] = false;
			break;
		case Canvas.KEY_NUM1:
			pressed[DIGIT_1] = false;
			break;
		case Canvas.KEY_NUM2:
			pressed[DIGIT_2] = false;
			break;
		case Canvas.KEY_NUM3:
			pressed[DIGIT_3] = false;
			break;
		case Canvas.KEY_NUM4:
			pressed[DIGIT_4] = false;
			break;
		case Canvas.KEY_NUM5:
			pressed[DIGIT_5] = false;
			break;
		case Canvas.KEY_NUM6:
			pressed[DIGIT_6] = false;
			break;
		case Canvas.KEY_NUM7:
			pressed[DIGIT_7] = false;
			break;
		case Canvas.KEY_NUM8:
			pressed[DIGIT_8] = false;
			break;
		case Canvas.KEY_NUM9:
			pressed[DIGIT_9] = false;
			break;
		case Canvas.KEY_STAR:
			pressed[KEY_STAR] = false;
			break;
		case Canvas.KEY_POUND:
			pressed[KEY_POUND] = false;
			break;
		case  -1:
			pressed[KEY_SOFT_1] = false;
			break;
		case  -2:
			pressed[KEY_SOFT_2] = false;
			break;
		case  -3:
			pressed[KEY_SOFT_3] = false;
			break;
		case  -4:
			pressed[KEY_SOFT_4] = false;
			break;
		case  -5:
			pressed[KEY_SOFT_5] = false;
			break;
		case  -6:
			pressed[KEY_SOFT_6] = false;
			break;
		case  -7:
			pressed[KEY_SOFT_7] = false;
			break;
		case  -8:
			pressed[KEY_SOFT_8] = false;
			break;
		}		
	}
	public void reset() {
		// Leaves anyKeyHeld untouched; callers use this so a held key acts once until the device
		// reports it down again.
		for (int i = 0; i < pressed.length; ++i) {
			pressed[i] = false;
		}
	}
	
	public boolean anyKeyPressed()
	{
		return anyKeyHeld;
	}
	
	public boolean isPressed(int slot)
	{
		// Takes a slot index such as KEY_FIRE, not a key code; an index outside 0 to 20 throws
		// ArrayIndexOutOfBoundsException.
		return pressed[slot];
	}
}
