/*
 * Drawing and text helpers for MIDP Graphics: clipped blits from image strips, outlined text,
 * digits cut from a digit-strip image, a point-in-rectangle test, substring replacement and word
 * wrapping. drawNumber builds on drawImageClipped, and drawWrappedString builds on wrapText. Each
 * clipped draw ends by setting the clip to the full GameData screen size, so a caller's own clip
 * does not survive the call.
 */
package app.casting;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    /**
     * Shows the width by height window of image whose top-left is (srcX, srcY) at (dstX, dstY) by
     * clipping to the destination and shifting the whole image. For example, srcX 20 with dstX 100
     * places the image at x 80. A null image draws nothing and only prints a message.
     */
    static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int dstX, int dstY, int width, int height) {
        if (image != null) {
            g.setClip(dstX, dstY, width, height);
            g.drawImage(image, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        } else {
            System.out.println("Image Null");
        }
    }

    /**
     * Replaces every occurrence, left to right; each search starts after the text just put in, so
     * newStr is not searched again. An empty oldStr replaces nothing. If an exception is thrown, the
     * source is returned unchanged.
     */
    public static String replaceAll(String strSource, String oldStr, String newStr) {
        try {
            String strDest = strSource;
            int from = oldStr.length() > 0 ? strDest.indexOf(oldStr) : -1;
            while (from >= 0) {
                String head = strDest.substring(0, from) + newStr;
                strDest = head + strDest.substring(from + oldStr.length());
                from = strDest.indexOf(oldStr, head.length());
            }
            return strDest;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return strSource;
    }

    /**
     * Bounds are exclusive on all four sides: with rect.x 0 and width 10, x values 1 to 9 are
     * inside but 0 and 10 are not.
     */
    public static boolean inRect(int x, int y, Rect rect) {
        if (((x > rect.x) && (x < (rect.x + rect.width))) && ((y > rect.y) && (y < (rect.y + rect.height)))) {
            return true;
        }
        return false;
    }

    /**
     * Draws the text four times in shadowColor, one pixel left, right, up and down, then once in
     * textColor on top, so the graphics colour is left at textColor.
     */
    public static void drawOutlinedString(Graphics g, int textColor, int shadowColor, String text, int x, int y, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Digits are stored least significant first, so 305 gives {5, 0, 3}, and digit d is cut from x
     * d*width of numberImage. Position 0 draws left to right from drawX. Any other position
     * right-aligns the number, putting digit i at drawX-(i+1)*width so the units digit ends at
     * drawX. A zero target draws a single 0.
     */
    public static void drawNumber(Graphics backGraphics, Image numberImage, int drawX, int drawY, int target, int width, int height, int position) {
        int temp = target;
        int digits = target > 0 ? 0 : 1;
        while (temp != 0) {
            temp = temp / 10;
            digits++;
        }
        int[] array = new int[digits];
        array[0] = target > 0 ? target : 0;
        for (int i = 0; i < digits - 1; i++) {
            array[i + 1] = array[i] / 10;
            array[i] %= 10;
        }
        if (position == 0) {
            for (int i = array.length - 1; i >= 0; i--) {
                DrawUtil.drawImageClipped(backGraphics, numberImage, array[i] * width, 0, drawX + (array.length - 1 - i) * width, drawY, width, height);
            }
        } else {
            for (int i = 0; i < array.length; i++) {
                DrawUtil.drawImageClipped(backGraphics, numberImage, array[i] * width, 0, drawX - i * width - width, drawY, width, height);
            }
        }
    }

    public static void drawWrappedString(Graphics graphics, String stringContent, int x, int y, int width, int anchor, int color) {
        graphics.setColor(color);
        Vector items = wrapText(stringContent, graphics.getFont(), width, " ,?!");
        for (int i = 0; i < items.size(); i++) {
            graphics.drawString((String) items.elementAt(i), x, y + graphics.getFont().getHeight() * i, anchor);
        }
    }

    /**
     * Splits text into lines no wider than width in myFont. A line ends at a newline when the text
     * before it fits. Otherwise the longest fitting prefix is found by stepping one character at a
     * time from the previous line's length, then cut back to end just after the last breakPoint
     * character. With ten equal-width characters per line and breakPoint " ", "hello world again"
     * gives "hello ", "world " and "again". On an exception, the lines found so far are returned.
     */
    public static Vector wrapText(final String text2wrap, final Font myFont, final int width, final String breakPoint) {
        final Vector subList = new Vector();
        String text = text2wrap;
        int tempwidth = 1;
        try {
            while (!text.equals("")) {
                int newLine = text.indexOf("\n");
                if (newLine > 0 && myFont.stringWidth(text.substring(0, newLine)) > width) {
                    newLine = -1;
                }
                if (newLine == -1) {
                    // When the remainder is shorter than the previous line's length, it is taken
                    // as one line without being measured.
                    if (tempwidth > text.length()) {
                        newLine = text.length();
                    } else {
                        newLine = tempwidth;
                        int add = 1;
                        // add picks the direction: shrink from a guess that is too wide, grow from
                        // one that fits; the loop stops on the longest fitting prefix or at the
                        // end of the text.
                        if (myFont.stringWidth(text.substring(0, newLine)) > width) {
                            add = -1;
                        }
                        if (newLine < text.length()) {
                            while (myFont.stringWidth(text.substring(0, newLine)) > width || myFont.stringWidth(text.substring(0, newLine + 1)) <= width) {
                                newLine += add;
                                if (newLine == text.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!breakPoint.equals("")) {
                        int lineEnd = newLine;
                        if (newLine < text.length()) {
                            // back up to the last break character, or keep the full line if there is none
                            while (breakPoint.indexOf(text.substring(newLine - 1, newLine)) == -1) {
                                if (--newLine == 0) {
                                    newLine = lineEnd;
                                    break;
                                }
                            }
                        }
                    }
                }
                tempwidth = newLine;
                subList.addElement(text.substring(0, newLine));
                if (newLine == text.length()) {
                    text = "";
                } else {
                    text = text.substring(newLine);
                    // A newline that ended this line is dropped so the next line does not start
                    // with it.
                    if (text.substring(0, 1).equals("\n")) {
                        text = text.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("getSubsection:" + e);
        }
        return subList;
    }
}
