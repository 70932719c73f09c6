package syroro.sudoku.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.ui.Button;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.event.ActionListener;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuServer;
import syroro.sudoku.state.MainMenuState;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu UI interface.
 */
public interface MainMenu {
	/**
	 * The arcade text.
	 * 
	 * @return the arcade text.
	 */
	String[] getArcadeText();

	/**
	 * The main menu background.
	 */
	abstract class Background extends Container.UI implements ActiveUI {

		/**
		 * Hide the logo.
		 */
		public abstract void hideLogo();
		
		/** Set the drawing size. */
		public abstract void setSize(int  w, int h);

		/**
		 * Show the logo.
		 */
		public abstract void showLogo();

	}

	/** The UI for the main menu background. */
	Background getBackground();

	/**
	 * The UI for the bonus item.
	 */
	abstract class BonusItem extends Button.UI implements ActiveUI, HilightableUI {

		/**
		 * Get the text font.
		 * @return the font.
		 */
		public abstract Paint getFont();
	}

	/** The UI for the bonus item. */
	BonusItem getBonusItem();

	/**
	 * The bonus text.
	 * 
	 * @return the bonus text.
	 */
	String[] getBonusText();

	/**
	 * The UI for the dialog box.
	 */
	abstract class DialogBox extends Container.UI implements ActiveUI {

		/**
		 * The height of dialog box.
		 * 
		 * @return the height of dialog box.
		 */
		public abstract int getDialogHeight();

		/**
		 * The offset of dialog box.
		 * 
		 * @return the offset of dialog box.
		 */
		public abstract int getDialogOffset();

		/**
		 * The width of dialog box.
		 * 
		 * @return the width of dialog box.
		 */
		public abstract int getDialogWidth();

		/** Set the drawing size. */
		public abstract void setSize(int w, int h);

	}

	/** The UI for the dialog box. */
	DialogBox getDialogBox();

	/**
	 * The UI for the dialog small button.
	 */
	abstract class DialogButton extends Button.UI implements ActiveUI, HilightableUI {

		/**
		 * Get the text font.
		 * @return the font.
		 */
		public abstract Paint getFont();
	}

	/** The UI for the dialog button. */
	DialogButton getDialogButton();

	/**
	 * The UI for the guide info.
	 */
	abstract class GuideBox extends Container.UI implements ActiveUI {
		/**
		 * The page data.
		 */
		static public class PageData {
			/**
			 * The action listener.
			 */
			public ActionListener action;
			/**
			 * The content: a String, its String[][] words or a Drawable.
			 */
			public Object content;
			/**
			 * The alignment.
			 */
			public Paint.Align align;
			/**
			 * The font.
			 */
			public Paint font;

			/**
			 * Create the page data.
			 * 
			 * @param content
			 *            - content
			 * @param font
			 *            - font
			 * @param align
			 *            - alignment
			 * @param action
			 *            - action
			 */
			public PageData(Object content, Paint font, Paint.Align align, ActionListener action) {
				this.content = content;
				this.font = font;
				this.align = align;
				this.action = action;
			}
		}

		/**
		 * The target page.
		 */
		private int target;
		/**
		 * The current page.
		 */
		private int currPage;
		/**
		 * The current data.
		 */
		private PageData[] data;
		/**
		 * The current timing.
		 */
		private int time;
		/**
		 * The container.
		 */
		private Container<?> comp;

		/**
		 * The blank UI.
		 */
		private Button.UI blankUI;

		/**
		 * The actions.
		 */
		private List<Button> acts = new ArrayList<Button>();

		/**
		 * comp must be a Container or the cast throws. The blank UI for action buttons is created
		 * here, so this must run before the first page swap in update().
		 */
		@Override
		public void setComponent(Component<?> comp) {
			super.setComponent(comp);
			this.comp = (Container<?>) comp;
			this.blankUI = new GuideBoxBlankUI(this);
		}

		/**
		 * The action sound.
		 * 
		 * @return the action sound.
		 */
		protected abstract int getActionSound();

		/**
		 * The BG drawing.
		 * 
		 * @param canvas
		 *            - canvas
		 */
		protected abstract void drawBG(Canvas canvas);

