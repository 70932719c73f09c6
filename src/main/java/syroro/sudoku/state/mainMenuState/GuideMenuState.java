package syroro.sudoku.state.mainMenuState;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.event.ActionListener;
import androidx.ui.event.TouchListener;
import androidx.util.SoundManager;

import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.ui.MainMenu;

public class GuideMenuState extends MainMenuState.SubMenuState
{
	/**
	 * Steps run in the order NONE, BG_IN, ITEM_IN, READY, ITEM_OUT, BG_OUT and back to NONE.
	 * enter() starts the cycle and back() starts the exit half.
	 */
	private enum Step
	{
		NONE,
		BG_IN,
		BG_OUT,
		ITEM_IN,
		ITEM_OUT,
		READY
	}

	
	//------------------------------------------------------------------------------------------//
	
	private Container<MainMenu.GuideBox> popUpBG;
	private Button[] popUp;
	
	private MainMenu.GuideBox popUpBGUI;
	private MainMenu.PageButton popUpUI;
	private MainMenu.OkBackButton okBackUI;
	
	private Step subStep;
	
	private int sfxMenu, sfxBack;
	
	private int lastPage;

	
	//------------------------------------------------------------------------------------------//
	
	public GuideMenuState(MainMenu mainMenuUI)
	{
		/* page label, prev, next dan back */
		popUpBG = new Container<MainMenu.GuideBox>();
		// Slot 0 is the page label, 1 is prev, 2 is next and 3 is back. Listeners and bounds rely
		// on this order.
		popUp = new Button[4];
		for (int i = 0; i < popUp.length; i++)
		{
			popUp[i] = new Button();
		}
		
		/* ambil UI-UI nya */
		popUpBGUI = mainMenuUI.getGuideBox();
		popUpUI = mainMenuUI.getPageButton();
		okBackUI = mainMenuUI.getOkBackButton();
		
		subStep = Step.NONE;
		sfxMenu = mainMenuUI.getSoundMenuSelect();
		sfxBack = mainMenuUI.getSoundBackSelect();
	}
	
	
	//------------------------------------------------------------------------------------------//
	// GameState Override
	//------------------------------------------------------------------------------------------//
	
	public int getID()
	{
		return MainMenuState.ID_BUTTON_GUIDE;
	}
	
	public void enter()
	{
		initVal();
		popUpBGUI.fadeIn();
		subStep = Step.BG_IN;
	}

	public void init(Context context)
	{
		/* init UI */
		popUpBGUI.init(context);
		popUpUI.init(context);
		okBackUI.init(context);
		
		/* main pop-up, diisi semua button di bawah */
		popUpBG.setUI(popUpBGUI);
		
		/* button pop-up */
		int i;
		
		// The first three slots share popUpUI and only the last slot uses okBackUI, so adding
		// buttons must keep back as the last element.
		for (i = 0; i < popUp.length - 1; i++)
		{
			popUp[i].setUI(popUpUI);
		}
		popUp[popUp.length - 1].setUI(okBackUI);
		
		/* isi */
		for (i = 0; i < popUp.length; i++)
		{
			popUpBG.add(popUp[i]);
		}
		
		/* event */
		popUp[1].addActionListener(new ActionListener()
		{
			public void actionPerformed(Component<?> comp)
			{
				popUpBGUI.prevPage();
			}
		});
		
		popUp[2].addActionListener(new ActionListener()
		{
			public void actionPerformed(Component<?> comp)
			{
				popUpBGUI.nextPage();
			}
		});
				
		TouchListener touchL = new TouchListener()
		{
			@Override public boolean touchPressed(Component<?> comp, MotionEvent e)
			{
				if (comp.contains((int)e.getX(), (int)e.getY()))
				{
					// A press plays a sound only when it lands inside the button. The back button
					// gets sfxBack and every other button gets sfxMenu.
					SoundManager.playSound((comp == popUp[popUp.length - 1]) ?
							sfxBack : sfxMenu);
				}
				return false;
			}
			
			@Override public boolean touchReleased(Component<?> comp, MotionEvent e)	{return false;}
			@Override public boolean touchDragged(Component<?> comp, MotionEvent e)		{return false;}
			@Override public boolean touchCanceled(Component<?> comp, MotionEvent e)	{return false;}
		};
		
		for (i = 0; i < popUp.length - 1; i++)
		{
			popUp[i].addTouchListener(touchL);
		}
		
		popUp[popUp.length - 1].addActionListener(new ActionListener()
		{
			public void actionPerformed(Component<?> comp)
			{
				back();
			}
		});
		popUp[popUp.length - 1].addTouchListener(touchL);
	}
	
	
	//------------------------------------------------------------------------------------------//
	// Inisialisasi dan validasi button
	//------------------------------------------------------------------------------------------//
	
	private void initVal()
	{
		lastPage = 0;
		// The label is built from page 0 here. If the guide box is on another page,
		// validatePageButton corrects the label on the next update.
		popUp[0].setText((lastPage + 1) + "/" + popUpBGUI.getMaximumPage());
		setSubmenuGuide();
	}

	public synchronized void active()
	{
		if (!popUpBGUI.isActive())
		{
			popUpBGUI.active();
		}
		if (!popUpUI.isActive())
		{
			popUpUI.active();
		}
		if (!okBackUI.isActive())
		{
			okBackUI.active();
		}
	}

	public synchronized void deactive()
	{
		popUpBGUI.deactive();
		popUpUI.deactive();
		okBackUI.deactive();
	}

