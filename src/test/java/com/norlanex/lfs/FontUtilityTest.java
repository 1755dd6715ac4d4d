/*
 * Checks FontUtility.MeasureText against widths and line heights measured here with the same 20 px
 * sans-serif Paint. The result packs width in the upper 16 bits and height in the lower 16; if a
 * line were 40 px wide and 23 px tall the expected value would be 40 << 16 | 23, that is 2621463.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FontUtilityTest
{
    private final Paint paint = new Paint();
    private final int lineHeight;

    public FontUtilityTest()
    {
        paint.setTextSize(20);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // One line's height as the measurement is expected to count it, from top to bottom of the
        // font metrics.
        lineHeight = fm.bottom - fm.top;
    }

    private int width(String text)
    {
        return (int) Math.ceil(paint.measureText(text));
    }

    private static int measure(String text, int maxWidth, int maxHeight)
    {
        return FontUtility.MeasureText(text, "sans-serif", 20, maxWidth, maxHeight);
    }

    @Test
    public void oneLinePacksWidthAndHeight()
    {
        assertEquals(width("Hello") << 16 | lineHeight, measure("Hello", 0, 0));
    }

    @Test
    public void wrappedParagraphIsMaxWidthWide()
    {
        // One pixel more than "Hello" forces "world" onto a second line, and the reported width is
        // maxWidth itself, not the widest line.
        int maxWidth = width("Hello") + 1;
        assertEquals(maxWidth << 16 | 2 * lineHeight, measure("Hello world", maxWidth, 0));
    }

    @Test
    public void emptyLinesCountAsLines()
    {
        assertEquals(width("a") << 16 | 3 * lineHeight, measure("a\n\nb", 0, 0));
        // "a\n\n" yields two lines, "a" and the empty one between the newlines, so a trailing
        // newline opens no third line.
        assertEquals(width("a") << 16 | 2 * lineHeight, measure("a\n\n", 0, 0));
    }

    @Test
    public void maxHeightCapsTheLinesWithoutMaxWidth()
    {
        // Three lines capped at two lines' height report two lines.
        assertEquals(width("a") << 16 | 2 * lineHeight, measure("a\nb\nc", 0, 2 * lineHeight));
    }

    // Real glyph widths: legacy graphics measure 1 px per character, so none is wider than maxWidth.
    // The measurement runs on its own thread, so a loop that never ends fails the test.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void characterWiderThanMaxWidthStillEndsItsLine() throws InterruptedException
    {
        int[] size = new int[1];
        // If measuring never returns, size[0] stays 0 and the width check below fails; the daemon
        // flag keeps that thread from holding the test JVM open.
        Thread measuring = new Thread(() -> size[0] = measure("ab", 1, 0));
        measuring.setDaemon(true);
        measuring.start();
        measuring.join(10000);
        assertEquals(1, size[0] >>> 16);
    }
}