		/**
		 * Color for highlight text.
		 * 
		 * @return the color.
		 */
		protected abstract int getColorHilight();

		/**
		 * Color for normal text.
		 * 
		 * @return the color.
		 */
		protected abstract int getColorNormal();

		/**
		 * Request the content.
		 * 
		 * @param page
		 *            - the page
		 */
		public abstract PageData[] getContent(int page);

		/**
		 * The height of dialog box.
		 * 
		 * @return the height of dialog box.
		 */
		public abstract int getDialogHeight();

		/**
		 * The offset of dialog box.
		 * 
		 * @return the offset of dialog box.
		 */
		public abstract int getDialogOffset();

		/**
		 * The width of dialog box.
		 * 
		 * @return the width of dialog box.
		 */
		public abstract int getDialogWidth();

		/** Get image from string. */
		public abstract Drawable getImageFromString(String imageStr);

		/**
		 * The number of pages.
		 * 
		 * @return the maximum page.
		 */
		public abstract int getMaximumPage();

		/** Set the drawing size. */
		public abstract void setSize(int  w, int h);

		/**
		 * The open page.
		 * 
		 * @param page
		 *            - the page
		 */
		public void openPage(int page) {
			// Starts a page change. update() moves time from -250 up to 250 and swaps the page
			// when time crosses 0, so the old page fades out and the new one fades in. A page of
			// -1 clears the content.
			target = page;
			time = -250;
		}

		/**
		 * The previous page.
		 */
		public void prevPage() {
			// This does nothing while a change is pending, since target is -1 only after a swap
			// completes. Before the first swap target is 0, so this call and nextPage() do
			// nothing.
			if (target == -1 && currPage > 0) {
				target = currPage - 1;
				time = -250;
			}
		}

		/**
		 * The next page.
		 */
		public void nextPage() {
			// The same guard applies here; the last valid page is getMaximumPage() - 1.
			if (target == -1 && currPage < getMaximumPage() - 1) {
				target = currPage + 1;
				time = -250;
			}
		}

		@Override
		public void fadeIn() {
			/* Open the first page. */
			openPage(0);
		}

		@Override
		public void fadeOut() {
			/* Close all the pages. */
			openPage(-1);
		}

		/**
		 * Compute the width.
		 * 
		 * @return ths width.
		 */
		private int computeWidth(String[][] str, Paint font) {
			// Returns the width of the widest line, with the words of a line joined by one space
			// each. '@' words are measured as their image, and '+' words are measured without the
			// leading '+'. Empty words, left by repeated spaces, add neither width nor a space.
			Rect rect = new Rect();
			int w, maxW = 0, step = Math.round(font.measureText(" "));
			for (int i = 0; i < str.length; i++) {
				w = 0;
				for (int j = 0; j < str[i].length; j++) {
					if (str[i][j].length() == 0) {
						continue;
					}
					if (str[i][j].charAt(0) == '@') {
						w += getImageFromString(str[i][j]).getIntrinsicWidth();
					} else if (str[i][j].charAt(0) == '+') {
						font.getTextBounds(str[i][j], 1, str[i][j].length(), rect);
						w += rect.right;
					} else {
						font.getTextBounds(str[i][j], 0, str[i][j].length(), rect);
						w += rect.right;
					}
					w += step;
				}
				// Removes the space added after the last word. A line of only empty words ends at
				// minus one space, which never beats the starting maxW of 0.
				w -= step;
				if (maxW < w) {
					maxW = w;
				}
			}
			return maxW;
		}

		/**
		 * Compute the height.
		 * 
		 * @return the height.
		 */
		private int computeHeight(PageData dat) {
			// Each line is 1.5 text sizes tall, plus a quarter size at the end, in int arithmetic
			// from left to right. Size 21 with 3 lines gives 63/2 = 31, then 31*3 = 93, plus 5 =
			// 98.
			int h;
			if (dat.content instanceof String[][]) {
				int line = ((String[][]) dat.content).length;
				int size = (int) dat.font.getTextSize();
				h = size * 3 / 2 * line + size / 4;
			} else if (dat.content instanceof Drawable) {
				h = ((Drawable) dat.content).getIntrinsicHeight();
				if (dat.font != null) {
					// The compound assignment truncates the float. drawData places a quarter size
					// above the image, so the half size here pads a quarter above and a quarter
					// below.
					h += dat.font.getTextSize() / 2;
				}
			} else {
				// Any other content needs a non-null font.
				h = (int) dat.font.getTextSize() * 3 / 2;
			}

			return h;
		}

