/*
 * Plays a timed sequence of drawable frames with an opacity per frame. Frames are collected by
 * add, or by init from a raw text resource, while addList is non-null. build then moves them into
 * the keyFrame array, sets addList to null, fills in missing alphas, loads the drawables and stops
 * at the current time. Each update call advances playTime by TimeManager's frame delta, and
 * updateFrame picks the frame for that time and blends its alpha toward the next frame's, which
 * draw applies. start, stop and reset act only after build.
 */
package androidx.util.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.util.time.TimeManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class AnimateGraphics
{
    /**
     * A frame holds either a resource id still to load (frame null) or a ready Drawable (resID
     * -1); an alpha of -1.0 means none was given and build fills it in.
     */
    private static class KeyFrame
    {
        public Drawable frame;
        public int resID;

        public int duration;
        public float alpha;

        public KeyFrame (int resID, int duration, float alpha)
        {
            frame = null;
            this.resID = resID;

            this.duration = duration;
            this.alpha = alpha;
        }

        public KeyFrame(Drawable frame, int duration, float alpha)
        {
            this.frame = frame;
            resID = -1;

            this.duration = duration;
            this.alpha = alpha;
        }
    }

    /**
     * Non-null only while frames are being collected; build sets it to null, and init, add, build,
     * start, stop and reset test it to tell the collecting and built states apart.
     */
    private List<KeyFrame> addList;
    private KeyFrame[] keyFrame;

    private Drawable currFrame;

    private int playTime;
    /**
     * Sum of the durations passed to add, in the same time units as TimeManager's delta.
     */
    private int maxTime;

    private boolean play;
    private boolean pause;
    private boolean loop;

    private boolean visible;

    /**
     * The frame alpha times 255, rounded, as last computed by updateFrame and set on the current
     * frame in draw.
     */
    private int lastAlpha;

    public AnimateGraphics()
    {
        addList = new ArrayList<KeyFrame>();

        visible = true;
        lastAlpha = 255;
    }

    public AnimateGraphics(AnimateGraphics animateGraphics)
    {
        // The key frames themselves are shared with the source and only the array or list holding
        // them is new, so changes build makes to one object's frames show in the other. A built
        // source gives a built copy and an unbuilt one an unbuilt copy.
        if (animateGraphics.addList == null)
        {
            keyFrame = new KeyFrame[animateGraphics.keyFrame.length];

            for (int i = 0; i < animateGraphics.keyFrame.length; ++i)
            {
                keyFrame[i] = animateGraphics.keyFrame[i];
            }
        }
        else
        {
            addList = new ArrayList<KeyFrame>();

            for (KeyFrame key : animateGraphics.addList)
            {
                addList.add(key);
            }
        }

        currFrame = animateGraphics.currFrame;

        playTime = animateGraphics.playTime;
        maxTime = animateGraphics.maxTime;

        play = animateGraphics.play;
        pause = animateGraphics.pause;
        loop = animateGraphics.loop;

        visible = animateGraphics.visible;
        lastAlpha = animateGraphics.lastAlpha;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }


    public void init(Context context, int afileID)
    {
        init(context, afileID, false);
    }

    public void init(Context context, int afileID, boolean ignoreAlphaG)
    {
        if (addList != null)
        {
            Resources res = context.getResources();
            String pkName = context.getPackageName();

            // Each line holds a drawable resource name, a duration and an optional alpha separated
            // by whitespace, such as "walk1 100 0.5". Reading ends at the end of the stream, an
            // empty line, a line with fewer than two tokens, or a line reading loop in any case,
            // which also turns looping on.
            InputStreamReader inputStream = new InputStreamReader(res.openRawResource(afileID));
            LineNumberReader reader = new LineNumberReader(inputStream);

            try
            {
                String line = reader.readLine();

                while (line != null && line.length() > 0)
                {
                    if (line.equalsIgnoreCase("loop"))
                    {
                        loop = true;
                        break;
                    }

                    String[] token = line.split("\\s+");

                    if (token.length < 2)
                    {
                        break;
                    }

                    // A missing alpha is passed as -1.0, the value build treats as not given.
                    add(res.getIdentifier("@" + token[0], "drawable", pkName), Integer.parseInt(token[1]), (token.length > 2) ? Float.parseFloat(token[2]) : -1.0f);

                    line = reader.readLine();
                }
            }
            catch (Exception e)
            {
                // reading data error!
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                }
            }

            // A read or parse error ends reading but keeps the frames added so far, and build
            // still runs with them.
            build(context, ignoreAlphaG);
        }
    }

    public void add(int resID, int duration, float alpha)
    {
        if (addList != null)
        {
            addList.add(new KeyFrame(resID, duration, alpha));
            maxTime += duration;
        }
    }

    public void add(Drawable frame, int duration, float alpha)
    {
        if (addList != null)
        {
            addList.add(new KeyFrame(frame, duration, alpha));
            maxTime += duration;
        }
    }

    public boolean isLoop()
    {
        return loop;
    }

    public void setLoop(boolean loop)
    {
        this.loop = loop;
    }

    public void build(Context context)
    {
        build(context, false);
    }

    public void build(Context context, boolean ignoreAlphaG)
    {
        if (addList != null)
        {
            keyFrame = new KeyFrame[addList.size()];
            addList.toArray(keyFrame);

            addList.clear();
            addList = null;

            int hasAlphaCount = 0;
            int i;

            for (i = 0; i < keyFrame.length; ++i)
            {
                if(keyFrame[i].alpha != -1.0f)
                {
                    ++hasAlphaCount;
                }
            }

            // With fewer than two given alphas there is nothing to interpolate: with none every
            // frame gets 1.0 and plain drawables, and with one that value is copied to every
            // frame.
            if (hasAlphaCount < 2)
            {
                if (hasAlphaCount == 0)
                {
                    for (i = 0; i < keyFrame.length; ++i)
                    {
                        keyFrame[i].alpha = 1.0f;
                    }

                    loadNormalDrawable(context);
                    stop();

                    return;
                }

                float useAlpha = -1.0f;

                for (i = 0; i < keyFrame.length; ++i)
                {
                    if (keyFrame[i].alpha != -1.0f)
                    {
                        useAlpha = keyFrame[i].alpha;
                        break;
                    }
                }

                for (i = 0; i < keyFrame.length; ++i)
                {
                    keyFrame[i].alpha = useAlpha;
                }

                // Plain resource drawables are used when the single alpha is 1.0 or ignoreAlphaG
                // is set; otherwise frames are loaded through GraphicLoader as AlphaDrawable.
                if(ignoreAlphaG || useAlpha == 1.0f)
                {
                    loadNormalDrawable(context);
                }
                else
                {
                    loadAlphaGDrawable(context);
                }

                stop();

                return;
            }

            // Each frame without an alpha gets one interpolated by time between the nearest frames
            // before (A) and after (B) it that have one, searching around the end of the array
            // when none is found on one side. Frames are filled in order, so a frame filled here
            // serves as A for the ones after it.
            for (i = 0; i < keyFrame.length; ++i)
            {
                if (keyFrame[i].alpha == -1.0f)
                {
                    int alphaIdxA = -1;
                    int alphaIdxB = -1;

                    int currDura = 0;
                    int diffDura;

                    int j;

                    for (j = i - 1; j >= 0; --j)
                    {
                        if (keyFrame[j].alpha != -1.0f)
                        {
                            alphaIdxA = j;
                            break;
                        }
                    }

                    if (alphaIdxA == -1)
                    {
                        for (j = keyFrame.length - 1; j > i; --j)
                        {
                            if (keyFrame[j].alpha != -1.0f)
                            {
                                alphaIdxA = j;
                                break;
                            }
                        }
                    }

                    for (j = i + 1; j < keyFrame.length; ++j)
                    {
                        if (keyFrame[j].alpha != -1.0f)
                        {
                            alphaIdxB = j;
                            break;
                        }
                    }

                    if (alphaIdxB == -1)
                    {
                        for (j = 0; j < i; ++j)
                        {
                            if (keyFrame[j].alpha != -1.0f)
                            {
                                alphaIdxB = j;
                                break;
                            }
                        }
                    }

                    // Times are measured from the start of A: currDura runs to the start of frame
                    // i and diffDura to the start of B. With durations 100, 100, 100 and alphas 0,
                    // unset, 1, i is 1, A is 0, B is 2, currDura 100 and diffDura 200, so frame 1
                    // gets 0.5.
                    if (alphaIdxA < alphaIdxB)
                    {
                        for (j = alphaIdxA; j < i; ++j)
                        {
                            currDura += keyFrame[j].duration;
                        }

                        diffDura = currDura;

                        for (j = i; j < alphaIdxB; ++j)
                        {
                            diffDura += keyFrame[j].duration;
                        }
                    }
                    else if (i > alphaIdxA)
                    {
                        // B lies before i, reached by wrapping, so diffDura runs on from i through
                        // the end of the array and then from frame 0 up to B.
                        for (j = alphaIdxA; j < i; ++j)
                        {
                            currDura += keyFrame[j].duration;
                        }

                        diffDura = currDura;

                        for (j = i; j < keyFrame.length; ++j)
                        {
                            diffDura += keyFrame[j].duration;
                        }

                        for (j = 0; j < alphaIdxB; ++j)
                        {
                            diffDura += keyFrame[j].duration;
                        }
                    }
                    else
                    {
                        // A lies after i, reached by wrapping, so currDura runs from A to the end
                        // of the array and then from frame 0 up to i.
                        for (j = alphaIdxA; j < keyFrame.length; ++j)
                        {
                            currDura += keyFrame[j].duration;
                        }

                        for (j = 0; j < i; ++j)
                        {
                            currDura += keyFrame[j].duration;
                        }

                        diffDura = currDura;

                        for (j = i; j < alphaIdxB; ++j)
                        {
                            diffDura += keyFrame[j].duration;
                        }
                    }

                    float diffAlpha = keyFrame[alphaIdxB].alpha - keyFrame[alphaIdxA].alpha;
                    float currAlpha = keyFrame[alphaIdxA].alpha + ((float)currDura / diffDura) * diffAlpha;

                    keyFrame[i].alpha = currAlpha;
                }
            }

            // With ignoreAlphaG set, allOneAlpha stays true and plain drawables are loaded.
            boolean allOneAlpha = true;

            if (!ignoreAlphaG)
            {
                for (KeyFrame key : keyFrame)
                {
                    if (key.alpha != 1.0f)
                    {
                        allOneAlpha = false;
                        break;
                    }
                }
            }

            if(allOneAlpha)
            {
                loadNormalDrawable(context);
            }
            else
            {
                loadAlphaGDrawable(context);
            }

            // Stopping leaves playTime as it is and shows the frame for it; start must be called
            // to play.
            stop();
        }
    }

    /**
     * Frames added as Drawables are kept, and the others are loaded from their resource id, after
     * which resID is set to -1. The first frame becomes the current one, so build needs at least
     * one frame.
     */
    private void loadNormalDrawable(Context context)
    {
        Resources res = context.getResources();

        for (KeyFrame key : keyFrame)
        {
            if (key.frame == null)
            {
                key.frame = res.getDrawable(key.resID);
                key.resID = -1;
            }
        }

        currFrame = keyFrame[0].frame;
    }

    /**
     * Same as loadNormalDrawable, but resource frames are decoded by GraphicLoader into
     * AlphaDrawable objects.
     */
    private void loadAlphaGDrawable(Context context)
    {
        Resources res = context.getResources();

        for (KeyFrame key : keyFrame)
        {
            if (key.frame == null)
            {
                key.frame = GraphicLoader.load(res, key.resID);
                key.resID = -1;
            }
        }

        currFrame = keyFrame[0].frame;
    }

    public void start()
    {
        if (addList == null)
        {
            playTime = 0;

            play = true;
            pause = false;

            updateFrame();
        }
    }

    public void stop()
    {
        if (addList == null)
        {
            play = false;
            // Setting pause makes update skip advancing time.
            pause = true;

            updateFrame();
        }
    }

    public void reset()
    {
        if (addList == null)
        {
            playTime = 0;
            updateFrame();
        }
    }

    public boolean isRunning()
    {
        return play;
    }

    public boolean isStop()
    {
        return !play;
    }

    /**
     * pause and resume only toggle pause while playing, so they have no effect after stop or after
     * a non-looping run ends.
     */
    public void pause()
    {
        if(play)
        {
            pause = true;
        }
    }

    public void resume()
    {
        if(play)
        {
            pause = false;
        }
    }

    public int getCurrentPosition()
    {
        return playTime;
    }

    public int getDuration()
    {
        return maxTime;
    }

    /**
     * playTime is set as given without wrapping or clamping; updateFrame then shows the frame for
     * it, or the last frame if it lies past the end.
     */
    public void seekTo(int msec)
    {
        playTime = msec;
        updateFrame();
    }

    public void update()
    {
        if (!pause)
        {
            playTime += TimeManager.getDeltaTime();

            // Looping subtracts whole durations until the time falls inside the sequence; for
            // example maxTime 300 and playTime 650 become 50.
            if (loop)
            {
                while (playTime >= maxTime)
                {
                    playTime -= maxTime;
                }
            }
            else if (playTime > maxTime)
            {
                // Running past the end without looping holds the final time and stops; at exactly
                // maxTime play stays on and updateFrame shows the last frame.
                playTime = maxTime;
                play = false;
                pause = true;
            }

            updateFrame();
        }
    }

    private void updateFrame()
    {
        int currTime = 0;

        int i;

        KeyFrame key = null;

        // Finds the first frame whose end time is past playTime, leaving currTime at that frame's
        // start.
        for (i = 0; i < keyFrame.length; ++i)
        {
            key = keyFrame[i];

            if (currTime + key.duration > playTime)
            {
                break;
            }

            currTime += key.duration;
        }

        if (i < keyFrame.length)
        {
            // Alpha blends from this frame's value toward the next frame's, wrapping to frame 0
            // after the last. With durations 100 and 200, alphas 1.0 and 0.0, and playTime 150,
            // frame 1 is chosen, per is 0.25, currA is 0.25 and lastAlpha is 64.
            float per = (float) (playTime - currTime) / key.duration;
            float nextA = (i == keyFrame.length - 1) ? (keyFrame[0].alpha) : (keyFrame[i + 1].alpha);
            float currA = key.alpha + (nextA - key.alpha) * per;

            lastAlpha = Math.round(currA * 255.0f);

            currFrame = key.frame;
        }
        else if(key != null)
        {
            // A playTime at or past the end shows the last frame at its own alpha.
            lastAlpha = Math.round(key.alpha * 255.0f);
            currFrame = key.frame;
        }
    }

    public int getWidth()
    {
        return currFrame.getIntrinsicWidth();
    }

    public int getHeight()
    {
        return currFrame.getIntrinsicHeight();
    }

    /**
     * Only the current frame gets these bounds, so a frame shown later keeps its own; setAllBounds
     * sets every frame.
     */
    public void setBounds(int left, int top, int width, int height)
    {
        currFrame.setBounds(left, top, left + width, top + height);
    }

    public void setAllBounds(int left, int top, int width, int height)
    {
        for (KeyFrame key : keyFrame)
        {
            key.frame.setBounds(left, top, left + width, top + height);
        }
    }

    public void setDither(boolean dither)
    {
        for (KeyFrame key : keyFrame)
        {
            key.frame.setDither(dither);
        }
    }

    public void draw(Canvas canvas)
    {
        if (visible)
        {
            currFrame.setAlpha(lastAlpha);
            currFrame.draw(canvas);
        }
    }
}
