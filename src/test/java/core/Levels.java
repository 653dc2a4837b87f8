package core;

/**
 * Plays levels for the level-mechanics tests: starts a level from the main menu as a player would,
 * holds keys for a number of frames and quits back to the menu.
 */
final class Levels {

    static final int POUND = 35;

    /**
     * From the main menu, picks world and level (every level open, as after the hidden unlock),
     * presses a key on the intro card once the level has loaded and returns while the intro
     * fly-over plays.
     */
    static GameCanvas start(int world, int level) throws InterruptedException {
        GameCanvas canvas = Phone.toMainMenu();
        GameCanvas.maxUnlockedLevel = 30;
        Phone.select(0);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 4), "no world list");
        Phone.select(world - 1);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 5), "no level list");
        Phone.select(level - 1);
        must(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14), "no intro card");
        // The card takes a key only once the last loading step has run.
        for (int i = 0; i < 5 && GameCanvas.gameState != 2; i++) {
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2);
        }
        must(GameCanvas.gameState == 2 && canvas.ready, "the level did not start with its fly-over");
        return canvas;
    }

    /** Starts the level, skips the fly-over with fire and waits until the keys roll the ball. */
    static GameCanvas play(int world, int level) throws InterruptedException {
        GameCanvas canvas = start(world, level);
        must(Phone.press(Phone.FIRE, () -> !canvas.ready), "fire did not skip the fly-over");
        must(Phone.waitFor(() -> canvas.speed > 1.0F, 3000), "play did not begin");
        // A frame with no key down lifts the action lock that the skipping fire left.
        Phone.frames(2);
        return canvas;
    }

    /** Holds a key down for n frames. */
    static void hold(int key, int n) throws InterruptedException {
        Phone.canvas.keyPressed(key);
        try {
            Phone.frames(n);
        } finally {
            Phone.canvas.keyReleased(key);
        }
    }

    /** Holds a key down until the condition holds, for at most n frames; tells whether it held. */
    static boolean holdUntil(int key, Phone.Condition until, int n) throws InterruptedException {
        Phone.canvas.keyPressed(key);
        try {
            for (int i = 0; i < n && !until.holds(); i++) {
                Phone.frames(1);
            }
            return until.holds();
        } finally {
            Phone.canvas.keyReleased(key);
        }
    }

    /** Runs frames until the condition holds, for at most n frames; tells whether it held. */
    static boolean frames(Phone.Condition until, int n) throws InterruptedException {
        for (int i = 0; i < n && !until.holds(); i++) {
            Phone.frames(1);
        }
        return until.holds();
    }

    /** From play (or a state reached from it), back to the main menu through pause and quit. */
    static void quit() throws InterruptedException {
        GameCanvas canvas = Phone.canvas;
        if (GameCanvas.gameState == 3) {
            return;
        }
        for (int i = 0; i < 5 && GameCanvas.gameState == 14; i++) {
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2);
        }
        if (GameCanvas.gameState == 2 && canvas.ready) {
            Phone.press(Phone.FIRE, () -> !canvas.ready);
        }
        if (GameCanvas.gameState == 2) {
            // Leaving while the ball falls or the camera glides back to the respawn point would
            // carry the glide into the next start (flagB is not cleared when a level loads).
            Phone.waitFor(() -> !canvas.flagB && canvas.energy != 100, 8000);
            // A camera cut or the fly-over may hold the pause key off for a moment.
            for (int i = 0; i < 5 && GameCanvas.gameState == 2; i++) {
                Phone.press(POUND, () -> GameCanvas.gameState == 10);
            }
        }
        if (GameCanvas.gameState == 10) {
            Phone.select(4);
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 11);
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 3);
        }
        must(Phone.waitFor(() -> GameCanvas.gameState == 3, 3000), "not back on the menu but in state " + GameCanvas.gameState);
        Phone.frames(2);
    }

    static float dist2(com.Vector3 a, com.Vector3 b) {
        float x = a.x - b.x, y = a.y - b.y, z = a.z - b.z;
        return x * x + y * y + z * z;
    }

    private static void must(boolean met, String what) {
        if (!met) {
            throw new AssertionError(what);
        }
    }
}