		/**
		 * Split the string into lines of words.
		 */
		private void splitString(PageData dat) {
			// Replaces content in place. A PageData returned again by getContent is already
			// String[][] and is not split twice.
			String[] line = ((String) dat.content).split("\n");
			String[][] data = new String[line.length][];
			for (int i = 0; i < line.length; i++) {
				data[i] = line[i].split(" ");
			}
			dat.content = data;
		}

		@Override
		public void update() {
			int oldT = time;
			// Once time reaches 250 it stays there until the next openPage().
			if (time < 250) {
				time += TimeManager.getDeltaTime();
				if (time > 250) {
					time = 250;
				}
			}

			// This is true only on the update that crosses zero. Each change therefore swaps
			// content once, even when one delta jumps from -250 to 250.
			if (oldT < 0 && time >= 0) {
				/* Remove old action. */
				for (Button act : acts) {
					comp.remove(act);
				}
				acts.clear();

				/* Change the content. */
				if (target == -1) {
					// The page is closed, so draw() shows only the background. target stays -1.
					data = null;
				} else {
					int i;
					// Resetting target lets prevPage() and nextPage() act again.
					currPage = target;
					target = -1;
					data = getContent(currPage);

					/* No more page. */
					if (data == null) {
						// A null page leaves data null, so draw() shows only the background.
						return;
					}

					/* Reorganize the data. */
					for (i = 0; i < data.length; i++) {
						if (data[i].content instanceof String) {
							splitString(data[i]);
						}
					}

					/* Add new actions. */
					int x = 0, y = getDialogOffset() + 76, h, w;
					for (i = 0; i < data.length; i++) {
						h = computeHeight(data[i]);

						if (data[i].action != null) {
							w = 0;
							if (data[i].content instanceof String[][]) {
								w = computeWidth((String[][]) data[i].content, data[i].font);
							} else if (data[i].content instanceof Drawable) {
								w = ((Drawable) data[i].content).getIntrinsicWidth();
							}
							// The layout assumes a 480-wide area with 34 margins. align must not
							// be null, or the switch throws.
							switch (data[i].align) {
							case CENTER:
								x = (480 - w) / 2;
								break;
							case LEFT:
								x = 0 + 34;
								break;
							case RIGHT:
								x = 480 - w - 34;
							}

							Button act = new Button();
							act.setBounds(x, y, w, h);
							// The content becomes the button's parameter so that the blank UI can
							// tell text from an image when pressed.
							act.setParameter(data[i].content);
							act.setUI(blankUI);
							act.addActionListener(data[i].action);
							act.addTouchListener(new GuideBoxTouchListener(this));

							acts.add(act);
							comp.add(act);
						}

						y += h;
					}
				}
			}
		}

