/*
 * Draws multi-line, word-wrapped text as one aligned block. drawText splits the string into
 * paragraphs at newlines and words at spaces, and uses lineCheck to find each paragraph's widest
 * line and line count. It sizes the block from these, moves the origin by the chosen horizontal
 * and vertical alignment, then draws each paragraph with drawLine, which wraps the same way and
 * returns how many lines it used.
 */
package androidx.util.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextDrawer
{
    public enum HorizontalAlign
    {
        LEFT,
        CENTER,
        RIGHT,
    }

    public enum VerticalAlign
    {
        TOP,
        MIDDLE,
        BOTTOM,
    }

    private HorizontalAlign hAlign = HorizontalAlign.LEFT;
    private VerticalAlign vAlign = VerticalAlign.TOP;

    private float maxLineW = Float.MAX_VALUE;
    private float lineH = 0.0f;

    public void setTextHorizontalAlign(HorizontalAlign align)
    {
        hAlign = align;
    }

    public void setTextVerticalAlign(VerticalAlign align)
    {
        vAlign = align;
    }

    public void setLineWidth(float lineW)
    {
        maxLineW = lineW;
    }

    public void setLineHeight(float lineH)
    {
        this.lineH = lineH;
    }

    /**
     * Returns the widest wrapped line width and the number of lines. lW starts at minus one space
     * so the first word adds only its own width, and a word wider than the line limit takes a line
     * of its own and ends any line in progress. With limit 100, space 5 and words 60 and 50, the
     * second word makes lW 115, so it wraps and 2 lines are counted.
     */
    private float[] lineCheck(String[] tokens, Paint textPaint)
    {
        int maxNum = 1;
        float maxLineWidth = 0.0f;

        float sW = textPaint.measureText(" ");
        float lW = -sW;

        for (String s : tokens)
        {
            float w = textPaint.measureText(s);

            if(w > maxLineW)
            {
                if(maxLineWidth < w)
                {
                    maxLineWidth = w;
                }

                if(lW > 0.0f)
                {
                    ++maxNum;
                }

                ++maxNum;
                lW = -sW;
            }
            else
            {
                lW += sW + w;

                if (lW > maxLineW)
                {
                    if (maxLineWidth < (lW - sW - w))
                    {
                        maxLineWidth = lW - sW - w;
                    }

                    ++maxNum;

                    lW = w;
                }
            }
        }

        // A paragraph ending on an oversized word has counted an empty line after it, which is
        // removed here.
        if (lW <= 0.0f && maxNum > 1)
        {
            --maxNum;
        }

        return new float[] {maxLineWidth, maxNum};
    }

    private int drawLine(Canvas canvas, String[] tokens, float x, float y, float w, float lineH, Paint textPaint)
    {
        if (tokens.length == 0)
        {
            // A paragraph with no words still takes one line of height.
            return 1;
        }

        // The paint's own text alignment places each line inside the block width w, so x moves to
        // the block's center or right edge.
        switch (textPaint.getTextAlign())
        {
            case CENTER:
                x += w / 2.0f;
                break;
            case RIGHT:
                x += w;
                break;
        }

        int maxNum = 1;

        float sW = textPaint.measureText(" ");
        float lW = -sW;

        StringBuilder buff = new StringBuilder();

        for (String s : tokens)
        {
            float nw = textPaint.measureText(s);

            if(nw > maxLineW)
            {
                if(lW > 0.0f)
                {
                    // Each buffered word carries a leading space, which substring(1) drops.
                    canvas.drawText(buff.substring(1, buff.length()), x, y, textPaint);
                    y += lineH;

                    ++maxNum;
                }

                canvas.drawText(s, x, y, textPaint);
                y += lineH;

                ++maxNum;

                lW = -sW;
                buff = new StringBuilder();
            }
            else
            {
                lW += sW + nw;

                if (lW > maxLineW)
                {
                    canvas.drawText(buff.substring(1, buff.length()), x, y, textPaint);
                    y += lineH;

                    ++maxNum;

                    lW = nw;
                    buff = new StringBuilder();
                }

                buff.append(' ');
                buff.append(s);
            }
        }

        if (lW > 0.0f)
        {
            canvas.drawText(buff.substring(1, buff.length()), x, y, textPaint);
        }

        if (lW <= 0.0f && maxNum > 1)
        {
            --maxNum;
        }

        return maxNum;
    }

    public void drawText(Canvas canvas, String str, float x, float y, Paint textPaint)
    {
        String[] lines = str.split("\n");

        String[][] words = new String[lines.length][];

        for(int i = 0; i < words.length; ++i)
        {
            words[i] = lines[i].split(" ");
        }

        float maxLineWidth = 0.0f;
        int maxNum = 0;

        for (String[] ss : words)
        {
            float[] lineInfo = lineCheck(ss, textPaint);

            if (maxLineWidth < lineInfo[0])
            {
                maxLineWidth = lineInfo[0];
            }

            maxNum += lineInfo[1];
        }

        Rect r = new Rect();
        textPaint.getTextBounds("M", 0, 1, r);

        float capH = -r.top;
        // A line height of 0 means the paint's font spacing is used.
        float newLineH = (lineH == 0.0f) ? (textPaint.getFontSpacing()) : (lineH);
        float w = maxLineWidth;
        float h = maxNum * newLineH;

        switch (hAlign)
        {
            case CENTER:
                x -= w / 2.0f;
                break;
            case RIGHT:
                x -= w;
                break;
        }

        switch (vAlign)
        {
            case MIDDLE:
                y -= h / 2.0f;
                break;
            case BOTTOM:
                y -= h;
                break;
        }

        // Moves y from the block top to the first baseline so the cap height of M sits centered in
        // the line: with line height 40 and cap height 20, the baseline is 30 down.
        y += (newLineH + capH) / 2.0f;

        for (String[] ss : words)
        {
            int num = drawLine(canvas, ss, x, y, w, newLineH, textPaint);
            y += num * newLineH;
        }
    }
}
