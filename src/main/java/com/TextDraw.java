/*
 * Draws text from bitmap glyph sheets, measures it, wraps it into lines and loads translated
 * strings from a resource. Callers hand in the two sheets with setFontImages; drawString then
 * picks the small 12x18-cell sheet for font 1 and the large 14x13-cell sheet for any other value,
 * and paintString shows one cell at a time through a clip. A backslash in the text turns the next
 * character into an accent or symbol glyph, and the static escapeState carries that mode between
 * characters in paintString, stringWidth and textWidth, each of which resets it first.
 * setScrollCenter arms a one-call horizontal window for the small font, and loadStrings must run
 * before getText.
 */
package com;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextDraw {

	public static Image fontImage = null;
	private static Image secondaryFontImage = null;

	/**
	 * paintString reads both images on every draw, so they must be set before the first
	 * drawString; a null image makes paintString throw inside its try and print the error instead
	 * of drawing.
	 */
	public static void setFontImages(Image font, Image secondaryFont) {
		fontImage = font;
		secondaryFontImage = secondaryFont;
	}

	/**
	 * wrap uses this count to reserve one extra line slot per newline.
	 */
	public static int countChar(String s, char c) {
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Copies the text between matches and appends with after each one, scanning left to right so
	 * matches never overlap: replacing "aa" in "aaa" gives with followed by "a". With no match the
	 * result equals text.
	 */
	public static String replaceAll(String text, String toreplace, String with) {
		String result = "";
		int from = 0;
		int found = text.indexOf(toreplace, from);
		while (found < text.length() && found > -1) {
			result = result + text.substring(from, found) + with;
			// toreplace must not be empty, since indexOf of "" returns from itself and from would
			// never move forward.
			from = found + toreplace.length();
			found = text.indexOf(toreplace, from);
		}
		result = result + text.substring(from);
		return result;
	}

	/**
	 * maxChars must be positive, since the text length is divided by it. Characters build up in
	 * word, and each space moves word into str and records its position in lineIndex. Trace for
	 * "aa bb cc" with maxChars 4: at the second space lineLength is 5, so "aa" is stored and
	 * scanning restarts at the first 'b'; the end of text stores "bb cc". The length test runs
	 * only before the next character, so the last line can pass maxChars.
	 */
	public static String[] wrap(String text, int maxChars) {
		int sindex = 0;

		int lineLength = 0;
		int lineIndex = 0;
		int strIndex = 0;
		String str = new String();
		String word = new String();

		// Turns the two-character sequence backslash n into a real newline, so stored strings can
		// carry line breaks as plain text.
		text = replaceAll(text, "\\n", "\n");

		// Slot estimate: 100 characters at maxChars 20 with 2 newlines gives 5 + 10 + 2 = 17 slots.
		// Unused slots hold " " and are cut off at the end.
		String[] strs = new String[(text.length() / maxChars) + (maxChars / 2)
				+ countChar(text, '\n')];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = new String(" ");
		}

		while (sindex < text.length()) {
			char at = text.charAt(sindex);

			boolean runLine = true;

			// A wrap needs at least one whole word on the line, so a single word longer than
			// maxChars stays on its own line. On a wrap, the unfinished word is scanned again from
			// just after the last space.
			if (lineLength > maxChars && !str.equals("")) {
				// line is full: restart after the last space
				sindex = lineIndex + 1;
				strs[strIndex] = str;
				strIndex++;
				lineLength = 0;
				str = "";
				word = "";
				continue;
			}

			// runLine false sends the space into the else branch below, so the space leads the
			// next word and counts toward lineLength.
			if (at == ' ' && runLine) {
				str += word;
				lineIndex = sindex;
				word = "";
				runLine = false;
			}

			// Both characters end the line with whatever is pending and neither reaches the
			// output; only '\n' moves lineIndex past itself.
			if ((at == '\n' || at == '\r') && runLine) {
				if (at == '\r') {
					strs[strIndex] = str + word;
					strIndex++;
					lineLength = 0;
					str = "";
					word = "";
				} else if (at == '\n') {
					strs[strIndex] = str + word;
					lineIndex = sindex + 1;
					strIndex++;
					lineLength = 0;
					str = "";
					word = "";
				}
			} else {
				word = word + at;
				lineLength++;
			}

			sindex++;
		}
		// The pending words always form a final line, and the copy below trims the array to the
		// slots actually filled.
		strs[strIndex] = str + word;
		strIndex++;
		String[] strings = new String[strIndex];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = strs[i];
		}
		return strings;

	}

	int spareInt = 0;
	int count = 0;
	private static boolean clipping = false;

	/**
	 * Any font value other than 1 falls through to the large sheet and type 2.
	 */
	public static void drawString(String str, int x, int y, int font,
			Graphics g) {
		if (font == 1) {
			paintString(fontImage, x, y, str, g, true, (byte) 1);
		} else {
			paintString(secondaryFontImage, x, y, str, g, true, (byte) 2);
		}
	}

	/**
	 * Size of one cell in the large sheet, which is read as columns of cells filled top to bottom.
	 */
	public static int largeCellWidth = 14;
	public static int largeCellHeight = 13;

	/**
	 * Indexed by character code minus 32: each entry is how many pixels the pen advance falls
	 * short of largeCellWidth, so 11 advances 3 pixels and -2 advances 16, past the cell edge.
	 */
	public static byte largeCharWidths[] = { 6, 6, 4, 11, 11, 11, 11, 7, 11,
			11, 11, 11, 11, 11, 6, -2, -2, 3, -2, -2, -2, -2, -2, -1, -2, -2,
			6, 7, -1, 6, 3, 3, -2, -3, -2, -2, -2, -2, -2, -2, -2, 6, 3, -2,
			-1, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 11,
			-2, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11,
			11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11,
			11, 3, 11, 11, 11, 6, 2, 6, 6, 3, 6, 3, 8, -2, 4, 11, 11, 11, 11,
			11, 11 };

	/**
	 * Same scheme for the small sheet against smallCellWidth: 6 advances 6 pixels and 0 a full 12.
	 * stringWidth reads it too, so it must stay in step with paintString type 1.
	 */
	public static byte smallCharWidths[] = { 7, -1, 5, 1, 4, 6, 12, 7, 7, 7,
			12, 2, 12, 7, 7, 6, 4, 6, 4, 4, 3, 4, 4, 4, 4, 4, 7, 12, 12, 4, 12,
			5, 1, 5, 6, 6, 6, 7, 7, 6, 6, 9, 6, 6, 7, 3, 6, 6, 6, 5, 6, 6, 5,
			6, 5, 2, 5, 5, 6, 6, 5, 6, 0, 0, 6, 6, 6, 6, 6, 7, 6, 6, 6, 8, 6,
			6, 8, 3, 6, 6, 6, 7, 7, 7, 6, 6, 5, 3, 6, 7, 6, 5, 4, 12, 12, 12,
			4, 4, 4, 12, 4, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 };

	public static int smallCellWidth = 12;
	public static int fontHeight = 18;

	private static int spareStaticInt = 0;
	private static int spareStaticCounter = 0;
	/**
	 * Window centre used while clipping is set, first taken from the screen width when the class
	 * loads.
	 */
	static int clipCenterX = core.GameCanvas.screenWidth / 2;

	private static String[] languageStrings = null;
	private static String[] extraStrings = null;

	/**
	 * The resource's first line holds the entry count and each later line one entry. A missing or
	 * non-numeric count makes parseInt throw out of this method; a file with fewer lines than the
	 * count fills the rest with empty strings, because readLine returns what it has at end of
	 * stream.
	 */
	public static void loadStrings(String s) throws Exception {
		InputStream is = Class.forName("com.TextDraw").getResourceAsStream(s);
		DataInputStream dis = new DataInputStream(is);
		int count = Integer.parseInt(readLine(dis));
		languageStrings = new String[count];
		for (int i = 0; i < languageStrings.length; i++) {
			try {
				languageStrings[i] = readLine(dis);
			} catch (Exception e) {
				System.out.println("Read Language Data Exception: "
						+ e.toString());
			}
		}
		dis.close();
	}

	/**
	 * Each byte is widened to one char with no multi-byte decoding. The trim drops a trailing '\r'
	 * from CRLF files as well as leading and trailing spaces.
	 */
	public static String readLine(DataInputStream dis) {
		char in = '\n';
		String out = "";
		while (true) {
			try {
				in = (char) dis.readByte();
			} catch (Exception e) {
				System.out.println("err: " + e.toString());
				// The end of the stream ends the line, as a last line without a newline has it.
				return out.trim();
			}
			if (in == '\n') {
				return out.trim();
			}

			out += in;
		}
	}

	int spareIntField = 0;

	private static byte escapeState = 0;
	private static byte spareByte = -1;

	/**
	 * Cell n of image lies in column n / cellsHigh and row n % cellsHigh. Rather than copying a
	 * region, the whole sheet is drawn shifted so that cell lands under a one-cell clip at the
	 * pen, and the clip returns to the full screen afterwards. Any exception is caught and
	 * printed, leaving the rest of the string undrawn.
	 */
	public static void paintString(Image image, int xx, int yy, String str,
			Graphics g, boolean advance, byte type) {

		if (type == 1) {
			try {
				int currentCharIndex;
				int pixelX = 0, pixelY = 0;
				int sx = xx;
				int sy = yy;
				int imageCellsWide = image.getWidth() / smallCellWidth;
				int imageCellsHigh = image.getHeight() / fontHeight;

				int strlen = str.length();
				escapeState = 0;
				for (int i = 0; i < strlen; i++) {
					pixelX = 0;
					pixelY = 0;

					char c = str.charAt(i);
					currentCharIndex = 0;
					// A doubled backslash draws the backslash glyph itself and advances like a
					// plain character.
					if (c == '\\' && escapeState == 1) {
						currentCharIndex = c - 32;
						escapeState = 0;
					} else if (escapeState == 1) {
						// escaped character: pick an accent or symbol glyph
						switch (c) {
						case '#':
							currentCharIndex = 97;
							break;
						case '$':
							currentCharIndex = 98;
							break;
						case '%':
							currentCharIndex = 99;
							pixelX = smallCellWidth / 3 - 3;
							pixelY = fontHeight - 2;
							break;
						case '*':
							currentCharIndex = 104;
							pixelX = -1;
							break;
						case ';':
							currentCharIndex = 100;
							break;
						case '<':
							currentCharIndex = 101;
							pixelX = smallCellWidth / 4;
							break;
						case '=':
							currentCharIndex = 102;
							pixelX = -smallCellWidth / 3;
							break;
						case '>':
							pixelX = smallCellWidth / 2;
							pixelY = -fontHeight - 2;
							currentCharIndex = 103;
							break;
						case '}':
							currentCharIndex = 105;
							break;
						case '~':
							currentCharIndex = 106;
							pixelX = -1;
							break;
						}
						// Accent glyphs take the else branch: escapeState stays 1, so the glyph is
						// drawn without moving the pen and the following letter lands under it.
						// Escaped '=' and '>' take the first branch, clear escapeState and advance
						// like text.
						if (currentCharIndex != 97 && currentCharIndex != 98
								&& currentCharIndex != 99
								&& currentCharIndex != 101
								&& currentCharIndex != 27
								&& currentCharIndex != 28
								&& currentCharIndex != 100
								&& currentCharIndex != 105
								&& currentCharIndex != 104
								&& currentCharIndex != 106) {
							if (c == '=' || c == '>') {
								pixelY = fontHeight / 2 - 10;
								escapeState = 0;
							}
						} else {
							if (c == ';') {
								pixelX = smallCellWidth / 4;
								pixelY = -(fontHeight / 2 - 1);
							} else if (c == '<') {
								pixelY = fontHeight - 1;
							} else if (i < str.length() - 1) {
								if (str.charAt(i + 1) > '@'
										&& str.charAt(i + 1) < '[') {
									pixelY = fontHeight - 0;
								} else if (str.charAt(i + 1) > '`'
										&& str.charAt(i + 1) < '{') {
									pixelY = fontHeight - 3;
								}
							} else {
								pixelY = fontHeight - 1;
							}
						}
					} else if (escapeState == 0) {
						if (c == '\\') {
							escapeState = 1;
							continue;
						}
						currentCharIndex = str.charAt(i) - 32;
					}
					// Codes from 65 up move down one cell, so '`' and 'a' both read cell 64;
					// escaped glyphs move too, so 106 reads cell 105.
					if (currentCharIndex >= 65) {
						currentCharIndex--;
					}

					int charX = sx;
					int destY = yy;
					int sheetHeight = 0;

					sheetHeight = image.getHeight();
					int srcx = currentCharIndex * fontHeight
							/ (sheetHeight / fontHeight * fontHeight)
							* smallCellWidth;

					int srcy = currentCharIndex * fontHeight
							% (sheetHeight / fontHeight * fontHeight);

					// shift the glyph sheet so the wanted cell lies under the clip
					srcx = currentCharIndex / imageCellsHigh * smallCellWidth;
					srcy = destY - (currentCharIndex % imageCellsHigh)
							* fontHeight;
					int destX = charX - srcx;

					// pixelX and pixelY shift clip and sheet together, so a positive pixelX moves
					// the glyph left and a positive pixelY moves it up.
					g.setClip(charX - pixelX, sy - pixelY, smallCellWidth,
							fontHeight);
					// Plain characters advance by the table entry for their own code; a glyph
					// drawn while escapeState is still 1 only clears it, keeping the pen in place.
					switch (escapeState) {
					case 0:
						sx += smallCellWidth
								- smallCharWidths[str.charAt(i) - 32];
						break;
					case 1:
						escapeState = 0;
						break;
					}

					// setScrollCenter applies to the next call only. Glyphs whose x lies outside
					// clipCenterX-39 to clipCenterX+35 are skipped but still advance the pen. Type
					// 2 draws every glyph yet also clears the flag.
					if (!clipping) {
						g.drawImage(image, destX - pixelX, srcy - pixelY, 20);
					} else {
						if (charX >= clipCenterX - 39 && charX <= clipCenterX + 35) {
							g.drawImage(image, destX - pixelX, srcy - pixelY,
									20);
						}
					}

				}
				g.setClip(0, 0, core.GameCanvas.screenWidth,
						core.GameCanvas.screenHeight);
			} catch (Exception e) {
				System.out.println("EFont::paintString :- " + e.toString());
			}
		} else if (type == 2) {
			try {
				int imageCellsWide;
				int imageCellsHigh;

				// Setting offset and initialising variables
				int pixelX = 0, pixelY = 0;
				int sx = xx;
				int sy = yy;
				imageCellsWide = image.getWidth() / largeCellWidth;
				imageCellsHigh = image.getHeight() / largeCellHeight;

				int strlen = str.length();
				escapeState = 0;
				for (int i = 0; i < strlen; i++) {
					pixelX = 0;
					pixelY = 0;

					char c = str.charAt(i);
					int currentCharIndex = 0;

					if (c == '\\' && escapeState == 1) {
						currentCharIndex = c - 32;
						escapeState = 0;
					} else if (escapeState == 1) {
						switch (c) {
						case '#':
							currentCharIndex = 97;
							break;
						case '$':
							currentCharIndex = 98;
							break;
						case '%':
							currentCharIndex = 99;
							pixelX = largeCellWidth / 3;
							break;
						case '*':
							currentCharIndex = 104;
							pixelX = -1;
							break;
						case ';':
							currentCharIndex = 100;
							break;
						case '<':
							currentCharIndex = 101;
							pixelX = largeCellWidth / 4;
							pixelY = largeCellHeight;
							break;
						case '=':
							currentCharIndex = 102;
							pixelX = -largeCellWidth / 4;
							break;
						case '>':
							currentCharIndex = 103;
							break;
						case '}':
							currentCharIndex = 105;
							break;
						case '~':
							currentCharIndex = 106;
							pixelX = -largeCellWidth / 4;
							break;
						}
						if (currentCharIndex != 97 && currentCharIndex != 98
								&& currentCharIndex != 99
								&& currentCharIndex != 27
								&& currentCharIndex != 28
								&& currentCharIndex != 100
								&& currentCharIndex != 105
								&& currentCharIndex != 104
								&& currentCharIndex != 106) {
							if (c == '=' || c == '>') {
								pixelY = largeCellHeight / 2 - 7;
								escapeState = 0;
							}
						} else {
							if (c == ';') {
								pixelY = -(largeCellHeight / 2 - 1);
								pixelX = largeCellWidth / 4;
							} else if (c == '<') {
								pixelY = largeCellHeight - 1;
							} else if (i < str.length() - 1) {
								if (str.charAt(i + 1) > '@'
										&& str.charAt(i + 1) < '[') {
									pixelY = largeCellHeight - 0;
								} else if (str.charAt(i + 1) > '`'
										&& str.charAt(i + 1) < '{') {
									pixelY = largeCellHeight - 2;
								}
							} else {
								pixelY = largeCellHeight - 1;
							}
						}
					} else if (escapeState == 0) {
						if (c == '\\') {
							escapeState = 1;
							continue;
						}
						currentCharIndex = str.charAt(i) - 32;
					}

					if (currentCharIndex >= 65) {
						currentCharIndex--;
					}

					int charX = sx;
					int destY = yy;

					int sheetHeight = image.getHeight();
					int srcx = currentCharIndex * largeCellHeight
							/ (sheetHeight / largeCellHeight * largeCellHeight)
							* largeCellWidth;
					int srcy = currentCharIndex * largeCellHeight
							% (sheetHeight / largeCellHeight * largeCellHeight);

					srcx = currentCharIndex / imageCellsHigh * largeCellWidth;
					srcy = destY - (currentCharIndex % imageCellsHigh)
							* largeCellHeight;
					int destX = charX - srcx;

					g.setClip(charX - pixelX, sy - pixelY, largeCellWidth,
							largeCellHeight);
					g.drawImage(image, destX - pixelX, srcy - pixelY, 20);
					switch (escapeState) {
					case 0:
						sx += largeCellWidth
								- largeCharWidths[str.charAt(i) - 32];
						break;
					case 1:
						escapeState = 0;
						break;
					}
				}
				g.setClip(0, 0, core.GameCanvas.screenWidth,
						core.GameCanvas.screenHeight);
			} catch (Exception e) {
				System.out.println("EFont::paintString TYPE 2 :- "
						+ e.toString());
			}
		}
		clipping = false;
	}

	/**
	 * clipCenterX keeps this value after paintString clears the flag.
	 */
	public static void setScrollCenter(int centerX) {
		clipping = true;
		clipCenterX = centerX;
	}

	/**
	 * Returns the pen advance paintString type 1 would make, so it matches drawString with font 1.
	 * Two characters with entries 6 and 0 measure 6 + 12 = 18. A lone backslash adds nothing, and
	 * a doubled one counts as one backslash glyph.
	 */
	public static int stringWidth(String str) {
		int width = 0;
		int len = str.length();
		escapeState = 0;
		for (int i = 0; i < len; i++) {
			if (str.charAt(i) == '\\' && escapeState == 1) {
				escapeState = 0;
			} else if ((str.charAt(i) == '#' || str.charAt(i) == '*'
					|| str.charAt(i) == '%' || str.charAt(i) == '}'
					|| str.charAt(i) == '~' || str.charAt(i) == '$'
					|| str.charAt(i) == ';' || str.charAt(i) == '<'
					|| str.charAt(i) == '=' || str.charAt(i) == '>')
					&& escapeState == 1) {
				escapeState = 0;
				if (str.charAt(i) == '=' || str.charAt(i) == '>') {
					// Escaped '=' and '>' advance by their own entries, as paintString does. Other
					// escaped glyphs add no width, matching the non-advancing accents there.
					width += smallCellWidth - smallCharWidths[str.charAt(i) - 32];
					continue;
				}
				continue;
			} else if (str.charAt(i) == '\\') {
				escapeState = 1;
				continue;
			} else {
				escapeState = 0;
			}
			width += smallCellWidth - (smallCharWidths[str.charAt(i) - 32]);
		}
		return width;
	}

	/**
	 * Large-font counterpart of stringWidth, matching drawString with any font other than 1; an
	 * entry of -2 adds 16, wider than the cell.
	 */
	public static int textWidth(String str) {
		int width = 0;
		int len = str.length();
		escapeState = 0;
		for (int i = 0; i < len; i++) {
			if (str.charAt(i) == '\\' && escapeState == 1) {
				escapeState = 0;
			} else if ((str.charAt(i) == '#' || str.charAt(i) == '*'
					|| str.charAt(i) == '%' || str.charAt(i) == '}'
					|| str.charAt(i) == '~' || str.charAt(i) == '$'
					|| str.charAt(i) == ';' || str.charAt(i) == '<'
					|| str.charAt(i) == '=' || str.charAt(i) == '>')
					&& escapeState == 1) {
				escapeState = 0;
				if (str.charAt(i) == '=' || str.charAt(i) == '>') {
					width += largeCellWidth - largeCharWidths[str.charAt(i) - 32];
				}
				continue;
			} else if (str.charAt(i) == '\\') {
				escapeState = 1;
				continue;
			} else {
				escapeState = 0;
			}
			width += largeCellWidth - (largeCharWidths[str.charAt(i) - 32]);
		}
		return width;
	}

	/**
	 * languageNames and selectLabels line up by index, six entries each.
	 */
	public static final String[] languageNames = { "ENGLISH", "ITALIAN",
			"SPANISH", "CZECH", "FRENCH", "GERMAN" };

	/**
	 * The escaped '~' draws an accent glyph over the following A without moving the pen.
	 */
	public static final String[] selectLabels = { "SELECT", "SELEZIONA",
			"SELECCIONAR", "VYBRAT", "CHOISIR", "AUSW\\~AHLEN" };

	/**
	 * loadStrings must run first, since languageStrings is null until then. An id past the end
	 * gives an empty string, while a negative id is not checked and throws.
	 */
	public static String getText(int id) {
		if (id >= languageStrings.length)
			return "";
		return languageStrings[id];
	}

}
