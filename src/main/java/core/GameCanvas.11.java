/*
 * Draws every non-gameplay screen of the game on a MIDP canvas, choosing what to show from the
 * static gameState code each time paint runs. The screens include the loading and tip screens, the
 * level intro card with its time rating, the end-of-level result count-up over a rendered 3D
 * world, and the tiled menu backgrounds with animated arrows. Gameplay itself (state 2) goes to
 * paintGame. Most frame-to-frame animation lives in shared counters such as frameCounter2,
 * animFrame2, cooldown and blinkCounter, which are advanced here as each frame is drawn, so they
 * only move while the canvas is repainted. Most branches finish by handing the same Graphics to
 * menu.paintMenu so the menu is drawn over the screen.
 */
package core;

import com.Menu;
import com.TextDraw;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

public class GameCanvas extends Canvas
{
	/**
	 * Index of the character under the blinking cursor on the four-character entry screen (state
	 * 15); only 0 to 3 fall inside the drawn row.
	 */
	int checkpoint2 = 0;
	private Image backBuffer;
	private Image cloudBgTile;
	private Image cloudBgStrip;
	private Image frameImage;
	private Image loadingLightImage;
	private Image flashImage2;
	private Image glowImage;
	private Image glightImage;
	private Image arrowImage;
	private Image lightOnImage;
	private Image goldModelImage;
	private Image mediumFaceImage;
	private Image bigFaceImage;
	private Image frameImage2;
	private Image flashImage;
	private Image sliderImage;
	private Image loadingImage;
	public Image f1ActiveImage;
	private Image gaugeImage;
	private Port3DMID port3D;
	public static Graphics frameGraphics;
	public Graphics3D graphics3D;
	/**
	 * Cycles 1 to 7 on the loading screen (state 0), and its prompt text shows only when it is
	 * above 3.
	 */
	private int introCounter;
	public boolean finished = false;
	public int comboCount = 0;
	public int animFrame2 = 0;
	public int ballCount = 1;
	public int frameCounter2 = 0;
	public int bonusTimer = 0;
	public int levelIndex2 = 0;
	public int coins2 = 0;
	/**
	 * Horizontal positions of the slide-in rows on the state 3 menu, one per row, 28 pixels apart
	 * vertically; each entry is pushed right by 10 per frame until it is no longer below -9.
	 */
	public int[] attributeValues;
	/**
	 * Best times in the same index layout as timeLimits, compared against the limit to choose the
	 * rating image.
	 */
	public static int[] bestTimes;
	public byte[] itemTextsEasy;
	public byte[] itemTextsMedium;
	public byte[] extraTexts;
	String keyChars;
	/**
	 * Time limits in seconds, indexed by (worldIndex - 1) * 10 + level, so index 0 is never
	 * reached for levels 1 to 10 and 1 to 30 cover three worlds of ten levels; for example world
	 * 2, level 3 gives index 13, which holds 160.
	 */
	public static final int[] timeLimits = 
	{
		0, 30, 50, 50, 40, 30, 40, 50, 60, 50,
		60, 50, 70, 160, 60, 120, 80, 110,
		100, 130, 160, 100, 170, 70,
		50, 120, 150, 110, 110, 100, 200
	};
	public GameThread gameThread;
	String errorText = "";
	Menu menu;
	int bonusScore;
	byte menuState;
	/**
	 * Despite its name, this is the value shown by the vertical gauge in state 17; the drawn bar
	 * is this many pixels tall and its colour depends on it.
	 */
	private int menuSpacing = 40;

	public static World world2;
	public static int screenWidth;
	public static int screenHeight;

	byte blinkCounter;

	/**
	 * Screen code read by paint; for example 14 is the level intro card that switches itself to 2
	 * (gameplay).
	 */
	public static byte gameState;
	public static byte activeLevel = 0;
	private static int levelIndex = 0;
	public static byte levelIndex3 = 1;

	int actionCount = 0;

	/**
	 * X position of the first result line while it slides in from the right, 12 pixels per frame.
	 */
	int pressTicks = 0;
	int elapsed = 0;
	/**
	 * Shared by two screens: in state 14 it steps the loading light through positions 0 to 5, and
	 * in state 12 it is stepped by 15 and forced to 150 once the result text has settled.
	 */
	int cooldown;

	/**
	 * Once set above zero elsewhere, it counts up one per paint of state 14 and switches to
	 * gameplay when it reaches 3; a value of 1 therefore leaves the intro card on screen for two
	 * more frames.
	 */
	byte transitionTicks = 0;

	public static byte cheatFlag = 0;
	int coins, bonus;
	public static byte worldIndex;

	private byte[] labelIds;