	/**
	 * Whether the state counts as active depends on the guide box alone.
	 */
	public synchronized boolean isActive()
	{
		return popUpBGUI.isActive();
	}
	
	private void setSubmenuGuide()
	{
		int bw = popUpUI.getButtonWidth();
		int bh = popUpUI.getButtonHeight();
		
		/* guide button di pojok kanan bawah */
		int bx = (surfaceWidth + popUpBGUI.getDialogWidth()) / 2 - 12 - bw;
		int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() - 12 - bh;
		
		/* ketiga button guide hanya beda posisi X-nya */
		popUp[2].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
		// Continuing the example, prev starts at 388 - 120 = 268 and the label at 268 + 40 = 308.
		bx -= bw + 80;
		
		popUp[1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
		bx += bw;
		
		// The label width is fixed at 144 and does not depend on bw.
		popUp[0].setBounds(bx - 32, by - 32, 48 * 3, bh + 64);
		
		setBackBounds();
		
		validatePageButton();
		currBG = popUpBG;
	}
	
	private void setBackBounds()
	{
		int bw = okBackUI.getBackWidth();
		int bh = okBackUI.getBackHeight();
		
		// Back sits 8px inside the left edge of the dialog.
		int bx = (surfaceWidth - popUpBGUI.getDialogWidth()) / 2 + 8;
		int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() - 8 - bh;
		
		popUp[popUp.length - 1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
	}
	
	private void validatePageButton()
	{
		/* ini buat aktif/nonaktif button di popUp */
		
		popUp[0].setEnable(false);
		popUp[0].setParameter(null);
		
		if (popUpBGUI.getCurrentPage() == 0)
		{
			/* di page pertama prev nya disabled */
			popUp[1].setEnable(false);
			popUp[1].setParameter(-1);
		}
		else
		{
			/* prev enabled */
			popUp[1].setEnable(true);
			popUp[1].setParameter(-2);
		}
		
		// When there is only one page, prev and next are both disabled.
		if (popUpBGUI.getCurrentPage() == popUpBGUI.getMaximumPage() - 1)
		{
			/* next disabled */
			popUp[2].setEnable(false);
			popUp[2].setParameter(1);
		}
		else
		{
			/* next enabled */
			popUp[2].setEnable(true);
			popUp[2].setParameter(2);
		}
		
		// The label text is rebuilt only when the page changes.
		if (lastPage != popUpBGUI.getCurrentPage())
		{
			lastPage = popUpBGUI.getCurrentPage();
			popUp[0].setText((lastPage + 1) + "/" + popUpBGUI.getMaximumPage());
		}
	}

	
	//------------------------------------------------------------------------------------------//
	// Back state
	//------------------------------------------------------------------------------------------//
	
	protected boolean notReady()
	{
		return subStep != Step.READY;
	}
	
	protected void back()
	{	
		/* hilangkan UI button item */
		popUpUI.fadeOut();
		okBackUI.fadeOut();
		
		/* disable button nya */
		for (Button pop : popUp)
		{
			pop.setEnable(false);
		}
		
		subStep = Step.ITEM_OUT;
	}
	
	
	//------------------------------------------------------------------------------------------//
	// Update & Render
	//------------------------------------------------------------------------------------------//
	
	public GameState update()
	{
		/* validasi pergantian state */
		switch (subStep)
		{
		// NONE is the only step that returns this. It also skips validatePageButton.
		case NONE:
			/* sudah kembali ke menu utama */
			return this;
			
		case BG_IN:
			/* tunggu sampai dialog box siap */
			/* kalo sudah berarti sudah siap untuk pake button */
			if (popUpBGUI.isFadeInStop())
			{
				popUpUI.fadeIn();
				okBackUI.fadeIn();
				
				/* dengan visible = true, maka button bisa kelihatan */
				for (Button pop : popUp)
				{
					pop.setVisible(true);
				}
				subStep = Step.ITEM_IN;
			}
			break;
			
		case ITEM_IN:
			/* tunggu sampai button fadeIn-nya selesai */
			/* kalo udah berarti bisa diklik (enable) */
			if (popUpUI.isFadeInStop())
			{
				for (Button pop : popUp)
				{
					pop.setEnable(true);
				}
				
				/* udah siap */
				subStep = Step.READY;
			}
			break;
			
		case ITEM_OUT:
			/* tunggu sampai ngilang-an UI selesai */
			/* baru deh fade out dialog box */
			if (popUpUI.isFadeOutStop())
			{
				popUpBGUI.fadeOut();
				
				/* button tidak kelihatan */
				for (Button pop : popUp)
				{
					pop.setVisible(false);
				}
				subStep = Step.BG_OUT;
			}
			break;
			
		case BG_OUT:
			/* kalau fade out nya udah selesai */
			/* berarti udah kelar back ke menu utama */
			if (popUpBGUI.isFadeOutStop())
			{
				subStep = Step.NONE;
			}
			break;
			
		default:
			break;
		}
		
		/* validasi guidenya */
		// Not while leaving: back() disabled prev and next for the exit.
		if (subStep != Step.ITEM_OUT && subStep != Step.BG_OUT)
		{
			validatePageButton();
		}

		/* belum ada apa-apa */
		return null;
	}

	public void paint(Canvas canvas)
	{
		/* update animasi */
		popUpBGUI.update();
		popUpUI.update();
		okBackUI.update();
		
		/* print semua container */
		popUpBG.draw(canvas);
	}
	
	public void setSurfaceSize(int width, int height)
	{
		popUpBG.setSize(width, height);
		popUpBGUI.setSize(width, height);
	}
}
