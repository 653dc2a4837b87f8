/*
 * Loads each reader twice, once as usual and once through a PackedArchive, then compares counts
 * and last entries. The packed copies are distinct classes, so they are built and read by
 * reflection, and their vectors are compared as xyz strings.
 */
package com;

import static com.PackedArchive.call;
import static com.PackedArchive.field;
import static com.PackedArchive.xyz;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import elems.AnimationScript;
import elems.Track;

/**
 * The game's readers, read from the packed archive (a few bytes a read, no last newline), come to
 * what they read from the plain files.
 */
public class PackedArchiveTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own freshly loaded
     * classes and static state.
     */
    private final PackedArchive archive = new PackedArchive();

    @Test
    public void levelRecordsCameraPathsAndTracksAreReadWhole() throws Exception {
        LevelReader level = new LevelReader("/Level_1_Info.txt");
        Object packedLevel = archive.make("com.LevelReader", "/Level_1_Info.txt");
        // The last record is compared because a dropped final line or a short read would show at
        // the end.
        int last = level.getCount() - 1;
        assertEquals(level.getCount(), call(packedLevel, "getCount"));
        assertEquals(xyz(level.getTarget(last)), xyz(call(packedLevel, "getTarget", last)));

        BSplineCurve path = new BSplineCurve();
        path.loadCurve("/BSScript101.txt");
        Object packedPath = archive.make("com.BSplineCurve");
        call(packedPath, "loadCurve", "/BSScript101.txt");
        assertEquals(path.sampleCount, field(packedPath, "sampleCount"));
        assertEquals(xyz(path.positions[path.sampleCount - 1]),
                xyz(((Object[]) field(packedPath, "positions"))[path.sampleCount - 1]));

        AnimationScript script = new AnimationScript("/Script_info2.txt", false);
        Object packedScript = archive.make("elems.AnimationScript", "/Script_info2.txt", false);
        Track track = script.tracks[script.trackCount - 1];
        Object packedTrack = ((Object[]) field(packedScript, "tracks"))[script.trackCount - 1];
        assertEquals(track.pointCount, field(packedTrack, "pointCount"));
        assertEquals(xyz(track.points[track.pointCount - 1]),
                xyz(((Object[]) field(packedTrack, "points"))[track.pointCount - 1]));
    }

    /**
     * The timeout fails the test instead of hanging if a read loop never ends.
     */
    @Test(timeout = 20000)
    public void aLastLineWithoutItsNewlineIsKept() throws Exception {
        TextDraw.loadStrings("/FENGLISH.txt");
        // This TextDraw class is defined apart from the one used above, so its static string table
        // is loaded separately.
        Class<?> packedText = archive.loadClass("com.TextDraw");
        call(packedText, "loadStrings", "/FENGLISH.txt");
        // 144 texts: the last is 143.
        assertEquals(TextDraw.getText(143), call(packedText, "getText", 143));

        MenuLoader languages = new MenuLoader();
        Object packedLanguages = archive.make("com.MenuLoader");
        // The label and value arrays from both loaders' MenuLoader must match element by element.
        assertArrayEquals(languages.labels, (Object[]) field(packedLanguages, "labels"));
        assertArrayEquals(languages.values, (Object[]) field(packedLanguages, "values"));
    }
}
