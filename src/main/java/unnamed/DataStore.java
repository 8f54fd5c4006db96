package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * High scores: the best three per mission (rows 0..11) and per campaign difficulty (rows 12..15),
 * kept in the record store rmsWyniki.
 */
public class DataStore {
    public static int mode = 0; // 0 - misje, 1 - kampania
    public static int mission = 0;
    public static int difficulty = 0;
    public static String[] difficultyNames = { "easy", "normal", "hard", "expert" };
    /**
     * Rows 0..11 are missions and rows 12..15 are campaign difficulties. Each row holds the best
     * score first.
     */
    public int[][] scores = new int[16][3];

    public DataStore() {
        byte[] data = ErrorLog.readRecord("rmsWyniki");
        // With no store yet, every score stays zero.
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 3; j++) {
                    scores[i][j] = in.readInt();
                }
            }
        } catch (Exception e) {
            // A short or damaged record keeps the values read before the failure, and the rest
            // stay zero.
            ErrorLog.log(e, "Wyniki");
        }
    }

    /** Inserts the score, saves, and returns its rank 1..3, or 0 when it is not among the best three. */
    public int addScore(boolean campaign, int index, int score) {
        // For campaigns, index is the difficulty 0..3. Otherwise it is the mission 0..11.
        int[] best = scores[campaign ? 12 + index : index];
        for (int rank = 0; rank < 3; rank++) {
            // The comparison is strict, so a tie does not displace the score already held.
            if (score > best[rank]) {
                // Shifts the lower entries down one place and drops the third. For example, {50,
                // 30, 10} with 40 becomes {50, 40, 30}, rank 2.
                System.arraycopy(best, rank, best, rank + 1, 2 - rank);
                best[rank] = score;
                save();
                return rank + 1;
            }
        }
        return 0;
    }

    /** The three best scores of the mission or difficulty chosen in High Scores. */
    public String getBestScores() {
        int[] best = scores[mode == 0 ? mission : 12 + difficulty];
        return "1. " + best[0] + "\n2. " + best[1] + "\n3. " + best[2];
    }

    public void clearScores() {
        scores = new int[16][3];
        save();
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 3; j++) {
                    out.writeInt(scores[i][j]);
                }
            }
            ErrorLog.writeRecord("rmsWyniki", bytes.toByteArray(), bytes.size());
        } catch (Exception e) {
            ErrorLog.log(e, "Zapis wynikow");
        }
    }
}
