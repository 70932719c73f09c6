/*
 * Supplies the concrete Android drawing for the Play interface: each getter returns a new
 * component, and each nested class loads its drawables and strings from resources in active() or
 * init(), releases them in deactive(), and paints them every frame. Per-frame fades and animations
 * advance by TimeManager.getDeltaTime(), so their timers count milliseconds. The static context,
 * typeface and pause-text cache are shared by every nested class, so the constructor has to run
 * before any component loads resources. Horizontal layout assumes a 480-pixel-wide reference with
 * its centre at x = 240, and vertical placement follows getDialogOffset, which is derived from the
 * component height.
 */
package syroro.sudoku.original.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.ui.Button;
import androidx.ui.Component;
import androidx.util.graphics.AnimateGraphics;
import androidx.util.graphics.ColorFader;
import androidx.util.graphics.GraphicLoader;
import androidx.util.time.TimeManager;

import syroro.sudoku.original.full.R;
import syroro.sudoku.ui.Play;

import java.util.Locale;

public class PlayUI implements Play {
	
	/**
	 * Shared by every nested class through active()/init(); a new PlayUI replaces it for
	 * components already handed out.
	 */
	private static Context context;
	
	/**
	 * Null until validateTypeface() first loads it; the constructor clears it so the next use
	 * reloads from the new context.
	 */
	private static Typeface typeface;
	
	/**
	 * Filled lazily by getPauseText(); nested classes compare button texts by reference against
	 * these entries, so they read this array directly and expect it to be filled.
	 */
	private static String[] pauseTxt;
	
	/**
	 * Clears both static caches so the next getPauseText() and validateTypeface() read from the
	 * context given here.
	 */
	public PlayUI(Context c){
		context = c;
		typeface = null;
		pauseTxt = null;
	}
	
	/**
	 * Loads the font asset once; later calls reuse it until the constructor clears it.
	 */
	private static void validateTypeface(Context c){
		if(typeface == null) typeface = Typeface.createFromAsset(c.getAssets(), "cooper_black_std.otf");
	}

	/**
	 * This and the following getters build a fresh instance on each call, so callers own and keep
	 * the returned component.
	 */
	public Play.Background getBackground() {
		return new BackgroundUI();
	}

	public Play.ToolButton getToolButton() {
		return new ToolButtonUI();
	}

	public Play.PenButton getPenButton() {
		return new PenButtonUI();
	}
	
	public Play.GridButton getGridButton(){
		return new GridButtonUI();
	}

	public Play.NumPadButton getNumPadButton() {
		return new NumPadButtonUI();
	}

	public Play.PauseDialog getPauseDialog() {
		return new PauseDialogUI();
	}

	public Play.PauseButton getPauseButton() {
		return new PauseButtonUI();
	}

	/**
	 * The first call builds the 12 strings; later calls return the same array object, which
	 * matters because getItemsFont() and highlightFadeIn() test texts with == and only match these
	 * exact String instances.
	 */
	public String[] getPauseText() {
		if(pauseTxt == null){
			Resources res = context.getResources();
			pauseTxt = new String[12];
			pauseTxt[0] = res.getString(R.string.pause_back);
			pauseTxt[1] = res.getString(R.string.pause_menu);
			pauseTxt[2] = res.getString(R.string.pause_resume);
			pauseTxt[3] = res.getString(R.string.option_yes);
			pauseTxt[4] = res.getString(R.string.option_no);
			pauseTxt[5] = res.getString(R.string.pause_warn);
			pauseTxt[6] = res.getString(R.string.pause_check);	// check solution
			pauseTxt[7] = res.getString(R.string.pause_online);	// online pause dialog
			pauseTxt[8] = res.getString(R.string.pause_reset);
			pauseTxt[9] = res.getString(R.string.online_error);
			pauseTxt[10] = res.getString(R.string.online_try);
			pauseTxt[11] = res.getString(R.string.online_quit);
		}
		return pauseTxt;
	}
	
	/**
	 * Locale.toString() gives language and country joined by an underscore, e.g. "en_US", or just
	 * "en" when no country is set.
	 */
	public String getLocaleCode(){
		return Locale.getDefault().toString();
	}
	
	/**
	 * This and the sound getters below return raw resource ids, not loaded sounds.
	 */
	public int getSoundMenuSelect(){
		return R.raw.sfx_menu_select;
	}
	
	public int getSoundBackSelect(){
		return R.raw.sfx_menu_back;
	}
    
    public int getSoundWrite(){
		return R.raw.sfx_play_write;
	}
    
    public int getSoundErase(){
		return R.raw.sfx_play_erase;
	}
    
    public int getSoundRight(){
		return R.raw.sfx_play_right;
	}
    
    public int getSoundWrong(){
		return R.raw.sfx_play_wrong;
	}
    
    public int getSoundWinning(){
		return R.raw.sfx_play_win;
	}
    
    public int getLoadingAniID(){
		return R.drawable.online_loading_ani;
	}
    
	/**
	 * Paints the board background, timer bar, cell effects and digits, the welcome banner and the
	 * win/lose popups over a white fade.
	 */
	private static class BackgroundUI extends Play.Background {
		
		/**
		 * Loaded in active() and nulled in deactive(); every method that touches them needs the
		 * component to be active.
		 */
		private Drawable bgTop, bgLow, bgMid, bgTim, bgTxt, winPap, winBor, winTxt, losInk, losTxt;
		/**
		 * Intrinsic heights of the top, low, mid and timer bars in that order, cached by
		 * initGraphicsBG() and read by setSize().
		 */
		private int[] bgSubH = new int[4];
		
