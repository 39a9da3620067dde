/*
 * Renders text from a single-row glyph strip. A static initializer cuts font.png into 162 glyph
 * images using x offsets and widths read from font.dat. drawText and measureWidth both map each
 * character to an index in that table, so the two must keep the same mapping. drawFrame paints a
 * beveled panel to sit behind such text. The remaining helpers uppercase Latin and Cyrillic text,
 * zero-pad numbers and format byte counts for display, and all state is static and filled once
 * when the class loads.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Bevel colors as 0xRRGGBB: face fills the panel, highlight draws the inner top and left edge,
     * shadow the inner bottom and right edge, and dark the outermost bottom and right edge.
     */
    private static int faceColor = 0xD4D0C8;
    private static int highlightColor = 0xFFFFFF;
    private static int shadowColor = 0x808080;
    private static int darkColor = 0x000000;

    private static int glyphHeight;
    /**
     * Indexed by character code minus 32: slots 0 to 95 hold codes 32 to 127, and the later slots
     * hold the remapped Cyrillic codes.
     */
    private static int [] glyphOffsets;
    private static byte [] glyphWidths;
    private static Vector glyphImages;

    static {
        glyphOffsets = new int[162];
        glyphWidths = new byte[162];
        glyphImages = new Vector();
        
        try {
        
            // Any exception ends loading silently; entries not yet read keep zero offsets and
            // widths, and glyphImages then holds fewer than 162 images.
            Image fontImage = Image.createImage("/font.png");

            glyphHeight = fontImage.getHeight();
        
            InputStream fontDat = Class
                .forName("javax.microedition.lcdui.Graphics")
                .getResourceAsStream("/font.dat");

            // Each glyph record: 16-bit x offset into font.png, then 8-bit width
            for (int i = 0; i < 162; ++i) {
        
                // Big-endian: bytes 0x01 then 0x20 give offset 288.
                glyphOffsets[i] =
                    fontDat.read() << 8 | fontDat.read();
            
                glyphWidths[i] = (byte)fontDat.read();
            
                glyphImages.addElement(
                    Image.createImage(fontImage, 
                                      glyphOffsets[i], 0,
                                      glyphWidths[i], glyphHeight, 0));
            }
            fontDat.close();

        } catch (Exception e) {}
    }
 
    
    public static void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        // Translating first lets every call use frame-relative coordinates, and the translate at
        // the end restores the caller's origin. For width 10, the highlight runs from x 1 to 8,
        // the shadow sits at x 8 and the dark edge at x 9.
        g.translate(x, y);
        g.setColor(faceColor);
        g.fillRect(0, 0, width, height);

        g.setColor(highlightColor);
        g.drawLine(1, 1, width - 2, 1);
        g.drawLine(1, 1, 1, height - 2);
    
        g.setColor(shadowColor);
        g.drawLine(width - 2, 1, width - 2, height - 2);
        g.drawLine(1, height - 2, width - 2, height - 2);

        g.setColor(darkColor);
        g.drawLine(width - 1, 0, width - 1, height - 1);
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.translate(-x, -y);
    }
    
    public static void drawText(Graphics g, String text, int x, int y)
    {
        char [] textArray = text.toCharArray();
    
        for (int i = 0; i < textArray.length; ++i) {

            int cur = textArray[i];
        
            // Cyrillic letters are stored right after the ASCII glyphs
            if (cur >= 128 || cur < 32) {
                // 1025 becomes slot 128 and 1105 slot 129. Codes 1040 to 1103 drop by 910, so 1040
                // lands on 130 and 1103 on 193, which after subtracting 32 is index 161, the last
                // entry. Anything else outside 32..127 is drawn as '?'.
                if (cur == 1025)
                    cur = 128;
                else if (cur == 1105)
                    cur = 129;
                else if (cur >= 1040 && cur <= 1103)
                    cur -= 910;
                else
                    cur = '?';
            }
      
            cur -= 32;
       
            g.drawImage((Image)glyphImages.elementAt(cur), x, y, 0);
            // Each glyph is followed by one blank pixel column.
            x += glyphWidths[cur] + 1;
        }
    }
    
    public static int getGlyphHeight()
    {
        return glyphHeight;
    }
    
    public static int measureWidth(String text)
    {
        int result = 0;
        char [] textArray = text.toCharArray();
    
        for (int i = 0; i < textArray.length; ++i) {

            int cur = textArray[i];
        
            if (cur >= 128 || cur < 32) {
                if (cur == 1025)
                    cur = 128;
                else if (cur == 1105)
                    cur = 129;
                else if (cur >= 1040 && cur <= 1103)
                    cur -= 910;
                else
                    cur = '?';
            }
      
            cur -= 32;
       
            // Uses the same mapping as drawText, so the result includes the trailing gap after the
            // last glyph: widths 5 and 6 give 13.
            result += glyphWidths[cur] + 1;
        }

        return result;
    }

    public static String toUpperCase(String s)
    {
        if (s == null || s.equals(""))
            return "";

        char [] chars = s.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            // 1072..1103 drop by 32 to 1040..1071, and 1105 becomes 1025, giving the uppercase
            // forms the glyph table holds. Null or empty input yields an empty string.
            if (chars[i] >= 1072 && chars[i] <= 1103)
                chars[i] -= 32;
            else if (chars[i] >= 'a' && chars[i] <= 'z')
                chars[i] -= 32;
            else if (chars[i] == 1105)
                chars[i] = 1025;
        }

        return String.valueOf(chars);
    }

    public static String padToTwoDigits(int number, int digits)
    {
        String numberString = "" + number;
        // Prepends zeros until the string has two characters: 7 gives "07", while 123 stays "123".
        while (numberString.length() < 2)
            numberString = "0" + numberString;
        return numberString;
    }

    public static String formatSize(long sizeInBytes)
    {
        // Uses decimal thousands with truncating division: 1500 gives 1 in the middle unit and
        // 2500000 gives 2 in the largest.
        if (sizeInBytes < 1000)
            return "" + sizeInBytes + " байт";
        if (sizeInBytes < 1000000)
            return "" + sizeInBytes / 1000 +
                " Кбайт";
        return "" + sizeInBytes / 1000000 +
            "Мбайт";
    }
}
