/*
 * Reads a three-record test level from the classpath and checks the record count, the type,
 * position and target of chosen records, and each record's angle.
 */
package com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelReaderTest {

    @Test
    public void readsRecordsOfEightValuesUpToTheBang() {
        LevelReader reader = new LevelReader("/level_test_info.txt");
        assertEquals(3, reader.getCount());
        assertEquals(0, reader.getType(0));
        assertEquals(35.5f, reader.getPosition(0).y, 0f);
        assertEquals(1f, reader.getTarget(0).y, 0f);
        // Type 20 is read as 19; spaces around a number are allowed.
        assertEquals(19, reader.getType(1));
        assertEquals(-80f, reader.getPosition(2).z, 0f);
        assertEquals(1f, reader.getTarget(2).x, 0f);
    }

    @Test
    public void snapsAnglesNearRightAnglesAndKeepsNegativeOnes() {
        LevelReader reader = new LevelReader("/level_test_info.txt");
        // A delta of zero means each angle must equal 90, 180 and -90 exactly, negative sign
        // included.
        assertEquals(90f, reader.getAngle(0), 0f);
        assertEquals(180f, reader.getAngle(1), 0f);
        assertEquals(-90f, reader.getAngle(2), 0f);
    }
}