		/**
		 * Win popup animation, started in active() but advanced only by update() inside
		 * drawGameWin().
		 */
		private AnimateGraphics winAni;
		/**
		 * White overlay shared by both popups; its alpha runs between 0 and 127 over 500 ms.
		 */
		private ColorFader fade = new ColorFader();
		
		/**
		 * 1 draws the win popup, -1 the lose popup, 0 neither; hidePopUp() leaves it as it is, so
		 * the same popup keeps drawing while it fades out.
		 */
		private int showPop = 0;
		
		// Welcome text effect.
		// Negative = invisible.
		// >= 0 is visible.
		private int showTxt = -1;
		
		// Game win/lose popup dialog effect.
		private int sign,time;
		
		/**
		 * Reads the four bar drawables, so active() must already have loaded them or this throws.
		 */
		@Override
		protected void initGraphicsBG(Context c, int theme){
			// Cache the background sub-heights.
			bgSubH[0] = bgTop.getIntrinsicHeight();
			bgSubH[1] = bgLow.getIntrinsicHeight();
			bgSubH[2] = bgMid.getIntrinsicHeight();
			bgSubH[3] = bgTim.getIntrinsicHeight();
		}
		
		/**
		 * Timer digit images are taken as play_num_time_0 + i, which relies on those ids being
		 * consecutive in R. Theme 0 picks the theme_1 bars and any other value picks theme_2.
		 */
		public void active(){
			super.active();
			Resources res = context.getResources();
			// Loading graphics
			for(int i = 0; i < timer.length; i++) timer[i] = res.getDrawable(R.drawable.play_num_time_0+i);
			if(theme == 0){
				bgTop = res.getDrawable(R.drawable.play_theme_1_bg_top);
				bgLow = res.getDrawable(R.drawable.play_theme_1_bg_low);
				bgMid = res.getDrawable(R.drawable.play_theme_1_bg_mid);
				bgTim = res.getDrawable(R.drawable.play_theme_1_bg_tim);
			}else{
				bgTop = res.getDrawable(R.drawable.play_theme_2_bg_top);
				bgLow = res.getDrawable(R.drawable.play_theme_2_bg_low);
				bgMid = res.getDrawable(R.drawable.play_theme_2_bg_mid);
				bgTim = res.getDrawable(R.drawable.play_theme_2_bg_tim);
			}
			bgTxt = GraphicLoader.load(res, R.drawable.play_nor_txt_bg);
			// Disable dither
			bgTop.setDither(false);
			bgLow.setDither(false);
			bgMid.setDither(false);
			bgTim.setDither(false);
			bgTxt.setDither(false);
			// Popup dialog animation
			winAni = new AnimateGraphics();
			// The animation starts now, but its frames move only when drawGameWin() calls
			// update().
			winAni.init(context, R.drawable.play_game_win_ani);
			winAni.start();
			winPap = res.getDrawable(R.drawable.play_game_win_paper);
			winBor = res.getDrawable(R.drawable.play_game_win_border);
			winTxt = res.getDrawable(R.drawable.play_game_win_txt);
			winAni.setDither(false);
			winPap.setDither(false);
			winBor.setDither(false);
			winTxt.setDither(false);
			// Pop lose dialog
			losInk = res.getDrawable(R.drawable.play_game_lose_ink);
			losTxt = res.getDrawable(R.drawable.play_game_lose_txt);
			losInk.setDither(false);
			losTxt.setDither(false);
		}
		
		/**
		 * After this isActive() reports false because bgTop is null.
		 */
		public void deactive(){
			super.deactive();
			for(int i = 0; i < timer.length; i++) timer[i] = null;
			bgTop = null;
			bgLow = null;
			bgMid = null;
			bgTim = null;
			bgTxt = null;
			winAni = null;
			winPap = null;
			winBor = null;
			winTxt = null;
			losInk = null;
			losTxt = null;
		}
		
		public boolean isActive(){
			return super.isActive() && bgTop != null;
		}
		
		public void showWelcomeText(){
			showTxt = 0;
		}
		
		public void hideWelcomeText(){
			// -2000 both hides the banner and makes isWelcomeTextEnd() true straight away.
			showTxt = -2000;
		}
		
		public boolean isWelcomeTextShow(){
			return showTxt >= 0;
		}
		
		public boolean isWelcomeTextEnd(){
			// Ends when draw() has counted up to 2000 ms or when hideWelcomeText() has set -2000.
			return Math.abs(showTxt) >= 2000;
		}
		
		/**
		 * The effect and digit id getters ignore theme, so both themes share these images.
		 */
		protected int getFXSelection(int theme){
			return R.drawable.play_num_sele;
		}
		
		// Correct animation
		protected int getFXCorrect(int theme){
			return R.drawable.play_num_corr;
		}

		// Wrong animation
		protected int getFXWrong(int theme){
			return R.drawable.play_num_wron;
		}
		
		// Duplicate animation
		protected int getFXDuplicate(int theme){
			return R.drawable.play_num_dupl;
		}
		
		// The main puzzle clue.
		protected int getClueImageID(int theme, int id){
			// Digit ids are the base id plus id, which relies on the ten images having consecutive
			// resource ids; the same holds for the getters below.
			return R.drawable.play_num_clue_0 + id;
		}
		
		// The main puzzle grid.
		protected int getGridImageID(int theme, int id){
			return R.drawable.play_num_grid_0 + id;
		}
		
