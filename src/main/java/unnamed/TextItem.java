/*
 * Holds one menu entry parsed from a ';'-separated definition, wraps its text to a pixel width and
 * draws it. The constructor reads value, type and text, then a Ranges block for types 0 and 10 and
 * a Cycler block for types 2 and 12; both inner classes call the outer parseInt and nextField, so
 * they continue from the same scan position and their fields must follow in that order. layout
 * must run before drawText, and again after clearCache, because drawText reads the lineTexts and
 * lineCounts it builds. step moves either the single Cycler index or, for wrapped types, one
 * per-line entry of indexes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem
{
    private MenuScreen source;
    public int value;
    public int type;
    public String text;
    /**
     * Types 10, 11 and 12 hold several lines, taken from lines, indexes and count, which this
     * class only reads and wraps one by one.
     */
    public boolean wrapped = false;
    public int count;
    public String[] lines = null;
    public int[] indexes;
    public String label;
    public String[][] lineTexts;
    public int[] lineCounts;
    /**
     * With -1, drawText draws in grey instead of the given colour.
     */
    public byte colorMode = 1;
    public Ranges ranges;
    public Cycler cycler;
    /**
     * Parse cursor shared by every nextField call: scanPos is the last ';' consumed, and textDone
     * is set once the final field has been read.
     */
    private boolean textDone = false;
    private int scanPos = -1;

    public TextItem(String s, MenuScreen scroll)
    {
        source = scroll;
        // The first two fields are value and type; e.g. "5;2;Go;0;-1;2;A;B" gives value 5, type 2,
        // text Go, then a Cycler with mode 0, kind -1 and names A and B.
        value = parseInt(s);
        type = parseInt(s);
        text = nextField(s);
        if (type == 10 || type == 12 || type == 11)
            wrapped = true;
        if (type == 0 || type == 10)
            ranges = new Ranges(s);
        if (type == 2 || type == 12)
            cycler = new Cycler(s);
    }

    public class Cycler
    {
        public int mode;
        public int kind; // -1 = a list of named values follows
        public int size;
        public String[] names;
        public int index;

        Cycler(String s)
        {
            mode = parseInt(s);
            kind = parseInt(s);
            if (kind == -1)
            {
                size = parseInt(s);
                names = new String[size];
                for (int i = 0; i < size; ++i)
                    names[i] = nextField(s);
            }
        }

        public int advance(int op, int amount)
        {
            // op 0 moves relative and op 1 sets directly, both wrapped into 0..size-1 because %
            // keeps the dividend's sign: size 4, index 0, amount -1 gives -1, then 3; any other op
            // returns index unchanged.
            if (op == 0)
            {
                index = (index + amount) % size;
                if (index < 0)
                    index += size;
            }
            if (op == 1)
            {
                index = amount % size;
                if (index < 0)
                    index += size;
            }
            return index;
        }
    }

    public class Ranges
    {
        public int layoutMode;
        public int startIndex;
        public int count;
        public int[] menuItemIds;

        Ranges(String s)
        {
            // The count ids follow count directly; startIndex is left at 0.
            layoutMode = parseInt(s);
            count = parseInt(s);
            menuItemIds = new int[count];
            for (int i = 0; i < count; ++i)
                menuItemIds[i] = parseInt(s);
        }
    }

    public void clearCache()
    {
        // Dropping the wrapped lines means layout must run before the next drawText.
        lines = null;
        indexes = null;
        lineTexts = null;
        lineCounts = null;
    }

    public int drawText(Graphics g, int x, int y, int start, int rowStep, int color)
    {
        // Type 3 shows a scrolled block: start is the first line, at most 102 / (rowStep - 2)
        // lines are drawn, centred 9 pixels left of screen centre whatever x is, and the total
        // line count is returned, not the number drawn.
        if (type == 3)
        {
            g.setColor(color);
            for (int i = start; i < lineCounts[0] && i < start + 102 / (rowStep - 2); ++i)
                g.drawString(lineTexts[0][i], (GameScreen.screenWidth >> 1) - 9, y + (rowStep - 2) * (i - start), Graphics.HCENTER | Graphics.TOP);
            return lineCounts[0];
        }
        if (colorMode == -1)
            g.setColor(0x555566);
        else
            g.setColor(color);
        // For other types start selects an entry of lineTexts, all of whose lines are drawn
        // rowStep - 3 apart; the number drawn is returned.
        for (int i = 0; i < lineCounts[start]; ++i)
            g.drawString(lineTexts[start][i], x, y + (rowStep - 3) * i, Graphics.HCENTER | Graphics.TOP);
        return lineCounts[start];
    }

    public void layout(int width, Font font)
    {
        // Type 3 ignores the given width and wraps to 102 pixels.
        if (type == 3)
            width = 102;
        String str = "";
        if (wrapped)
        {
            lineTexts = new String[count][];
            lineCounts = new int[count];
            for (int i = 0; i < count; ++i)
            {
                String s = lines[i];
                // Type 12 lines get the cycler name chosen by their own entry in indexes.
                if (type == 12)
                    s = s + " " + cycler.names[indexes[i]];
                lineTexts[i] = wrapText(s, width, font);
                lineCounts[i] = lineTexts[i].length;
            }
        }
        else
        {
            lineTexts = new String[1][];
            lineCounts = new int[1];
            if (type == 2)
            {
                // Mode 0 shows the numeric index and mode 1 its name; any other mode leaves the
                // text empty.
                if (cycler.mode == 0)
                    str = text + " " + cycler.index;
                if (cycler.mode == 1)
                    str = text + " " + cycler.names[cycler.index];
            }
            else if (type == 3)
                str = label;
            else
                str = text;
            lineTexts[0] = wrapText(str, width, font);
            lineCounts[0] = lineTexts[0].length;
        }
    }

    public int step(int op, int amount, int idx)
    {
        // Non-wrapped items share the one Cycler index; wrapped items keep a separate index per
        // line, wrapped modulo cycler.size the same way.
        if (!wrapped)
            return cycler.advance(op, amount);
        if (op == 0)
        {
            indexes[idx] = (indexes[idx] + amount) % cycler.size;
            if (indexes[idx] < 0)
                indexes[idx] += cycler.size;
        }
        if (op == 1)
        {
            indexes[idx] = amount % cycler.size;
            if (indexes[idx] < 0)
                indexes[idx] += cycler.size;
        }
        return indexes[idx];
    }

    private int parseInt(String s)
    {
        // An empty or exhausted field gives -1; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException, which nothing here catches.
        String str = nextField(s);
        if (str == null)
            return -1;
        return Integer.parseInt(str);
    }

    // Reads the next ';'-separated field, or null when it is empty or the input is used up
    private String nextField(String s)
    {
        // Once the last field has been taken, every call returns null.
        if (textDone)
            return null;
        String str = "";
        try
        {
            // The search starts just past the previous ';'; emptiness is tested before trimming,
            // so a field of only spaces yields an empty string rather than null.
            int idx = s.indexOf(';', scanPos + 1);
            if (idx == -1)
            {
                str = s.substring(scanPos + 1);
                textDone = true;
                if (str.length() == 0)
                    return null;
                str = str.trim();
            }
            else
            {
                str = s.substring(scanPos + 1, idx);
                scanPos = idx;
                if (str.length() == 0)
                    return null;
                str = str.trim();
            }
        }
        catch (Exception e)
        {
            // The exception is logged and str is returned as it stands, an empty string unless
            // already assigned.
            ErrorLog.log(e, "GNV");
        }
        return str;
    }

    public static String[] wrapText(String s, int maxWidth, Font font)
    {
        String[] result = null;
        int lines = 1;
        int wordCount = 0;
        int spaceWidth;
        try 
        {
            // Text is split at the first newline and each side wrapped recursively, so every inner
            // newline starts a new row.
            int idx = s.indexOf('\n');
            if (idx != -1)
            {
                if (idx != s.length() - 1)
                {
                    String[] lines1 = wrapText(s.substring(0, idx), maxWidth, font);
                    String[] lines2 = wrapText(s.substring(idx + 1), maxWidth, font);
                    int nLines1 = lines1.length;
                    int nLines2 = lines2.length;
                    result = new String[nLines1 + nLines2];
                    System.arraycopy(lines1, 0, result, 0, nLines1);
                    System.arraycopy(lines2, 0, result, nLines1, nLines2);
                    return result;
                }
                // A newline as the last character is cut off.
                s = s.substring(0, s.length() - 1);
            }
            // Text whose trimmed width fits is returned as one trimmed row.
            int totalWidth = font.stringWidth(s.trim());
            if (totalWidth <= maxWidth)
            {
                result = new String[1];
                result[0] = s.trim();
                return result;
            }
            int maxLines = totalWidth / maxWidth + 1;
            // rows has room for twice an estimate made with maxWidth - 10: totalWidth 300 and
            // maxWidth 60 give 300 / 50 + 1 = 7, so 14 rows; a wrap needing more throws, and the
            // catch below returns null.
            int estLines = totalWidth / (maxWidth - 10) + 1;
            int avgWidth = totalWidth / estLines;
            String rest = s;
            String[] rows = new String[estLines * 2];
            // Count the space-separated words
            while (true)
            {
                // Each pass trims before cutting at the first space, so a run of spaces separates
                // words only once.
                ++wordCount;
                String trimmed = rest.trim();
                idx = trimmed.indexOf(' ');
                if (idx == -1)
                    break;
                rest = trimmed.substring(idx);
            }
            String[] wordArr = new String[wordCount];
            int[] wordWidths = new int[wordCount];
            String stripped = s;
            // Words are split the same way and each is measured once with the font.
            for (int i = 0; i < wordCount; ++i)
            {
                stripped = stripped.trim();
                idx = stripped.indexOf(' ');
                if (idx == -1)
                {
                    wordArr[i] = stripped;
                    wordWidths[i] = font.stringWidth(wordArr[i]);
                }
                else
                {
                    wordArr[i] = stripped.substring(0, idx);
                    wordWidths[i] = font.stringWidth(wordArr[i]);
                    stripped = stripped.substring(idx + 1);
                }
            }
            String cur = "";
            int curWidth = 0;
            spaceWidth = font.charWidth(' ');
            for (int i = 0; i < wordCount; ++i)
            {
                // A word starts a new row when it and a space would pass maxWidth; the first word
                // joins cur after a space, so the first row begins with one, e.g. maxWidth 50,
                // space width 4 and three words 20 wide give " A B" (width 48), then "C".
                if (i > 0 && curWidth + spaceWidth + wordWidths[i] > maxWidth)
                {
                    rows[lines - 1] = cur;
                    ++lines;
                    cur = wordArr[i];
                    curWidth = wordWidths[i];
                }
                else
                {
                    cur = cur + " " + wordArr[i];
                    curWidth += spaceWidth + wordWidths[i];
                }
            }
            // When filling still ends with a single row, one more space is prefixed.
            if (lines == 1)
                rows[lines - 1] = " " + cur;
            else
                rows[lines - 1] = cur;
            result = new String[lines];
            System.arraycopy(rows, 0, result, 0, lines);
        }
        catch (Exception e)
        {
            // The exception is logged and result is returned as it stands.
            ErrorLog.log(e, "zawinTekst");
        }
        return result;
    }
}
