package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts; the active one sets the menu row height.
 */
public final class Fonts {
    public static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * One pixel less than the font height tightens line spacing.
     */
    public static int smallFontLineHeight = smallFont.getHeight() - 1;
    public static Font bodyFont = Font.getFont(0, 0, 0);
    public static int bodyFontHeight = bodyFont.getHeight();
    public static Font activeFont = smallFont;
    public static int activeLineHeight = smallFontLineHeight;
}