		// The hint grid.
		protected int getHintImageID(int theme, int id){
			return R.drawable.play_num_hint_0 + id;
		}
		
		// The edit grid.
		protected int getEditImageID(int theme, int id){
			return R.drawable.play_num_wrng_0 + id;
		}
		
		// The note grid.
		protected int getNoteImageID(int theme, int id){
			return R.drawable.play_num_note_0 + id;
		}
		
		// The clue colour filter.
		protected int getClueColorID(int theme, int id){
			return R.drawable.play_col_clue_0 + id;
		}
		
		// The main grid colour filter.
		protected int getGridColorID(int theme, int id){
			return R.drawable.play_col_grid_0 + id;
		}
		
		// The hint colour filter.
		protected int getHintColorID(int theme, int id){
			return R.drawable.play_col_hint_0 + id;
		}
		
		// The edit grid colour filter.
		protected int getEditColorID(int theme, int id){
			return R.drawable.play_col_wrng_0 + id;
		}
		
		// The editor note grid colour filter.
		protected int getNoteColorID(int theme, int id){
			return R.drawable.play_col_note_0 + id;
		}
		
		// Get the Y offset of the dialog.
		public int getDialogOffset(){
			// Clamps h - 760 into [-120, 0]: h = 800 gives 0, h = 700 gives -60, h = 600 gives
			// -120.
			return Math.max(Math.min(h - 760, 0), -120);
		}
		
		/**
		 * Needs active() first since it sizes every loaded drawable. With off = -60 the top bar
		 * sits at y = -15 (a quarter of the offset), the mid bar at y = -60, and the low bar stays
		 * pinned to the bottom edge.
		 */
		public void setSize(int width, int height){
			super.setSize(width, height);
			int ww, wh, wx, wy;
			int off = getDialogOffset();
			bgTop.setBounds(0, off / 4, w, off / 4 + bgSubH[0]);
			bgLow.setBounds(0, h - bgSubH[1], w, h);
			bgMid.setBounds(0, off, w, off + bgSubH[2]);
			bgTim.setBounds(timeX, timeY, w + timeX, timeY + bgSubH[3]);
			ww = winAni.getWidth();
			wh = winAni.getHeight();
			// Centres each popup piece on x = 240, the middle of the 480-wide reference layout.
			wx = 240 - ww / 2;
			wy = 340 + off;
			winAni.setAllBounds(wx, wy, ww, wh);
			ww = winPap.getIntrinsicWidth();
			wh = winPap.getIntrinsicHeight();
			wx = 240 - ww / 2;
			wy = 378 + off;
			winPap.setBounds(wx, wy, wx + ww, wy + wh);
			ww = winTxt.getIntrinsicWidth();
			wh = winTxt.getIntrinsicHeight();
			wx = 240 - ww / 2;
			wy = 405 + off;
			// For Chinese the win text bounds reach 30 pixels higher, so the image is drawn 30
			// pixels taller.
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				winTxt.setBounds(wx, wy - 30, wx + ww, wy + wh);
			}else{
				winTxt.setBounds(wx, wy, wx + ww, wy + wh);
			}
			int lw = losInk.getIntrinsicWidth();
			int lh = losInk.getIntrinsicHeight();
			int lx = 240 - lw / 2;
			int ly = 372 + off;
			losInk.setBounds(lx, ly, lx + lw, ly + lh);
			lw = losTxt.getIntrinsicWidth();
			lh = losTxt.getIntrinsicHeight();
			lx = 240 - lw / 2;
			ly = 389 + off;
			losTxt.setBounds(lx, ly, lx + lw, ly + lh);
		}
		
		protected void drawBG(Canvas canvas){
			// Drawn in this order so the later bars cover the earlier ones where they overlap.
			bgTop.draw(canvas);
			bgLow.draw(canvas);
			bgMid.draw(canvas);
			if(showTime) bgTim.draw(canvas);
		}
		
		public void draw(Canvas canvas){
			// Layer order: background, time, warning, focus, digits, then the wrong and correct
			// effects on top.
			drawBG(canvas);
			drawTime(canvas);
			drawEffectWarn(canvas);
			drawFocus(canvas);
			drawDigit(canvas);
			drawEffectWrong(canvas);
			drawEffectCorrect(canvas);
			// The banner timer only advances in 0..1999 and is clamped to 2000, so it stays ended
			// until showWelcomeText() resets it.
			if(showTxt >= 0 && showTxt < 2000){
				showTxt += TimeManager.getDeltaTime();
				if(showTxt > 2000) showTxt = 2000;
			}
		}
		
