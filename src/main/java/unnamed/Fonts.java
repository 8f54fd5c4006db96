/*
 * Shared fonts and line heights: small and medium system fonts are made once, the small line
 * height is one pixel under its font height, and the active font starts as the small one.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int smallFontLineHeight = smallFont.getHeight() - 1;
    public static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int bodyFontHeight = bodyFont.getHeight();
    public static Font activeFont = smallFont;
    public static int activeLineHeight = smallFontLineHeight;
}
