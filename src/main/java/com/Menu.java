/*
 * Keeps a list of text rows and paints it for the current game screen: the selected row is marked
 * by animated " ^ " and " _ " strings, and up or down arrow sprites show when rows are hidden. A
 * menu built from a String array is drawn by paintList, while a menu built from byte text ids is
 * drawn by paintMenu, which resolves the ids through TextDraw.getText and picks a layout from its
 * gmState argument. moveUp and moveDown change selected and can push it past the window, and the
 * next paintMenu call clamps it and shifts mStartItemIndex. Each paintMenu call ends in
 * saveSelected, which copies selected into the GameCanvas field matched to GameCanvas.gameState,
 * and loadSelected reads that field back. reset lets one instance be refilled with a new id list
 * without reloading the arrow sprite.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.GameCanvas;

/**
 * A scrolling, highlighted list of texts drawn per game screen. selected is the row inside a
 * window of mVisibleItems rows that starts at mStartItemIndex. Most layouts look texts up by id
 * from textIds.
 */
public class Menu {

    /**
     * Row texts. For id menus paintMenu fills these from textIds as it paints, and states 6, 7,
     * 11, 19 and 20 replace the whole array with wrapped lines, so its length need not match
     * textIds.
     */
    public String items[] = null;
    /**
     * Per-row suffixes appended to texts in states 8, 10, 15 and 22. Stays null until the first
     * setHint call, which sizes it to items at that moment.
     */
    String hints[] = null;
    /**
     * A byte, so every write from an int, as in moveUp, needs a cast. It may briefly reach
     * mVisibleItems after moveDown until the next paint clamps it.
     */
    public byte selected = 0;
    String leftLabel = "";
    String rightLabel = "";
    Image mBackLightImage = null;
    Image mArrowImage = null;
    /**
     * One sprite serves both scroll arrows: it is painted with TRANS_NONE below the list when rows
     * remain below, and with TRANS_ROT180 above it when rows are hidden above.
     */
    Sprite mArrow = null;
    /**
     * Extra pixels between rows, added to TextDraw.fontHeight to give the row pitch in most
     * layouts.
     */
    int lineSpaceing = 6;
    String title = "";
    int counter = 0;
    boolean needsWrap = true;
    /**
     * Outward offset of the selection markers. Most layouts step it once per paint, taking it from
     * 0 up to 5 and then back to 0, so the markers move out one pixel per frame and jump back.
     */
    byte arrowTransX = 0;
    /**
     * Horizontal scroll offset for an over-wide selected row. paintMenu adds one per call, the
     * scrolling layouts wrap it to 0 once it passes about twice the text width, and moveUp and
     * moveDown set it to 60.
     */
    int scrollDelayCounter = 40;
    /**
     * Text ids as values from 0 to 255. Null for menus built from a String array.
     */
    int[] textIds;
    /**
     * Rows shown at once. The String constructor uses every text, and the byte constructor and
     * reset use 6. paintMenu then overwrites it on every call with textIds.length capped at 8, and
     * some layouts set 5.
     */
    int mVisibleItems = 0;
    /**
     * Offset of the first visible row. getSelectedIndex adds it to selected to give the absolute
     * row.
     */
    int mStartItemIndex = 0;

    /**
     * Builds a menu whose rows are given directly as strings. It leaves textIds null, so the
     * object is meant for paintList.
     */
    public Menu(String texts[], Image backLight, String leftLabel, String rightLabel) {

        mBackLightImage = backLight;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        // Every text is visible at once, so paintList draws all of them with no scrolling.
        this.mVisibleItems = texts.length;
        this.selected = 0;
        items = texts;
        hints = null;
        try {
            // If loading throws, the exception is only printed and mArrow and mArrowImage stay
            // null.
            mArrowImage = Image.createImage("/arrowUpDownU.png");
            mArrow = new Sprite(mArrowImage);
        } catch (Exception e) {
            System.out.println("cannot load image exception in iglogo-fun in cancas3d");
        }

    }

    /**
     * Builds a menu of text ids. The texts are looked up when a paint happens, not here.
     */
    public Menu(byte[] bsstr, Image backLight, String leftLabel, String rightLabel) {
        textIds = new int[bsstr.length];
        // text ids are stored as unsigned bytes
        for (int i = 0; i < bsstr.length; i++)
        {
            if (bsstr[i] < 0) {
                // Negative bytes hold ids from 128 up: for example -1 becomes 255 and -128 becomes
                // 128.
                textIds[i] = ((256 + bsstr[i]));
            } else {
                textIds[i] = (bsstr[i]);
            }
        }
        mBackLightImage = backLight;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        // paintMenu recomputes this from textIds.length before drawing, so the 6 has little effect
        // there.
        this.mVisibleItems = 6;
        this.selected = 0;
        // Same length as textIds, but every entry is null until a paint fills it.
        items = new String[textIds.length];
        hints = null;
        try {
            mArrowImage = Image.createImage("/arrowUpDownU.png");
            mArrow = new Sprite(mArrowImage);
        } catch (Exception e) {
            System.out.println("cannot load image exception in iglogo-fun in cancas3d");
        }

    }

    /**
     * Restores the stored choice for the current GameCanvas.gameState into selected. In states
     * without a case, selected is left as it is. The cases must match saveSelected one for one.
     */
    public void loadSelected() {
        switch (GameCanvas.gameState) {
            case 3:
                selected = GameCanvas.mainMenuChoice;
                break;
            case 4:
                selected = GameCanvas.worldMenuChoice;
                break;
            case 8:
                selected = GameCanvas.optionsChoice;
                break;
            case 11:
                selected = GameCanvas.quitChoice;
                break;
            case 21:
                selected = GameCanvas.jukeboxChoice;
                break;

        }
    }

    /**
     * Stores selected in the GameCanvas field for the current GameCanvas.gameState. It reads the
     * global state rather than the gmState passed to paintMenu, so both must agree for the choice
     * to land in the right field.
     */
    public void saveSelected() {
        switch (GameCanvas.gameState) {
            case 3:
                GameCanvas.mainMenuChoice = selected;
                break;
            case 4:
                GameCanvas.worldMenuChoice = selected;
                break;
            case 8:
                GameCanvas.optionsChoice = selected;
                break;
            case 11:
                GameCanvas.quitChoice = selected;
                break;
            case 21:
                GameCanvas.jukeboxChoice = selected;
                break;

        }
    }