		/**
		 * Plays a 1000 ms timeline on time, which counts up while sign > 0 and down while sign <
		 * 0. From 0 to 250 ms the paper fades in at zero width, from 250 to 750 ms it widens about
		 * x = 240, and from 750 to 1000 ms the text fades in and the animation grows; at time 500
		 * the paper is at half width and full alpha.
		 */
		private void drawGameWin(Canvas canvas){
			int cx, cy, ww, wh, wx, wy;
			// Update the dialog animation.
			if(sign > 0){
				time += TimeManager.getDeltaTime();
				if(time > 1000){
					time = 1000;
					sign = 0;
				}
			}else if(sign < 0){
				time -= TimeManager.getDeltaTime();
				if(time < 0){
					time = 0;
					sign = 0;
				}
			}
			// Draw the translucent background overlay.
			fade.fade();
			fade.draw(canvas);
			// Draw the popup dialog.
			cx = 240;
			// Scaling pivots on this point, so the paper widens from its centre.
			cy = 422 + getDialogOffset();
			float sc;
			if(time < 250) sc = 0;
			else if(time > 750) sc = 1;
			else sc = (float)(time - 250) / 500;
			int papA;
			if(time < 250) papA = Math.round((float)time / 250 * 255);
			else papA = 255;
			winPap.setAlpha(papA);
			winBor.setAlpha(papA);	// border and ribbon paper
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(sc, 1);
			canvas.translate(-cx, -cy);
			winPap.draw(canvas);
			canvas.restore();
			ww = winBor.getIntrinsicWidth();
			wh = winBor.getIntrinsicHeight();
			// Puts the left ribbon just outside the paper's current left edge; the half-width is
			// integer-divided before scaling, and the second draw mirrors it about x = 240 for the
			// right side.
			wx = 240 - Math.round(winPap.getIntrinsicWidth() / 2 * sc) - ww;
			wy = 364 + getDialogOffset();
			winBor.setBounds(wx, wy, wx + ww, wy + wh);
			winBor.draw(canvas);
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(-1, 1);
			canvas.translate(-cx, -cy);
			winBor.draw(canvas);
			canvas.restore();
			winAni.update();
			// sc is reused for the final phase: time 875 gives 0.5 for both text alpha and
			// animation scale.
			if(time > 750) sc = (float)(time - 750) / 250;
			else sc = 0;
			winTxt.setAlpha(Math.round(255 * sc));
			winTxt.draw(canvas);
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(sc, sc);
			canvas.translate(-cx, -cy);
			winAni.draw(canvas);
			canvas.restore();
		}
		
		/**
		 * The dialog's size follows the overlay alpha, so it grows from nothing to full size over
		 * the 500 ms fade and shrinks the same way on hide; alpha 64 gives a scale of about 0.5.
		 */
		private void drawGameLose(Canvas canvas){
			// Draw the translucent background overlay.
			fade.fade();
			fade.draw(canvas);
			// Draw the popup dialog.
			int cx = 240;
			int cy = 422 + getDialogOffset();
			float sc = (float)fade.getAlpha() / 127;	// 127 is the lose fade to target alpha.
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(sc, sc);
			canvas.translate(-cx, -cy);
			losInk.draw(canvas);
			losTxt.draw(canvas);
			canvas.restore();
		}
		
		public void drawDecorated(Canvas canvas){
			int a, w, h, x, y, off;
			// Draw welcome text.
			if(showTxt > 0){
				// The alpha ramps up over the first 500 ms, holds at 255, then ramps down over the
				// last 500 ms; showTxt = 1750 gives round(127.5) = 128.
				if(showTxt < 500) a = Math.round((float)showTxt / 500 * 255);
				else if(showTxt > 1500) a = Math.round((float)(2000 - showTxt) / 500 * 255);
				else a = 255;
				// The white wash uses half the banner alpha so the board stays visible behind it.
				canvas.drawARGB(a / 2, 255, 255, 255);	// transparent white
				w = bgTxt.getIntrinsicWidth();
				h = bgTxt.getIntrinsicHeight();
				// The locals w and h hide the fields, so this.w is the component width used to
				// centre the banner.
				x = (this.w - w) / 2;
				off = getDialogOffset();
				y = 421 + off - h / 2;
				bgTxt.setAlpha(a);
				bgTxt.setBounds(x, y, x + w, y + h);
				bgTxt.draw(canvas);
			}else{
				// Draw game popup dialog.
				if(showPop == 1) drawGameWin(canvas);
				else if(showPop == -1) drawGameLose(canvas);
			}
		}

		/**
		 * Fades the white overlay to alpha 127 in 500 ms and restarts the win timeline from 0.
		 */
		public void popUpWin(){
			fade.setStart(0, 255, 255, 255);
			fade.setStop(127, 255, 255, 255);
			fade.setDuration(500);
			fade.start();
			showPop = 1;
			sign = 1;
			time = 0;
		}
		
		/**
		 * Leaves sign and time alone because the lose popup scales with the overlay alpha only.
		 */
		public void popUpLose(){
			fade.setStart(0, 255, 255, 255);
			fade.setStop(127, 255, 255, 255);
			fade.setDuration(500);
			fade.start();
			showPop = -1;
		}

