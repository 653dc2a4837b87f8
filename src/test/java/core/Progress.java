/*
 * Reads back what the game last saved, so tests can check it against the game's state. saved()
 * opens the existing store, takes record 1, and closes the store before parsing. It then checks
 * the length and reads the fields in their stored order.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 of the record store "sbData" as the game writes it: 3 setting bytes (sound mode, highest
 * unlocked level, hint flag), 31 four-letter names, 31 best times (int), 31 hundredths.
 */
final class Progress {

    final byte[] settings = new byte[3];
    final String[] names = new String[31];
    final int[] times = new int[31];
    final byte[] hundredths = new byte[31];

    private Progress() {
    }

    static Progress saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("sbData", false);
        byte[] record;
        try {
            record = store.getRecord(1);
        } finally {
            // The store is closed even when getRecord throws.
            store.closeRecordStore();
        }
        // 3 + 124 + 124 + 31 = 282 bytes are expected. Any other length fails here, before any
        // array is partly filled.
        if (record.length != 3 + 31 * 4 + 31 * 4 + 31) {
            throw new AssertionError("record 1 has " + record.length + " bytes");
        }
        Progress saved = new Progress();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        in.readFully(saved.settings);
        byte[] name = new byte[4];
        for (int i = 0; i < 31; i++) {
            in.readFully(name);
            saved.names[i] = new String(name, "US-ASCII");
        }
        for (int i = 0; i < 31; i++) {
            saved.times[i] = in.readInt();
        }
        in.readFully(saved.hundredths);
        return saved;
    }
}
