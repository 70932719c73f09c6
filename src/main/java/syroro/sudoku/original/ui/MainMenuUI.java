/*
 * Supplies the main menu with cached localized strings, resource ids for the quit dialog and menu
 * sounds, and factory methods that each return a new instance of a private widget class. Every
 * widget follows the same cycle: init(Context) sets up paints, active() loads drawables and
 * animations, deactive() drops them, and isActive() reports which of the two holds. fadeIn/fadeOut
 * start a transition, update() advances it with TimeManager.getDeltaTime(), and
 * isFadeInStop/isFadeOutStop let the caller poll for its end. The static context, typeface and
 * text arrays are shared by all widgets, so a MainMenuUI must be constructed first, and several
 * draw methods match text by reference against those arrays.
 */
package syroro.sudoku.original.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.ui.Component;
import androidx.ui.Container;
import androidx.util.graphics.AnimateGraphics;
import androidx.util.graphics.ColorFader;
import androidx.util.graphics.GraphicLoader;
import androidx.util.graphics.TextDrawer;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuServer;
import syroro.sudoku.original.full.R;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.ui.MainMenu;

public class MainMenuUI implements MainMenu {

    /**
     * Set by the constructor and read by every widget's active(), so a newer MainMenuUI switches
     * the resource source for all existing widgets too.
     */
    static Context context;
    /**
     * Created on first use by validateTypeface and then shared by every widget's paints.
     */
    private static Typeface typeface;
    /**
     * Static so that nested widget classes can compare a component's text by reference with an
     * entry of these arrays; a getter must have run before such a draw, or the array is still
     * null.
     */
    private static String[] levelsTxt, arcadeTxt, onlineTxt;
    private static String[] profileTxt, statsTxt, bonusTxt, themeTxt;
    /**
     * Unlike the static arrays, this cache belongs to the instance and is not cleared by the
     * constructor.
     */
    private String[] rateTxt;

    /**
     * Clearing the static caches forces each getter to read its strings again from the new
     * context's resources instead of returning arrays built from an earlier one.
     */
    public MainMenuUI(Context c) {
        context = c;
        typeface = null;
        levelsTxt = null;
        arcadeTxt = null;
        onlineTxt = null;
        profileTxt = null;
        statsTxt = null;
        bonusTxt = null;
        themeTxt = null;
    }