		/**
		 * Reverses the overlay fade and runs the win timeline backwards from 1000 ms to 0.
		 */
		public void hidePopUp(){
			fade.setStart(127, 255, 255, 255);
			fade.setStop(0, 255, 255, 255);
			fade.setDuration(500);
			fade.start();
			sign = -1;
			time = 1000;
		}
	}

	/**
	 * Draws the four tool icons, indexed 0 pause, 1 solve, 2 hint and 3 delete, in normal, pressed
	 * and disabled versions.
	 */
	private static class ToolButtonUI extends Play.ToolButton {
		
		public void active(){
			Resources res = context.getResources();
			nor[0] = res.getDrawable(R.drawable.play_tool_pause_nor);
			sel[0] = res.getDrawable(R.drawable.play_tool_pause_sel);
			dis[0] = res.getDrawable(R.drawable.play_tool_pause_dis);
			nor[1] = res.getDrawable(R.drawable.play_tool_solve_nor);
			sel[1] = res.getDrawable(R.drawable.play_tool_solve_sel);
			dis[1] = res.getDrawable(R.drawable.play_tool_solve_dis);
			nor[2] = res.getDrawable(R.drawable.play_tool_hint_nor);
			sel[2] = res.getDrawable(R.drawable.play_tool_hint_sel);
			dis[2] = res.getDrawable(R.drawable.play_tool_hint_dis);
			nor[3] = res.getDrawable(R.drawable.play_tool_del_nor);
			sel[3] = res.getDrawable(R.drawable.play_tool_del_sel);
			dis[3] = res.getDrawable(R.drawable.play_tool_del_dis);
			// Uses nor.length as the bound for all three arrays.
			for(int i = 0; i < nor.length; i++){
				nor[i].setDither(false);
				sel[i].setDither(false);
				dis[i].setDither(false);
			}
		}
		
		public void deactive(){
			for(int i = 0; i < nor.length; i++){
				nor[i] = null;
				sel[i] = null;
				dis[i] = null;
			}
		}
		
		/**
		 * Only nor[0] is checked, since active() fills every slot together and deactive() clears
		 * them together.
		 */
		public boolean isActive(){
			return nor[0] != null;
		}
		
		/**
		 * Icons are drawn at 10/9 of the button size from its top-left corner, so a 90-pixel
		 * button gets a 100-pixel icon that overhangs right and bottom. Pressed wins over enabled,
		 * and anything else draws the disabled image.
		 */
		public void draw(Canvas canvas){
			int i = getIconIndexFromID((Integer)parameter);
			int ww = w * 10 / 9;
			int wh = h * 10 / 9;
			if(pressed){
				sel[i].setBounds(x, y, x + ww, y + wh);
				sel[i].draw(canvas);
			}else if(enabled){
				nor[i].setBounds(x, y, x + ww, y + wh);
				nor[i].draw(canvas);
			}else{
				dis[i].setBounds(x, y, x + ww, y + wh);
				dis[i].draw(canvas);
			}
		}
	}
	
	private static class PenButtonUI extends Play.PenButton {
		
		/**
		 * Loads the four pen animations; draw() shows only the one at index currAni.
		 */
		protected void initAnimate(Context c){
			ani[0].init(c, R.drawable.play_tool_pen_ani_2_0);
			ani[1].init(c, R.drawable.play_tool_pen_ani_0_2);
			ani[2].init(c, R.drawable.play_tool_pen_ani_3_5);
			ani[3].init(c, R.drawable.play_tool_pen_ani_5_3);
		}
		
		public void draw(Canvas canvas){
			int ww = w * 10 / 9;
			int wh = h * 10 / 9;
			// The current animation advances one step per draw before it is painted.
			ani[currAni].update();
			ani[currAni].setBounds(x, y, ww, wh);
			ani[currAni].draw(canvas);
		}
	}
	
	/**
	 * Keeps the inherited behaviour unchanged.
	 */
	private static class GridButtonUI extends Play.GridButton {
	}
	
	private static class NumPadButtonUI extends Play.NumPadButton {
		
		protected int getIDPadNormal(int theme, int i){
			// Theme 0 uses the theme_1 pad images and any other theme the theme_2 ones; i is added
			// to the base id, so the ids must be consecutive.
			return theme == 0 ? R.drawable.play_theme_1_pad_nor_0 + i : R.drawable.play_theme_2_pad_nor_0 + i;
		}
		
		protected int getIDPadSelect(int theme, int i){
			return theme == 0 ? R.drawable.play_theme_1_pad_sel_0 + i : R.drawable.play_theme_2_pad_sel_0 + i;
		}
		
		protected int getIDPadDisable(int theme, int i){
			return theme == 0 ? R.drawable.play_theme_1_pad_dis_0 + i : R.drawable.play_theme_2_pad_dis_0 + i;
		}
		
		// The pad colour number starts from 1, not 0.
		protected int getIDColNormal(int theme, int i){
			// Index 0 stays the theme's pad base; i >= 1 maps to play_col_grid_1 + i - 1, so i = 3
			// gives play_col_grid_1 + 2.
			return i == 0 ? (theme == 0 ? R.drawable.play_theme_1_pad_nor_0 : R.drawable.play_theme_2_pad_nor_0) : R.drawable.play_col_grid_1 + i - 1;
		}
		
		protected int getIDColSelect(int theme, int i){
			return i == 0 ? (theme == 0 ? R.drawable.play_theme_1_pad_sel_0 : R.drawable.play_theme_2_pad_sel_0) : R.drawable.play_col_grid_1 + i - 1;
		}
		
		protected int getIDColDisable(int theme, int i){
			return i == 0 ? (theme == 0 ? R.drawable.play_theme_1_pad_dis_0 : R.drawable.play_theme_2_pad_dis_0) : R.drawable.play_col_grid_1 + i - 1;
		}
		
		/**
		 * Index 0 of each image array is the pad base and parameter picks the symbol drawn on it.
		 */
		public void draw(Canvas canvas){
			int i = (Integer)parameter;
			int yy = y, ww, wh, xx, yd;
			// When the pad is taller than the button, yy moves up by half the difference so the
			// symbol centres on the taller pad.
			if(padH > h) yy -= (padH - h) / 2;
			if(enabled){
				Drawable b, n;
				if(selected){
					b = sel[0];
					n = sel[i];
				}else{
					b = nor[0];
					n = nor[i];
				}
				ww = n.getIntrinsicWidth();
				wh = n.getIntrinsicHeight();
				// A pressed pad is drawn twice, the second copy one pad height higher. The loop
				// lowers the field y itself, not a local copy.
				for(int k = 0; k < (pressed ? 2 : 1); k++){
					b.setBounds(x, y, x + w, y + padH);
					b.draw(canvas);
					xx = x + (w - ww) / 2;
					yd = yy + (padH - wh) / 2;
					// The colour swatch grows by 30% of its size on each side, 1.6 times in all:
					// ww = 40 spans from xx - 12 to xx + 52.
					if(colorMode) n.setBounds(xx - (int)(ww * 0.3), yd - (int)(wh * 0.3), (int)(ww * 1.3) + xx, (int)(wh * 1.3) + yd); //make colour bigger
					else n.setBounds(xx, yd, xx + ww, yd + wh);
					n.draw(canvas);
					y -= padH;
					yy -= (h + padH) / 2;
				}
			}else{
				dis[0].setBounds(x, y, x + w, y + padH);
				dis[0].draw(canvas);
				ww = dis[i].getIntrinsicWidth();
				wh = dis[i].getIntrinsicHeight();
				xx = x + (w - ww) / 2;
				yd = yy + (padH - wh) / 2;
				// Disabled colours are drawn at half alpha; the alpha is restored to 255 once
				// drawing ends.
				if(colorMode) dis[i].setAlpha(127);	// make colours transparent
				if(colorMode) dis[i].setBounds(xx - (int)(ww * 0.3), yd - (int)(wh * 0.3), (int)(ww * 1.3) + xx, (int)(wh * 1.3) + yd); //make colour bigger
				else dis[i].setBounds(xx, yd, xx + ww, yd + wh);
				dis[i].draw(canvas);
				// Resets the alpha after the drawable has been drawn at 127 for colorMode, so later
				// draws of the same drawable are opaque again.
				if(colorMode) dis[i].setAlpha(255);
			}
		}
	}

	/**
	 * Draws the pause dialog as a paper sheet and ribbon that unfold from x = 240 and mirror to
	 * the right, over a darkening overlay.
	 */
	private static class PauseDialogUI extends Play.PauseDialog {
		
		/**
		 * Loaded in init() and reloaded in active(); nulled by deactive().
		 */
		private Drawable bgDialog, bgBorder;
		
		/**
		 * title is black 32 px, big is brown 32 px, item is brown 24 px bold sans-serif and font
		 * is brown 24 px; big, font and title use the shared typeface.
		 */
		private Paint title,big,item,font;
		
		/**
		 * Dialog labels; index 4 is the separator " :".
		 */
		private String txt[];
		
		// Fade effect.
		private boolean fade = false;
		/**
		 * Fade timeline in ms: 0 to 500 is the fade-in, 500 to 1000 the fade-out.
		 */
		private int time = 0;
		
		protected int getHilightBGID(){
			return R.drawable.play_pause_hilight;
		}

		protected int getSolveIconID(){
			return R.drawable.play_pause_icon_solve;
		}

		protected int getHintsIconID(){
			return R.drawable.play_pause_icon_hints;
		}

		/**
		 * Builds texts and paints once; later active() calls reload only the two drawables.
		 */
		public void init(Context c, int theme){
			super.init(c, theme);
			Resources res = c.getResources();
			bgDialog = res.getDrawable(R.drawable.play_pause_paper_base);
			bgBorder = res.getDrawable(R.drawable.play_pause_paper_border);
			// Disable dither
			bgDialog.setDither(false);
			bgBorder.setDither(false);
			// Pause dialog texts.
			txt = new String[5];
			// Calls into validateTypeface() below rely on the static context's assets being
			// reachable through c.
			txt[0] = res.getString(R.string.pause_pause);
			txt[1] = res.getString(R.string.pause_elapse);
			txt[2] = res.getString(R.string.pause_remain);
			txt[3] = res.getString(R.string.pause_best);
			txt[4] = " :";
			validateTypeface(c);
			big = new Paint();
			big.setAntiAlias(true);
			big.setColor(0xFF755833);
			big.setTextSize(32);
			big.setTypeface(typeface);
			item = new Paint();
			item.setAntiAlias(true);
			item.setColor(0xFF755833);
			item.setTextSize(24);
			item.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			font = new Paint();
			font.setAntiAlias(true);
			font.setColor(0xFF755833);
			font.setTextSize(24);
			font.setTypeface(typeface);
			title = new Paint();
			title.setAntiAlias(true);
			title.setColor(0xFF000000);
			title.setTextSize(32);
			title.setTypeface(typeface);
		}
		
		public void active(){
			super.active();
			Resources res = context.getResources();
			bgDialog = res.getDrawable(R.drawable.play_pause_paper_base);
			bgBorder = res.getDrawable(R.drawable.play_pause_paper_border);
			// Disable dither
			bgDialog.setDither(false);
			bgBorder.setDither(false);
		}
		
		public void deactive(){
			super.deactive();
			bgDialog = null;
			bgBorder = null;
		}
		
		public boolean isActive(){
			return super.isActive() && bgDialog != null;
		}
		
		public void fadeIn(){
			super.fadeIn();
			fade = true;
			time = 0;
		}
		
		public void fadeOut(){
			fade = true;
			time = 500;
		}
		
		public boolean isFadeInStop(){
			// fadeOut() also starts at 500, but with fade set, so this stays false until a fade-in
			// has actually finished.
			return !fade && time == 500;
		}
		
		public boolean isFadeOutStop(){
			return !fade && time == 1000;
		}
		
		public int getDialogOffset(){
			// The background's clamped offset plus 164: h = 700 gives -60 + 164 = 104.
			return Math.max(Math.min(h - 760, 0), -120) + 164;
		}
		
		public int getDialogWidth(){
			// Paper and ribbon are each drawn twice, once on each side of x = 240, hence the
			// doubling.
			return (bgDialog.getIntrinsicWidth() + bgBorder.getIntrinsicWidth()) * 2;
		}
		
		public int getDialogHeight(){
			return bgBorder.getIntrinsicHeight();
		}
		
		protected String[] getText(){
			return txt;
		}
		
		protected Paint getTitleFont(){
			return title;
		}
		
		protected Paint getItemsFont(String t){
			// Compares by reference, so only the exact String objects from getPauseText() match;
			// indices 5-7 get font, 8-9 get big, and any other text gets item. pauseTxt must
			// already be filled.
			if(t == pauseTxt[5] || t == pauseTxt[6] || t == pauseTxt[7]) return font;
			else if(t == pauseTxt[8] || t == pauseTxt[9]) return big;
			else return item;
		}
		
		protected boolean isFadeTitle(){
			return true;
		}
		
		/**
		 * The counter stops at 500 when fading in from 0 and at 1000 when fading out from 500.
		 */
		protected void drawBG(Canvas canvas){
			// Update fade time counter.
			if(fade){
				if(time < 500){
					time += TimeManager.getDeltaTime();
					if(time >= 500){
						time = 500;
						fade = false;
					}
				}else{
					time += TimeManager.getDeltaTime();
					if(time >= 1000){
						time = 1000;
						fade = false;
					}
				}
			}
			// Draw the background overlay with fade effect.
			float alpha;
			// Alpha rises over 0-250 ms and falls over 750-1000 ms, staying at 1 in between.
			if(time < 500) alpha = (float)Math.min(time, 250) / 250;
			else alpha = (float)(1000 - Math.max(time, 750)) / 250;
			// Calculate the scale on the x-axis.
			float scale;
			// Width scale rises over 250-500 ms and shrinks over 500-750 ms: time 375 gives 0.5,
			// so the paper's left edge sits at 240 - round(bgW * 0.5).
			if(time < 500) scale = (float)Math.max(time - 250, 0) / 250;
			else scale = (float)Math.max(750 - time, 0) / 250;
			// Draw the paper and the border ribbon.
			int off = getDialogOffset();
			int bgW = bgDialog.getIntrinsicWidth();
			int bgH = bgDialog.getIntrinsicHeight();
			int bdW = bgBorder.getIntrinsicWidth();
			int bdH = bgBorder.getIntrinsicHeight();
			// The black overlay peaks at alpha 127, half opacity.
			canvas.drawARGB(Math.round(127 * alpha), 0, 0, 0);
			bgBorder.setAlpha(Math.round(255 * alpha));
			canvas.save();
			// The first pass draws the left half; the flip about x = 240 makes the second pass
			// draw its mirror, and restore() removes the flip.
			for(int i = 0; i < 2; i++){
				int border = 240 - Math.round(bgW * scale);	// border
				bgDialog.setBounds(border, off, 240, off + bgH);
				bgDialog.draw(canvas);
				bgBorder.setBounds(border - bdW, off, border, off + bdH);
				bgBorder.draw(canvas);
				canvas.translate(240, 0);
				canvas.scale(-1, 1);	// x-flip
				canvas.translate(-240, 0);
			}
			canvas.restore();
		}
		
		/**
		 * Adds nothing on top of the dialog.
		 */
		public void drawDecorated(Canvas canvas){
			
		}
	}

	/**
	 * Draws a pause menu entry as text, with an ink-in/ink-out highlight and a brush that sweeps
	 * along a sine arc.
	 */
	private static class PauseButtonUI extends Play.PauseButton {
		
		private Paint font;
		
		private Drawable brush;
		
		private AnimateGraphics inkI,inkO;
		
		private ColorFader fadeIO = new ColorFader();
		
		/**
		 * -999 marks that no brush stroke is running; highlightFadeIn() sets the real width to
		 * start one.
		 */
		private int brushW = -999, brushH, brushX, brushY;
		
		/**
		 * durateBrush is the ink-in length in ms, speedBrush pixels per ms, diffBrush elapsed ms
		 * and ampBrush the arc height in pixels.
		 */
		private float durateBrush, speedBrush;
		private int diffBrush, ampBrush;
		
		/**
		 * Saved by deactive() and replayed by active() so the ink animations resume where they
		 * were.
		 */
		private boolean visI,visO,runI,runO;
		private int posI,posO;
		
		public PauseButtonUI(){
			font = new Paint();
		}
		
		public void init(Context c, int theme){
			// active() runs first so the ink animations and brush exist before the font is set up;
			// the colour is set on every draw.
			active();
			validateTypeface(c);
			font.setAntiAlias(true);
			font.setTextAlign(Paint.Align.LEFT);
			font.setTextSize(28);
			font.setTypeface(typeface);
		}
		
		/**
		 * Replays the saved state: start, seek, then update so the shown frame matches the
		 * position, then stop again if it was not running. On the first call the saved fields are
		 * false and 0, so both inks start hidden and stopped.
		 */
		public void active(){
			inkI = new AnimateGraphics();
			inkO = new AnimateGraphics();
			inkI.init(context, R.drawable.mainmenu_ink_in);
			inkO.init(context, R.drawable.mainmenu_ink_out);
			inkI.setDither(false);
			inkO.setDither(false);
			// State flush.
			inkI.setVisible(visI);
			inkO.setVisible(visO);
			inkI.start();
			inkO.start();
			inkI.seekTo(posI);
			inkO.seekTo(posO);
			inkI.update();
			inkO.update();
			if(!runI) inkI.stop();
			if(!runO) inkO.stop();
			brush = context.getResources().getDrawable(R.drawable.mainmenu_ink_brush);
			brush.setDither(false);
		}
		
		public void deactive(){
			// Saves state only when the animations exist, so two deactive() calls in a row keep
			// the first snapshot.
			if(inkI != null){
				visI = inkI.isVisible();
				visO = inkO.isVisible();
				runI = inkI.isRunning();
				runO = inkO.isRunning();
				posI = inkI.getCurrentPosition();
				posO = inkO.getCurrentPosition();
			}
			inkI = null;
			inkO = null;
			brush = null;
		}
		
		public boolean isActive(){
			return brush != null;
		}
		
		public void fadeIn(){
			// The alpha of this black fade is used as the text alpha in draw().
			fadeIO.setStart(0, 0, 0, 0);
			fadeIO.setStop(255, 0, 0, 0);
			fadeIO.setDuration(330);
			fadeIO.start();
		}
		
		public void fadeOut(){
			fadeIO.setStart(255, 0, 0, 0);
			fadeIO.setStop(0, 0, 0, 0);
			fadeIO.setDuration(330);
			fadeIO.start();
		}
		
		public boolean isFadeInStop(){
			// Exact alpha checks, so they turn true only once the fader reaches its end value.
			return fadeIO.getAlpha() == 255;
		}
		
		public boolean isFadeOutStop(){
			return fadeIO.getAlpha() == 0;
		}
		
		/**
		 * Needs an active component and a Button argument. The brush crosses the ink width in
		 * exactly the ink-in duration: iw = 300 and a duration of 600 give 0.5 px per ms.
		 */
		public void highlightFadeIn(Component<?> pop){
			// Calculates the brush offset.
			int iw = inkI.getWidth();
			int ih = inkI.getHeight();
			durateBrush = inkI.getDuration();
			speedBrush = iw / durateBrush;
			diffBrush = 0;
			ampBrush = ih*3/4;
			
			// Calculates the ink effect location.
			int ix,iy;
			String txt = ((Button)pop).getText();
			iy = pop.getY() + (pop.getHeight() - ih) / 2;
			// Back, menu and resume entries centre the ink in a 360-pixel span and all others in
			// the full 480; the check is by reference against pauseTxt.
			if(txt == pauseTxt[0] || txt == pauseTxt[1] || txt == pauseTxt[2]) ix = (360 - iw) / 2;
			else ix = (480 - iw) / 2;
			// Initalise and fade in.
			inkI.setAllBounds(ix, iy, iw, ih);
			inkO.setAllBounds(ix, iy, iw, ih);
			inkI.setVisible(true);
			inkO.setVisible(false);
			inkI.start();
			
			brushX = ix;
			// The brush baseline sits three quarters of the ink height below its top, and the arc
			// lifts it back up by that amount at most.
			brushY = ampBrush+iy;
			brushW = brush.getIntrinsicWidth();
			brushH = brush.getIntrinsicHeight();
		}
		
		public void highlightFadeOut(){
			// Ignored while ink-out is still playing, so repeated calls do not restart it.
			if(!inkO.isRunning()){
				fadeOut();
				inkI.setVisible(false);
				inkO.setVisible(true);
				inkO.start();
			}
		}
		
		public boolean isHighlightFadeInStop(){
			return inkI.isStop();
		}
		
		public boolean isHighlightFadeOutStop(){
			// Done only when the position equals the duration exactly.
			return inkO.getCurrentPosition() == inkO.getDuration();
		}
		
		/**
		 * Ink-out is advanced only while it is visible; when it stops, both inks are hidden.
		 */
		private void brushUpdate(){
			inkI.update();
			if(inkO.isVisible()){
				inkO.update();
				if(inkO.isStop()){
					inkI.setVisible(false);
					inkO.setVisible(false);
				}
			}
			if(brushW != -999){
				diffBrush += TimeManager.getDeltaTime();
				int bx = Math.round(brushX + speedBrush * diffBrush);
				// The sine starts at 0, peaks at half the duration and returns to 0, so with
				// ampBrush = 60 the brush rises 60 px mid-stroke and ends on its baseline.
				int by = Math.round(brushY - (float)Math.sin(diffBrush / durateBrush * Math.PI) * ampBrush);
				// Going past x = 480 sets the sentinel again, ending the stroke; the brush keeps
				// its last bounds.
				if(bx >= 480) brushW = -999;
				brush.setBounds(bx, by, brushW + bx, brushH + by);
			}
		}
		
		public void draw(Canvas canvas){
			// Animation updates are done only by the first button, ie. 0, to avoid
			// updating the animation multiple times.
			if((Integer)parameter == 0){
				brushUpdate();
				fadeIO.fade();
			}
			// Pressed text is black and other text is brown 0x755833, both with the fader's alpha
			// in the top byte: alpha 128 gives 0x80755833.
			font.setColor(pressed ? (fadeIO.getAlpha() << 24) : ((fadeIO.getAlpha() << 24) | 0x755833));
			// Text starts 32 px from the left with its baseline at the button's vertical middle.
			canvas.drawText(text, x + 32, y + h / 2, font);
			// The button with parameter 1 paints the ink and brush after its text, so they cover
			// it.
			if((Integer)parameter == 1){
				inkI.draw(canvas);
				inkO.draw(canvas);
				brush.draw(canvas);
			}
		}
		
		/**
		 * The same Paint is recoloured on every draw, so its colour reflects the last drawn
		 * button.
		 */
		public Paint getFont(){
			return font;
		}
	}
}
