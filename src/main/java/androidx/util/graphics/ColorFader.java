/*
 * Fades a fill color from a start to a stop ARGB value over a set duration. After setStart,
 * setStop and setDuration, start resets the clock to the start color. Each fade call advances the
 * clock by TimeManager's frame delta and recomputes the color, and draw fills the canvas with it.
 */
package androidx.util.graphics;

import android.graphics.Canvas;

import androidx.util.time.TimeManager;

public class ColorFader
{
    private int duration;

    private int startAlpha;
    private int startRed;
    private int startGreen;
    private int startBlue;

    private int stopAlpha;
    private int stopRed;
    private int stopGreen;
    private int stopBlue;

    private int currentAlpha;
    private int currentRed;
    private int currentGreen;
    private int currentBlue;

    /**
     * Time elapsed since start, held at duration once the fade ends; getPosition and isFadeEnd
     * read it.
     */
    private volatile int time;

    private boolean fade;

    public void setStart(int alpha, int red, int green, int blue)
    {
        startAlpha = alpha;
        startRed = red;
        startGreen = green;
        startBlue = blue;
    }

    public void setStop(int alpha, int red, int green, int blue)
    {
        stopAlpha = alpha;
        stopRed = red;
        stopGreen = green;
        stopBlue = blue;
    }

    public int getPosition()
    {
        return time;
    }

    public void setDuration(int msec)
    {
        duration = msec;
    }

    public void start()
    {
        currentAlpha = startAlpha;
        currentRed = startRed;
        currentGreen = startGreen;
        currentBlue = startBlue;

        time = 0;
        fade = true;
    }

    public boolean isFading()
    {
        return fade;
    }

    public void fade()
    {
        if (fade)
        {
            time += TimeManager.getDeltaTime();

            // Reaching the duration snaps every channel exactly to its stop value and ends the
            // fade, so rounding never leaves it short.
            if (time >= duration)
            {
                time = duration;

                fade = false;

                currentAlpha = stopAlpha;
                currentRed = stopRed;
                currentGreen = stopGreen;
                currentBlue = stopBlue;
            }
            else
            {
                // Each channel moves linearly: start alpha 0, stop alpha 255, duration 1000 and
                // time 250 give per 0.25 and alpha round(63.75) = 64.
                float per = (float)time / duration;

                currentAlpha = Math.round(startAlpha + (stopAlpha - startAlpha) * per);
                currentRed = Math.round(startRed + (stopRed - startRed) * per);
                currentGreen = Math.round(startGreen + (stopGreen - startGreen) * per);
                currentBlue = Math.round(startBlue + (stopBlue - startBlue) * per);
            }
        }
    }

    public boolean isFadeEnd()
    {
        // Only the time is checked, so this is true from the start when duration is 0 or less.
        return time >= duration;
    }

    public void draw(Canvas canvas)
    {
        // drawARGB fills the whole clip area, blending over what is already drawn.
        canvas.drawARGB(currentAlpha, currentRed, currentGreen, currentBlue);
    }

    public int getAlpha()
    {
        return currentAlpha;
    }

    public int getRed()
    {
        return currentRed;
    }

    public int getGreen()
    {
        return currentGreen;
    }

    public int getBlue()
    {
        return currentBlue;
    }
}
