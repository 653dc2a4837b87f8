package core;

/**
 * Plays levels for the level-mechanics tests: starts a level from the main menu as a player would,
 * holds keys for a number of frames.
 */
final class Levels {

    /**
     * From the main menu, picks world and level (the test opens every level),
     * presses a key on the intro card once the level has loaded and returns while the intro
     * fly-over plays.
     */
    static GameCanvas start(int world, int level) throws InterruptedException {
        GameCanvas canvas = Phone.toMainMenu();
        GameCanvas.maxUnlockedLevel = 30;
        Course.play(world, level);
        return canvas;
    }

    /** Starts the level, skips the fly-over with fire and waits until the keys roll the ball. */
    static GameCanvas play(int world, int level) throws InterruptedException {
        GameCanvas canvas = start(world, level);
        Course.skipFlyOver();
        Phone.must(Phone.waitFor(() -> canvas.stateTime > 1.0F, 3000), "play did not begin");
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

    static float dist2(com.Vector3 a, com.Vector3 b) {
        float x = a.x - b.x, y = a.y - b.y, z = a.z - b.z;
        return x * x + y * y + z * z;
    }
}