    /**
     * Loads the font asset only while the shared field is null, so each widget's init can call
     * this and all of them end up with one Typeface object.
     */
    private static void validateTypeface(Context c) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(c.getAssets(), "cooper_black_std.otf");
    }

    /**
     * Built once, then the same array is returned on every call. Entry 0 is the resume label,
     * which DialogButtonUI recognises by reference to give it its own colors.
     */
    public String[] getLevelsText() {
        if (levelsTxt == null) {
            Resources res = context.getResources();
            levelsTxt = new String[4];
            levelsTxt[0] = res.getString(R.string.lv_resume);
            levelsTxt[1] = res.getString(R.string.lv_easy);
            levelsTxt[2] = res.getString(R.string.lv_medium);
            levelsTxt[3] = res.getString(R.string.lv_hard);
        }
        return levelsTxt;
    }
    
    
    /**
     * Three entries in fixed order: message, yes, no. The message is also written to the log each
     * time the cache is built.
     */
    public String[] getRateText(){
    	if ( rateTxt==null){
    		 Resources res = context.getResources();
    		 rateTxt = new String[3];
    		 // Logged under the tag "ttt" with a "ui/" prefix.
    		 Log.i("ttt", "ui/"+res.getString(R.string.rate_message));
    		 rateTxt[0] = res.getString(R.string.rate_message);
    		 rateTxt[1] = res.getString(R.string.rate_yes);
    		 rateTxt[2] = res.getString(R.string.rate_no);
    	}
    	
    	return rateTxt;
    }

    public String[] getArcadeText() {
        if (arcadeTxt == null) {
            Resources res = context.getResources();
            arcadeTxt = new String[2];
            arcadeTxt[0] = res.getString(R.string.arcade_time);
            arcadeTxt[1] = res.getString(R.string.arcade_9col);
        }
        return arcadeTxt;
    }

    /**
     * Ten entries in fixed order. DialogButtonUI adds a loading animation under entries 2 and 4,
     * and RankingBoxUI uses entry 9 as the title of the ranking board.
     */
    public String[] getOnlineText() {
        if (onlineTxt == null) {
            Resources res = context.getResources();
            onlineTxt = new String[10];
            onlineTxt[0] = res.getString(R.string.online_start);
            onlineTxt[1] = res.getString(R.string.online_rank);
            onlineTxt[2] = res.getString(R.string.online_dl_puzz);
            onlineTxt[3] = res.getString(R.string.online_tomorrow);
            onlineTxt[4] = res.getString(R.string.online_dl_rank);
            onlineTxt[5] = res.getString(R.string.online_play_1st);
            onlineTxt[6] = res.getString(R.string.online_error);
            onlineTxt[7] = res.getString(R.string.online_try);
            onlineTxt[8] = res.getString(R.string.online_quit);
            onlineTxt[9] = res.getString(R.string.online_menu);
        }
        return onlineTxt;
    }

    public String[] getProfileText() {
        if (profileTxt == null) {
            Resources res = context.getResources();
            profileTxt = new String[1];
            profileTxt[0] = res.getString(R.string.profile_title);
        }
        return profileTxt;
    }

    /**
     * Seven labels in the order total played, total completed, used, average, average time, best
     * time, worst time, following the resource names.
     */
    public String[] getStatsText() {
        if (statsTxt == null) {
            Resources res = context.getResources();
            statsTxt = new String[7];
            statsTxt[0] = res.getString(R.string.stats_total_play);
            statsTxt[1] = res.getString(R.string.stats_total_complete);
            statsTxt[2] = res.getString(R.string.stats_used);
            statsTxt[3] = res.getString(R.string.stats_avg_per);
            statsTxt[4] = res.getString(R.string.stats_time_avg);
            statsTxt[5] = res.getString(R.string.stats_time_best);
            statsTxt[6] = res.getString(R.string.stats_time_worst);
        }
        return statsTxt;
    }

    /**
     * BonusItemUI picks its paint and color by reference to these entries: 8 and 9 use the large
     * item font, 7 the mid-size font, 6 a separate color pair, and 4 and 5 are drawn left aligned.
     */
    public String[] getBonusText() {
        if (bonusTxt == null) {
            Resources res = context.getResources();
            bonusTxt = new String[10];
            bonusTxt[0] = res.getString(R.string.bonus_clock);
            bonusTxt[1] = res.getString(R.string.bonus_music);
            bonusTxt[2] = res.getString(R.string.bonus_sound);
            bonusTxt[3] = res.getString(R.string.bonus_warns);
            bonusTxt[4] = res.getString(R.string.bonus_theme);
            bonusTxt[5] = res.getString(R.string.bonus_rename);
            bonusTxt[6] = res.getString(R.string.bonus_reset);
            bonusTxt[7] = res.getString(R.string.bonus_confirm);
            bonusTxt[8] = res.getString(R.string.option_yes);
            bonusTxt[9] = res.getString(R.string.option_no);
        }
        return bonusTxt;
    }

    public String[] getThemeText() {
        if (themeTxt == null) {
            Resources res = context.getResources();
            themeTxt = new String[2];
            for (int i = 0; i < themeTxt.length; i++) // related to the order of theme list
                themeTxt[i] = res.getString(R.string.bonus_theme_0 + i);
        }
        return themeTxt;
    }

    public int getThemeStateID() {
        return -1;
    }

    public MainMenuState.SubMenuState getThemeState() {
        return null;
    }

    /**
     * Every factory call returns a new widget with its own fade and animation state, so the caller
     * has to keep the instance it got rather than call the factory again per frame.
     */
    public Background getBackground() {
        return new BackgroundUI();
    }

    public MenuButton getMenuButton() {
        return new MenuButtonUI();
    }

    public DialogBox getDialogBox() {
        return new DialogBoxUI();
    }

    public DialogButton getDialogButton() {
        return new DialogButtonUI();
    }

    public RankingBox getRankingBox() {
        return new RankingBoxUI();
    }

    public OkBackButton getOkBackButton() {
        return new OkBackButtonUI();
    }

    public ProfileBox getProfileBox() {
        return new ProfileBoxUI();
    }

    public KeyboardButton getKeyboardButton() {
        return new KeyboardButtonUI();
    }

    public StatsBox getStatsBox() {
        return new StatsBoxUI();
    }

    public BonusItem getBonusItem() {
        return new BonusItemUI();
    }

    public GuideBox getGuideBox() {
        return new GuideBoxUI();
    }

    public PageButton getPageButton() {
        return new PageButtonUI();
    }

    public ThemeBox getThemeBox() {
        return null;
    }

    // message dialogs
    public int getStringQuitTitle() {
        // Returns a resource id, not text; the dialog title reuses the application name string.
        return R.string.app_name;
    }

    public int getStringQuitMessage() {
        return R.string.mainmenu_quit;
    }

    public int getStringOptionYes() {
        return R.string.mainmenu_yes;
    }

    public int getStringOptionNo() {
        return R.string.mainmenu_no;
    }

    // sounds
    public int getSoundMenuSelect() {
        // Raw resource ids for the caller to play; the warning sound reuses the play screen's
        // wrong-entry effect.
        return R.raw.sfx_menu_select;
    }

    public int getSoundBackSelect() {
        return R.raw.sfx_menu_back;
    }

    public int getSoundWarnSelect() {
        return R.raw.sfx_play_wrong;
    }

    // UI components

    private static class BackgroundUI extends Background {

        /**
         * The low image is anchored to the bottom of the screen and the top image above it; the
         * logo is drawn separately through drawDecorated.
         */
        private Drawable bgTopG, bgLowG, bgLogo;
        private AnimateGraphics aniLamp, aniRiver, aniSmoke, aniWater;
        /**
         * Intrinsic heights cached by init and used by setSize to place the two background images.
         */
        private int topH, lowH;
        /**
         * Dark overlay whose alpha moves between 127 and 0 to dim or reveal the scene.
         */
        private ColorFader fadeIO;
        /**
         * Two count-up/count-down timers: sign +1 counts up, -1 counts down, 0 holds; time stays
         * within 0..330. Only time[1] sets the logo alpha.
         */
        private int[] sign, time;

        /**
         * Both timers start at 330 with sign 0, so the logo starts fully opaque until hideLogo or
         * a fade on a short screen moves it.
         */
        public BackgroundUI() {
            fadeIO = new ColorFader();
            sign = new int[2];
            time = new int[2];
            time[0] = 330;
            time[1] = 330;
        }

        /**
         * Calls active() first because the heights are read from the drawables it loads; setSize
         * depends on topH and lowH.
         */
        @Override public void init(Context c) {
            active();
            topH = bgTopG.getIntrinsicHeight();
            lowH = bgLowG.getIntrinsicHeight();
        }

        /**
         * Each call builds new AnimateGraphics, so animations restart from their first frame;
         * resources come from the shared static context, not from the parameter.
         */
        @Override public void active() {
            Resources res = context.getResources();
            bgTopG = res.getDrawable(R.drawable.mainmenu_bg_top);
            bgLowG = res.getDrawable(R.drawable.mainmenu_bg_low);
            bgLogo = GraphicLoader.load(res, R.drawable.mainmenu_bg_logo);
            bgTopG.setDither(false);
            bgLowG.setDither(false);
            bgLogo.setDither(false);
            
            aniLamp=new AnimateGraphics();
            aniRiver=new AnimateGraphics();
            aniSmoke=new AnimateGraphics();
            aniWater=new AnimateGraphics();
            
            aniLamp.init(context, R.drawable.mainmenu_ani_lamp);
            aniRiver.init(context, R.drawable.mainmenu_ani_river);
            aniSmoke.init(context, R.drawable.mainmenu_ani_smoke);
            aniWater.init(context, R.drawable.mainmenu_ani_water);
            
            aniLamp.setDither(false);
            aniRiver.setDither(false);
            aniSmoke.setDither(false);
            aniWater.setDither(false);
            
            aniLamp.start();
            aniRiver.start();
            aniSmoke.start();
            aniWater.start();
        }

        /**
         * After this, update, draw and setSize need active() to run again, since they use these
         * references directly.
         */
        @Override public void deactive() {
            bgTopG = null;
            bgLowG = null;
            bgLogo = null;
            aniLamp=null;
            aniRiver=null;
            aniSmoke=null;
            aniWater=null;
        }

        /**
         * All drawables are set and cleared together, so testing one of them stands for the whole
         * set.
         */
        @Override public boolean isActive() {
            return bgTopG != null;
        }

        /**
         * Overlay runs from alpha 127 to 0 over 330. On screens shorter than 640 the logo timer
         * also restarts at 0 and counts up, so the logo fades in with the menu; on taller ones it
         * is pinned at 330.
         */
        @Override public void fadeIn() {
            fadeIO.setStart(127, 0, 0, 0);
            fadeIO.setStop(0, 0, 0, 0);
            fadeIO.setDuration(330);
            fadeIO.start();
            
            if (h < 640) {
                sign[1] = 1;
                time[1] = 0;
            } else {
                sign[1] = 0;
                time[1] = 330;
            }
        }

        /**
         * Overlay rises from 0 to 127. On screens shorter than 640 the logo timer counts down from
         * 330 so the logo fades out; taller screens keep it fully shown.
         */
        @Override public void fadeOut() {
            fadeIO.setStart(0, 0, 0, 0);
            fadeIO.setStop(127, 0, 0, 0);
            fadeIO.setDuration(330);
            fadeIO.start();
            
            if (h < 640) {
                sign[1] = -1;
                time[1] = 330;
            } else {
                sign[1] = 0;
                time[1] = 330;
            }
        }

        /**
         * Both conditions are needed: a finished fade-out also reports isFadeEnd, but its alpha is
         * 127, not 0.
         */
        @Override public boolean isFadeInStop() {
            return fadeIO.isFadeEnd() && fadeIO.getAlpha() == 0;
        }

        @Override public boolean isFadeOutStop() {
            return fadeIO.isFadeEnd() && fadeIO.getAlpha() == 127;
        }

        /**
         * Both timers restart from 0 and count up, bringing the logo alpha from 0 to 255.
         */
        @Override public void showLogo() {
            sign[0] = 1;
            sign[1] = 1;
            time[0] = 0;
            time[1] = 0;
        }

        /**
         * Both timers restart from 330 and count down to 0.
         */
        @Override public void hideLogo() {
            sign[0] = -1;
            sign[1] = -1;
            time[0] = 330;
            time[1] = 330;
        }

        /**
         * Animations are stepped in the same order they are drawn, then the overlay, then the two
         * logo timers.
         */
        @Override public void update() {
            aniWater.update();
            aniSmoke.update();
            aniRiver.update();
            aniLamp.update();
            
            fadeIO.fade();

            // Each timer is clamped at its end and its sign reset to 0. Example: time 300 counting
            // up with a delta of 50 gives 350, which is clamped to 330 and stops the timer.
            for (int i = 0; i < sign.length; i++) {
                if (sign[i] > 0) {
                    time[i] += TimeManager.getDeltaTime();
                    if (time[i] > 330) {
                        time[i] = 330;
                        sign[i] = 0;
                    }
                } else if (sign[i] < 0) {
                    time[i] -= TimeManager.getDeltaTime();
                    if (time[i] < 0) {
                        time[i] = 0;
                        sign[i] = 0;
                    }
                }
            }
            
            // Maps 0..330 onto 0..255; time[1] = 165 gives 0.5 × 255 = 127.5, rounded to 128.
            // Screens taller than 800 ignore the timer and keep the logo opaque.
            int alpha = Math.round((time[1] / 330.0F) * 255.0F);
            if (h > 800) bgLogo.setAlpha(255);
            else bgLogo.setAlpha(alpha);
            
        }

        /**
         * Background images first, then the animations, then the dark overlay over them; a
         * sub-menu passed as parameter is painted last, above the overlay. The logo is left to
         * drawDecorated so the caller chooses its layer.
         */
        @Override public void draw(Canvas c) {
            bgLowG.draw(c);
            bgTopG.draw(c);
            
            aniWater.draw(c);
            aniSmoke.draw(c);
            aniRiver.draw(c);
            aniLamp.draw(c);
            
            fadeIO.draw(c);
            if (parameter != null) ((MainMenuState.SubMenuState) parameter).paint(c);
        }

        @Override public void drawDecorated(Canvas c) {
        	bgLogo.draw(c);
        }

        /**
         * offH is zero when the screen is at least as tall as the low image, otherwise negative by
         * the shortfall; h = 600 with lowH = 700 gives offH = -100, shifting the top image up by
         * 100. The animations are placed at fixed distances from the bottom so they stay over the
         * low image, and the logo is centered within a width of 480 at y 48. Needs active() to
         * have run.
         */
        @Override public void setSize(int w, int h) {
            this.w = w;
            this.h = h;
            int offH = Math.min(h - lowH, 0);
            bgTopG.setBounds(0, offH, 480, topH + offH);
            bgLowG.setBounds(0, h - lowH, 480, h);
            aniLamp.setAllBounds(180, h - 355, aniLamp.getWidth(), aniLamp.getHeight());
            aniRiver.setAllBounds(118, h - 339, aniRiver.getWidth(), aniRiver.getHeight());
            aniSmoke.setAllBounds(36, h - 232, aniSmoke.getWidth(), aniSmoke.getHeight());
            aniWater.setAllBounds(330, h - 273, aniWater.getWidth(), aniWater.getHeight());
            

            int logoW = bgLogo.getIntrinsicWidth();
            int logoH = bgLogo.getIntrinsicHeight();
            int logoX = (480 - logoW) / 2;
            int logoY = 48;
            bgLogo.setBounds(logoX, logoY, logoX + logoW, logoY + logoH);
        }
    }

    private static class MenuButtonUI extends MenuButton {

        /**
         * Seven normal and seven selected images, indexed by the button id passed as parameter.
         */
        private Drawable[] nor, sel;
        private ColorFader fade;

        /**
         * A zero-length fade toward alpha 255 is started and stepped once, so buttons drawn before
         * any fadeIn already use that alpha rather than the fader's initial value.
         */
        public MenuButtonUI() {
            nor = new Drawable[7];
            sel = new Drawable[7];
            fade = new ColorFader();
            fade.setStop(255, 0, 0, 0);
            fade.setDuration(0);
            fade.start();
            fade.fade();
        }

        @Override public void init(Context c) {
            active();
        }

        @Override public void active() {
            Resources res = context.getResources();
            for (int i = 0; i < nor.length; i++) {
                // Resource ids are stepped by two from mainmenu_b1_nor_play and mainmenu_b1_sel_play. So
                // the seven normal and seven selected images must keep their generated ids
                // interleaved in that order, or wrong images load.
                nor[i] = GraphicLoader.load(res, R.drawable.mainmenu_b1_nor_play + i * 2);
                sel[i] = GraphicLoader.load(res, R.drawable.mainmenu_b1_sel_play + i * 2);
                nor[i].setAlpha(255);
                sel[i].setAlpha(255);
                nor[i].setDither(false);
                sel[i].setDither(false);
            }
        }

        @Override public void deactive() {
            for (int i = 0; i < nor.length; i++) {
                nor[i] = null;
                sel[i] = null;
            }
        }

        /**
         * Both arrays are filled and cleared together, so the first normal image stands for all
         * fourteen.
         */
        @Override public boolean isActive() {
            return nor[0] != null;
        }

        @Override public void fadeIn() {
            fade.setStart(0, 0, 0, 0);
            fade.setStop(255, 0, 0, 0);
            fade.setDuration(330);
            fade.start();
        }

        @Override public void fadeOut() {
            fade.setStart(255, 0, 0, 0);
            fade.setStop(0, 0, 0, 0);
            fade.setDuration(330);
            fade.start();
        }

        @Override public boolean isFadeInStop() {
            return fade.isFadeEnd() && fade.getAlpha() == 255;
        }

        @Override public boolean isFadeOutStop() {
            return fade.isFadeEnd() && fade.getAlpha() == 0;
        }

        /**
         * Only the fader changes per frame; the images are chosen in draw from pressed and the id.
         */
        @Override public void update() {
            fade.fade();
        }

        /**
         * The parameter must be an Integer in 0..6. The image fills the component's width but is
         * inset 32 at top and bottom: a component 128 high shows a 64-high image from y + 32 to y
         * + 96.
         */
        @Override public void draw(Canvas c) {
            int id = (Integer) parameter;
            if (pressed) {
                sel[id].setAlpha(fade.getAlpha());
                sel[id].setBounds(x, y + 32, x + w, y + h - 32);
                sel[id].draw(c);
            } else {
                nor[id].setAlpha(fade.getAlpha());
                nor[id].setBounds(x, y + 32, x + w, y + h - 32);
                nor[id].draw(c);
            }
        }

        /**
         * Sizes come from the normal image; the selected image is stretched into the same bounds
         * when drawn.
         */
        @Override public int getWidth(int id) {
            return nor[id].getIntrinsicWidth();
        }

        @Override public int getHeight(int id) {
            return nor[id].getIntrinsicHeight();
        }
    }

    private static class DialogBoxUI extends DialogBox {

        /**
         * The in and out animations of the paper; papW and papH are measured from the out
         * animation and logH shifts the box down to clear the logo.
         */
        private AnimateGraphics paperI, paperO;
        private int papW, papH, logH;
        /**
         * Snapshot of both animations taken by deactive() and replayed by active(), so a dialog
         * resumes mid-animation after its resources are reloaded.
         */
        private boolean visI = false, visO = false;
        private boolean runI = false, runO = false;
        private int posI = 0, posO = 0;

        public DialogBoxUI() {}

        /**
         * Loads the logo drawable only to measure its height; setSize overrides the value with 0
         * on short screens.
         */
        @Override public void init(Context c) {
            logH = c.getResources().getDrawable(R.drawable.mainmenu_bg_logo).getIntrinsicHeight();
        }

        /**
         * Restores the saved visibility, restarts an animation that was running, then seeks to the
         * saved position; on first use all snapshot values are false or 0.
         */
        @Override public void active() {
            paperI = new AnimateGraphics();
            paperO = new AnimateGraphics();
            paperI.init(context, R.drawable.mainmenu_paper_in);
            paperO.init(context, R.drawable.mainmenu_paper_out);
            papW = paperO.getWidth();
            papH = paperO.getHeight();
            paperI.setDither(false);
            paperO.setDither(false);
            paperI.setVisible(visI);
            paperO.setVisible(visO);
            if (runI) paperI.start();
            if (runO) paperO.start();
            paperI.seekTo(posI);
            paperO.seekTo(posO);
        }

        /**
         * The snapshot is taken only while the animations exist, so a second deactive() keeps the
         * first snapshot instead of overwriting it with defaults.
         */
        @Override public void deactive() {
            if (paperI != null) {
                visI = paperI.isVisible();
                visO = paperO.isVisible();
                runI = paperI.isRunning();
                runO = paperO.isRunning();
                posI = paperI.getCurrentPosition();
                posO = paperO.getCurrentPosition();
            }
            paperI = null;
            paperO = null;
        }

        @Override public boolean isActive() {
            return paperI != null;
        }

        /**
         * Only one animation is visible at a time; the in animation plays while the out one is
         * hidden.
         */
        @Override public void fadeIn() {
            paperO.setVisible(false);
            paperI.setVisible(true);
            paperI.start();
        }

        @Override public void fadeOut() {
            paperI.setVisible(false);
            paperO.setVisible(true);
            paperO.start();
        }

        /**
         * Finished means visible and positioned exactly at the animation's duration.
         */
        @Override public boolean isFadeInStop() {
            return paperI.isVisible() && paperI.getCurrentPosition() == paperI.getDuration();
        }

        @Override public boolean isFadeOutStop() {
            return paperO.isVisible() && paperO.getCurrentPosition() == paperO.getDuration();
        }

        /**
         * Both animations are recentered each frame. The vertical position (h - ph + logH) / 2
         * centers the paper shifted down by half the logo height: h = 800, ph = 500, logH = 100
         * gives 200. Here setBounds takes x, y, width and height.
         */
        @Override public void update() {
            paperI.update();
            paperO.update();
            int pw, ph;
            pw = paperI.getWidth();
            ph = paperI.getHeight();
            paperI.setBounds((w - pw) / 2, (h - ph + logH) / 2, pw, ph);
            pw = paperO.getWidth();
            ph = paperO.getHeight();
            paperO.setBounds((w - pw) / 2, (h - ph + logH) / 2, pw, ph);
        }

        @Override public void draw(Canvas c) {
            paperI.draw(c);
            paperO.draw(c);
        }

        @Override public void drawDecorated(Canvas c) {}

        /**
         * Same formula as the per-frame placement in update, using the measured paper height.
         */
        @Override public int getDialogOffset() {
            return (h - papH + logH) / 2;
        }

        @Override public int getDialogWidth() {
            return papW;
        }

        @Override public int getDialogHeight() {
            return papH;
        }

        /**
         * Below 640 the logo offset is dropped; logH stays 0 until init measures it again.
         */
        @Override public void setSize(int w, int h) {
            this.w = w;
            this.h = h;
            if (h < 640) logH = 0;
        }
    }

    private static class DialogButtonUI extends DialogButton {

        private TextDrawer txt;
        private ColorFader fadeIO;
        private AnimateGraphics load;
        private AnimateGraphics inkI, inkO;
        private Drawable brush;
        private Paint font;
        /**
         * Brush flight: durateBrush is the ink-in duration, speedBrush the horizontal step per
         * time unit, diffBrush the time elapsed and ampBrush the arc height.
         */
        private float speedBrush, durateBrush;
        /**
         * brushW is -999 while no brush flight is active; update moves the brush only when it
         * holds another value.
         */
        private int brushX, brushY, brushW = -999, brushH;
        private int diffBrush, ampBrush;
        /**
         * Snapshot of the two ink animations kept across deactive() and active(), like the paper
         * in DialogBoxUI.
         */
        private boolean visI, visO;
        private boolean runI, runO;
        private int posI, posO;

        /**
         * The animations exist from construction; active() replaces them with loaded ones.
         */
        public DialogButtonUI() {
            txt = new TextDrawer();
            fadeIO = new ColorFader();
            load=new AnimateGraphics();
            inkI = new AnimateGraphics();
            inkO = new AnimateGraphics();
            font = new Paint();
        }

        /**
         * Loads the shared typeface before assigning it to the paint; text is centered on both
         * axes in a 340 wide, 64 high line box.
         */
        @Override public void init(Context c) {
            validateTypeface(c);

            txt.setTextHorizontalAlign(TextDrawer.HorizontalAlign.CENTER);
            txt.setTextVerticalAlign(TextDrawer.VerticalAlign.MIDDLE);
            txt.setLineWidth(340.0F);
            txt.setLineHeight(64.0F);

            font.setAntiAlias(true);
            font.setTextAlign(Paint.Align.CENTER);
            font.setTextSize(32.0F);
            font.setTypeface(typeface);
        }

        /**
         * The loading animation always restarts, while the ink animations resume from the snapshot
         * taken by deactive().
         */
        @Override public void active() {
        	load = new AnimateGraphics();
        	inkI = new AnimateGraphics();
            inkO = new AnimateGraphics();
            
            load.init(context, R.drawable.online_loading_ani);
            load.start();
            
            inkI.init(context, R.drawable.mainmenu_ink_in);
            inkO.init(context, R.drawable.mainmenu_ink_out);
            inkI.setDither(false);
            inkO.setDither(false);
            inkI.setVisible(visI);
            inkO.setVisible(visO);
            if (runI) inkI.start();
            if (runO) inkO.start();
            inkI.seekTo(posI);
            inkO.seekTo(posO);

            brush = context.getResources().getDrawable(R.drawable.mainmenu_ink_brush);
            brush.setDither(false);
        }

        /**
         * Snapshot only while the inks exist; the brush is cleared last and isActive tests it.
         */
        @Override public void deactive() {
            if (inkI != null) {
                visI = inkI.isVisible();
                visO = inkO.isVisible();
                runI = inkI.isRunning();
                runO = inkO.isRunning();
                posI = inkI.getCurrentPosition();
                posO = inkO.getCurrentPosition();
            }
            load=null;
            inkI = null;
            inkO = null;
            brush=null;
        }

        @Override public boolean isActive() {
            return brush != null;
        }

        @Override public void fadeIn() {
            fadeIO.setStart(0, 0, 0, 0);
            fadeIO.setStop(255, 0, 0, 0);
            fadeIO.setDuration(330);
            fadeIO.start();
        }

        @Override public void fadeOut() {
            fadeIO.setStart(255, 0, 0, 0);
            fadeIO.setStop(0, 0, 0, 0);
            fadeIO.setDuration(330);
            fadeIO.start();
        }

        /**
         * Only the alpha is checked, without isFadeEnd, so the fade counts as done as soon as it
         * reaches 255.
         */
        @Override public boolean isFadeInStop() {
            return fadeIO.getAlpha() == 255;
        }

        @Override public boolean isFadeOutStop() {
            return fadeIO.getAlpha() == 0;
        }

        /**
         * Centers the ink horizontally on a 480 wide layout and vertically on the target
         * component, 8 lower. The brush starts at the ink's left edge and a quarter of the ink
         * height above its bottom, and moves at iw / duration so it crosses the ink in one play of
         * the animation: iw = 400, duration 400 gives a speed of 1, and ih = 80 gives an arc of
         * 60.
         */
        @Override public void highlightFadeIn(Component<?> pop) {
            int iw = inkI.getWidth();
            int ih = inkI.getHeight();
            int ix = (480 - iw) / 2;
            int iy = pop.getY() + 8 + (pop.getHeight() - ih) / 2;
            durateBrush = inkI.getDuration();
            speedBrush = iw / durateBrush;
            diffBrush = 0;
            ampBrush = ih * 3 / 4;
            inkI.setAllBounds(ix, iy, iw, ih);
            inkO.setAllBounds(ix, iy, iw, ih);
            inkI.setVisible(true);
            inkO.setVisible(false);
            inkI.start();
            inkO.seekTo(0);
            brushX = ix;
            brushY = ampBrush + iy;
            brushW = brush.getIntrinsicWidth();
            brushH = brush.getIntrinsicHeight();
        }

        /**
         * Ignored while the out animation runs, so repeated calls during a fade do not restart it.
         */
        @Override public void highlightFadeOut() {
            if (!inkO.isRunning()) {
                inkI.setVisible(false);
                inkO.setVisible(true);
                inkO.start();
            }
        }

        /**
         * Done once the in animation has stopped and the out animation is still at its first
         * frame.
         */
        @Override public boolean isHighlightFadeInStop() {
            return inkI.isStop() && inkO.getCurrentPosition() == 0;
        }

        @Override public boolean isHighlightFadeOutStop() {
            return inkO.getCurrentPosition() == inkO.getDuration();
        }

        /**
         * The out animation is stepped only while visible; when it stops both inks are hidden,
         * which ends the highlight.
         */
        @Override public void update() {
            inkI.update();
            if (inkO.isVisible()) {
                inkO.update();
                if (inkO.isStop()) {
                    inkI.setVisible(false);
                    inkO.setVisible(false);
                }
            }
            // The brush moves right at constant speed and along a sine arc: at diffBrush =
            // durateBrush / 2 the sine is 1, so by = brushY - ampBrush, the top of the ink; at 0
            // and at the full duration it is back at brushY. Reaching x 480 resets brushW to the
            // -999 marker and ends the flight.
            if (brushW != -999) {
                diffBrush += TimeManager.getDeltaTime();
                int bx = Math.round(brushX + speedBrush * diffBrush);
                int by = Math.round(brushY - ampBrush * (float) Math.sin(diffBrush / durateBrush * Math.PI));
                if (bx >= 480) brushW = -999;
                brush.setBounds(bx, by, bx + brushW, by + brushH);
            }
            fadeIO.fade();
        }

        /**
         * Nothing is drawn without text. A Boolean false parameter halves the alpha, 255 becoming
         * 127. Each color is the fade alpha in the top byte OR-ed with a fixed RGB, and the resume
         * entry of the levels text, matched by reference, gets its own pair of colors.
         */
        @Override public void draw(Canvas c) {
            if (text != null) {
                int alpha = fadeIO.getAlpha();

                if (parameter instanceof Boolean && !(Boolean) parameter) alpha /= 2;

                if (text == levelsTxt[0])
                    font.setColor(pressed ? ((alpha << 24) | 0x2c5478) : ((alpha << 24) | 0x4785bd));
                else
                    font.setColor(pressed ? (alpha << 24) : ((alpha << 24) | 0x755833));
                txt.drawText(c, text, 240.0F, y + (h / 2), font);

                // The two download entries of the online text, matched by reference, also show the
                // loading animation under the text, scaled by the fade so it grows from 0 to full
                // size around x 240. The animation is stepped here, so it advances only while
                // drawn.
                if (text == onlineTxt[2] || text == onlineTxt[4]) {
                    float sc=fadeIO.getAlpha()/255.0F;
                    int lw=load.getWidth();
                    int lh=load.getHeight();
                    y-=lh/2;
                    lw=Math.round(lw*sc);
                    lh=Math.round(lh*sc);
                    load.update();
                    load.setBounds(240-lw/2, y+h*3/4-lh/2, lw, lh);
                    load.draw(c);
                }
            }
        }

        /**
         * Kept apart from draw so the caller can layer the ink highlight and brush independently
         * of the text.
         */
        @Override public void drawHilight(Canvas c) {
            inkI.draw(c);
            inkO.draw(c);
            brush.draw(c);
        }

        @Override public Paint getFont() {
            return font;
        }
    }

    private static class OkBackButtonUI extends OkBackButton {

        private Drawable bck, ok;
        private TextDrawer txt;
        private Paint font;
        /**
         * timer runs between 0 and 330 and sign gives its direction, as in the other timer-driven
         * widgets.
         */
        private int timer = 0, sign = 0;

        public OkBackButtonUI() {
            txt = new TextDrawer();
            font = new Paint();
        }

        @Override public void init(Context c) {
            validateTypeface(c);

            txt.setTextHorizontalAlign(TextDrawer.HorizontalAlign.CENTER);
            txt.setTextVerticalAlign(TextDrawer.VerticalAlign.MIDDLE);
            txt.setLineWidth(340.0F);
            txt.setLineHeight(64.0F);

            font.setAntiAlias(true);
            font.setTextAlign(Paint.Align.CENTER);
            font.setTextSize(32.0F);
            font.setTypeface(typeface);
        }

        @Override public void active() {
            Resources res = context.getResources();
            bck = res.getDrawable(R.drawable.mainmenu_back_button);
            ok = res.getDrawable(R.drawable.mainmenu_ok_button);
            bck.setDither(false);
            ok.setDither(false);
        }

        @Override public void deactive() {
            bck = null;
            ok = null;
        }

        @Override public boolean isActive() {
            return bck != null;
        }

        /**
         * Only sets the direction; update moves the timer and isFadeInStop waits for it to be
         * clamped at exactly 330.
         */
        @Override public void fadeIn() {
            sign = 1;
        }

        @Override public void fadeOut() {
            sign = -1;
        }

        @Override public boolean isFadeInStop() {
            return timer == 330;
        }

        @Override public boolean isFadeOutStop() {
            return timer == 0;
        }

        /**
         * The clamps make the exact comparisons in isFadeInStop and isFadeOutStop reachable even
         * when a delta overshoots the end.
         */
        @Override public void update() {
            if (sign > 0) {
                timer += TimeManager.getDeltaTime();
                if (timer >= 330) {
                    timer = 330;
                    sign = 0;
                }
            } else if (sign < 0) {
                timer -= TimeManager.getDeltaTime();
                if (timer <= 0) {
                    timer = 0;
                    sign = 0;
                }
            }
        }

        /**
         * Pressing shifts the content down by 4. Alpha follows the timer, 165 giving 128. A
         * Boolean parameter selects the OK image, half transparent when false; otherwise a null
         * text draws the back image inset 32 on each side, and a non-null text is drawn centered
         * at x 240.
         */
        @Override public void draw(Canvas c) {
            int d;
            if (pressed)
                d = 4;
            else
                d = 0;
            int a = Math.round((timer / 330.0F) * 255.0F);

            if (parameter instanceof Boolean) { // OK
                int okW = ok.getIntrinsicWidth();
                int okH = ok.getIntrinsicHeight();
                int okX = x + (w - okW) / 2;
                int okY = y + (h - okH) / 2 - 2 + d;
                ok.setAlpha((Boolean) parameter ? a : (a / 2));
                ok.setBounds(okX, okY, okX + okW, okY + okH);
                ok.draw(c);
            } else {
                if (text == null) { // BACK
                    bck.setAlpha(a);
                    bck.setBounds(x + 32, y + d + 32, x + w - 32, y + d + h - 32);
                    bck.draw(c);
                } else {
                    font.setColor(pressed ? (a << 24) : ((a << 24) | 0x755833));
                    txt.drawText(c, text, 240.0F, y + h / 2, font);
                }
            }
        }

        @Override public int getBackWidth() {
            return bck.getIntrinsicWidth();
        }

        @Override public int getBackHeight() {
            return bck.getIntrinsicHeight();
        }

        @Override public int getOkWidth() {
            return ok.getIntrinsicWidth();
        }

        @Override public int getOkHeight() {
            return ok.getIntrinsicHeight();
        }
    }

    private static class RankingBoxUI extends RankingBox {

        private Drawable bgBase;
        private Paint font, title;
        private int cx, cy;
        private int timer = 0, sign = 0;
        /**
         * Indexed by Flag ordinal and sized up to UNKNOWN_CODE, so any Flag constant declared
         * after UNKNOWN_CODE would fall outside the array.
         */
        private Drawable[] flags = new Drawable[SudokuServer.RankRecord.Flag.UNKNOWN_CODE.ordinal() + 1];

        public RankingBoxUI() {
            font = new Paint();
            title = new Paint();
        }

        @Override public void init(Context c) {
            validateTypeface(c);

            font.setAntiAlias(true);
            font.setColor(0xFFFFFFFF);
            font.setTextSize(21.0F);
            font.setTypeface(typeface);

            title.setAntiAlias(true);
            title.setColor(0xFFFFFFFF);
            title.setTextSize(23.0F);
            title.setTypeface(typeface);
        }

        /**
         * Each known country gets its image; any Flag entry not assigned here stays null until
         * drawRecord fills it with the unknown flag image.
         */
        @Override public void active() {
            Resources res = context.getResources();
            bgBase = res.getDrawable(R.drawable.online_rank_board);
            bgBase.setDither(false);

            flags[SudokuServer.RankRecord.Flag.ALGERIA.ordinal()] = res.getDrawable(R.drawable.online_flag_algeria);
            flags[SudokuServer.RankRecord.Flag.ARGENTINA.ordinal()] = res.getDrawable(R.drawable.online_flag_argentina);
            flags[SudokuServer.RankRecord.Flag.AUSTRALIA.ordinal()] = res.getDrawable(R.drawable.online_flag_australia);
            flags[SudokuServer.RankRecord.Flag.BELGIUM.ordinal()] = res.getDrawable(R.drawable.online_flag_belgium);
            flags[SudokuServer.RankRecord.Flag.BRAZIL.ordinal()] = res.getDrawable(R.drawable.online_flag_brazil);
            flags[SudokuServer.RankRecord.Flag.CAMEROON.ordinal()] = res.getDrawable(R.drawable.online_flag_cameroon);
            flags[SudokuServer.RankRecord.Flag.CANADA.ordinal()] = res.getDrawable(R.drawable.online_flag_canada);
            flags[SudokuServer.RankRecord.Flag.CHILE.ordinal()] = res.getDrawable(R.drawable.online_flag_chile);
            flags[SudokuServer.RankRecord.Flag.CHINA.ordinal()] = res.getDrawable(R.drawable.online_flag_china);
            flags[SudokuServer.RankRecord.Flag.CZECH.ordinal()] = res.getDrawable(R.drawable.online_flag_czech);
            flags[SudokuServer.RankRecord.Flag.DENMARK.ordinal()] = res.getDrawable(R.drawable.online_flag_denmark);
            flags[SudokuServer.RankRecord.Flag.FRANCE.ordinal()] = res.getDrawable(R.drawable.online_flag_france);
            flags[SudokuServer.RankRecord.Flag.GERMANY.ordinal()] = res.getDrawable(R.drawable.online_flag_germany);
            flags[SudokuServer.RankRecord.Flag.GHANA.ordinal()] = res.getDrawable(R.drawable.online_flag_ghana);
            flags[SudokuServer.RankRecord.Flag.GREECE.ordinal()] = res.getDrawable(R.drawable.online_flag_greece);
            flags[SudokuServer.RankRecord.Flag.HONDURAS.ordinal()] = res.getDrawable(R.drawable.online_flag_honduras);
            flags[SudokuServer.RankRecord.Flag.ITALY.ordinal()] = res.getDrawable(R.drawable.online_flag_italy);
            flags[SudokuServer.RankRecord.Flag.IVORY_COAST.ordinal()] = res.getDrawable(R.drawable.online_flag_ivory_coast);
            flags[SudokuServer.RankRecord.Flag.JAPAN.ordinal()] = res.getDrawable(R.drawable.online_flag_japan);
            flags[SudokuServer.RankRecord.Flag.KOREA_NORTH.ordinal()] = res.getDrawable(R.drawable.online_flag_korea_north);
            flags[SudokuServer.RankRecord.Flag.KOREA_SOUTH.ordinal()] = res.getDrawable(R.drawable.online_flag_korea_south);
            flags[SudokuServer.RankRecord.Flag.LIECHTENSTEIN.ordinal()] = res.getDrawable(R.drawable.online_flag_liechtenstein);
            flags[SudokuServer.RankRecord.Flag.MEXICO.ordinal()] = res.getDrawable(R.drawable.online_flag_mexico);
            flags[SudokuServer.RankRecord.Flag.NETHERLANDS.ordinal()] = res.getDrawable(R.drawable.online_flag_netherlands);
            flags[SudokuServer.RankRecord.Flag.NEW_ZEALAND.ordinal()] = res.getDrawable(R.drawable.online_flag_new_zealand);
            flags[SudokuServer.RankRecord.Flag.NIGERIA.ordinal()] = res.getDrawable(R.drawable.online_flag_nigeria);
            flags[SudokuServer.RankRecord.Flag.PARAGUAY.ordinal()] = res.getDrawable(R.drawable.online_flag_paraguay);
            flags[SudokuServer.RankRecord.Flag.POLAND.ordinal()] = res.getDrawable(R.drawable.online_flag_poland);
            flags[SudokuServer.RankRecord.Flag.PORTUGAL.ordinal()] = res.getDrawable(R.drawable.online_flag_portugal);
            flags[SudokuServer.RankRecord.Flag.RUSSIAN.ordinal()] = res.getDrawable(R.drawable.online_flag_russian);
            flags[SudokuServer.RankRecord.Flag.SERBIA.ordinal()] = res.getDrawable(R.drawable.online_flag_serbia);
            flags[SudokuServer.RankRecord.Flag.SINGAPORE.ordinal()] = res.getDrawable(R.drawable.online_flag_singapore);
            flags[SudokuServer.RankRecord.Flag.SLOVAKIA.ordinal()] = res.getDrawable(R.drawable.online_flag_slovakia);
            flags[SudokuServer.RankRecord.Flag.SLOVENIA.ordinal()] = res.getDrawable(R.drawable.online_flag_slovenia);
            flags[SudokuServer.RankRecord.Flag.SOUTH_AFRICA.ordinal()] = res.getDrawable(R.drawable.online_flag_south_africa);
            flags[SudokuServer.RankRecord.Flag.SPAIN.ordinal()] = res.getDrawable(R.drawable.online_flag_spain);
            flags[SudokuServer.RankRecord.Flag.SWITZERLAND.ordinal()] = res.getDrawable(R.drawable.online_flag_switzerland);
            flags[SudokuServer.RankRecord.Flag.TAIWAN.ordinal()] = res.getDrawable(R.drawable.online_flag_taiwan);
            flags[SudokuServer.RankRecord.Flag.UNITED_KINGDOM.ordinal()] = res.getDrawable(R.drawable.online_flag_britain);
            flags[SudokuServer.RankRecord.Flag.UNITED_STATES.ordinal()] = res.getDrawable(R.drawable.online_flag_usa);
            flags[SudokuServer.RankRecord.Flag.URUGUAY.ordinal()] = res.getDrawable(R.drawable.online_flag_uruguay);
            flags[SudokuServer.RankRecord.Flag.UNKNOWN_CODE.ordinal()] = res.getDrawable(R.drawable.online_flag_unknown);
        }

        /**
         * Clears every slot, including fallbacks copied in by drawRecord, so the next active() and
         * draw start from the same state.
         */
        @Override public void deactive() {
            bgBase = null;
            for (int i = 0; i < flags.length; i++)
                flags[i] = null;
        }

        @Override public boolean isActive() {
            return bgBase != null;
        }

        @Override public void fadeIn() {
            sign = 1;
        }

        @Override public void fadeOut() {
            sign = -1;
        }

        /**
         * This box uses a longer timer than the buttons, running up to 500.
         */
        @Override public boolean isFadeInStop() {
            return timer == 500;
        }

        @Override public boolean isFadeOutStop() {
            return timer == 0;
        }

        @Override public void update() {
            if (sign > 0) {
                timer += TimeManager.getDeltaTime();
                if (timer >= 500) {
                    timer = 500;
                    sign = 0;
                }
            } else if (sign < 0) {
                timer -= TimeManager.getDeltaTime();
                if (timer <= 0) {
                    timer = 0;
                    sign = 0;
                }
            }
        }

        /**
         * Scales the whole board around (cx, cy) by timer / 500, so timer 250 draws it at half
         * size. The canvas state saved here is restored in drawDecorated, which skips under the
         * same timer == 0 test so saves and restores stay paired.
         */
        @Override public void draw(Canvas c) {
            if (timer == 0) return;

            float sc = (float) timer / 500;
            c.save();
            c.translate(cx, cy);
            c.scale(sc, sc);
            c.translate(-cx, -cy);

            bgBase.draw(c);

            // updateRecord runs before rec, myRec and dateRec are read for this frame.
            updateRecord();
            int offY = getDialogOffset();
            title.setTextAlign(Paint.Align.LEFT);
            c.drawText(onlineTxt[9], 30, offY + 46, title);
            title.setTextAlign(Paint.Align.RIGHT);
            c.drawText(dateRec, 448, offY + 46, title);
            // Rows are 30 apart starting 130 below the board's top; the player's own record, when
            // present, has a fixed row 453 below the top.
            for (int i = 0; i < rec.size(); i++)
                drawRecord(rec.get(i), c, offY + 130 + i * 30);

            if (myRec != null)
                drawRecord(myRec, c, offY + 453);
        }

        /**
         * Fixed columns: rank centered at 48, name left aligned from 88, time right aligned at
         * 363, and the flag centered at 417 with its bottom 4 below the text baseline.
         */
        private void drawRecord(SudokuServer.RankRecord rr, Canvas c, int y) {
            font.setTextAlign(Paint.Align.CENTER);
            c.drawText(rr.rank, 48, y, font);
            font.setTextAlign(Paint.Align.LEFT);
            c.drawText(rr.name, 88, y, font);
            font.setTextAlign(Paint.Align.RIGHT);
            c.drawText(rr.time, 363, y, font);
            int fi = rr.flag.ordinal();
            // fall back to the unknown flag for countries without an image
            if (flags[fi] == null) flags[fi] = flags[flags.length - 1];
            // Example: a 40 wide flag starts at 417 - 20 = 397.
            int fw = flags[fi].getIntrinsicWidth();
            int fh = flags[fi].getIntrinsicHeight();
            int fx = 417 - fw / 2;
            int fy = 4 + y - fh;
            flags[fi].setBounds(fx, fy, fx + fw, fy + fh);
            flags[fi].draw(c);
        }

        @Override public void drawDecorated(Canvas c) {
            if (timer == 0) return;
            c.restore();
        }

        /**
         * Centers the board vertically on the parent's center point.
         */
        @Override public int getDialogOffset() {
            return cy - getDialogHeight() / 2;
        }

        @Override public int getDialogWidth() {
            return bgBase.getIntrinsicWidth();
        }

        @Override public int getDialogHeight() {
            return bgBase.getIntrinsicHeight();
        }

        /**
         * Needs active() to have run. The board is centered within 480 horizontally regardless of
         * cx; cx is kept only as the zoom center used by draw.
         */
        @Override public void setParentCenter(int cx, int cy) {
            this.cx = cx;
            this.cy = cy;
            int bgW = bgBase.getIntrinsicWidth();
            int bgH = bgBase.getIntrinsicHeight();
            int bgX = (480 - bgW) / 2;
            int bgY = getDialogOffset();
            bgBase.setBounds(bgX, bgY, bgX + bgW, bgY + bgH);
        }

        @Override public void setSize(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    private static class ProfileBoxUI extends ProfileBox {

        private AnimateGraphics paperI, paperO;
        private Drawable box;
        /**
         * The same component cast to a container; the enabled state of its first child decides
         * when the box closes.
         */
        private Container<?> comp;
        private Paint font;
        private int papW, papH, logH;
        /**
         * zoom runs 0..1000 with sign as its direction, and cursor cycles 0..999 to blink the text
         * cursor.
         */
        private int sign, zoom, cursor;
        /**
         * Becomes true once the first child has been enabled at full zoom; only after that can its
         * disabling start the close.
         */
        private boolean ready;
        private boolean visI = false, visO = false;
        private boolean runI = false, runO = false;
        private int posI = 0, posO = 0;

        public ProfileBoxUI() {
            font = new Paint();
        }

        /**
         * The component passed in must be a Container, or the cast fails.
         */
        @Override public void setComponent(Component<?> comp) {
            super.setComponent(comp);
            this.comp = (Container<?>) comp;
        }

        /**
         * Also measures the logo height, which shifts the box down like DialogBoxUI unless setSize
         * drops it.
         */
        @Override public void init(Context c) {
            validateTypeface(c);
            logH = c.getResources().getDrawable(R.drawable.mainmenu_bg_logo).getIntrinsicHeight();

            font.setAntiAlias(true);
            font.setTextAlign(Paint.Align.CENTER);
            font.setTextSize(32.0F);
            font.setTypeface(typeface);
        }

        /**
         * Paper animations resume from the snapshot as in DialogBoxUI; the name box is loaded
         * fresh.
         */
        @Override public void active() {
            paperI = new AnimateGraphics();
            paperO = new AnimateGraphics();
            paperI.init(context, R.drawable.mainmenu_paper_in);
            paperO.init(context, R.drawable.mainmenu_paper_out);
            papW = paperO.getWidth();
            papH = paperO.getHeight();
            paperI.setDither(false);
            paperO.setDither(false);
            paperI.setVisible(visI);
            paperO.setVisible(visO);
            if (runI) paperI.start();
            if (runO) paperO.start();
            paperI.seekTo(posI);
            paperO.seekTo(posO);

            box = context.getResources().getDrawable(R.drawable.profile_box);
            box.setDither(false);
        }

        @Override public void deactive() {
            if (paperI != null) {
                visI = paperI.isVisible();
                visO = paperO.isVisible();
                runI = paperI.isRunning();
                runO = paperO.isRunning();
                posI = paperI.getCurrentPosition();
                posO = paperO.getCurrentPosition();
            }
            paperI = null;
            paperO = null;
            box = null;
        }

        @Override public boolean isActive() {
            return paperI != null;
        }

        /**
         * Restarts the zoom, cursor and ready flag, and plays the paper-in animation.
         */
        @Override public void fadeIn() {
            ready = false;
            cursor = 0;
            sign = 1;
            zoom = 0;
            paperO.setVisible(false);
            paperI.setVisible(true);
            paperI.start();
        }

        /**
         * Empty: the close is started by update when the first child becomes disabled.
         */
        @Override public void fadeOut() {}

        @Override public boolean isFadeInStop() {
            return paperI.isVisible() && paperI.getCurrentPosition() == paperI.getDuration();
        }

        @Override public boolean isFadeOutStop() {
            return paperO.isVisible() && paperO.getCurrentPosition() == paperO.getDuration();
        }

        /**
         * Nothing advances while no component is set. Zooming out past 500 swaps to the out paper
         * once, then zoom is clamped at 0. At full zoom the box first waits for the first child to
         * become enabled, then closes when it turns disabled again. The cursor wraps: 980 plus a
         * delta of 50 becomes 30.
         */
        @Override public void update() {
            if (comp != null) {
                if (sign > 0) {
                    zoom += TimeManager.getDeltaTime();
                    if (zoom > 1000) {
                        zoom = 1000;
                        sign = 0;
                    }
                } else if (sign < 0) {
                    zoom -= TimeManager.getDeltaTime();
                    if ((zoom < 500) && paperI.isVisible()) {
                        paperI.setVisible(false);
                        paperO.setVisible(true);
                        paperO.start();
                    }
                    if (zoom < 0) {
                        zoom = 0;
                        sign = 0;
                    }
                }
                if (zoom == 1000) {
                    if (ready) {
                        if (!comp.getComponent(0).isEnable())
                            sign = -1;
                    } else if (comp.getComponent(0).isEnable())
                        ready = true;
                }
                cursor += TimeManager.getDeltaTime();
                if (cursor >= 1000) cursor -= 1000;

                paperI.update();
                paperO.update();
                int pw, ph;
                pw = paperI.getWidth();
                ph = paperI.getHeight();
                paperI.setBounds((w - pw) / 2, (h - ph + logH) / 2, pw, ph);
                pw = paperO.getWidth();
                ph = paperO.getHeight();
                paperO.setBounds((w - pw) / 2, (h - ph + logH) / 2, pw, ph);
            }
        }

        /**
         * The parameter must be a String array of heading then name. The paper is scaled by 480 /
         * papW around its center to span the full width. The box and text alpha stays 0 until zoom
         * 500 and then rises linearly: zoom 750 gives 127.5, rounded to 128.
         */
        @Override public void draw(Canvas c) {
            String head = ((String[]) parameter)[0];
            String name = ((String[]) parameter)[1];
            int offH = getDialogOffset();
            float sc = 480.0F / papW;
            int alpha;
            if (zoom < 500) alpha = 0;
            else alpha = Math.round(((float) (zoom - 500) / 500) * 255.0F);

            int cx = 240;
            int cy = offH + getDialogHeight() / 2;
            c.save();
            c.translate(cx, cy);
            c.scale(sc, sc);
            c.translate(-cx, -cy);
            paperI.draw(c);
            paperO.draw(c);
            c.restore();

            box.setAlpha(alpha);
            box.draw(c);

            font.setColor((alpha << 24) | 0x4785bd);
            c.drawText(head, w / 2, offH + 48, font);
            font.setColor(alpha << 24);
            c.drawText(name, w / 2, offH + 128, font);

            // The cursor shows in the first half of each cycle. The name is centered at w / 2, so
            // shifting the underscore's center by (name width + underscore width) / 2 + 1 puts it
            // just right of the name: widths 100 and 20 give an offset of 61.
            if (cursor < 500) {
                Rect rect = new Rect();
                font.getTextBounds(name, 0, name.length(), rect);
                int wid = rect.right;
                font.getTextBounds("_", 0, 1, rect);
                int cur = rect.right;
                if (name.length() == 0)
                    c.drawText("_", w / 2, offH + 128, font);
                else
                    c.drawText("_", w / 2 + ((wid + cur) * 0.5f + 1), offH + 128, font);
            }
            
        }

        @Override public void drawDecorated(Canvas c) {}

        @Override public int getDialogOffset() {
            return (h - papH + logH) / 2;
        }

        @Override public int getDialogWidth() {
            return papW;
        }

        @Override public int getDialogHeight() {
            return papH;
        }

        /**
         * Needs active() to have run, since the name box is measured here; it sits 94 below the
         * dialog offset and is centered within 480.
         */
        @Override public void setSize(int w, int h) {
            int bgW, bgH, bgX, bgY;

            this.w = w;
            this.h = h;
            if (h < 640) logH = 0;

            bgW = box.getIntrinsicWidth();
            bgH = box.getIntrinsicHeight();
            bgX = (480 - bgW) / 2;
            bgY = getDialogOffset() + 94;
            box.setBounds(bgX, bgY, bgX + bgW, bgY + bgH);
        }
    }

    private static class KeyboardButtonUI extends KeyboardButton {

        private ColorFader fade;
        private Paint font;
        private Drawable iconSp, iconBk;

        public KeyboardButtonUI() {
            fade = new ColorFader();
            font = new Paint();
        }

        @Override public void init(Context c) {
            validateTypeface(c);

            font.setAntiAlias(true);
            font.setTextAlign(Paint.Align.CENTER);
            font.setTextSize(32.0F);
            font.setTypeface(typeface);
        }

        @Override public void active() {
            Resources res = context.getResources();
            iconSp = res.getDrawable(R.drawable.profile_icon_space);
            iconBk = res.getDrawable(R.drawable.profile_icon_delete);
            iconSp.setDither(false);
            iconBk.setDither(false);
        }

        @Override public void deactive() {
            iconSp = null;
            iconBk = null;
        }

        @Override public boolean isActive() {
            return iconSp != null;
        }

        @Override public void fadeIn() {
            fade.setStart(0, 0, 0, 0);
            fade.setStop(255, 0, 0, 0);
            fade.setDuration(330);
            fade.start();
        }

        @Override public void fadeOut() {
            fade.setStart(255, 0, 0, 0);
            fade.setStop(0, 0, 0, 0);
            fade.setDuration(330);
            fade.start();
        }

        @Override public boolean isFadeInStop() {
            return fade.getAlpha() == 255;
        }

        @Override public boolean isFadeOutStop() {
            return fade.getAlpha() == 0;
        }

        @Override public void update() {
            fade.fade();
        }

        /**
         * The parameter must be a Character. With text set, the label is drawn with its baseline
         * at y + 42 plus the press offset; without text, a space character shows the space icon
         * and any other character the delete icon.
         */
        @Override public void draw(Canvas c) {
            char ch = (Character) parameter;
            int d;

            if (pressed)
                d = 4;
            else
                d = 0;
            font.setColor((fade.getAlpha() << 24) | 0x755833);

            if (text != null)
                c.drawText(text, x + w / 2, y + d + 42, font);
            else {
                Drawable icon;
                if (ch == ' ')
                    icon = iconSp;
                else
                    icon = iconBk;

                int iw, ih, ix, iy;
                iw = icon.getIntrinsicWidth();
                ih = icon.getIntrinsicHeight();
                ix = x + (w - iw) / 2;
                iy = y + (h - ih) / 2 + d;
                icon.setAlpha(fade.getAlpha());
                icon.setBounds(ix, iy, ix + iw, iy + ih);
                icon.draw(c);
            }
        }
    }

    private static class StatsBoxUI extends StatsBox {

        /**
         * sBG, papW, papH, logH and font are declared in the StatsBox base class; this subclass
         * only loads, measures and styles them.
         */
        @Override public void init(Context c) {
            validateTypeface(c);
            logH = c.getResources().getDrawable(R.drawable.mainmenu_bg_logo).getIntrinsicHeight();

            font.setAntiAlias(true);
            font.setColor(0xFFFFFFFF);
            font.setTextSize(22.0F);
            font.setTypeface(typeface);
        }

        @Override public void active() {
            sBG = context.getResources().getDrawable(R.drawable.stats_board);
            sBG.setDither(false);
            papW = sBG.getIntrinsicWidth();
            papH = sBG.getIntrinsicHeight();
        }

        @Override public void deactive() {
            sBG = null;
        }

        @Override public boolean isActive() {
            return sBG != null;
        }
    }

    private static class BonusItemUI extends BonusItem {

        private TextDrawer txt;
        private ColorFader fadeIO;
        /**
         * Four check-mark animation pairs, indexed by the Byte parameter of a check-box item, so
         * that value must be 0..3.
         */
        private AnimateGraphics[] checkI, checkO;
        private AnimateGraphics inkI, inkO;
        private Drawable checkBox, brush;
        private Drawable[] arrowN, arrowS;
        private Paint font, bigF, item;
        private float speedBrush, durateBrush;
        private int fadeSign, brushX, brushY, brushW = -999, brushH;
        private int diffBrush, ampBrush;
        /**
         * Snapshot arrays of five: slots 0..3 hold the check-mark animations and slot 4 the ink
         * highlight.
         */
        private boolean[] visI, visO;
        private boolean[] runI, runO;
        private int[] posI, posO;

        public BonusItemUI() {
            txt = new TextDrawer();
            fadeIO = new ColorFader();
            checkI = new AnimateGraphics[4];
            checkO = new AnimateGraphics[4];
            arrowN = new Drawable[2];
            arrowS = new Drawable[2];
            font = new Paint();
            bigF = new Paint();
            item = new Paint();
            visI = new boolean[5];
            visO = new boolean[5];
            runI = new boolean[5];
            runO = new boolean[5];
            posI = new int[5];
            posO = new int[5];
        }

        @Override public void init(Context c) {
            validateTypeface(c);

            txt.setTextHorizontalAlign(TextDrawer.HorizontalAlign.CENTER);
            txt.setTextVerticalAlign(TextDrawer.VerticalAlign.MIDDLE);
            txt.setLineWidth(340.0F);
            txt.setLineHeight(54.0F);

            font.setAntiAlias(true);
            font.setTextAlign(Paint.Align.CENTER);
            font.setTextSize(22.0F);
            font.setTypeface(typeface);

            bigF.setAntiAlias(true);
            bigF.setTextAlign(Paint.Align.CENTER);
            bigF.setTextSize(27.0F);
            bigF.setTypeface(typeface);

            item.setAntiAlias(true);
            item.setTextAlign(Paint.Align.CENTER);
            item.setTextSize(32.0F);
            item.setTypeface(typeface);
        }

        /**
         * Only the first pair is loaded from resources; the other three are built from it with the
         * copy constructor before each pair's snapshot is replayed.
         */
        @Override public void active() {
            checkI[0] = new AnimateGraphics();
            checkO[0] = new AnimateGraphics();
            checkI[0].init(context, R.drawable.bonus_chechbox_ani_in);
            checkO[0].init(context, R.drawable.bonus_chechbox_ani_out);
            checkI[0].setDither(false);
            checkO[0].setDither(false);

            for (int i = 1; i < checkI.length; i++) {
                checkI[i] = new AnimateGraphics(checkI[0]);
                checkO[i] = new AnimateGraphics(checkO[0]);
            }

            for (int i = 0; i < checkI.length; i++) {
                checkI[i].setVisible(visI[i]);
                checkO[i].setVisible(visO[i]);
                if (runI[i]) checkI[i].start();
                if (runO[i]) checkO[i].start();
                checkI[i].seekTo(posI[i]);
                checkO[i].seekTo(posO[i]);
            }

            inkI = new AnimateGraphics();
            inkO = new AnimateGraphics();
            inkI.init(context, R.drawable.mainmenu_ink_in);
            inkO.init(context, R.drawable.mainmenu_ink_out);
            inkI.setDither(false);
            inkO.setDither(false);
            inkI.setVisible(visI[4]);
            inkO.setVisible(visO[4]);
            if (runI[4]) inkI.start();
            if (runO[4]) inkO.start();
            inkI.seekTo(posI[4]);
            inkO.seekTo(posO[4]);

            Resources res = context.getResources();
            checkBox = res.getDrawable(R.drawable.bonus_chechbox_blank);
            arrowN[0] = res.getDrawable(R.drawable.bonus_arrow_nor_l);
            arrowN[1] = res.getDrawable(R.drawable.bonus_arrow_nor_r);
            arrowS[0] = res.getDrawable(R.drawable.bonus_arrow_sel_l);
            arrowS[1] = res.getDrawable(R.drawable.bonus_arrow_sel_r);
            brush = res.getDrawable(R.drawable.mainmenu_ink_brush);
            checkBox.setDither(false);
            arrowN[0].setDither(false);
            arrowN[1].setDither(false);
            arrowS[0].setDither(false);
            arrowS[1].setDither(false);
            brush.setDither(false);
        }

        /**
         * Snapshot and clear the four check-mark pairs, then the ink, then the plain drawables;
         * isActive tests inkI, which is cleared after the snapshot.
         */
        @Override public void deactive() {
            for (int i = 0; i < 4; i++) {
                if (checkI[i] != null) {
                    visI[i] = checkI[i].isVisible();
                    visO[i] = checkO[i].isVisible();
                    runI[i] = checkI[i].isRunning();
                    runO[i] = checkO[i].isRunning();
                    posI[i] = checkI[i].getCurrentPosition();
                    posO[i] = checkO[i].getCurrentPosition();
                }
                checkI[i] = null;
                checkO[i] = null;
            }
            if (inkI != null) {
                visI[4] = inkI.isVisible();
                visO[4] = inkO.isVisible();
                runI[4] = inkI.isRunning();
                runO[4] = inkO.isRunning();
                posI[4] = inkI.getCurrentPosition();
                posO[4] = inkO.getCurrentPosition();
            }
            inkI = null;
            inkO = null;
            checkBox = null;
            arrowN[0] = null;
            arrowN[1] = null;
            arrowS[0] = null;
            arrowS[1] = null;
            brush = null;
        }

        @Override public boolean isActive() {
            return inkI != null;
        }

        /**
         * Every check mark is set to the last frame of its out animation, the one draw shows for
         * items that are not selected, before the items fade in.
         */
        @Override public void fadeIn() {
            for (int i = 0; i < checkI.length; i++) {
                checkI[i].setVisible(false);
                checkO[i].setVisible(true);
                checkO[i].start();
                checkO[i].seekTo(checkO[i].getDuration());
            }
            fadeIO.setStart(0, 0, 0, 0);
            fadeIO.setStop(255, 0, 0, 0);
            fadeIO.setDuration(330);
            fadeIO.start();
            fadeSign = 1;
        }

        @Override public void fadeOut() {
            fadeIO.setStart(255, 0, 0, 0);
            fadeIO.setStop(0, 0, 0, 0);
            fadeIO.setDuration(330);
            fadeIO.start();
            fadeSign = -1;
        }

        /**
         * fadeSign keeps a finished fade-out, or one still in progress, from counting as a
         * finished fade-in, and the reverse for isFadeOutStop.
         */
        @Override public boolean isFadeInStop() {
            return fadeSign == 1 && fadeIO.getAlpha() == 255;
        }

        @Override public boolean isFadeOutStop() {
            return fadeSign == -1 && fadeIO.getAlpha() == 0;
        }

        /**
         * Same brush set-up as DialogButtonUI with a vertical offset of 4. An item whose parameter
         * is Integer 0 gets the ink centered on the item and moved 36 left, and a result of
         * exactly -88 is moved to -22; other items center the ink within 480.
         */
        @Override public void highlightFadeIn(Component<?> pop) {
            int iw = inkI.getWidth();
            int ih = inkI.getHeight();
            int ix, iy = pop.getY() + 4
                    + (pop.getHeight() - ih) / 2;
            durateBrush = inkI.getDuration();
            speedBrush = iw / durateBrush;
            diffBrush = 0;
            ampBrush = ih * 3 / 4;

            Object p = pop.getParameter();
            if (p instanceof Integer && (Integer) p == 0) {
                ix = pop.getX() + (pop.getWidth() - iw) / 2 - 36;
                if (ix == -88)
                    ix = -88 + 66;
            } else
                ix = (480 - iw) / 2;
            inkI.setAllBounds(ix, iy, iw, ih);
            inkO.setAllBounds(ix, iy, iw, ih);
            inkI.setVisible(true);
            inkO.setVisible(false);
            inkI.start();
            inkO.seekTo(0);
            brushX = ix;
            brushY = ampBrush + iy;
            brushW = brush.getIntrinsicWidth();
            brushH = brush.getIntrinsicHeight();
        }

        @Override public void highlightFadeOut() {
            if (!inkO.isRunning()) {
                inkI.setVisible(false);
                inkO.setVisible(true);
                inkO.start();
            }
        }

        @Override public boolean isHighlightFadeInStop() {
            return inkI.isStop() && inkO.getCurrentPosition() == 0;
        }

        @Override public boolean isHighlightFadeOutStop() {
            return inkO.getCurrentPosition() == inkO.getDuration();
        }

        @Override public void update() {
            inkI.update();
            if (inkO.isVisible()) {
                inkO.update();
                if (inkO.isStop()) {
                    inkI.setVisible(false);
                    inkO.setVisible(false);
                }
            }
            // Same sine-arc flight as in DialogButtonUI: rightward at constant speed, highest at
            // half the ink duration.
            if (brushW != -999) {
                diffBrush += TimeManager.getDeltaTime();
                int bx = Math.round(brushX + speedBrush * diffBrush);
                int by = Math.round(brushY - ampBrush * (float) Math.sin(diffBrush / durateBrush * Math.PI));
                if (bx >= 480) bx = -999;
                brush.setBounds(bx, by, bx + brushW, by + brushH);
            }
            fadeIO.fade();
        }

        /**
         * The paint is chosen by matching the text by reference with the bonus strings, and each
         * color is the fade alpha in the top byte over a fixed RGB.
         */
        @Override public void draw(Canvas c) {
            Paint f;

            if (text == bonusTxt[8] || text == bonusTxt[9])
                f = item;
            else if (text == bonusTxt[7])
                f = bigF;
            else
                f = font;
            if (text == bonusTxt[6])
                f.setColor(pressed ? ((fadeIO.getAlpha() << 24) | 0X00bf9f7f) : ((fadeIO.getAlpha() << 24) | 0X00afafaf));
            else
                f.setColor(pressed ? (fadeIO.getAlpha() << 24) : ((fadeIO.getAlpha() << 24) | 0x755833));

            // A Byte parameter marks a check-box row. Nothing is drawn if the component is smaller
            // than the box. When enabled and the animation for the current selected state is
            // hidden, it is shown and started and the other hidden. The mark is drawn only while
            // fading out or at full alpha, so it stays hidden during a fade-in. The label sits 8
            // right of the box.
            if (parameter instanceof Byte) {
                byte i = (Byte) parameter;
                int bw = checkBox.getIntrinsicWidth();
                int bh = checkBox.getIntrinsicHeight();
                int bx = x;
                int by = y + (h - bh) / 2;
                if (w < bw || h < bh) return;

                AnimateGraphics show, hide;
                checkBox.setAlpha(fadeIO.getAlpha());
                checkBox.setBounds(bx, by, bx + bw, by + bh);
                checkBox.draw(c);

                if (selected) {
                    show = checkI[i];
                    hide = checkO[i];
                } else {
                    show = checkO[i];
                    hide = checkI[i];
                }

                if (enabled && !show.isVisible()) {
                    show.setVisible(true);
                    show.start();
                    hide.setVisible(false);
                }
                show.update();

                int cw = show.getWidth();
                int ch = show.getHeight();
                show.setBounds(bx, by + bh - ch, cw, ch);

                if (fadeSign == -1 || fadeIO.getAlpha() == 255)
                    show.draw(c);

                f.setTextAlign(Paint.Align.LEFT);
                c.drawText(text, bx + bw + 8, y + h / 2 + 8, f);
            } else if (parameter instanceof Boolean) {
                // A Boolean parameter draws an arrow: true picks the right arrow, false the left,
                // from the selected set while pressed.
                Drawable arrow = (pressed ? arrowS : arrowN)[(Boolean) parameter ? 1 : 0];
                int aw = arrow.getIntrinsicWidth();
                int ah = arrow.getIntrinsicHeight();
                int ax = x + (w - aw) / 2;
                int ay = y + (h - ah) / 2;
                arrow.setAlpha(fadeIO.getAlpha());
                arrow.setBounds(ax, ay, ax + aw, ay + ah);
                arrow.draw(c);
            } else if (parameter instanceof String[]) {
                // A String array parameter draws only the label: the theme entry left aligned at
                // x, anything else centered on the component.
                if (text == bonusTxt[4]) {
                    f.setTextAlign(Paint.Align.LEFT);
                    txt.drawText(c, text, x, y + h / 2, f);
                } else {
                    f.setTextAlign(Paint.Align.CENTER);
                    txt.drawText(c, text, x + w / 2, y + h / 2, f);
                }
            } else {
                // Any other parameter must be an Integer. Value 1, disabled, with no profile name
                // set, is drawn in the grey also used for the reset entry.
                if (((Integer)parameter)==1 && !enabled && Profile.getProfile().getName()==null)
                	f.setColor(fadeIO.getAlpha() << 24 | 0X00afafaf);
                if (text != null) {
                    if (text == bonusTxt[5]) { // RENAME
                        f.setTextAlign(Paint.Align.LEFT);
                        txt.drawText(c, text, x, y + h / 2, f);
                    } else {
                        f.setTextAlign(Paint.Align.CENTER);
                        txt.drawText(c, text, 240.0F, y + h / 2, f);
                    }
                }
            }
        }

        /**
         * Same highlight layering as DialogButtonUI: ink animations, then the brush on top.
         */
        @Override public void drawHilight(Canvas c) {
            inkI.draw(c);
            inkO.draw(c);
            brush.draw(c);
        }

        @Override public Paint getFont() {
            return font;
        }
    }

    static class GuideBoxUI extends GuideBox {

        private Drawable bg;
        private Paint head, midH, text, sept;
        private Drawable[] icon;
        /**
         * zoom runs 0..500 and drives both the scale of the board and the fade checks; offH is set
         * by setSize.
         */
        private int papW, papH, offH, sign, zoom;

        public GuideBoxUI() {
            icon = new Drawable[2];
            head = new Paint();
            midH = new Paint();
            text = new Paint();
            sept = new Paint();
        }

        @Override public void init(Context c) {
            validateTypeface(c);

            head.setAntiAlias(true);
            head.setTextSize(28.0F);
            head.setTypeface(typeface);

            midH.setAntiAlias(true);
            midH.setTextSize(23.0F);
            midH.setTypeface(typeface);

            text.setAntiAlias(true);
            text.setTextSize(18.0F);
            text.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));

            sept.setAntiAlias(true);
            sept.setTextSize(10.0F);
            sept.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
        }

        @Override public void active() {
            Resources res = context.getResources();
            bg = res.getDrawable(R.drawable.guide_bg);
            papW = bg.getIntrinsicWidth();
            papH = bg.getIntrinsicHeight();

            icon[0] = res.getDrawable(R.drawable.guide_icon_cheat);
            icon[1] = res.getDrawable(R.drawable.guide_icon_solve);
        }

        @Override public void deactive() {
            bg = null;
            icon[0] = null;
            icon[1] = null;
        }

        @Override public boolean isActive() {
            return bg != null;
        }

        /**
         * The base class's fade starts first, then the zoom restarts from 0.
         */
        @Override public void fadeIn() {
            super.fadeIn();
            sign = 1;
            zoom = 0;
        }

        /**
         * Starts from full size even if a fade-in was still in progress.
         */
        @Override public void fadeOut() {
            super.fadeOut();
            sign = -1;
            zoom = 500;
        }

        @Override public boolean isFadeInStop() {
            return zoom == 500;
        }

        @Override public boolean isFadeOutStop() {
            return zoom == 0;
        }

        @Override public void update() {
            super.update();
            if (sign > 0) {
                zoom += TimeManager.getDeltaTime();
                if (zoom > 500) {
                    zoom = 500;
                    sign = 0;
                }
            } else if (sign < 0) {
                zoom -= TimeManager.getDeltaTime();
                if (zoom < 0) {
                    zoom = 0;
                    sign = 0;
                }
            }
        }

        /**
         * Scales the board by zoom / 500 around its center; the saved canvas state stays in effect
         * for everything the base class draws until drawDecorated restores it.
         */
        @Override protected void drawBG(Canvas c) {
            float sc = (float) zoom / 500;
            int cx = 240;
            int cy = offH + getDialogHeight() / 2;
            c.save();
            c.translate(cx, cy);
            c.scale(sc, sc);
            c.translate(-cx, -cy);
            bg.draw(c);
        }

        /**
         * The restore must come after the base class's decorations so they are scaled too, and
         * pairs with the save in drawBG.
         */
        @Override public void drawDecorated(Canvas c) {
            super.drawDecorated(c);
            c.restore();
        }

        /**
         * Builds the content of pages 0..7 from resources on every call, matching getMaximumPage;
         * any other page gives null. Each PageData takes a string or drawable (or null), a paint,
         * an alignment and an optional listener; entries with null content carry only a paint and
         * an alignment. The last entry of page 7 gets a GuideLinkListener bound to this box.
         */
        @Override public PageData[] getContent(int page) {
            Resources res = context.getResources();
            PageData[] datas;

            switch (page) {
                case 0:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_0_0), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_0_1), text, Paint.Align.LEFT, null),
                        new PageData(null, sept, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_grid_visual), null, Paint.Align.CENTER, null)
                    };
                    break;

                case 1:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_1_0), text, Paint.Align.LEFT, null),
                        new PageData(null, text, Paint.Align.LEFT, null),
                        new PageData(null, text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_icon_brush), null, Paint.Align.CENTER, null)
                    };
                    break;

                case 2:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_2_0), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_2_1), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_2_2), text, Paint.Align.LEFT, null),
                        new PageData(null, sept, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_2_3), text, Paint.Align.LEFT, null),
                        new PageData(null, sept, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_2_4), text, Paint.Align.LEFT, null),
                        new PageData(null, sept, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_2_5), text, Paint.Align.LEFT, null),
                        new PageData(null, sept, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_2_6), text, Paint.Align.LEFT, null)
                    };
                    break;

                case 3:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_3_0), midH, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_icon_cheat), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_4_0), text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_icon_solve), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_4_1), text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_icon_pause), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_4_2), text, Paint.Align.LEFT, null)
                    };
                    break;

                case 4:
                    datas = new PageData[] {
                        new PageData(res.getDrawable(R.drawable.guide_icon_pen), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_3_1), text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_icon_pencil), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_3_2), text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_icon_rubber), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_3_3), text, Paint.Align.LEFT, null)
                    };
                    break;

                case 5:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_5_0), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_5_1), text, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_5_2), midH, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_5_3), text, Paint.Align.LEFT, null),
                        new PageData(null, text, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_5_4), midH, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_5_5), text, Paint.Align.LEFT, null)
                    };
                    break;

                case 6:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_6_0), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_6_1), text, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_6_2), text, Paint.Align.LEFT, null),
                        new PageData(null, text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_online), null, Paint.Align.CENTER, null)
                    };
                    break;

                case 7:
                    datas = new PageData[] {
                        new PageData(res.getString(R.string.guide_text_7_0), head, Paint.Align.LEFT, null),
                        new PageData(res.getString(R.string.guide_text_7_1), text, Paint.Align.LEFT, null),
                        new PageData(null, midH, Paint.Align.LEFT, null),
                        new PageData(null, text, Paint.Align.LEFT, null),
                        new PageData(res.getDrawable(R.drawable.guide_logo), null, Paint.Align.CENTER, new GuideLinkListener(this))
                    };
                    break;

                default:
                    datas = null;
            }

            return datas;
        }

        @Override public int getMaximumPage() {
            return 8;
        }

        /**
         * Maps two image codes to the icons loaded by active(); any other code gives null, and
         * code must not be null because equals is called on it.
         */
        @Override public Drawable getImageFromString(String code) {
            if (code.equals("@guide_icon_cheat")) return icon[0];
            if (code.equals("@guide_icon_solve")) return icon[1];
            return null;
        }

        @Override public int getDialogOffset() {
            return offH;
        }

        @Override public int getDialogWidth() {
            return papW;
        }

        @Override public int getDialogHeight() {
            return papH;
        }

        /**
         * offW is the side margin. On screens taller than 800, or too short to give equal top and
         * bottom margins, the board is anchored to the bottom with a bottom margin equal to offW;
         * otherwise it is centered. Example: w = 480, papW = 440 gives offW = 20; with papH = 600,
         * h = 700 centers it at offH = 50, while h = 900 gives 900 - 600 - 20 = 280. Needs
         * active().
         */
        @Override public void setSize(int w, int h) {
            this.w = w;
            this.h = h;

            int offW = (w - papW) / 2;
            if (h > 800 || h < papH + offW * 2)
                offH = h - papH - offW;
            else
                offH = (h - papH) / 2;

            bg.setBounds(offW, offH, offW + papW, offH + papH);
        }

        @Override protected int getColorHilight() {
            // RGB values with a zero alpha byte.
            return 0X00FFFF00;
        }

        @Override protected int getColorNormal() {
            return 0X00FFFFFF;
        }

        @Override protected int getActionSound() {
            return R.raw.sfx_menu_select;
        }
    }

    private static class PageButtonUI extends PageButton {

        private Paint font;
        private Drawable[] prev, next;
        /**
         * time runs 0..330 with sign as direction, as in the other timer-driven widgets.
         */
        private int time, sign;

        public PageButtonUI() {
            prev = new Drawable[2];
            next = new Drawable[2];
            font = new Paint();
        }

        @Override public void init(Context c) {
            validateTypeface(c);

            font.setAntiAlias(true);
            font.setColor(0);
            font.setTextAlign(Paint.Align.CENTER);
            font.setTextSize(26.0F);
            font.setTypeface(typeface);
        }

        @Override public void active() {
            Resources res = context.getResources();
            prev[0] = res.getDrawable(R.drawable.guide_prev_nor);
            prev[1] = res.getDrawable(R.drawable.guide_prev_sel);
            next[0] = res.getDrawable(R.drawable.guide_next_nor);
            next[1] = res.getDrawable(R.drawable.guide_next_sel);
        }

        @Override public void deactive() {
            prev[0] = null;
            prev[1] = null;
            next[0] = null;
            next[1] = null;
        }

        @Override public boolean isActive() {
            return prev[0] != null;
        }

        @Override public void fadeIn() {
            time = 0;
            sign = 1;
        }

        @Override public void fadeOut() {
            time = 330;
            sign = -1;
        }

        /**
         * Requires the timer to have stopped as well as reached its end value.
         */
        @Override public boolean isFadeInStop() {
            return sign == 0 && time == 330;
        }

        @Override public boolean isFadeOutStop() {
            return sign == 0 && time == 0;
        }

        @Override public void update() {
            if (sign > 0) {
                time += TimeManager.getDeltaTime();
                if (time > 330) {
                    time = 330;
                    sign = 0;
                }
            } else if (sign < 0) {
                time -= TimeManager.getDeltaTime();
                if (time < 0) {
                    time = 0;
                    sign = 0;
                }
            }
        }

        /**
         * An Integer parameter draws a page arrow: negative values the previous arrow, zero and
         * positive the next one, with ±1 at half alpha. Any other parameter draws the text 35
         * above the bottom in a black paint whose alpha follows the timer, 330 giving 255.
         */
        @Override public void draw(Canvas c) {
            if (parameter instanceof Integer) {
                int a = Math.round(((float) time / 330) * 255.0F);
                int p = (Integer) parameter;
                if (p == 1 || p == -1)
                    a /= 2;
                Drawable d;
                if (p < 0) d = prev[pressed ? 1 : 0];
                else d = next[pressed ? 1 : 0];
                d.setAlpha(a);
                d.setBounds(x + 32, y + 32,
                        x + w - 32, y + h - 32);
                d.draw(c);
            } else {
                font.setAlpha(Math.round(((float) time / 330) * 255.0F));
                c.drawText(text, x + w / 2, y + h - 35, font);
            }
        }

        /**
         * Both page buttons are sized from the normal previous-page image.
         */
        @Override public int getButtonWidth() {
            return prev[0].getIntrinsicWidth();
        }

        @Override public int getButtonHeight() {
            return prev[0].getIntrinsicHeight();
        }
    }
}
