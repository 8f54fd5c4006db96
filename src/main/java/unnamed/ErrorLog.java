package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Error reporting, random numbers, string helpers, shadowed text and one-record stores.
 */
public final class ErrorLog {
    private static Random random = new Random();

    public static void log(Exception e, String where) {
        System.out.println("Error in " + where + ": " + e);
        e.printStackTrace();
    }

    /** Returns 0..n-1. */
    public static int nextRandom(int n) {
        // n must be positive, or Random.nextInt throws.
        return random.nextInt(n);
    }

    /** Keeps every piece, the empty one after a trailing separator too. */
    public static String[] split(String s, char separator) {
        // There is one more piece than separators: "a,,b," has three and gives "a", "", "b", "".
        int count = 1;
        for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, i + 1)) {
            count++;
        }
        String[] pieces = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = s.indexOf(separator, start);
            if (end == -1) {
                end = s.length();
            }
            pieces[i] = s.substring(start, end);
            start = end + 1;
        }
        return pieces;
    }

    public static int parseInt(String s) {
        // Surrounding spaces are allowed. Anything else that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(s.trim());
    }

    /** Draws the text centred at x, line rows below y, over a black copy offset by shadow px. */
    public static void drawText(Graphics g, String text, int x, int y, int line, int shadow, int color) {
        y += line * g.getFont().getHeight();
        g.setColor(0);
        // The shadow is drawn first so the coloured text lies on top of it.
        g.drawString(text, x + shadow, y + shadow, Graphics.HCENTER | Graphics.TOP);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    /** Keeps data[0..len) as the only record of the store name. */
    public static void writeRecord(String name, byte[] data, int len) {
        try {
            try {
                // Deleting first leaves the store with exactly one record. A store that does not
                // exist throws here, and that is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception notFound) {
            }
            RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, len);
            store.closeRecordStore();
        } catch (Exception e) {
            log(e, "writeRecord " + name);
        }
    }

    /** The store's record, or null when there is none. */
    public static byte[] readRecord(String name) {
        // Any failure, a missing store included, reads as "no record". Only the first record
        // enumerated is returned.
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = null;
            if (store.getNumRecords() > 0) {
                data = store.enumerateRecords(null, null, false).nextRecord();
            }
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