		/**
		 * Draw single data. The parameter type should be String[][], Drawable.
		 * 
		 * @return the height of the data.
		 */
		private int drawData(Canvas canvas, PageData dat, int y, int alpha) {
			// Draws one entry starting at y and returns computeHeight(), the same step update()
			// uses to place hit areas.
			int w, h;

			h = computeHeight(dat);

			if (dat.content instanceof String[][]) {
				// x is a left edge, so the text must be left-aligned. The setting stays on the
				// shared Paint.
				dat.font.setTextAlign(Paint.Align.LEFT);
				String[][] data = (String[][]) dat.content;
				int size = (int) dat.font.getTextSize();
				int x = 0;
				switch (dat.align) {
				case CENTER:
					x = (480 - computeWidth(data, dat.font)) / 2;
					break;
				case LEFT:
					x = 0 + 34;
					break;
				case RIGHT:
					x = 480 - computeWidth(data, dat.font) - 34;
				}
				Rect rect = new Rect();
				int ix = x, step = Math.round(dat.font.measureText(" "));
				for (int i = 0; i < data.length; i++) {
					x = ix;
					for (int j = 0; j < data[i].length; j++) {
						if (data[i][j].length() == 0) {
							continue;
						}
						if (data[i][j].charAt(0) == '@') {
							Drawable image = getImageFromString(data[i][j]);
							int imageW = image.getIntrinsicWidth();
							int imageH = image.getIntrinsicHeight();
							int imageX = x;
							// Centers the image in its line. Size 20 gives a 30-high line, so a
							// 24-high image sits 3 below y.
							int imageY = y + (size * 3 / 2 - imageH) / 2;
							image.setAlpha(alpha);
							// The bounds shrink by 1.01: a 202-wide image is drawn 200 wide, but x
							// still advances by 202.
							image.setBounds(imageX, imageY, imageX + (int) (imageW / 1.01), imageY + (int) (imageH / 1.01));
							image.draw(canvas);
							x += imageW;
						} else if (data[i][j].charAt(0) == '+') {
							// The alpha is ORed into the top byte, so getColorHilight() and
							// getColorNormal() must leave that byte zero.
							dat.font.setColor(alpha << 24 | getColorHilight());
							dat.font.getTextBounds(data[i][j], 1, data[i][j].length(), rect);
							// Skips the '+' marker. The baseline is one text size below the top of
							// the line.
							canvas.drawText(data[i][j], 1, data[i][j].length(), x, y + size, dat.font);
							x += rect.right;
						} else {
							dat.font.setColor(alpha << 24 | getColorNormal());
							dat.font.getTextBounds(data[i][j], 0, data[i][j].length(), rect);
							canvas.drawText(data[i][j], 0, data[i][j].length(), x, y + size, dat.font);
							x += rect.right;
						}
						x += step;
					}
					y += size * 3 / 2;
				}
			} else if (dat.content instanceof Drawable) {
				Drawable data = (Drawable) dat.content;
				int x = 0;
				w = data.getIntrinsicWidth();
				switch (dat.align) {
				case CENTER:
					x = (480 - w) / 2;
					break;
				case LEFT:
					x = 0 + 34;
					break;
				case RIGHT:
					x = 480 - w - 34;
				}
				if (dat.font != null) {
					// This quarter-size gap above the image pairs with the half size computeHeight
					// adds.
					y += dat.font.getTextSize() / 4;
				}
				data.setAlpha(alpha);
				data.setBounds(x, y, x + (int) (w / 1.01), y + (int) (data.getIntrinsicHeight() / 1.01));
				data.draw(canvas);
			}

			return h;
		}

		@Override
		public void draw(Canvas canvas) {
			drawBG(canvas);

			if (data != null) {
				int i, y = getDialogOffset() + 70;
				// Maps the fade to 0..255: 255 at -250, 0 at the swap, and 255 again at 250. time
				// -125 gives 127.5, which rounds to 128.
				int alpha = Math.round((float) Math.abs(time) / 250 * 0xff);

				for (i = 0; i < data.length; i++) {
					y += drawData(canvas, data[i], y, alpha);
				}
			}
		}

		@Override
		public void drawDecorated(Canvas canvas) {
		}

		public int getCurrentPage() {
			return currPage;
		}
	}

	/** The UI for the guide info. */
	GuideBox getGuideBox();

	/**
	 * The highlightable UI.
	 */
	interface HilightableUI {
		/**
		 * Draw the hilight.
		 * 
		 * @param canvas
		 *            - canvas
		 */
		void drawHilight(Canvas canvas);

		/**
		 * The highlight.
		 * 
		 * @param source
		 *            - source
		 */
		void highlightFadeIn(Component<?> source);

		/**
		 * The remove highlight.
		 */
		void highlightFadeOut();

		/**
		 * The highlight is finished.
		 * 
		 * @return stopping status.
		 */
		boolean isHighlightFadeInStop();

