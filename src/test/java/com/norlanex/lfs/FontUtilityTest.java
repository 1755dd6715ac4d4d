package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        int maxWidth = width("Hello") + 1;
        assertEquals(maxWidth << 16 | 2 * lineHeight, measure("Hello world", maxWidth, 0));
    }

    @Test
    public void emptyLinesCountAsLines()
    {
        assertEquals(width("a") << 16 | 3 * lineHeight, measure("a\n\nb", 0, 0));
        assertEquals(width("a") << 16 | 2 * lineHeight, measure("a\n\n", 0, 0));
    }

    @Test
    public void maxHeightCapsTheLinesWithoutMaxWidth()
    {
        assertEquals(width("a") << 16 | 2 * lineHeight, measure("a\nb\nc", 0, 2 * lineHeight));
    }
}
