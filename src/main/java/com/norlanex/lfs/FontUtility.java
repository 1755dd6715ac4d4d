/*
 * Measures the size a block of text takes when drawn with a given font and size. MeasureText pads
 * empty lines through refactorString and splits on newlines. With no width limit it adds one line
 * height per paragraph. With a width limit it adds one line height per wrapped line counted by
 * countLinesWithMaxWidth. All the while it tracks the widest line and packs width and height into
 * one int.
 */
package com.norlanex.lfs;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

class FontUtility
{
    /**
     * A limit of 0 means no limit. Example: a widest line of 120 px and two lines of 30 px return
     * (120 << 16) | 60 = 7864380.
     */
    public static int MeasureText(String strText, String fontName, int fontSize, int maxWidth,int maxHeight)
    {
        // 负数的宽高当作0（不限制）处理
        if(maxWidth < 0)
        {
            maxWidth = 0;
        }

        if(maxHeight < 0)
        {
            maxHeight = 0;
        }

        // 空行前补一个空格
        String localstring = refactorString(strText);

        Paint paint = new Paint();
        // split drops trailing empty strings, so a string of bare newlines would vanish without
        // the spaces refactorString inserts. Example: "\n\n" becomes " \n \n", which splits to two
        // lines instead of none.
        String[] paragraph = localstring.split("\\n");

        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        Typeface tf = Typeface.create(fontName, Typeface.NORMAL);
        paint.setTypeface(tf);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字区域高度
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);
        
        int biggestWidth = 0;
        int allTextHeight = 0;
        
        // Used only when maxHeight > 0. Example: maxHeight 100 and textHeight 30 allow 3 lines.
        int maxValidLines = maxHeight / textHeight;
        
         //不限宽度
        if(maxWidth <= 0)
        {
            int lineCount = 0;
            
            for (String string : paragraph)
            {
            	// 取整数部分+1,不四舍五入
                int lineWidth = (int) Math.ceil(paint.measureText(string));
                
                if(biggestWidth < lineWidth)
                {
                	biggestWidth = lineWidth;
                }
                
                allTextHeight += textHeight;
                
                ++lineCount;

                //大于最大有效高度则不再自动计算
                if(maxHeight > 0 && lineCount >= maxValidLines)
                {
                	break;
                }
            }
        }
        else
        {
        	for (String string : paragraph)
            {
				int lineCount = countLinesWithMaxWidth(string, maxWidth, paint);

                // A wrapped paragraph fills maxWidth, so biggestWidth becomes maxWidth. Once it
                // has, later single lines add height only.
                if (lineCount > 1 || biggestWidth >= maxWidth)
				{
					biggestWidth = maxWidth;
					allTextHeight += lineCount * textHeight;
				}
				else
				{
					// 取整数部分+1,不四舍五入
					int lineWidth = (int) Math.ceil(paint.measureText(string));
					if (biggestWidth < lineWidth)
					{
						biggestWidth = lineWidth;
					}

					allTextHeight += textHeight;
				}
            }
        }

        // 高16位为宽度，低16位为高度
        return	(biggestWidth << 16) | (allTextHeight & 0xffff);
    }
    
    private static String refactorString(String string)
    {
        String strText = string;
        // An empty input becomes a single space, so it still measures as one line.
        if (strText.compareTo("") != 0)
        {
            StringBuilder localstring = new StringBuilder(strText);
            int startIndex = localstring.indexOf("\n");
            int searchIndex = 0;

            while (startIndex != -1)
            {
                // A newline at index 0 or right after another newline starts an empty line. The
                // space goes at searchIndex, which at that point is the start of that line.
                if (startIndex != 0
                        && localstring.charAt(startIndex - 1) != '\n') // 前面有字符
                {
                    searchIndex = startIndex + 1;// 重新检索索引
                } else
                // 前面没有字符--加空格
                {
                    localstring.insert(searchIndex, " ");
                    // Skips past the inserted space and the newline. Example: "a\n\nb" becomes
                    // "a\n \nb".
                    searchIndex = startIndex + 2;
                }
                // A trailing newline gets no space, so "a\n" still splits to the single line "a".
                if (searchIndex > localstring.length()
                        || startIndex == localstring.length()) // 如果索引到了字符串尾了，结束
                {
                    break;
                }

                startIndex = localstring.indexOf("\n", searchIndex);
            }
            strText = localstring.toString();
        } else
        {
            strText = " ";
        }
        return strText;
    }
    
    /**
     * Counts the wrapped lines of one paragraph. A break goes after the last space past
     * startIndex, otherwise one character earlier when the run overflows. A character wider than
     * maxWidth keeps a line of its own. Spaces at the start of a new line are skipped.
     */
    private static int countLinesWithMaxWidth(String string, int maxWidth, Paint paint)
    {
    	int startIndex = 0;

        int length = string.length();
        int lineCount = 1;

        for (int i = 1; i <= length; ++i)
        {
            // Measures the current run from startIndex up to, but not including, i.
            int lineWidth = (int) Math.ceil(paint.measureText(string, startIndex, i));
            
            if (lineWidth >= maxWidth) // 大于范围
            {
            	int tempEndIndex = i;
            	String newString = string.substring(0, tempEndIndex);
            	// The search runs over the whole prefix, so a space found at or before startIndex
            	// belongs to an earlier line and is rejected below.
            	int trimIndex = newString.lastIndexOf(" ");

            	if (trimIndex != -1 && trimIndex > startIndex)
            	{
            		// Breaks after the space. Example: "ab cd" where "ab c" overflows gives a
            		// space at 2, a break at 3 and a next line starting at "c", for 2 lines.
            		tempEndIndex = trimIndex + 1;
            	}
            	else if (lineWidth > maxWidth && tempEndIndex - 1 > startIndex) 
            	{
					--tempEndIndex;
            	}
            	
            	// The for loop's ++i then measures the new line's first character first.
            	i = tempEndIndex;

				// 跳过空白字符
				while (i < length && string.charAt(i) == ' ')
					i++;

				startIndex = i;

				++lineCount;
            }
        }
        
        return lineCount;
    }
}
