package unnamed;

import java.io.DataInputStream;

/**
 * Reads the scenery layouts that TileMap puts on land cells: per layout an item count, then
 * sprite id, x and y in the cell for each item.
 */
public class TimetableLoader
{
    public static byte[][] layouts;

    public TimetableLoader(String path, int count)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            // layouts is static, so each loader replaces the table every TileMap reads.
            layouts = new byte[count][];
            for (int i = 0; i < count; i++)
            {
                layouts[i] = new byte[3 * in.readByte()];
                in.readFully(layouts[i]);
            }
            in.close();
        }
        catch (Exception e)
        {
            // Errors are only logged. Layouts not yet read stay null.
            ErrorLog.log(e, "Rozklad " + path);
        }
    }
}