    /**
     * Refills this menu with a new id list in the same way as the byte constructor, and rewinds
     * the selection and the scroll window to the top. The arrow sprite loaded by the constructor
     * is kept.
     */
    public void reset(byte[] bsstr, Image backLight, String leftLabel, String rightLabel) {
        textIds = new int[bsstr.length];
        for (int i = 0; i < bsstr.length; i++)
        {
            // Same unsigned conversion as the constructor: -56 becomes 200, and 56 stays 56.
            if (bsstr[i] < 0) {
                textIds[i] = ((256 + bsstr[i]));
            } else {
                textIds[i] = (bsstr[i]);
            }
        }
        mBackLightImage = backLight;
        selected = 0;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        title = "";
        mVisibleItems = 6;
        mStartItemIndex = 0;
        // Lets states 6 and 7 rebuild their wrapped lines from the new ids on the next paint.
        needsWrap = true;
        items = new String[textIds.length];
        // Dropping hints makes the next setHint allocate an array sized to the new items.
        hints = null;
    }

    /**
     * Wraps every text at width argument 15 and flattens the pieces into items, so items can end
     * up longer than textIds.
     */
    private void buildItems() {
        // Initial capacity 1, growing by 5 elements at a time.
        Vector list = new Vector(1, 5);
        for (int i = 0; i < textIds.length; i++) {
            // Texts are joined in id order, so a text of three wrapped lines fills three
            // consecutive entries of items.
            String lines[] = TextDraw.wrap(TextDraw.getText(textIds[i]), 15);
            for (int j = 0; j < lines.length; j++) {
                list.addElement(lines[j]);
            }
        }
        // The new array replaces items, so any texts that paintMenu put there earlier are
        // discarded.
        items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) list.elementAt(i);
        }
    }
    /**
     * Draws the String-array menu centred on screen, with both markers around the selected row and
     * only the left label. startY centres a block using a pitch of fontHeight plus lineSpaceing,
     * but the rows are placed 4 px further apart: with height 160, fontHeight 10, spacing 6 and 4
     * rows, startY is (160 - 64) / 2 = 48 and the rows sit at 48, 68, 88 and 108.
     */
    public void paintList(Graphics g) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;

        int startY = (height - mVisibleItems * (TextDraw.fontHeight + lineSpaceing)) / 2;
        arrowTransX++;
        if (arrowTransX > 5) {
            arrowTransX = 0;
        }
        // Reads items[0] to items[mVisibleItems - 1], so mVisibleItems must not exceed
        // items.length.
        for (int i = 0; i < mVisibleItems; i++) {
            TextDraw.drawString(items[i], (width - TextDraw.stringWidth(items[i])) / 2 - 1,
                    startY + (TextDraw.fontHeight + lineSpaceing + 4) * i,
                    1, g);
        }
        // " ^ " sits just right of the selected text and moves further right as arrowTransX grows.
        TextDraw.drawString(" ^ ", (width + TextDraw.stringWidth(items[selected])) / 2 + arrowTransX,
                startY + (TextDraw.fontHeight + lineSpaceing + 4) * selected - 2,
                1, g);
        // " _ " sits left of the text, pulled back by another 19 px, and moves further left as
        // arrowTransX grows.
        TextDraw.drawString(" _ ", (width - TextDraw.stringWidth(items[selected])) / 2 - 16 - 3 - arrowTransX,
                startY + (TextDraw.fontHeight + lineSpaceing + 4) * selected - 2,
                1, g);
        TextDraw.drawString(leftLabel, 5, height - TextDraw.fontHeight, 1, g);
    }

    /**
     * Paints the id menu for one frame in the layout chosen by gmState, then draws the soft labels
     * and stores the choice. Any exception from a layout is caught and printed, and saveSelected
     * still runs.
     */
    public void paintMenu(Graphics g, byte gmState) {
        // Counts how many stages were reached, so the message in the catch shows how far the paint
        // got before it threw.
        int debug = 0;
        try {
            // Menus built from a String array never set textIds, so they draw nothing here and
            // rely on paintList instead.
            if (textIds == null || items == null) {
                return;
            }
            int width = GameCanvas.screenWidth;
            int height = GameCanvas.screenHeight;
            debug++;
            // Caps the window at 8 rows: 12 ids give 8 visible rows, and 5 ids give 5.
            mVisibleItems = textIds.length;
            if (textIds.length > 8) {
                mVisibleItems = 8;
            }
            // Centres mVisibleItems rows of pitch fontHeight plus lineSpaceing. Several layouts
            // below overwrite it with a fixed value.
            int startY = (height - mVisibleItems * (TextDraw.fontHeight + lineSpaceing)) / 2;
            String title = "";
            // For gmState 100 the background image is drawn with its top 90 px above the bottom of
            // the screen, and in every other state it is drawn at the top-left corner.
            if (mBackLightImage != null && gmState != 100) {
                g.drawImage(mBackLightImage, 0, 0, 0);
            } else if (gmState == 100) {
                g.drawImage(mBackLightImage, 0, GameCanvas.screenHeight - 90, 0);
            }
            debug++;
            // Incremented on every paint, so a scrolling row moves left one pixel per frame.
            scrollDelayCounter++;
            // each menu screen has its own layout
            switch (gmState) {
                case 3:
                    debug++;
                    // Pulls a selection that moveDown pushed past the window back onto the last
                    // row, and scrolls one row if ids remain. For example, with 8 visible rows and
                    // 10 ids, selected 8 becomes 7 and mStartItemIndex goes from 0 to 1.
                    if (selected >= mVisibleItems) {
                        selected--;
                        if (mStartItemIndex + mVisibleItems < textIds.length) {
                            mStartItemIndex++;
                        }
                    }

                    // The down arrow shows only while ids remain below the window.
                    if (mStartItemIndex + mVisibleItems < textIds.length) {
                        mArrow.setRefPixelPosition(
                                (GameCanvas.screenWidth) / 2 - mArrowImage.getWidth() + 10,
                                startY + mVisibleItems * (lineSpaceing) + lineSpaceing * 9);
                        mArrow.setTransform(mArrow.TRANS_NONE);
                        mArrow.paint(g);
                    }

                    if (mStartItemIndex != 0) {
                        mArrow.setTransform(mArrow.TRANS_ROT180);
                        mArrow.setRefPixelPosition(
                                (GameCanvas.screenWidth) / 2 + 10,
                                startY - TextDraw.fontHeight + 5);
                        mArrow.paint(g);

                        // When rows are hidden above, selecting the top row scrolls up one and
                        // keeps the highlight on row 1. For that reason moveUp can wrap around
                        // only once the window is back at offset 0.
                        if (selected == 0) {
                            mStartItemIndex--;
                            selected++;
                        }
                    }

                    for (int i = 0; i < mVisibleItems; i++) {
                        // The window offset is added to the text id, not to the array index, so
                        // scrolling here assumes the texts after textIds[i] have consecutive
                        // ids.
                        items[i] = TextDraw.getText(textIds[i] + mStartItemIndex);
                        // Rows are shifted 51 px left of centre and start at y 21, not at startY.
                        TextDraw.drawString(items[i],
                                (width - TextDraw.stringWidth(items[i])) / 2 - 51,
                                21 + (TextDraw.fontHeight + lineSpaceing + 4) * i,
                                1, g);
                    }
                    // The selected row is drawn a second time over its normal copy, 1 px to the
                    // right and 1 px higher. This layout draws no markers.
                    TextDraw.drawString(items[selected],
                            (width - TextDraw.stringWidth(items[selected])) / 2 - 50,
                            21 + (TextDraw.fontHeight + lineSpaceing + 4) * selected - 1,
                            1, g);

                    break;
                case 4:
                case 5:
                    debug++;
                    // step records progress through this layout for the inner catch message.
                    int step = 0;
                    try {
                        arrowTransX++;
                        if (arrowTransX > 5)
                        {
                            arrowTransX = 0;
                        }


                        if (gmState == 5)
                        {
                            // In state 5 the layout uses 5 rows from y 65, with text 11 as a
                            // heading centred in 120 px unless GameCanvas.isDebugEnabled is set.
                            startY = 65;
                            mVisibleItems = 5;
                            if (GameCanvas.isDebugEnabled == false) {
                                TextDraw.drawString(TextDraw.getText(11),
                                        (120 - TextDraw.stringWidth(TextDraw.getText(11))) / 2,
                                        12,
                                        1, g);
                            }
                            // Adds 10 per world beyond the first to activeLevel and stops the
                            // marker animation when the result passes maxUnlockedLevel. For
                            // example, worldIndex 2 with activeLevel 3 gives 13, which passes a
                            // maxUnlockedLevel of 12, so arrowTransX stays 0.
                            if (((GameCanvas.worldIndex == 1) && (GameCanvas.activeLevel > GameCanvas.maxUnlockedLevel))
                                    || ((GameCanvas.worldIndex == 2) && ((GameCanvas.activeLevel + 10) > GameCanvas.maxUnlockedLevel))
                                    || ((GameCanvas.worldIndex == 3) && ((GameCanvas.activeLevel + 20) > GameCanvas.maxUnlockedLevel))) {
                                arrowTransX = 0;
                            }
                        }
                        step++;
                        // Same clamp-and-scroll step as in state 3, bounded by textIds.length.
                        if (selected >= mVisibleItems) {
                            selected--;
                            if (mStartItemIndex + mVisibleItems < textIds.length) {
                                mStartItemIndex++;
                            }
                        }

                        if (mStartItemIndex + mVisibleItems < textIds.length) {
                            mArrow.setRefPixelPosition(
                                    (GameCanvas.screenWidth) / 2 - mArrowImage.getWidth() - 14,
                                    startY + mVisibleItems * (lineSpaceing) + 9 * 7 + 6);
                            mArrow.setTransform(mArrow.TRANS_NONE);
                            mArrow.paint(g);
                        }

                        if (mStartItemIndex != 0) {
                            mArrow.setTransform(mArrow.TRANS_ROT180);
                            mArrow.setRefPixelPosition(
                                    (GameCanvas.screenWidth) / 2 - 14,
                                    startY - 24);

                            mArrow.paint(g);

                            if (selected == 0) {
                                mStartItemIndex--;
                                selected++;
                            }
                        }
                        step++;
                        // Rows wider than 90 px get special handling: the selected one scrolls,
                        // and the others are drawn left-aligned at x 28.
                        for (int i = 0; i < mVisibleItems; i++) {
                            items[i] = TextDraw.getText(textIds[i] + mStartItemIndex);
                            if (TextDraw.stringWidth(items[i]) > 90) {
                                if (selected == i) {
                                    // Restarts the scroll once the counter passes twice the text
                                    // width minus 5. For a 120 px text, that happens after 235.
                                    if (scrollDelayCounter > ((2 * TextDraw.stringWidth(items[i])) - 5)) {

                                        scrollDelayCounter = 0;
                                    }

                                    TextDraw.setScrollCenter(62);

                                    try {
                                        // posX is 62 plus half the width minus the counter. For a
                                        // 120 px text, a counter of 61 (60 from a move, plus one
                                        // this frame) gives posX 61, and after the wrap the
                                        // counter is 0 and posX is 122.
                                        int posX = 62 + (TextDraw.stringWidth(items[i]) / 2) - scrollDelayCounter;
                                        TextDraw.paintString(TextDraw.fontImage,
                                                posX,
                                                startY + (TextDraw.fontHeight + lineSpaceing) * i - 16,

                                                items[i],
                                                g,
                                                true,
                                                (byte) 1);
                                    } catch (Exception e) {
                                        System.out.println(" Paint String Emenu " + e);
                                    }
                                    // Long rows get markers at fixed x positions (97 and 6, plus
                                    // the animation) instead of positions taken from the text
                                    // width.
                                    TextDraw.drawString(" ^ ",
                                            62 + 35 + arrowTransX,
                                            startY + (TextDraw.fontHeight + lineSpaceing) * selected - 18,
                                            1, g);

                                    TextDraw.drawString(" _ ",
                                            62 - 40 - 16 - arrowTransX,
                                            startY + (TextDraw.fontHeight + lineSpaceing) * selected - 18,
                                            1, g);

                                } else {
                                    TextDraw.setScrollCenter(62);
                                    TextDraw.drawString(items[i],
                                            28,
                                            startY + (TextDraw.fontHeight + lineSpaceing) * i - 16,
                                            1, g);
                                }
                            }
 else {
                                // Rows of 90 px or less are centred and then moved 26 px left.
                                TextDraw.drawString(items[i],
                                        (width - TextDraw.stringWidth(items[i])) / 2 - 26,
                                        startY + (TextDraw.fontHeight + lineSpaceing) * i - 16,
                                        1, g);
                            }
                        }

                        step++;
                        // For a short selected row, each marker is drawn twice. The right pair
                        // differs by 1 px (62 and 63 plus half the width), while the left pair
                        // lands on the same x, since 62 - 17 equals 61 - 16.
                        if (TextDraw.stringWidth(items[selected]) <= 90) {
                            step++;
                            TextDraw.drawString(" ^ ",
                                    62 + TextDraw.stringWidth(items[selected]) / 2 + arrowTransX,
                                    startY + (TextDraw.fontHeight + lineSpaceing) * selected - 16,
                                    1, g);

                            TextDraw.drawString(" _ ",
                                    62 - TextDraw.stringWidth(items[selected]) / 2 - 16 - 1 - arrowTransX,
                                    startY + (TextDraw.fontHeight + lineSpaceing) * selected - 16,
                                    1, g);

                            TextDraw.drawString(" ^ ",
                                    63 + TextDraw.stringWidth(items[selected]) / 2 + arrowTransX,
                                    startY + (TextDraw.fontHeight + lineSpaceing) * selected - 16,
                                    1, g);
                            TextDraw.drawString(" _ ",
                                    61 - TextDraw.stringWidth(items[selected]) / 2 - 16 - arrowTransX,
                                    startY + (TextDraw.fontHeight + lineSpaceing) * selected - 16,
                                    1, g);
                        }
                    } catch (Exception exp) {
                        // Errors in this layout are printed with the step reached and then
                        // swallowed, so the labels and saveSelected below still run.
                        System.out.println(step + "Emenu Exception  " + exp);
                    }
                    break;
                case 6:
                case 7:
                    // Fixed layout of 5 rows from y 43, with a heading above them.
                    startY = 43;
                    mVisibleItems = 5;
                    debug++;
                    // needsWrap works as a one-shot flag here. The wrapped lines are built on
                    // the first paint only, and reset() sets it back to true so the next list is
                    // rebuilt.
                    if (needsWrap) {
                        buildItems();
                    }

                    // State 7 uses text 13 as its heading and state 6 uses text 10, centred in 120
                    // px at y 12.
                    if (gmState == 7) {
                        TextDraw.drawString(TextDraw.getText(13),
                                (120 - TextDraw.stringWidth(TextDraw.getText(13))) / 2,
                                12,
                                1, g);
                    } else {
                        TextDraw.drawString(TextDraw.getText(10),
                                (120 - TextDraw.stringWidth(TextDraw.getText(10))) / 2,
                                12,
                                1, g);
                    }
                    needsWrap = false;
                    // Bounded by items.length, the count of wrapped lines, rather than by
                    // textIds.length, since buildItems may have produced more lines than ids.
                    if (mStartItemIndex + mVisibleItems < items.length) {
                        mArrow.setRefPixelPosition(
                                (GameCanvas.screenWidth) / 2 - mArrowImage.getWidth() - 13,
                                startY + mVisibleItems * (lineSpaceing) + lineSpaceing * 9 + 34);
                        mArrow.setTransform(mArrow.TRANS_NONE);
                        mArrow.paint(g);
                    }

                    if (mStartItemIndex != 0) {
                        mArrow.setTransform(mArrow.TRANS_ROT180);
                        mArrow.setRefPixelPosition(
                                (GameCanvas.screenWidth) / 2 - 13,
                                startY - TextDraw.fontHeight + 15);

                        mArrow.paint(g);

                        if (selected == 0) {
                            mStartItemIndex--;
                            selected++;
                        }
                    }

                    debug++;
                    // Reads items[i + mStartItemIndex], so the wrapped list needs at least
                    // mStartItemIndex + 5 lines. A shorter one throws into the outer catch.
                    for (int i = 0; i < mVisibleItems; i++) {
                        TextDraw.drawString(items[i + mStartItemIndex], (width - TextDraw.stringWidth(items[i + mStartItemIndex])) / 2 - 23,
                                startY + (TextDraw.fontHeight + 7) * i + 2, 1, g);
                    }
                    debug++;
                    // Keeps the highlight on row 1 and turns moves into line scrolling. With 9
                    // lines at offset 0, moveDown makes selected 2, which here becomes offset 1
                    // and selected 1. Row 0 scrolls up only while the offset is above 0.
                    if (selected == 0) {
                        if (mStartItemIndex > 0) {
                            mStartItemIndex--;
                        }
                        selected = 1;
                    } else if (selected == 2) {
                        if (items.length > mVisibleItems + mStartItemIndex) {
                            mStartItemIndex++;
                        }
                        selected = 1;
                    }

                    break;

                case 8:

                    // Heading text 12, centred in 120 px at y 12.
                    TextDraw.drawString(TextDraw.getText(12),
                            (120 - TextDraw.stringWidth(TextDraw.getText(12))) / 2,
                            12,
                            1, g);
                    arrowTransX++;
                    if (arrowTransX > 5) {
                        arrowTransX = 0;
                    }
                    for (int i = 0; i < mVisibleItems; i++) {
                        // setHint(100, "") is used only to create the array of empty hints. Index
                        // 100 is past items whenever items has 100 entries or fewer, so nothing is
                        // written.
                        if (hints == null) {
                            setHint(100, "");
                        }

                        // A hint counts only if it is wider than 2 px. Then the row reads "text :
                        // hint", and otherwise just the text.
                        if (TextDraw.stringWidth(hints[i]) > 2) {
                            items[i] = TextDraw.getText(textIds[i]) + " : " + hints[i];
                        } else {
                            items[i] = TextDraw.getText(textIds[i]);
                        }
                        if (TextDraw.stringWidth(items[i]) > 90) {
                            if (selected == i) {
                                // Same wrap rule as states 4 and 5: restart once the counter
                                // passes twice the width minus 5.
                                if (scrollDelayCounter > ((2 * TextDraw.stringWidth(items[i])) - 5)) {
                                    scrollDelayCounter = 0;
                                }

                                TextDraw.setScrollCenter(62);

                                TextDraw.paintString(TextDraw.fontImage,
                                        62 + (TextDraw.stringWidth(items[i]) / 2) - scrollDelayCounter,
                                        startY + (TextDraw.fontHeight + lineSpaceing) * i,

                                        items[i],
                                        g,
                                        true,
                                        (byte) 1);

                                TextDraw.drawString(" ^ ",
                                        62 + 35 + arrowTransX,
                                        startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                        1, g);
                                TextDraw.drawString(" _ ",
                                        62 - 40 - 16 - arrowTransX,
                                        startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                        1, g);
                            } else {

                                // Long rows that are not selected are centred on x 82, not x 62.
                                TextDraw.setScrollCenter(62);
                                TextDraw.drawString(items[i],
                                        82 - TextDraw.stringWidth(items[i]) / 2,
                                        startY + (TextDraw.fontHeight + lineSpaceing) * i,
                                        1, g);

                            }
                        } else {
                            // Rows of 90 px or less are centred and then moved 25 px left.
                            TextDraw.drawString(items[i],
                                    (width - TextDraw.stringWidth(items[i])) / 2 - 25,
                                    startY + (TextDraw.fontHeight + lineSpaceing) * i,
                                    1, g);
                        }
                    }
                    // For a short selected row, the markers are drawn twice as in states 4 and 5,
                    // and the row text is drawn again at the same spot as in the loop above.
                    if (TextDraw.stringWidth(items[selected]) <= 90) {

                        TextDraw.drawString(" ^ ",
                                62 + TextDraw.stringWidth(items[selected]) / 2 + arrowTransX,
                                startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                1, g);

                        TextDraw.drawString(" _ ",
                                62 - TextDraw.stringWidth(items[selected]) / 2 - 16 - 1 - arrowTransX,
                                startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                1, g);

                        TextDraw.drawString(" ^ ",
                                63 + TextDraw.stringWidth(items[selected]) / 2 + arrowTransX,
                                startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                1, g);
                        TextDraw.drawString(" _ ",
                                61 - TextDraw.stringWidth(items[selected]) / 2 - 16 - arrowTransX,
                                startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                1, g);
                        TextDraw.drawString(items[selected],
                                (width - TextDraw.stringWidth(items[selected])) / 2 - 25,
                                startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                                1, g);
                    }
                    break;
                case 9:
                    // Fixed layout of 5 rows from y 54.
                    mVisibleItems = 5;
                    startY = 54;

                    if (selected >= mVisibleItems) {
                        selected--;
                        // This list is fixed at ten rows per world, so the window is bounded by 10
                        // rather than by textIds.length.
                        if (mStartItemIndex + mVisibleItems < 10) {
                            mStartItemIndex++;
                        }
                    }

                    if (mStartItemIndex + mVisibleItems < 10) {
                        mArrow.setRefPixelPosition(
                                (GameCanvas.screenWidth) / 2 - mArrowImage.getWidth() - 13,
                                startY + mVisibleItems * (lineSpaceing) + lineSpaceing * 9 + 25);
                        mArrow.setTransform(mArrow.TRANS_NONE);
                        mArrow.paint(g);
                    }

                    if (mStartItemIndex != 0) {
                        mArrow.setTransform(mArrow.TRANS_ROT180);
                        mArrow.setRefPixelPosition(
                                (GameCanvas.screenWidth) / 2 - 14,
                                startY - 10);

                        mArrow.paint(g);

                        if (selected == 0) {
                            mStartItemIndex--;
                            selected++;
                        }
                    }
                    // A worldIndex of 0 is treated as world 1.
                    byte world = 0;
                    world = GameCanvas.worldIndex;
                    if (world == 0) {
                        world = 1;
                    }

                    // The first id is drawn as a heading at y 12, not as a list row.
                    items[0] = TextDraw.getText(textIds[0]);
                    TextDraw.drawString(items[0],
                            (width - TextDraw.stringWidth(items[0])) / 2 - 28,
                            12,
                            1, g);

                    // ten levels per world, first entry of each block is skipped
                    for (int i = 0; i < mVisibleItems; i++) {



                        // The row number is 1 plus the absolute row, so offset 3 labels its first
                        // row 4.
                        TextDraw.drawString(
                                "" + (i + 1 + mStartItemIndex),
                                (width - TextDraw.stringWidth(GameCanvas.levelNames[(i)])) / 4 - 25,
                                startY + (TextDraw.fontHeight + 3) * i,
                                1, g);
                        // Index into the per-level arrays: for world 2, offset 3 and row 0, this
                        // is 0 + 10 + 1 + 3 = 14.
                        TextDraw.drawString(GameCanvas.levelNames[(i) + ((world - 1) * 10 + 1) + mStartItemIndex],
                                33,
                                startY + (TextDraw.fontHeight + 3) * i,
                                1, g);

                        // A best time equal to the time limit is shown as " -- " at x 79, and any
                        // other value is shown as a time with a score.
                        if (GameCanvas.bestTimes[(i) + ((world - 1) * 10 + 1) + mStartItemIndex] != GameCanvas.timeLimits[(i) + ((world - 1) * 10 + 1) + mStartItemIndex]) {
                            TextDraw.drawString("" + GameCanvas.bestTimes[(i) + ((world - 1) * 10 + 1) + mStartItemIndex],
                                    width - (width / 4 + TextDraw.stringWidth("" + GameCanvas.bestTimes[(i) + ((world - 1) * 10 + 1) + mStartItemIndex])) - 48,
                                    startY + (TextDraw.fontHeight + 3) * i,
                                    1, g);
                            // Scores under 10 get a leading zero, so 7 is shown as ".07" and 42 as
                            // ".42".
                            if (GameCanvas.bestScores[(i) + ((world - 1) * 10 + 1) + mStartItemIndex] < 10) {
                                TextDraw.drawString(".0" + GameCanvas.bestScores[(i) + ((world - 1) * 10 + 1) + mStartItemIndex],
                                        width - (width / 4 + TextDraw.stringWidth("99")) - 30,
                                        startY + (TextDraw.fontHeight + 3) * i,
                                        1, g);
                            } else {
                                TextDraw.drawString("." + GameCanvas.bestScores[(i) + ((world - 1) * 10 + 1) + mStartItemIndex],
                                        width - (width / 4 + TextDraw.stringWidth("99")) - 33,
                                        startY + (TextDraw.fontHeight + 3) * i,
                                        1, g);
                            }
                        } else {
                            TextDraw.drawString(" -- ", 79,
                                    startY + (TextDraw.fontHeight + 3) * i,
                                    1, g);
                        }
                    }
                    break;
                case 10:
                    debug++;

                    // Box around "text 32 + level number". Its x comes from the full string, but
                    // its width comes from text 32 plus two spaces.
                    g.drawRect(GameCanvas.screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(32) + " " + GameCanvas.levelNumber) / 2 - 5,
                            startY + (TextDraw.fontHeight + lineSpaceing) - 30,
                            TextDraw.stringWidth(TextDraw.getText(32) + "  ") + 10, TextDraw.fontHeight + 5);
                    // The label baseline is 5 px below the top of the box (-25 against -30).
                    int labelY = startY + (TextDraw.fontHeight + lineSpaceing) - 25;
                    TextDraw.drawString(TextDraw.getText(32) + " " + GameCanvas.levelNumber,
                            GameCanvas.screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(32) + " " + GameCanvas.levelNumber) / 2,
                            labelY,
                            1, g);

                    // Always exactly 5 rows from startY + 22 with a pitch of fontHeight + 1, with
                    // hints attached as in state 8.
                    for (int i = 0; i < 5; i++) {
                        if (hints == null) {
                            setHint(100, "");
                        }

                        if (TextDraw.stringWidth(hints[i]) > 2) {
                            items[i] = TextDraw.getText(textIds[i]) + " : " + hints[i];
                        } else {
                            items[i] = TextDraw.getText(textIds[i]);
                        }
                        // This layout allows 130 px before a row scrolls, and scrolls around the
                        // screen centre instead of x 62.
                        if (TextDraw.stringWidth(items[i]) > 130) {
                            if (selected == i) {
                                // Restarts once the counter passes twice the width minus 4.
                                if (scrollDelayCounter > ((2 * TextDraw.stringWidth(items[i])) - 4)) {
                                    scrollDelayCounter = 0;
                                }

                                TextDraw.setScrollCenter(width / 2);

                                try {
                                    // Starts with the text's right part at the centre. For a 140
                                    // px text on a 128 px screen, a counter of 61 gives (128 +
                                    // 140) / 2 - 61 = 73.
                                    int posX = (width + TextDraw.stringWidth(items[i])) / 2 - scrollDelayCounter;
                                    TextDraw.paintString(TextDraw.fontImage,
                                            posX,
                                            startY + 22 + (TextDraw.fontHeight + 1) * i,
                                            items[i],
                                            g,
                                            true,
                                            (byte) 1);
                                } catch (Exception e) {
                                    System.out.println(" Paint String Emenu " + e);
                                }
                                TextDraw.drawString(" ^ ",
                                        width / 2 + 35 + arrowTransX,
                                        startY + 22 + (TextDraw.fontHeight + 1) * i,
                                        1, g);

                                TextDraw.drawString(" _ ",
                                        width / 2 - 40 - 16 - arrowTransX,
                                        startY + 22 + (TextDraw.fontHeight + 1) * i,
                                        1, g);
                            } else {

                                TextDraw.setScrollCenter(width / 2);
                                // Long rows that are not selected are centred and then moved 30 px
                                // right.
                                TextDraw.drawString(items[i],
                                        30 + (width - TextDraw.stringWidth(items[i])) / 2,
                                        startY + 22 + (TextDraw.fontHeight + 1) * i,
                                        1, g);

                            }
                        } else {
                            TextDraw.drawString(items[i],
                                    (width - TextDraw.stringWidth(items[i])) / 2,
                                    startY + 22 + (TextDraw.fontHeight + 1) * i,
                                    1, g);
                        }
                    }
                    arrowTransX++;
                    if (arrowTransX > 5) {
                        arrowTransX = 0;
                    }
                    // For a short selected row, the markers sit 3 px clear of the text, and the
                    // text is drawn again 1 px left and 1 px below its copy in the loop.
                    if (TextDraw.stringWidth(items[selected]) <= 130) {

                        TextDraw.drawString(" ^ ",
                                width / 2 + TextDraw.stringWidth(items[selected]) / 2 + 3 + arrowTransX,
                                startY + 23 + (TextDraw.fontHeight + 1) * selected - 2,
                                1, g);

                        TextDraw.drawString(" _ ",
                                width / 2 - TextDraw.stringWidth(items[selected]) / 2 - 16 - 3 - arrowTransX,
                                startY + 23 + (TextDraw.fontHeight + 1) * selected - 2,
                                1, g);

                        TextDraw.drawString(items[selected],
                                (width - TextDraw.stringWidth(items[selected])) / 2 - 1,
                                startY + 23 + (TextDraw.fontHeight + 1) * selected,
                                1, g);
                    }
                    break;
                case 11:
                    // items is replaced by the wrapped text on every paint, so in this state its
                    // length no longer matches textIds.
                    items = TextDraw.wrap(TextDraw.getText(99), 20);
                    // Wrapped lines start at the vertical middle of the screen, 20 px left of
                    // centre, and are not bounded by mVisibleItems.
                    for (int i = 0; i < items.length; i++) {
                        TextDraw.drawString(
                                items[i],
                                (width - TextDraw.stringWidth(items[i])) / 2 - 20,
                                height / 2 + i * (TextDraw.fontHeight + lineSpaceing),
                                1, g);
                    }
                    break;
                case 15:

                    // Rows 1 and 3 are skipped. Row 0 is drawn at y 35, and later rows are pushed
                    // 29 px further down.
                    int helpY = 35;
                    for (int i = 0; i < mVisibleItems; i++) {
                        if (hints == null) {
                            setHint(100, "");
                        }
                        if (!(i == 3 || i == 1)) {
                            // The hint is joined to the text with no separator, unlike the " : "
                            // used in other states.
                            items[i] = TextDraw.getText(textIds[i]) + hints[i];
                            if (i == 0) {
                                TextDraw.drawString(items[i],
                                        62 - TextDraw.stringWidth(items[i]) / 2,
                                        helpY + (TextDraw.fontHeight + 1) * i,
                                        1, g);
                            } else {
                                TextDraw.drawString(items[i],
                                        62 - TextDraw.stringWidth(items[i]) / 2,
                                        helpY + ((TextDraw.fontHeight + 1) * i + 29),
                                        1, g);
                            }
                        }
                    }
                    // Text 45 is wrapped at argument 18 and centred on x 62, starting 15 px above
                    // one third of the height.
                    String lines[] = TextDraw.wrap(TextDraw.getText(45), 18);
                    for (int i = 0; i < lines.length; i++) {
                        TextDraw.drawString(
                                lines[i],
                                62 - TextDraw.stringWidth(lines[i]) / 2,
                                (height / 3 + i * (TextDraw.fontHeight + lineSpaceing - 2)) - 15,
                                1, g);
                        lines[i] = null;
                    }

                    break;
                case 19:

                    // Lines are centred in a 127 px span instead of the screen width.
                    items = TextDraw.wrap(TextDraw.getText(101), 20);
                    for (int i = 0; i < items.length; i++) {

                        TextDraw.drawString(
                                items[i],
                                (127 - TextDraw.stringWidth(items[i])) / 2,
                                height / 3 + i * (TextDraw.fontHeight + lineSpaceing),
                                1, g);
                    }
                    break;
                case 20:

                    // Same as state 11 but uses text 104 and starts at one third of the height.
                    items = TextDraw.wrap(TextDraw.getText(104), 20);

                    for (int i = 0; i < items.length; i++) {

                        TextDraw.drawString(
                                items[i],
                                (width - TextDraw.stringWidth(items[i])) / 2 - 20,
                                height / 3 + i * (TextDraw.fontHeight + lineSpaceing),
                                1, g);
                    }
                    break;


                case 21:
                    // Plain texts with no hints, one row per visible slot.
                    for (int i = 0; i < mVisibleItems; i++) {
                        items[i] = TextDraw.getText(textIds[i]);

                        TextDraw.drawString(items[i],
                                (width - TextDraw.stringWidth(items[i])) / 2 - 25,
                                startY + (TextDraw.fontHeight + lineSpaceing) * i,
                                1, g);

                    }
                    arrowTransX++;
                    if (arrowTransX > 5) {
                        arrowTransX = 0;
                    }
                    // Markers sit 3 px clear of the selected text, around x 62 and x 63. The row
                    // is then drawn again where the loop drew it.
                    TextDraw.drawString(" ^ ",
                            62 + TextDraw.stringWidth(items[selected]) / 2 + 3 + arrowTransX,
                            startY + (TextDraw.fontHeight + lineSpaceing) * selected - 2,
                            1, g);

                    TextDraw.drawString(" _ ",
                            63 - TextDraw.stringWidth(items[selected]) / 2 - 16 - 3 - arrowTransX,
                            startY + (TextDraw.fontHeight + lineSpaceing) * selected - 2,
                            1, g);
                    TextDraw.drawString(items[selected],
                            (width - TextDraw.stringWidth(items[selected])) / 2 - 25,
                            startY + (TextDraw.fontHeight + lineSpaceing) * selected,
                            1, g);

                    break;

                case 22:

                    // Same clamp-and-scroll step as in state 3, though this state draws no arrows.
                    if (selected >= mVisibleItems) {
                        selected--;
                        if (mStartItemIndex + mVisibleItems < textIds.length) {
                            mStartItemIndex++;
                        }
                    }

                    if (GameCanvas.menuOrigin == 6) {
                        // With menuOrigin 6 the screen draws a labelled box and only three rows,
                        // starting a quarter of the way down.
                        startY = GameCanvas.screenHeight / 4;
                        g.drawRect(
                                GameCanvas.screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(32) + " " + GameCanvas.levelNumber) / 2 - 5,
                                startY + (TextDraw.fontHeight + lineSpaceing) - 30,
                                TextDraw.stringWidth(TextDraw.getText(32) + "  ") + 10, TextDraw.fontHeight + 5);
                        TextDraw.drawString(TextDraw.getText(32) + " " + GameCanvas.levelNumber,
                                GameCanvas.screenWidth / 2 - TextDraw.stringWidth(TextDraw.getText(32) + " " + GameCanvas.levelNumber) / 2,
                                startY + (TextDraw.fontHeight + lineSpaceing) - 25,
                                1, g);

                        // Exactly three rows from startY + 22, whatever mVisibleItems is.
                        for (int i = 0; i < 3; i++) {
                            if (hints == null) {
                                setHint(100, "");
                            }

                            if (TextDraw.stringWidth(hints[i]) > 2) {
                                items[i] = TextDraw.getText(textIds[i]) + " : " + hints[i];
                            } else {
                                items[i] = TextDraw.getText(textIds[i]);
                            }


                            TextDraw.drawString(items[i],
                                    (width - TextDraw.stringWidth(items[i])) / 2,
                                    startY + 22 + (TextDraw.fontHeight + 1) * i,
                                    1, g);


                        }
                        arrowTransX++;
                        if (arrowTransX > 5) {
                            arrowTransX = 0;
                        }
                        // Markers and a redraw of the selected row use the same offsets as state
                        // 10.
                        TextDraw.drawString(" ^ ",
                                width / 2 + TextDraw.stringWidth(items[selected]) / 2 + 1 + arrowTransX,
                                startY + 23 + (TextDraw.fontHeight + 1) * selected - 2,
                                1, g);

                        TextDraw.drawString(" _ ",
                                width / 2 - TextDraw.stringWidth(items[selected]) / 2 - 16 - 3 - arrowTransX,
                                startY + 23 + (TextDraw.fontHeight + 1) * selected - 2,
                                1, g);

                        TextDraw.drawString(items[selected],
                                (width - TextDraw.stringWidth(items[selected])) / 2 - 1,
                                startY + 23 + (TextDraw.fontHeight + 1) * selected,
                                1, g);

                        // This break leaves the switch, so the normal state 22 list below is
                        // skipped while menuOrigin is 6.
                        break;
                    }
                    // Usual state 22 list: centred rows moved 25 px left, with hints, and markers
                    // around x 62.
                    for (int i = 0; i < mVisibleItems; i++) {


                        if (hints == null) {
                            setHint(100, "");
                        }

                        if (TextDraw.stringWidth(hints[i]) > 2) {
                            items[i] = TextDraw.getText(textIds[i]) + " : " + hints[i];
                        } else {
                            items[i] = TextDraw.getText(textIds[i]);
                        }

                        TextDraw.drawString(items[i],
                                (width - TextDraw.stringWidth(items[i])) / 2 - 25,
                                startY + (TextDraw.fontHeight + lineSpaceing) * i,
                                1, g);

                    }
                    arrowTransX++;
                    if (arrowTransX > 5) {
                        arrowTransX = 0;
                    }
                    TextDraw.drawString(" ^ ",
                            62 + TextDraw.stringWidth(items[selected]) / 2 + arrowTransX,
                            startY + (TextDraw.fontHeight + lineSpaceing) * selected - 2,
                            1, g);

                    TextDraw.drawString(" _ ",
                            62 - TextDraw.stringWidth(items[selected]) / 2 - 16 - arrowTransX,
                            startY + (TextDraw.fontHeight + lineSpaceing) * selected - 2,
                            1, g);

                    break;
                default:

            }

            debug++;
            // Labels are skipped when GameCanvas.gameState is 100. This tests the global state,
            // not gmState.
            if (GameCanvas.gameState != 100) {
                TextDraw.drawString(leftLabel, 3, height - TextDraw.fontHeight, 1, g);

                // The right label is inset 50 px, except in state 17 with menuOrigin 6 where it
                // sits 3 px from the edge.
                if ((gmState == 17) && (GameCanvas.menuOrigin == 6)) {


                    TextDraw.drawString(rightLabel, width - TextDraw.stringWidth(rightLabel) - 3, height - TextDraw.fontHeight, 1, g);
                } else {
                    TextDraw.drawString(rightLabel, width - TextDraw.stringWidth(rightLabel) - 50, height - TextDraw.fontHeight, 1, g);
                }
            }
        } catch (Exception exp) {
            // The message gives the layout, the stage count, the selection and the items length.
            // saveSelected then runs here and again after the catch, storing the same value.
            System.out.println(gmState + "exception caught at rendermenu fun at EMenu " + debug + " " + selected + " "
                    + items.length);
            exp.printStackTrace();
            saveSelected();
        }
        saveSelected();
    }
    
    /**
     * Returns the absolute row, selected plus the window offset: selected 2 at offset 3 gives 5.
     * Returns -1 when items is null or selected falls outside 0 to items.length - 1. The sum
     * itself is not range-checked.
     */
    public int getSelectedIndex() {
        if (items == null) {
            return -1;
        }

        if (selected < 0 || selected >= items.length) {
            return -1;
        } else {
            return selected + mStartItemIndex;
        }
    }
    public void moveDown() {

        // Set before the null check, so even a move on an empty menu restarts the text scroll from
        // offset 60.
        scrollDelayCounter = 60;
        if (items == null) {
            return;
        }

        selected++;
        // Passing the last row wraps to the top, except when GameCanvas.gameState is 100, where
        // the selection stays on the last row. For example, with 10 items, selected 8 at offset 2
        // reaches 10, which is more than 9, so it wraps to selected 0 at offset 0.
        if ((selected + mStartItemIndex) > items.length - 1) {
            if (GameCanvas.gameState == 100) {
                selected--;
            } else {
                selected = 0;
                mStartItemIndex = 0;
            }
        }
    }
    /**
     * Moves the highlight up one row. It wraps to the bottom only from selected 0, which the
     * scrolling layouts allow only at offset 0.
     */
    public void moveUp() {
        scrollDelayCounter = 60;
        if (items == null) {
            return;
        }
        selected--;
        if (selected < 0) {
            if (mVisibleItems < items.length) {
                // Sets the window one short of the end with the highlight past it. With 10 items
                // and 8 visible rows this gives offset 1 and selected 8 (absolute 9), which the
                // next state 3 paint turns into selected 7 at offset 2, still absolute 9.
                mStartItemIndex = items.length - 1 - mVisibleItems;
                selected = (byte) mVisibleItems;
            } else {
                // When everything fits, the highlight simply jumps to the last row.
                selected = (byte) (items.length - 1);
            }

        }
    }

    /**
     * Creates the hint array on first use, with one empty string per current item, then stores the
     * trimmed hint. An index past the last item is ignored, which is what lets paintMenu call
     * setHint(100, "") just to allocate the array.
     */
    public void setHint(int index, String hint) {
        if (hints == null) {
            hints = new String[items.length];
            for (int i = 0; i < hints.length;) {
                hints[i] = "";
                i++;
            }
        }
        if (index > (items.length - 1)) {
            return;
        }
        // Trimming turns a hint of only spaces into an empty string, which paintMenu's
        // width-above-2 test then treats as no hint.
        hints[index] = hint.trim();
    }

    /**
     * Replaces the soft-key texts that paintMenu draws in the bottom corners. paintList shows only
     * the left one.
     */
    public void setLabels(String leftLabel, String rightLabel) {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;

    }
}