	/**
	 * Everything is drawn onto g after clearing it to black. Branches that end in return skip the
	 * shared menu overlay at the bottom, and any exception is caught and stored in errorText
	 * instead of escaping paint.
	 */
	public void paint(Graphics g)
	{
		// Nothing at all is drawn while Port3DMID.paused is set, not even the black clear.
		if (Port3DMID.paused)
		{
			return;
		} else
		{
			try
			{
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setClip(0, 0, screenWidth, screenHeight);
				// Anchor 3 is HCENTER|VCENTER, so the back buffer is centred on the screen; the
				// states 2, 12 and -2 use it as the backdrop.
				if ((gameState == 2) || (gameState == 12) || (gameState == -2))
				{
					g.drawImage(backBuffer, screenWidth / 2, screenHeight / 2, 3);
				}

				// Only state 2 (gameplay) skips the screen logic below and goes straight to
				// paintGame.
				if (gameState != 2)
				{
					// State -1 hands drawing to gameThread after its own black fill and then still
					// falls through to the menu overlay at the end.
					if (gameState == -1)
					{
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, getHeight());
						if (gameThread != null)
						{
							gameThread.draw(g);
						}
					}
					else if (gameState == -22)
					{
						// State -22 draws text 106 centred, plus two labels from labelIds in the
						// bottom-left and bottom-right corners, 5 pixels from the edge and one
						// line up from the bottom.
						TextDraw.drawText(TextDraw.getText(106), ((screenWidth - TextDraw.stringWidth(TextDraw.getText(106))) / 2) - 1, screenHeight / 2, 1, g);
						TextDraw.drawText(TextDraw.getText(labelIds[2]), 5, (screenHeight - (TextDraw.lineHeight + 2)), 1, g);
						TextDraw.drawText(TextDraw.getText(labelIds[3]), (screenWidth - TextDraw.stringWidth(TextDraw.getText(labelIds[3]))) - 5, (screenHeight - (TextDraw.lineHeight + 2)), 1, g);

						if (g != null)
						{
							if (menu != null)
							{
								menu.paintMenu(g, gameState);
							}
						}

						return;
					}
					else if (gameState == -2)
					{
						if (g != null)
						{
							if (menu != null)
							{
								menu.paintMenu(g, gameState);
							}
						}
						return;
					}

					else if (gameState == 0)
					{


						g.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, 3);


						// Trace: the counter runs 1, 2, ... 7; at 7 the text is drawn, then the
						// counter is reset to 0 and incremented to 1. The prompt is therefore
						// visible on 4 frames out of every 7.
						if (introCounter > 3)
						{

							TextDraw.drawText(TextDraw.getText(92), ((screenWidth - TextDraw.stringWidth(TextDraw.getText(92))) / 2) - 1, (screenHeight - 20), 1, g);
						}

						if (introCounter > 6)
						{
							introCounter = 0;
						}


						introCounter += 1;

					}
					else if (gameState == 16)
					{
						g.drawImage(backBuffer, 0, 0, 20);

						// The tip appears once the counter passes 5 and the counter wraps after
						// 11, so the text is shown on frames 6 to 11 of each 11-frame cycle.
						frameCounter2 += 1;
						if (frameCounter2 > 5)
						{
							String[] tipLines = TextDraw.wrapText(TextDraw.getText(95), 6);
							int idx = 0;
							for (; idx < tipLines.length; idx++)
							{
								TextDraw.drawText(tipLines[idx], (screenWidth - TextDraw.textWidth(tipLines[idx])) / 2, screenHeight / 2 - 40 + (TextDraw.lineHeight + 6) * idx, 2, g);
								tipLines[idx] = null;
							}
							tipLines = null;
						}
						if (frameCounter2 > 10)
						{
							frameCounter2 = 0;
						}
					}
					else if (gameState == 14)
					{
						// The check runs before the card is drawn, so the frame that flips
						// gameState to 2 still paints the intro card; the next paint goes to
						// paintGame.
						if (transitionTicks > 0)
						{
							transitionTicks += 1;
						}
						if (transitionTicks == 3)
						{
							transitionTicks = 0;
							gameState = 2;
						}
						g.setColor(105, 170, 220);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.setClip(0, 0, screenWidth, screenHeight);

						// The fill width grows in elevenths of 108 pixels; levelIndex 10 gives 108
						// * 10 / 11 = 98, and the prompt text appears only at that value.
						int barWidth = 108;
						int barHeight = 50;
						int fillWidth = (barWidth * levelIndex) / 11;

						if (levelIndex == 10)
						{
							if (cooldown > 3)
							{
								TextDraw.drawText(TextDraw.getText(92), screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(92)) / 2, screenHeight - 45, 1, g);
							}
						}

						// Loading bar frame
						g.drawImage(frameImage, screenWidth / 2 - 53, screenHeight - 30, 20);

						// Loading light animation loop
						if (cooldown > 5)
						{
							// The loading light steps through positions 0 to 5. Positions 0 to 2
							// use a 15 pixel step and 3 to 5 a 16 pixel step, so position 5 sits
							// 80 pixels right of the start.
							cooldown = 0;
						}
						if (cooldown > 2)
						{
							g.drawImage(loadingLightImage, (screenWidth / 2 - 44) + cooldown * 16, screenHeight - 20, 20);
						}
						else
						{
							g.drawImage(loadingLightImage, (screenWidth / 2 - 44) + cooldown * 15, screenHeight - 20, 20);
						}
						cooldown++;

						// Progress bar fill
						g.setColor(220, 221, 189);
						// The bar is three 2-pixel stripes stacked at +52, +54 and +56, all of the
						// same width.
						g.fillRoundRect((screenWidth / 2 - barWidth / 2) + 2,
								(screenHeight / 2 + barHeight / 2) + 52,
								fillWidth, 2, 5, 5);

						g.setColor(235, 43, 7);
						g.fillRoundRect((screenWidth / 2 - barWidth / 2) + 2,
								(screenHeight / 2 + barHeight / 2) + 54,
								fillWidth, 2, 5, 5);

						g.setColor(129, 22, 3);
						g.fillRoundRect((screenWidth / 2 - barWidth / 2) + 2,
								(screenHeight / 2 + barHeight / 2) + 56,
								fillWidth, 2, 5, 5);

						// The x position is centred on the label plus two spaces rather than on
						// the full string, so the level number hangs to the right of the centre.
						TextDraw.drawText(new StringBuffer().append(TextDraw.getText(32)).append(" :")
								.append(activeLevel).toString(),
								screenWidth / 2 - TextDraw.stringWidth(new StringBuffer().append(TextDraw.getText(32))
										.append("  ").toString()) / 2,
								screenHeight / 3 - 45, 1, g);

						// The level name comes from one of three per-world byte tables indexed by
						// activeLevel - 1, so activeLevel must be at least 1 here, and worldIndex
						// must be 1 to 3 for any name to appear.
						if (worldIndex == 1)
						{
							TextDraw.drawText(TextDraw.getText(itemTextsEasy[activeLevel - 1]),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(itemTextsEasy[activeLevel - 1])) / 2,
									screenHeight / 3 - 25, 1, g);
						}
						if (worldIndex == 2)
						{
							TextDraw.drawText(TextDraw.getText(itemTextsMedium[activeLevel - 1]),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(itemTextsMedium[activeLevel - 1])) / 2,
									screenHeight / 3 - 25, 1, g);
						}
						if (worldIndex == 3)
						{
							TextDraw.drawText(TextDraw.getText(extraTexts[activeLevel - 1]),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(extraTexts[activeLevel - 1])) / 2,
									screenHeight / 3 - 25, 1, g);
						}

						TextDraw.drawText(new StringBuffer().append(TextDraw.getText(135)).append(" ")
								.append(timeLimits[(worldIndex - 1) * 10 + activeLevel])
								.append(":00").toString(),
								screenWidth / 2 - TextDraw.stringWidth(new StringBuffer().append(TextDraw.getText(135))
										.append("          ").toString()) / 2,
								screenHeight / 3 - 5, 1, g);

						// Rating for limit 50: a best time of 50 equals the limit and shows the
						// big face with "50:00"; 20 (under 25) shows only the gold image; 30
						// (under 32.5) shows the gold image with "25:00"; 40 (between 32.5 and
						// 49.5) shows the medium face with "32:00", because 32.5 is cast to int.
						if (bestTimes[(worldIndex - 1) * 10 + activeLevel] == timeLimits[(worldIndex - 1) * 10 + activeLevel])
						{
							TextDraw.drawText(TextDraw.getText(139),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(139)) / 2,
									screenHeight / 3 + 20, 1, g);
							g.drawImage(bigFaceImage, (screenWidth / 2 - 10) / 2 + 13, screenHeight / 3 + 45, 20);
							TextDraw.drawText(new StringBuffer().append("").append(timeLimits[(worldIndex - 1) * 10 + activeLevel]).append(":00").toString(),
									(screenWidth / 2 - 20) / 2 + 53, screenHeight / 3 + 48, 1, g);
						}
						else if (bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.5)
						{
							g.drawImage(goldModelImage, (screenWidth / 2 - 10) / 2 + 33, screenHeight / 3 + 45, 20);
						}
						else if (bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.65)
						{
							TextDraw.drawText(TextDraw.getText(139),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(139)) / 2,
									screenHeight / 3 + 20, 1, g);
							g.drawImage(goldModelImage, (screenWidth / 2 - 10) / 2 + 13, screenHeight / 3 + 45, 20);
							TextDraw.drawText(new StringBuffer().append("").append((int)(timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.5)).append(":00").toString(),
									(screenWidth / 2 - 20) / 2 + 53, screenHeight / 3 + 48, 1, g);
						}
						else if (bestTimes[(worldIndex - 1) * 10 + activeLevel] > timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.65 &&
								bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.99)
						{
							TextDraw.drawText(TextDraw.getText(139),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(139)) / 2,
									screenHeight / 3 + 20, 1, g);
							g.drawImage(mediumFaceImage, (screenWidth / 2 - 10) / 2 + 13, screenHeight / 3 + 45, 20);
							TextDraw.drawText(new StringBuffer().append("").append((int)(timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.65)).append(":00").toString(),
									(screenWidth / 2 - 20) / 2 + 53, screenHeight / 3 + 48, 1, g);
						}
						else
						{
							TextDraw.drawText(TextDraw.getText(139),
									screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(139)) / 2,
									screenHeight / 3 + 20, 1, g);
							g.drawImage(bigFaceImage, (screenWidth / 2 - 10) / 2 + 13, screenHeight / 3 + 45, 20);
							TextDraw.drawText(new StringBuffer().append("").append(timeLimits[(worldIndex - 1) * 10 + activeLevel]).append(":00").toString(),
									(screenWidth / 2 - 20) / 2 + 53, screenHeight / 3 + 48, 1, g);
						}
						return;
					}
					else if (gameState == 12)
					{
						try
						{
							// The 3D world is drawn into the static frameGraphics, not into g. A
							// failure writes the message into that same target and the result
							// screen is still drawn.
							graphics3D.bindTarget(frameGraphics);
							graphics3D.render(world2);
							graphics3D.releaseTarget();
						}
						catch (Exception ex)
						{
							// Handle rendering error
							frameGraphics.drawString(new StringBuffer().append("Err: ").append(ex).toString(), 10, 80, 20);
							ex.printStackTrace();
						}

						// A comboCount of 0 or 1 runs the result count-up, but the texts, medal
						// and time line are drawn only for 0, and any comboCount above 0 returns
						// before the menu overlay.
						if (comboCount == 0 || comboCount == 1)
						{
							if (comboCount == 0)
							{
								g.drawImage(gaugeImage, screenWidth / 2, screenHeight / 2 + 30, 3);
								// Cooldown grows by 15 up to at least 153. Once the first line has
								// settled it is forced back to 150 later in the same frame, so the
								// cooldown == 150 check below stays true on every frame after
								// that.
								if (cooldown < 153)
								{
									cooldown += 15;
								}

								// Only the first two wrapped lines are drawn, so a text that wraps
								// into more than two lines is wrapped again with a larger second
								// argument.
								if (worldIndex == 3 && levelIndex3 == 10)
								{
									String[] tipLines2 = null;
									tipLines2 = TextDraw.wrapText(TextDraw.getText(97), 6);
									if (tipLines2.length > 2)
									{
										tipLines2 = null;
										tipLines2 = TextDraw.wrapText(TextDraw.getText(97), 13);
									}

									// Line one slides left from pressTicks and line two slides
									// right from elapsed, 12 pixels per frame each, until each
									// passes its centred x position; from then on it is drawn
									// centred.
									if (pressTicks > screenWidth / 2 - TextDraw.textWidth(tipLines2[0]) / 2)
									{
										pressTicks -= 12;
										TextDraw.drawText(tipLines2[0], pressTicks, screenHeight / 5 + (TextDraw.lineHeight + 6) * 0, 2, g);
									}
									else
									{
										TextDraw.drawText(tipLines2[0], screenWidth / 2 - TextDraw.textWidth(tipLines2[0]) / 2, screenHeight / 5 + (TextDraw.lineHeight + 6) * 0, 2, g);
										cooldown = 150;
									}
									// Only this branch guards against a single wrapped line; the
									// branch below reads tipLines3[1] without that check.
									if (tipLines2.length > 1)
									{
										if (elapsed < screenWidth / 2 - TextDraw.textWidth(tipLines2[1]) / 2)
										{
											elapsed += 12;
											TextDraw.drawText(tipLines2[1], elapsed, screenHeight / 5 + (TextDraw.lineHeight + 6) * 1, 2, g);
										}
										else
										{
											TextDraw.drawText(tipLines2[1], screenWidth / 2 - TextDraw.textWidth(tipLines2[1]) / 2, screenHeight / 5 + (TextDraw.lineHeight + 6) * 1, 2, g);
										}
									}
									tipLines2 = null;
								}
								else
								{
									String[] tipLines3 = null;

									if (levelIndex3 == 10)
									{
										tipLines3 = TextDraw.wrapText(TextDraw.getText(102), 6);
									}
									else
									{
										tipLines3 = TextDraw.wrapText(TextDraw.getText(71), 6);
									}

									if (tipLines3.length > 2)
									{
										tipLines3 = null;
										if (levelIndex3 == 10)
										{
											tipLines3 = TextDraw.wrapText(TextDraw.getText(102), 13);
										}
										else
										{
											tipLines3 = TextDraw.wrapText(TextDraw.getText(71), 10);
										}
									}

									// Settling of the first line is the trigger: setting cooldown
									// to 150 here starts the rating and count-up logic below.
									if (pressTicks > screenWidth / 2 - TextDraw.textWidth(tipLines3[0]) / 2)
									{
										pressTicks -= 12;
										TextDraw.drawText(tipLines3[0], pressTicks, screenHeight / 5 + (TextDraw.lineHeight + 6) * 0, 2, g);
									}
									else
									{
										TextDraw.drawText(tipLines3[0], screenWidth / 2 - TextDraw.textWidth(tipLines3[0]) / 2, screenHeight / 5 + (TextDraw.lineHeight + 6) * 0, 2, g);
										cooldown = 150;
									}
									if (elapsed < screenWidth / 2 - TextDraw.textWidth(tipLines3[1]) / 2)
									{
										elapsed += 12;
										TextDraw.drawText(tipLines3[1], elapsed, screenHeight / 5 + (TextDraw.lineHeight + 6) * 1, 2, g);
									}
									else
									{
										TextDraw.drawText(tipLines3[1], screenWidth / 2 - TextDraw.textWidth(tipLines3[1]) / 2, screenHeight / 5 + (TextDraw.lineHeight + 6) * 1, 2, g);
									}
									tipLines3 = null;
								}

								// The rating uses the elapsed value bonusScore - coins against the
								// limit of level levelIndex3. With limit 50, a value of 20 gives
								// bonus 10 and menuState 1, a value of 30 gives bonus 5 and
								// menuState 2, and a value of 40 gives menuState 3.
								if (cooldown == 150)
								{
									if (bonusTimer == 0)
									{
										bonusTimer = 1;
									}

									// This runs every frame once settled, so blinkCounter is reset
									// to 5 or 1 each time. With a positive elapsed value it only
									// reaches 0 when coins2 hits its cap; otherwise the next
									// every-third-frame decrement takes it from 1 to 0.
									if ((bonusScore - coins) > 0)
									{
										blinkCounter = 5;
									}
									else
									{
										blinkCounter = 1;
									}

									if ((bonusScore - coins) < (0.5 * timeLimits[(worldIndex - 1) * 10 + levelIndex3]))
									{
										bonus = 10;
										menuState = 1;
									}
									else
									{
										if ((bonusScore - coins) < (0.65 * timeLimits[(worldIndex - 1) * 10 + levelIndex3]))
										{
											bonus = 5;
											menuState = 2;
										}
										else
										{
											menuState = 3;
										}
									}
								}
							}

							// frameCounter2 cycles 0 to 11. blinkCounter drops on counter values
							// 0, 3, 6 and 9, and the medal flash further down shows on values 0, 4
							// and 8.
							frameCounter2 += 1;
							if (frameCounter2 == 12)
							{
								frameCounter2 = 0;
							}
							if (frameCounter2 % 3 == 0 && blinkCounter > 0)
							{
								blinkCounter -= 1;
							}

							String[] tipLines4 = null;
							int idx = 0;
							tipLines4 = new String[4];

							// bonusTimer sets how many slots are processed. Slot 0 is the time
							// line and slot 1 is the medal, which appears only after the count-up
							// has finished and bonusTimer has moved to 2.
							for (; idx < bonusTimer; idx++)
							{
								if (idx == 0)
								{
									if (bonusTimer == 1)
									{
										// The count-up raises coins2 by one per frame up to 99 -
										// levelIndex2 and actionCount by one per frame up to the
										// elapsed value, showing them as "text :
										// actionCount:coins2".
										if (coins2 < (99 - levelIndex2))
										{
											coins2++;
										}
										else
										{
											blinkCounter = 0;
										}

										if (actionCount < (bonusScore - coins))
										{
											actionCount++;
										}

										tipLines4[idx] = new StringBuffer().append(TextDraw.getText(135))
												.append(" : ").append(actionCount)
												.append(":").append(coins2).toString();
									}
									else
									{
										// After the count-up, the final line pads the second field
										// to two digits; for example, levelIndex2 of 93 gives 6,
										// which is shown as ":06".
										if ((99 - levelIndex2) < 10)
										{
											tipLines4[idx] = new StringBuffer().append(TextDraw.getText(135))
													.append("  ").append(bonusScore - coins)
													.append(":0").append(99 - levelIndex2).toString();
										}
										else
										{
											tipLines4[idx] = new StringBuffer().append(TextDraw.getText(135))
													.append("  ").append(bonusScore - coins)
													.append(":").append(99 - levelIndex2).toString();
										}
									}

									// When blinkCounter is 0 during the count-up, the time line is
									// finished: blinkCounter is rearmed and bonusTimer moves to 2,
									// so the medal slot is processed from the next frame.
									if (blinkCounter == 0 && bonusTimer == 1)
									{
										blinkCounter = 5;
										bonusTimer++;
									}
								}
								else
								{
									if (idx == 1)
									{
										if (menuState == 1)
										{
											if (comboCount == 0)
											{
												// The medal image comes from menuState (1 gold, 2
												// medium face, 3 big face), and the flash image is
												// drawn under it on every fourth frame.
												if (frameCounter2 % 4 == 0)
												{
													g.drawImage(flashImage, screenWidth / 2, screenHeight / 2 + 45, 3);
												}
												g.drawImage(goldModelImage, screenWidth / 2, screenHeight / 2 + 45, 3);
											}
										}
										else if (menuState == 2)
										{
											if (mediumFaceImage != null && comboCount == 0)
											{
												if (frameCounter2 % 4 == 0)
												{
													g.drawImage(flashImage, screenWidth / 2, screenHeight / 2 + 45, 3);
												}
												g.drawImage(mediumFaceImage, screenWidth / 2, screenHeight / 2 + 45, 3);
											}
										}
										else
										{
											if (menuState == 3 && bigFaceImage != null && comboCount == 0)
											{
												if (frameCounter2 % 4 == 0)
												{
													g.drawImage(flashImage, screenWidth / 2, screenHeight / 2 + 45, 3);
												}
												g.drawImage(bigFaceImage, screenWidth / 2, screenHeight / 2 + 45, 3);
											}
										}
									}
								}

								// Only slot 0 produces text; its x is centred on the label plus
								// nine spaces, so the numbers fit to the right of centre.
								if (comboCount == 0 && idx == 0)
								{
									TextDraw.drawText(tipLines4[idx],
											(screenWidth - TextDraw.stringWidth(new StringBuffer()
													.append(TextDraw.getText(135)).append("         ").toString())) / 2,
											screenHeight / 3 + 40 + (TextDraw.lineHeight + 6) * idx, 1, g);
								}
								tipLines4[idx] = null;
							}
							tipLines4 = null;
						}
						if (comboCount > 0)
						{
							return;
						}
					}
					else if (gameState == 18)
					{
						g.setColor(105, 170, 220);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.setClip(0, 0, screenWidth, screenHeight);

						String[] tipLines6 = null;
						// State 18 shows text 141 wrapped and centred line by line from y 48, with
						// text 8 in the bottom-right corner, and returns without the menu overlay.
						tipLines6 = TextDraw.wrapText(TextDraw.getText(141), 18);

						for (int idx = 0; idx < tipLines6.length; idx++)
						{
							TextDraw.drawText(tipLines6[idx], (screenWidth - TextDraw.stringWidth(tipLines6[idx])) / 2, 45 + (TextDraw.lineHeight + 15) * idx + 3, 1, g);
							tipLines6[idx] = null;
						}
						tipLines6 = null;

						TextDraw.drawText(TextDraw.getText(8),
								screenWidth - TextDraw.stringWidth(TextDraw.getText(8)) - 10,
								screenHeight - 15, 1, g);
						return;
					}

					else if (gameState != 10 && (gameState != 22 || cheatFlag != 6))
					{
						// States 10, and 22 when cheatFlag is 6, skip this block and go to the
						// framed popup in the final else.
						if (gameState == 3)
						{
							// The background is a 3 by 3 grid of tiles at 42 by 70 pixel steps,
							// plus a strip 50 pixels in from the right edge.
							g.drawImage(cloudBgTile, 0, 0, 20);
							g.drawImage(cloudBgTile, 42, 0, 20);
							g.drawImage(cloudBgTile, 84, 0, 20);
							g.drawImage(cloudBgTile, 0, 70, 20);
							g.drawImage(cloudBgTile, 42, 70, 20);
							g.drawImage(cloudBgTile, 84, 70, 20);
							g.drawImage(cloudBgTile, 0, 140, 20);
							g.drawImage(cloudBgTile, 42, 140, 20);
							g.drawImage(cloudBgTile, 84, 140, 20);
							g.drawImage(cloudBgStrip, screenWidth - 50, 0, 20);
							frameCounter2 += 1;

							// animFrame2 advances on every third frame and cycles 0 to 2, moving
							// each arrow and light pair 25 pixels per step. The top pair moves
							// down while the bottom pair mirrors it upward. frameCounter2 is reset
							// only when it is both above 98 and a multiple of 3, which first
							// happens at 99.
							if (frameCounter2 % 3 == 0)
							{
								animFrame2 += 1;
								if (animFrame2 > 2)
								{
									animFrame2 = 0;
								}
								if (frameCounter2 > 98)
								{
									frameCounter2 = 0;
								}
							}
							g.drawImage(arrowImage, 149, 9 + 25 * animFrame2, 20);
							g.drawImage(glightImage, 140, 20 + 25 * animFrame2, 20);
							g.drawImage(arrowImage, 149, screenHeight - (13 + 25 * animFrame2), 20);
							g.drawImage(glightImage, 140, screenHeight - (28 + 25 * animFrame2), 20);
							// Rows slide in one after another. A row that moves through -29 to -21
							// adds one more row, up to 6, and the loop picks up the new row in the
							// same frame because ballCount is re-read. For example, -45 becomes
							// -35, then -25 (adding a row), then -15, then -5, where it stops.
							for (int idx = 0; idx < ballCount; idx++)
							{
								if (attributeValues[idx] < -9)
								{
									attributeValues[idx] += 10;
								}
								// With a step of 10, a row passes through the open range -30 to
								// -20 in exactly one frame, so each row adds at most one more.
								if (attributeValues[idx] > -30 && attributeValues[idx] < -20 && ballCount < 6)
								{
									ballCount += 1;
								}
								g.drawImage(flashImage2, attributeValues[idx], 20 + idx * 28, 20);
							}
							// The light beside the selected row appears only once that row has
							// come to rest at exactly -5, so the starting values must be congruent
							// to -5 modulo 10 for it to show.
							if (attributeValues[menu.selected] == -5)
							{
								g.drawImage(lightOnImage, 78, 25 + 28 * menu.selected, 20);
							}
							if (g != null)
							{
								if (menu != null)
								{
									menu.paintMenu(g, gameState);
								}
							}
							return;
						}
						else if (gameState == 6 || gameState == 20)
						{
							frameCounter2 += 1;
							if (frameCounter2 % 3 == 0)
							{
								animFrame2 += 1;
								if (animFrame2 > 2)
								{
									animFrame2 = 0;
								}
								if (frameCounter2 > 98)
								{
									frameCounter2 = 0;
								}
							}
							g.drawImage(cloudBgTile, 0, 0, 20);
							g.drawImage(cloudBgTile, 42, 0, 20);
							g.drawImage(cloudBgTile, 84, 0, 20);
							g.drawImage(cloudBgTile, 0, 70, 20);
							g.drawImage(cloudBgTile, 42, 70, 20);
							g.drawImage(cloudBgTile, 84, 70, 20);
							g.drawImage(cloudBgTile, 0, 140, 20);
							g.drawImage(cloudBgTile, 42, 140, 20);
							g.drawImage(cloudBgTile, 84, 140, 20);
							g.drawImage(cloudBgStrip, screenWidth - 50, 0, 20);
							if (arrowImage != null)
							{
								g.drawImage(arrowImage, 149, 9 + 25 * animFrame2, 20);
								g.drawImage(glightImage, 140, 20 + 25 * animFrame2, 20);
								g.drawImage(arrowImage, 149, screenHeight - (13 + 25 * animFrame2), 20);
								g.drawImage(glightImage, 140, screenHeight - (28 + 25 * animFrame2), 20);
								g.drawImage(glowImage, 8, 28, 20);
							}
							if (g != null)
							{
								if (menu != null)
								{
									menu.paintMenu(g, gameState);
								}
							}
							return;
						}
						else if (gameState == 7 || gameState == 4 || gameState == 5 || gameState == 8 || gameState == 9 || gameState == 15 || gameState == 19 || gameState == 21 || (gameState == 22 && cheatFlag != 6) || gameState == 11 || (gameState == 17 && cheatFlag != 6))
						{
							frameCounter2 += 1;
							if (frameCounter2 % 3 == 0)
							{
								animFrame2 += 1;
								if (animFrame2 > 2)
								{
									animFrame2 = 0;
								}
								if (frameCounter2 > 98)
								{
									frameCounter2 = 0;
								}
							}
							// The arrows and glow are also gated on cloudBgTile, so without the
							// tiles none of this decoration is drawn.
							if (cloudBgTile != null)
							{
								g.drawImage(cloudBgTile, 0, 0, 20);
								g.drawImage(cloudBgTile, 42, 0, 20);
								g.drawImage(cloudBgTile, 84, 0, 20);
								g.drawImage(cloudBgTile, 0, 70, 20);
								g.drawImage(cloudBgTile, 42, 70, 20);
								g.drawImage(cloudBgTile, 84, 70, 20);
								g.drawImage(cloudBgTile, 0, 140, 20);
								g.drawImage(cloudBgTile, 42, 140, 20);
								g.drawImage(cloudBgTile, 84, 140, 20);
								g.drawImage(cloudBgStrip, screenWidth - 50, 0, 20);
							}
							if (cloudBgTile != null)
							{
								g.drawImage(arrowImage, 149, 9 + 25 * animFrame2, 20);
								g.drawImage(glightImage, 140, 20 + 25 * animFrame2, 20);
								g.drawImage(arrowImage, 149, screenHeight - (13 + 25 * animFrame2), 20);
								g.drawImage(glightImage, 140, screenHeight - (28 + 25 * animFrame2), 20);
								g.drawImage(glowImage, 8, 28, 20);
							}
							if (gameState == 5)
							{
								// States 5 and 9 show the rating image bottom-left for
								// activeLevel: nothing when the best time equals the limit, gold
								// below half the limit, the medium face below 0.65 of it, and
								// otherwise the big face.
								if (bestTimes[(worldIndex - 1) * 10 + activeLevel] != timeLimits[(worldIndex - 1) * 10 + activeLevel])
								{
									if (bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.5)
									{
										g.drawImage(goldModelImage, 5, screenHeight - 50, 20);
									}
									else if (bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.65)
									{
										g.drawImage(mediumFaceImage, 5, screenHeight - 50, 20);
									}
									else
									{
										g.drawImage(bigFaceImage, 5, screenHeight - 50, 20);
									}
								}
							}
							if (gameState == 15)
							{
								try
								{
									// The cursor blink counter runs 1 to 7 and resets to 0 after
									// 7; the cursor glyph and its character show at values 3 to 7,
									// so 5 of every 7 frames.
									blinkCounter += 1;
									int idx = 0;
									while (idx < 4)
									{
										if (checkpoint2 == idx)
										{
											if (blinkCounter > 2)
											{
												// Characters are spaced by the width of "W" starting
												// 43 pixels left of centre. The cursor glyph "}" is
												// drawn 8 pixels below its character, which then
												// also appears only on blink frames.
												TextDraw.drawText("}", screenWidth / 2 + idx * TextDraw.stringWidth("W") - 43, screenHeight / 2 + 38, 1, g);
												TextDraw.drawText(new StringBuffer().append("").append(keyChars.charAt(idx)).toString(), screenWidth / 2 + idx * TextDraw.stringWidth("W") - 43, screenHeight / 2 + 30, 1, g);
											}
										}
										else
										{
											TextDraw.drawText(new StringBuffer().append("").append(keyChars.charAt(idx)).toString(), screenWidth / 2 + idx * TextDraw.stringWidth("W") - 43, screenHeight / 2 + 30, 1, g);
										}
										idx++;
									}
								}
								catch (Exception e)
								{
								}
								// Any exception from reading keyChars is swallowed, so only the
								// characters drawn before it appear.
								if (blinkCounter > 6)
								{
									blinkCounter = 0;
								}
							}
							else if (gameState == 17)
							{
								int brightness = 0;
								int greenComponent = 0;
								int redComponent = 0;
								int originalColor = g.getColor();

								// setColor takes red, green and blue in that order, so despite the
								// local names the fill runs from blue (values up to 32) to green
								// at 66 and red from 99. For example, 50 gives green 255 * 17 / 33
								// = 131 and blue 255 - 131.36, cast to 123. A value of 0 matches
								// no branch and stays black.
								if (menuSpacing > 0 && menuSpacing < 33)
								{
									brightness = 0;
									greenComponent = 0;
									redComponent = 255;
								}
								else if (menuSpacing >= 33 && menuSpacing <= 66)
								{
									brightness = 0;
									greenComponent = (int)((float)(255 * (menuSpacing - 33)) / 33.0F);
									redComponent = (int)(255.0F - (float)(255 * (menuSpacing - 33)) / 33.0F);
								}
								else if (menuSpacing >= 66 && menuSpacing < 99)
								{
									brightness = (int)((float)(255 * (menuSpacing - 66)) / 33.0F);
									greenComponent = (int)(255.0F - (float)(255 * (menuSpacing - 66)) / 33.0F);
									redComponent = 0;
								}
								else if (menuSpacing >= 99)
								{
									brightness = 255;
									greenComponent = 0;
									redComponent = 0;
								}

								g.setColor(brightness, greenComponent, redComponent);
								// The bar's top is moved up by its height, so the bottom edge
								// stays fixed at screenHeight / 3 + 81 while the bar grows upward.
								g.fillRect(screenWidth / 2 - 4, screenHeight / 3 + (100 - menuSpacing) + 1 - 20, 10, menuSpacing);

								// The 3-pixel inner stripe is white below 35, yellow from 36 to
								// 64, and black for 35 exactly and for 65 and above.
								if (menuSpacing < 35)
								{
									g.setColor(255, 255, 255);
								}
								else if (menuSpacing > 35 && menuSpacing < 65)
								{
									g.setColor(255, 255, 0);
								}
								else
								{
									g.setColor(0, 0, 0);
								}
								g.fillRect(screenWidth / 2, screenHeight / 3 + (100 - menuSpacing) + 1 - 20, 3, menuSpacing);
								g.setColor(brightness, greenComponent, redComponent);

								g.setColor(255 - brightness, 255 - greenComponent, 255 - redComponent);
								// The outline uses the inverse of the fill colour and has a fixed
								// height of 100 pixels starting one text line below y 30, so the
								// bar and outline are drawn from independent baselines.
								g.drawRect(screenWidth / 2 - 4, 30 + (TextDraw.lineHeight + 2) * 1, 10, 100);
								g.setColor(0, 0, 0);
								g.drawRect(screenWidth / 2 - 6, 30 + (TextDraw.lineHeight + 2) * 1, 14, 100);
								g.setColor(originalColor);

								g.drawImage(sliderImage, 30, screenHeight / 2 - 30, 20);
								TextDraw.drawText(new StringBuffer().append(" ").append(menuSpacing).toString(), screenWidth / 2 + TextDraw.stringWidth("W") - 23, screenHeight / 2 + 49, 1, g);
							}
							else if (gameState == 9)
							{
								g.drawImage(lightOnImage, 105, 58 + 21 * menu.selected, 20);
								if (bestTimes[(worldIndex - 1) * 10 + activeLevel] != timeLimits[(worldIndex - 1) * 10 + activeLevel])
								{
									if (bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.5)
									{
										g.drawImage(goldModelImage, 5, screenHeight - 50, 20);
									}
									else if (bestTimes[(worldIndex - 1) * 10 + activeLevel] < timeLimits[(worldIndex - 1) * 10 + activeLevel] * 0.65)
									{
										g.drawImage(mediumFaceImage, 5, screenHeight - 50, 20);
									}
									else
									{
										g.drawImage(bigFaceImage, 5, screenHeight - 50, 20);
									}
								}
							}
							if (g != null)
							{
								if (menu != null)
								{
									menu.paintMenu(g, gameState);
								}
							}
							return;
						}
						else if (gameState == 17)
						{
							// State 17 with cheatFlag 6 lands here and draws the same gauge inside
							// a framed popup over the back buffer, shifted 20 pixels right of the
							// menu version.
							g.drawImage(backBuffer, screenWidth / 2, screenHeight / 2, 3);
							g.drawRect(screenWidth / 6, screenHeight / 6, 115, 135);
							g.drawRect(screenWidth / 6 + 2, screenHeight / 6 + 2, 111, 131);
							g.drawImage(frameImage2, screenWidth / 2, screenHeight / 2, 3);
							int brightness = 0;
							int greenComponent = 0;
							int redComponent = 0;
							int originalColor = g.getColor();

							if (menuSpacing > 0 && menuSpacing < 33)
							{
								brightness = 0;
								greenComponent = 0;
								redComponent = 255;
							}
							else if (menuSpacing >= 33 && menuSpacing <= 66)
							{
								brightness = 0;
								greenComponent = (int)((float)(255 * (menuSpacing - 33)) / 33.0F);
								redComponent = (int)(255.0F - (float)(255 * (menuSpacing - 33)) / 33.0F);
							}
							else if (menuSpacing >= 66 && menuSpacing < 99)
							{
								brightness = (int)((float)(255 * (menuSpacing - 66)) / 33.0F);
								greenComponent = (int)(255.0F - (float)(255 * (menuSpacing - 66)) / 33.0F);
								redComponent = 0;
							}
							else if (menuSpacing >= 99)
							{
								brightness = 255;
								greenComponent = 0;
								redComponent = 0;
							}

							g.setColor(brightness, greenComponent, redComponent);
							// These are the same colour bands and bottom-anchored growth as the
							// gauge above, with the bar at centre + 16 and the stripe at centre +
							// 20.
							g.fillRect(screenWidth / 2 + 16, screenHeight / 3 + (100 - menuSpacing) + 1 - 20, 10, menuSpacing);

							if (menuSpacing < 35)
							{
								g.setColor(255, 255, 255);
							}
							else if (menuSpacing > 35 && menuSpacing < 65)
							{
								g.setColor(255, 255, 0);
							}
							else
							{
								g.setColor(0, 0, 0);
							}
							g.fillRect(screenWidth / 2 + 20, screenHeight / 3 + (100 - menuSpacing) + 1 - 20, 3, menuSpacing);
							g.setColor(brightness, greenComponent, redComponent);

							g.setColor(255 - brightness, 255 - greenComponent, 255 - redComponent);
							g.drawRect(screenWidth / 2 + 16, 30 + (TextDraw.lineHeight + 2) * 1, 10, 100);
							g.setColor(0, 0, 0);
							g.drawRect(screenWidth / 2 + 14, 30 + (TextDraw.lineHeight + 2) * 1, 14, 100);
							g.setColor(originalColor);

							g.drawImage(sliderImage, 52, screenHeight / 2 - 30, 20);
							TextDraw.drawText(new StringBuffer().append(" ").append(menuSpacing).toString(), screenWidth / 2 + TextDraw.stringWidth("W") - 3, screenHeight / 2 + 49, 1, g);
						}

						else if (gameState == 100)
						{
							// State 100 draws the coin count with f1ActiveImage and then renders
							// the 3D world into frameGraphics; render failures here are ignored
							// silently.
							TextDraw.drawImageText(f1ActiveImage, 10, 10, new StringBuffer().append("").append(coins).toString(), g, true, (byte)1);
							try
							{
								graphics3D.bindTarget(frameGraphics);
								graphics3D.render(world2);
								graphics3D.releaseTarget();
							}
							catch (Exception ex)
							{
							}
						}
						else if (finished)
						{
							return;
						}
					}
					else
					{
						// States 10, and 22 with cheatFlag 6, show the framed popup over the back
						// buffer. The two rectangles are 2 pixels apart and their sizes are fixed,
						// not scaled to the screen.
						g.drawImage(backBuffer, screenWidth / 2, screenHeight / 2, 3);
						g.drawRect(screenWidth / 6, screenHeight / 6, 115, 135);
						g.drawRect(screenWidth / 6 + 2, screenHeight / 6 + 2, 111, 131);
						g.drawImage(frameImage2, screenWidth / 2, screenHeight / 2, 3);
					}
					// This is the shared overlay for every branch that did not return early, such
					// as states -1, 0, 16, 12 (with comboCount 0), 17 with cheatFlag 6, 100 and
					// the popup.
					if (g != null)
					{
						if (menu != null)
						{
							menu.paintMenu(g, gameState);
						}
					}
				}
				else
				{
					paintGame(g);
				}
			}
			catch (Exception ex)
			{
				// Any paint failure is printed and kept in errorText together with the state code,
				// and the frame is left as far as it got.
				System.out.println(new StringBuffer().append(" Render Exception ").append(ex).toString());
				errorText = new StringBuffer().append(gameState).append(" Pnt ").append(ex).toString();
			}
			return;
		}
	}

}
