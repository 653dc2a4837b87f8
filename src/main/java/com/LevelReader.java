/*
 * Loads level objects from a text resource of comma-separated numbers that ends at '!'. The
 * constructor runs load, which has readFile turn the text into a float array and then unpacks it.
 * The first number is the object count. Eight numbers follow per object: type, position x, y, z,
 * angle, and target x, y, z. load also remaps type 20 to 19 and snaps angles near right angles to
 * exact values, after which the getters read the per-object arrays by index until release drops
 * them.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class LevelReader {
    byte[] rawBytes;
    float[] values;
    int cursor;
    public int count;
    public Vector3[] positions;
    public Vector3[] targets;
    public float[] angles;
    public byte[] types;
    public Vector3 tempPoint;

    /**
     * Any exception from load is printed and swallowed; in that case tempPoint stays null.
     */
    public LevelReader(String fileName) {
        try {
            load(fileName);
            tempPoint = new Vector3(0f, 0f, 0f);
        } catch (Exception e) {
            System.out.println("Level Reader Error" + e);
        }
    }

    private void readFile(String filePath) {
        try {
            InputStream resource = this.getClass().getResourceAsStream(filePath);
            DataInputStream inputStream = new DataInputStream(resource);

            // available() may tell only part of the file, so it is read to its end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = inputStream.read(); b != -1; b = inputStream.read()) {
                bytes.write(b);
            }
            inputStream.close();
            byte[] data = bytes.toByteArray();

            rawBytes = new byte[data.length];
            // First pass: copy bytes and count the commas up to '!', skipping line breaks, to size
            // values; for "3,1.5,2," there are three commas, so values gets four slots.
            int valueCount = 0;
            String buffer = "";

            for (int i = 0; i < data.length; i++) {
                cursor = i;
                rawBytes[cursor] = data[i];
                if ((char) rawBytes[i] == '!') {
                    break;
                } else if ((((char) rawBytes[i] == '\n')) || (((char) rawBytes[i] == '\r'))) {
                    continue;
                } else if (((char) rawBytes[i] == ',')) {
                    valueCount += 1;
                }
            }

            values = new float[valueCount + 1];
            int index = 0;

            // Second pass: characters gather in buffer and each comma parses it into the next
            // slot, so only numbers followed by a comma are stored; in the example values becomes
            // 3, 1.5, 2, 0.
            for (int i = 0; i < data.length; i++) {
                if ((char) rawBytes[i] == '!') {
                    return;
                }
                if ((char) rawBytes[i] == '\n' || (char) rawBytes[i] == '\r') {
                    continue;
                } else if ((char) rawBytes[i] == ',') {
                    values[index] = 0.0f;
                    // An empty buffer, as from two adjacent commas, makes parseFloat throw; the
                    // catch prints it and the remaining slots stay 0.
                    values[index] = Float.parseFloat(buffer);
                    buffer = "";
                    index++;
                } else {
                    buffer += "" + (char) rawBytes[i];
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("LevelReader : Reading ASE: " + e.toString());
        }
    }

    private void load(String fileName) {
        try {
            readFile(fileName);
        } catch (Exception e) {
            System.out.println("Error reading file");
        }

        count = (int) values[0];
        positions = new Vector3[count];
        targets = new Vector3[count];

        try {
            angles = new float[count];
            types = new byte[count];

            for (int i = 0; i < count; i++) {
                positions[i] = new Vector3(0f, 0f, 0f);
                targets[i] = new Vector3(0f, 0f, 0f);
            }

            // Record idx starts at values[1 + 8 * idx]; for idx 2 the type is at 17, the position
            // at 18 to 20, the angle at 21 and the target at 22 to 24.
            for (int i = 1, idx = 0; idx < count; i += 8, idx += 1) {
                types[idx] = (byte) values[i];
                if (types[idx] == 20) {
                    types[idx] = 19;
                }
                positions[idx].setX(values[i + 1]);
                positions[idx].setY(values[i + 2]);
                positions[idx].setZ(values[i + 3]);
                angles[idx] = values[i + 4];
                targets[idx].setX(values[i + 5]);
                targets[idx].setY(values[i + 6]);
                targets[idx].setZ(values[i + 7]);
            }

            float angle = 0.0f;
            for (int i = 0; i < count; i++) {
                angle = angles[i];

                // Bounds are inclusive: 89.5 becomes 90, 360.4 and 0.7 become 0, while 45 or a
                // negative angle stays as read.
                if (angle >= 89f && angle <= 91f) {
                    angles[i] = 90f;
                } else if (angle >= 179f && angle <= 181f) {
                    angles[i] = 180f;
                } else if (angle >= 269f && angle <= 271f) {
                    angles[i] = 270f;
                } else if (angle >= 359f && angle <= 361f) {
                    angles[i] = 0f;
                } else if (angle >= 0f && angle <= 1f) {
                    angles[i] = 0f;
                }
            }

            // The parse buffers are dropped once the arrays are filled, and collection is
            // requested.
            rawBytes = null;
            values = null;
            Runtime.getRuntime().gc();
            System.gc();

        } catch (Exception e) {
            System.out.println(" LReader:Error assigning " + e);
        }

    }

    /**
     * Copies into the shared tempPoint and returns it, so each call overwrites the previous
     * result; a caller needing two positions at once must copy the first.
     */
    public Vector3 getPosition(int idx) {

        tempPoint.x = positions[idx].x;
        tempPoint.y = positions[idx].y;
        tempPoint.z = positions[idx].z;
        return tempPoint;
    }

    public int getCount() {
        return count;
    }

    public int getType(int idx) {
        return types[idx];
    }

    public float getAngle(int idx) {
        return angles[idx];
    }

    /**
     * Returns the stored Vector3 itself, so changing it changes the loaded target.
     */
    public Vector3 getTarget(int idx) {
        return targets[idx];
    }

    /**
     * After this, getPosition, getType, getAngle and getTarget can no longer be used; count is
     * kept.
     */
    public void release() {
        for (int i = 0; i < count; i++) {
            positions[i] = null;
            targets[i] = null;
        }
        angles = null;
        types = null;
        tempPoint=null;
        Runtime.getRuntime().gc();
    }
}