		/**
		 * The remove highlight is finished.
		 * 
		 * @return stopping status.
		 */
		boolean isHighlightFadeOutStop();
	}

	/**
	 * The UI for the keyboard button.
	 */
	abstract class KeyboardButton extends Button.UI implements ActiveUI {
	}

	/** The UI for the keyboard button. */
	KeyboardButton getKeyboardButton();

	/**
	 * The level text.
	 * 
	 * @return the level text.
	 */
	String[] getLevelsText();

	/**
	 * The UI for the main menu button.
	 */
	abstract class MenuButton extends Button.UI implements ActiveUI {

		/**
		 * Get the width.
		 * 
		 * @return the width.
		 */
		public abstract int getWidth(int page);

		/**
		 * Get the height.
		 * 
		 * @return the height.
		 */
		public abstract int getHeight(int page);
	}

	/** The UI for the main menu button. */
	MenuButton getMenuButton();

	/**
	 * The online text.
	 * 
	 * @return the online text.
	 */
	String[] getOnlineText();

	/**
	 * The UI for the ok/back button.
	 */
	abstract class OkBackButton extends Button.UI implements ActiveUI {
		/**
		 * The Back button width.
		 * 
		 * @return the Back button width.
		 */
		public abstract int getBackWidth();

		/**
		 * The Back button height.
		 * 
		 * @return the Back button height.
		 */
		public abstract int getBackHeight();

		/**
		 * The Ok button width.
		 * 
		 * @return the Ok button width.
		 */
		public abstract int getOkWidth();

		/**
		 * The Ok button height.
		 * 
		 * @return the Ok button height.
		 */
		public abstract int getOkHeight();
	}

	/** The UI for the ok/back button. */
	OkBackButton getOkBackButton();

	/**
	 * The UI for the page button.
	 */
	abstract class PageButton extends Button.UI implements ActiveUI {

		/**
		 * Get the button's width.
		 * 
		 * @return the width.
		 */
		public abstract int getButtonWidth();

		/**
		 * Get the button's height.
		 * 
		 * @return the height.
		 */
		public abstract int getButtonHeight();
		
	}

	/** The UI for the page button. */
	PageButton getPageButton();

	/**
	 * The UI for the profile information.
	 */
	abstract class ProfileBox extends Container.UI implements ActiveUI {

		/**
		 * The height of dialog box.
		 * 
		 * @return the height of dialog box.
		 */
		public abstract int getDialogHeight();

		/**
		 * The offset of dialog box.
		 * 
		 * @return the offset of dialog box.
		 */
		public abstract int getDialogOffset();

		/**
		 * The width of dialog box.
		 * 
		 * @return the width of dialog box.
		 */
		public abstract int getDialogWidth();

		/** Set the drawing size. */
		public abstract void setSize(int w, int h);

	}

	/** The UI for the profile information. */
	ProfileBox getProfileBox();

	/**
	 * The profile text.
	 * 
	 * @return the profile text.
	 */
	String[] getProfileText();

	/**
	 * The UI for the rank data. The parameter is the String[] of raw rank lines.
	 */
	abstract class RankingBox extends Container.UI implements ActiveUI {
		/**
		 * The ranking list.
		 */
		protected List<SudokuServer.RankRecord> rec = new ArrayList<SudokuServer.RankRecord>();
		/**
		 * The user record.
		 */
		protected SudokuServer.RankRecord myRec;
		/**
		 * The update time.
		 */
		protected String dateRec;
		/**
		 * The latest parameter.
		 */
		private Object lastPara;

		/**
		 * Update the rank data.
		 */
		protected void updateRecord() {
			// Reparses only when a different array object is set; changes made inside the same
			// array are not picked up.
			if (lastPara != parameter) {
				lastPara = parameter;

				// Layout: ranking lines, then "-", then either "-" or the user's line plus one
				// more element, then the update time. {"a","-","m","x","t"} gives rec [a], myRec m
				// and dateRec t. {"a","-","-","t"} gives no myRec. An array with no "-" runs past
				// its end.
				String rank[] = (String[]) lastPara;
				int i = 0;

				/* Reset the record. */
				rec.clear();
				myRec = null;
				dateRec = "-";

				/* Record. */
				for (; !rank[i].equals("-"); i++) {
					rec.add(SudokuServer.RankRecord.parse(rank[i]));
				}
				/* My record. */
				if (!rank[++i].equals("-")) {
					// This i++ and the ++i below step over the element that follows the user's
					// line.
					myRec = SudokuServer.RankRecord.parse(rank[i++]);
				}
				/* Update time. */
				dateRec = rank[++i];
			}
		}

