/*
 * Stand-in for harmony.java.awt.Color, the colour class of the Android port of iText (in no
 * served artifact). iText 2.1.7 takes java.awt.Color where the report code hands this colour
 * (Font, PdfPCell.setBackgroundColor), so the stand-in is a java.awt.Color; the constants the
 * code reads are declared again so that they have this type.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color gray = new Color(128, 128, 128);

    public Color(int r, int g, int b) {
        super(r, g, b);
    }

    public Color(int rgb) {
        super(rgb);
    }

    /**
     * The colour named by the system property nm (an integer RGB value), or null when no such
     * property is set, as java.awt.Color.getColor does.
     */
    public static Color getColor(String nm) {
        Integer rgb = Integer.getInteger(nm);
        return rgb == null ? null : new Color(rgb);
    }
}
