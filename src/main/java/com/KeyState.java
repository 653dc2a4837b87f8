package com;

import javax.microedition.lcdui.Canvas;

import core.GameCanvas;

/**
 * Tracks which keys are down as flags indexed by the byte constants below. The flags are static,
 * so every instance shares them.
 */
public class KeyState
{
	private GameCanvas canvas;
	private boolean anyKeyHeld;
	
	/**
	 * Twenty-one slots, one per constant from 0 to 20. No key code sets slot 18.
	 */
	public static boolean keyStates[] = {
		false, false, false, false, false, 
		false, false, false, false, false, 
		false, false, false, false, false, 
		false, false, false, false, false, false
	};
	
	public KeyState(GameCanvas c) {
		anyKeyHeld = false;
		canvas = c; 
	}
		/**
		 * Slot numbers do not follow the soft-key names: code -5 goes to slot 20 and code -6 to
		 * slot 16.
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
	 * Positive codes are the MIDP digit, star and pound constants. Codes -1 to -8 fill the
	 * soft-key slots. Any other code only sets the held flag.
	 */
	public void setKeyDown(int  keyCode) 
	{
		anyKeyHeld = true;
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			keyStates[DIGIT_0] = true;
			break;
		case Canvas.KEY_NUM1:
			keyStates[DIGIT_1] = true;
			break;
		case Canvas.KEY_NUM2:
			keyStates[DIGIT_2] = true;
			break;
		case Canvas.KEY_NUM3:
			keyStates[DIGIT_3] = true;
			break;
		case Canvas.KEY_NUM4:
			keyStates[DIGIT_4] = true;
			break;
		case Canvas.KEY_NUM5:
			keyStates[DIGIT_5] = true;
			break;
		case Canvas.KEY_NUM6:
			keyStates[DIGIT_6] = true;
			break;
		case Canvas.KEY_NUM7:
			keyStates[DIGIT_7] = true;
			break;
		case Canvas.KEY_NUM8:
			keyStates[DIGIT_8] = true;
			break;
		case Canvas.KEY_NUM9:
			keyStates[DIGIT_9] = true;
			break;
		case Canvas.KEY_STAR:
			keyStates[KEY_STAR] = true;
			break;
		case Canvas.KEY_POUND:
			keyStates[KEY_POUND] = true;
			break;
		case  -1:
			keyStates[KEY_SOFT_1] = true;
			break;
		case  -2:
			keyStates[KEY_SOFT_2] = true;
			break;
		case  -3:
			keyStates[KEY_SOFT_3] = true;
			break;
		case  -4:
			keyStates[KEY_SOFT_4] = true;
			break;
		case  -5:
			keyStates[KEY_SOFT_5] = true;
			break;
		case  -6:
			keyStates[KEY_SOFT_6] = true;
			break;
		case  -7:
			keyStates[KEY_SOFT_7] = true;
			break;
		case  -8:
			keyStates[KEY_SOFT_8] = true;
			break;
		}		
	}
	
	public void setKeyUp(int keyCode)
	{
		// Any release clears the flag, even while another key is still down.
		anyKeyHeld = false;
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			keyStates[DIGIT_0] = false;
			break;
		case Canvas.KEY_NUM1:
			keyStates[DIGIT_1] = false;
			break;
		case Canvas.KEY_NUM2:
			keyStates[DIGIT_2] = false;
			break;
		case Canvas.KEY_NUM3:
			keyStates[DIGIT_3] = false;
			break;
		case Canvas.KEY_NUM4:
			keyStates[DIGIT_4] = false;
			break;
		case Canvas.KEY_NUM5:
			keyStates[DIGIT_5] = false;
			break;
		case Canvas.KEY_NUM6:
			keyStates[DIGIT_6] = false;
			break;
		case Canvas.KEY_NUM7:
			keyStates[DIGIT_7] = false;
			break;
		case Canvas.KEY_NUM8:
			keyStates[DIGIT_8] = false;
			break;
		case Canvas.KEY_NUM9:
			keyStates[DIGIT_9] = false;
			break;
		case Canvas.KEY_STAR:
			keyStates[KEY_STAR] = false;
			break;
		case Canvas.KEY_POUND:
			keyStates[KEY_POUND] = false;
			break;
		case  -1:
			keyStates[KEY_SOFT_1] = false;
			break;
		case  -2:
			keyStates[KEY_SOFT_2] = false;
			break;
		case  -3:
			keyStates[KEY_SOFT_3] = false;
			break;
		case  -4:
			keyStates[KEY_SOFT_4] = false;
			break;
		case  -5:
			keyStates[KEY_SOFT_5] = false;
			break;
		case  -6:
			keyStates[KEY_SOFT_6] = false;
			break;
		case  -7:
			keyStates[KEY_SOFT_7] = false;
			break;
		case  -8:
			keyStates[KEY_SOFT_8] = false;
			break;
		}		
	}
	/**
	 * Resets every shared slot but leaves the held flag unchanged.
	 */
	public void clearAll() {
		for (int i = 0; i < keyStates.length; ++i) {
			keyStates[i] = false;
		}
	}
	
	public boolean isAnyKeyHeld()
	{
		return anyKeyHeld;
	}
	
	/**
	 * Takes a slot constant, not a raw key code. An index outside 0 to 20 throws.
	 */
	public boolean isKeyHeld(int keyCode)
	{
		return keyStates[keyCode];
	}
}