		/**
		 * The height of dialog box.
		 * 
		 * @return the height of dialog box.
		 */
		public abstract int getDialogHeight();

		/**
		 * The offset of dialog box.
		 * 
		 * @return the offset of dialog box.
		 */
		public abstract int getDialogOffset();

		/**
		 * The width of dialog box.
		 * 
		 * @return the width of dialog box.
		 */
		public abstract int getDialogWidth();

		/** Set the drawing size. */
		public abstract void setSize(int w, int h);

		/** Set the relative center. */
		public abstract void setParentCenter(int x, int y);
	}

	/** The UI for the rank data. */
	RankingBox getRankingBox();

	/**
	 * The &quot;No&quot; option.
	 * 
	 * @return the &quot;No&quot; option.
	 */
	int getStringOptionNo();

	/**
	 * The &quot;Yes&quot; option.
	 * 
	 * @return the &quot;Yes&quot; option.
	 */
	int getStringOptionYes();

	/**
	 * The quit message.
	 * 
	 * @return the quit message.
	 */
	int getStringQuitMessage();

	/**
	 * The &quot;Quit&quot; title.
	 * 
	 * @return the &quot;Quit&quot; title.
	 */
	int getStringQuitTitle();

	/**
	 * The UI for the theme data.
	 */
	abstract class ThemeBox extends Container.UI implements ActiveUI {

		/**
		 * The height of dialog box.
		 * 
		 * @return the height of dialog box.
		 */
		public abstract int getDialogHeight();

		/**
		 * The offset of dialog box.
		 * 
		 * @return the offset of dialog box.
		 */
		public abstract int getDialogOffset();

		/**
		 * The width of dialog box.
		 * 
		 * @return the width of dialog box.
		 */
		public abstract int getDialogWidth();

		/** Set the drawing size. */
		public abstract void setSize(int w, int h);
	}

	/** The UI for the theme data. */
	ThemeBox getThemeBox();

	/**
	 * The main menu active UI.
	 */
	interface ActiveUI {
		/**
		 * Activate the UI.
		 */
		void active();

		/**
		 * Deactivate the UI.
		 */
		void deactive();

		/**
		 * The fade-in effect.
		 */
		void fadeIn();

		/**
		 * The fade-out effect.
		 */
		void fadeOut();

		/**
		 * Initialize the active UI.
		 * @param context - context.
		 */
		void init(Context context);
		
		/** Has active.
		 * @return whether it has active.
		 */
		boolean isActive();

		/**
		 * The fade in effect is finished.
		 * 
		 * @return stopping status.
		 */
		boolean isFadeInStop();

		/**
		 * The fade out effect is finished.
		 * 
		 * @return stopping status.
		 */
		boolean isFadeOutStop();
		
		/** Update the UI. */
	    void update();

	}

	/**
	 * The rate text.
	 * 
	 * @return the rate text.
	 */
	String[] getRateText();

	/**
	 * The UI for the statistics. The parameter is the StatRecord[] to list.
	 */
	abstract class StatsBox extends Container.UI implements ActiveUI {
		/**
		 * The logo height.
		 */
		protected int logH;
		/**
		 * The paper height.
		 */
		protected int papH;
		/**
		 * The paper width.
		 */
		protected int papW;
		/**
		 * The background.
		 */
		protected Drawable sBG;
		/**
		 * The zoom direction: 1 zoom in, -1 zoom out, 0 stopped.
		 */
		private int sign;
		/**
		 * The zoom timing.
		 */
		private int zoom;
		/**
		 * The text font.
		 */
		protected Paint font = new Paint();

		@Override
		public void fadeIn() {
			// Restarts from 0 even in the middle of a zoom-out. The fade-in is finished once
			// update() clamps zoom at 500 and clears sign.
			sign = 1;
			zoom = 0;
		}

		@Override
		public void fadeOut() {
			// Restarts from 500, full size, and shrinks to 0.
			sign = -1;
			zoom = 500;
		}

		@Override
		public boolean isFadeInStop() {
			return sign == 0 && zoom == 500;
		}

		@Override
		public boolean isFadeOutStop() {
			return sign == 0 && zoom == 0;
		}

		@Override
		public void update() {
			// Overshoot is clamped, so isFadeInStop() and isFadeOutStop() can test exact values.
			if (sign > 0) {
				zoom += TimeManager.getDeltaTime();
				if (zoom >= 500) {
					zoom = 500;
					sign = 0;
				}
			} else if (sign < 0) {
				zoom -= TimeManager.getDeltaTime();
				if (zoom <= 0) {
					zoom = 0;
					sign = 0;
				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			int cx = 240;
			int cy = getDialogOffset() + getDialogHeight() / 2;
			// The scale follows zoom, so 250 gives 0.5. The centre is the middle of a 480-wide
			// layout and the middle of the dialog.
			float sc = zoom / 500.0F;

			/* Scale around the dialog center; restored in drawDecorated(). */
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(sc, sc);
			canvas.translate(-cx, -cy);
			// sBG must be set before draw() and setSize() are called.
			sBG.draw(canvas);

			if (parameter != null) {
				// parameter must be a StatRecord[]. Rows start 70 below the dialog top and are 48
				// apart, with values right-aligned at x 444.
				StatRecord[] recs = (StatRecord[]) parameter;
				int y = getDialogOffset() + 70;
				for (int i = 0; i < recs.length; i++) {
					if (recs[i].offset == -1) {
						font.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(recs[i].txt, 240, y, font);
					} else {
						font.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(recs[i].txt, recs[i].offset, y, font);
					}
					font.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(recs[i].val, 444, y, font);
					y += 48;
				}
			}
		}

		@Override
		public void drawDecorated(Canvas canvas) {
			canvas.restore();
		}

		/**
		 * The offset of dialog box.
		 * 
		 * @return the offset of dialog box.
		 */
		public int getDialogOffset() {
			// Centers the paper vertically, shifted down by half the logo height. With h 800, papH
			// 500 and logH 100 this gives 200.
			return (h - papH + logH) / 2;
		}

		/**
		 * The width of dialog box.
		 * 
		 * @return the width of dialog box.
		 */
		public int getDialogWidth() {
			return papW;
		}

		/**
		 * The height of dialog box.
		 * 
		 * @return the height of dialog box.
		 */
		public int getDialogHeight() {
			return papH;
		}

		/** Set the drawing size. */
		public void setSize(int width, int height) {
			w = width;
			h = height;
			// Below 640 high the logo space is dropped, and nothing here restores it for later,
			// larger sizes. h and logH must be set before getDialogOffset() runs below.
			if (height < 640) {
				logH = 0;
			}
			int pw = papW;
			int ph = papH;
			int px = (w - papW) / 2;
			int py = getDialogOffset();
			sBG.setBounds(px, py, px + pw, py + ph);
		}

		/**
		 * A statistics line.
		 */
		public static class StatRecord {
			/**
			 * The text x position, -1 for centered.
			 */
			public int offset;
			/**
			 * The label text.
			 */
			public String txt;
			/**
			 * The value text.
			 */
			public String val;
		}
	}

	/** The UI for the statistics. */
	StatsBox getStatsBox();

	/**
	 * The stats text.
	 * 
	 * @return the stats text.
	 */
	String[] getStatsText();

	MainMenuState.SubMenuState getThemeState();
	
	int getThemeStateID();
	
	/**
	 * The themes text.
	 * 
	 * @return the themes text.
	 */
	String[] getThemeText();


	/** The sound effect when press menu. */
	int getSoundMenuSelect();

	/** The sound effect when go back. */
	int getSoundBackSelect();

	/** The warning sound effect. */
	int getSoundWarnSelect();
}
