/*
 * Shows a rate dialog: a description taken from the first rate text entry, up to two labelled
 * choice buttons and a back button, all children of one container drawn over a dialog box that
 * fades in. enter() lays out and resets the buttons and starts the background fade. update() then
 * advances subStep each time the fade it waits on has stopped. Choosing the button with parameter
 * 0 calls GameActivity.openAndroidMarket(). Both a choice and the back button end in back(), which
 * fades the items and then the background out until subStep is NONE again. init() must run before
 * enter(), because enter() depends on the UIs and listeners wired there.
 */
package syroro.sudoku.state.mainMenuState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import androidx.game.GameActivity;
import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.event.ActionListener;
import androidx.ui.event.TouchListener;
import androidx.util.SoundManager;
import androidx.util.graphics.TextDrawer;

import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.ui.MainMenu;

import java.util.Locale;

public class RateMenuState extends MainMenuState.SubMenuState
{
    private Container<MainMenu.DialogBox> popUpBG = new Container<MainMenu.DialogBox>();
    /**
     * Slots 0 and 1 are choice buttons drawn with popUpUI; the last slot is the back button drawn
     * with okBackUI, and the code always finds it as popUp[popUp.length - 1].
     */
    private Button[] popUp = new Button[3];

    private MainMenu.DialogBox popUpBGUI;
    private MainMenu.DialogButton popUpUI;
    private MainMenu.OkBackButton okBackUI;

    private String[] rateTxt;       // Description text for Rate submenu.

    /**
     * Index of the chosen button, copied from its parameter in the choice listener and read once
     * in SELECT_OUT.
     */
    private int nextStateArgs;

    private Step subStep;           // flag keep currently sub-submenu state
    private int sfxMenu;
    private int sfxBack;

    private TextDrawer  textDrawer;
    private Paint       font;

    /** The step of each state within the submenu state. */
    private enum Step 
    { 
        /**
         * The forward path is BG_IN, ITEM_IN, READY; a choice adds SELECT_IN and SELECT_OUT;
         * leaving runs ITEM_OUT, BG_OUT, NONE. Each step except SELECT_OUT waits for one fade to
         * stop before moving on.
         */
        NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, SELECT_IN, SELECT_OUT, READY 
    }


    /**
    * Constructor of {@link RateMenuState}
    *
    * @param  mainMenuUI  User interface element for main menu UI
    */
    public RateMenuState( MainMenu mainMenuUI )
    {
        // --- initialize buttons
        for ( int i = 0; i < popUp.length; i++ )
        {
            popUp[i] = new Button();
        }
        popUpBGUI   = mainMenuUI.getDialogBox();
        popUpUI     = mainMenuUI.getDialogButton();
        okBackUI    = mainMenuUI.getOkBackButton();

        rateTxt     = mainMenuUI.getRateText();

        // NONE until enter() runs, so update() returns this before the menu is first entered.
        subStep     = Step.NONE;
        sfxMenu     = mainMenuUI.getSoundMenuSelect();
        sfxBack     = mainMenuUI.getSoundBackSelect();

        textDrawer = new TextDrawer();
        font = new Paint();
        font.setAntiAlias( true );
        font.setTextAlign( Paint.Align.CENTER );
        // Used only for the description text drawn in paint(); button labels are measured with
        // popUpUI's own font.
        font.setTextSize( 32 );
        font.setColor( Color.BLACK );
        font.setTypeface( Typeface.create( Typeface.SANS_SERIF, Typeface.BOLD ) );

    }

    public int getID() { return MainMenuState.ID_BUTTON_RATE; }

    public void enter()
    {
        initVal();
        popUpBGUI.fadeIn();
        subStep = Step.BG_IN;
        Log.i( getClass().toString(), "change step to " + subStep );
    }

    public void init( Context context )
    {
        // Any exception during setup is only logged, which can leave the buttons partly wired or
        // without listeners.
        try
        {
            popUpBGUI.init( context );
            popUpUI.init( context );
            okBackUI.init( context );

            textDrawer.setTextHorizontalAlign( TextDrawer.HorizontalAlign.LEFT );
            textDrawer.setTextVerticalAlign( TextDrawer.VerticalAlign.MIDDLE );
            // The description is laid out with this line width and, in paint(), a line height of
            // 34.
            textDrawer.setLineWidth( 420 );

            popUpBG.setUI( popUpBGUI );

            int i;
            for ( i = 0; i < popUp.length - 1; i++ )
            {
                popUp[i].setUI( popUpUI );
            }
            // The last button takes the back-button UI, so it draws and sizes differently from the
            // two choice buttons.
            popUp[popUp.length - 1].setUI( okBackUI );

            for ( i = 0; i < popUp.length; i++ )
            {
                popUpBG.add( popUp[i] );
            }

            ActionListener popL = new ActionListener()
            {
                public void actionPerformed( Component<?> source )
                {
                    // Parameters are the button indices set in initVal(), so the unboxing holds
                    // for the choice buttons; the back button's null parameter never reaches this
                    // listener because it has its own.
                    nextStateArgs = (Integer) source.getParameter();
                    popUpUI.highlightFadeIn( source );
                    for ( Button pop : popUp )
                    {
                        // Disabling every button here stops a second choice or a back tap while
                        // the highlight fades in.
                        pop.setEnable( false );
                    }
                    subStep = Step.SELECT_IN;
                    Log.i( getClass().toString(), "change step to " + subStep );
                }
            };

            TouchListener touchL = new TouchListener()
            {
                public boolean touchPressed( Component<?> source, MotionEvent event )
                {
                    if ( source.contains( (int) event.getX(), (int) event.getY() ) )
                    {
                        // All three buttons share this listener; a press inside the source's
                        // bounds plays the back sound for the last slot and the menu sound
                        // otherwise. Returning false from every callback leaves the event
                        // unconsumed.
                        SoundManager.playSound( source == popUp[popUp.length - 1] ? sfxBack : sfxMenu );
                    }
                    return false;
                }

                public boolean touchReleased( Component<?> source, MotionEvent event )
                {
                    return false;
                }

                public boolean touchDragged( Component<?> source, MotionEvent event )
                {
                    return false;
                }

                public boolean touchCanceled( Component<?> source, MotionEvent event )
                {
                    return false;
                }
            };

            for ( i = 0; i < popUp.length - 1; i++ )
            {
                popUp[i].addActionListener( popL );
                popUp[i].addTouchListener(  touchL );
            }
            popUp[popUp.length - 1].addActionListener( new ActionListener()
            {
                public void actionPerformed( Component<?> source )
                {
                    back();
                }
            });
            popUp[popUp.length - 1].addTouchListener( touchL );

        }
        catch ( Exception e )
        {
            Log.e(  "SudokidLv", "init: " + e.toString() );
        }
    }

    private void initVal()
    {
        for ( int i = 0; i < popUp.length; i++ )
        {
            popUp[i].setEnable( false );
            popUp[i].setFocusable( false );
            // The parameter is the slot index (0 or 1) read by the choice listener; the back
            // button's parameter is cleared just below.
            popUp[i].setParameter( i );
            popUp[i].setVisible( false );
        }
        popUp[popUp.length - 1].setParameter( null );
        // Layout runs on every entry, so positions follow the current dialog size and surface
        // width.
        setSubmenuRate();
    }

    public synchronized void active()
    {
        // Only inactive UIs are activated, so a repeated call does not restart them; deactive()
        // below acts unconditionally.
        if ( !popUpBGUI.isActive() )
        {
            popUpBGUI.active();
        }
        if ( !popUpUI.isActive() )
        {
            popUpUI.active();
        }

        if ( !okBackUI.isActive() )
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
     * The background UI's activity alone stands for the whole menu.
     */
    public synchronized boolean isActive()    { return popUpBGUI.isActive(); }


    private void setSubmenuRate()
    {
        // Two 96-pixel rows (192 in total) are centred in the dialog height and then shifted down
        // by 34. For example, offset 100 and height 400 give offY = 100 + 34 + 104 = 238, with
        // rows at 238 and 334.
        int offY = popUpBGUI.getDialogOffset() + 34 + ( popUpBGUI.getDialogHeight() - 192 ) / 2;
        Paint font = popUpUI.getFont();
        Rect rect = new Rect();
        // rateTxt[0] is the description, so button i gets rateTxt[i + 1]. A description plus two
        // labels fills exactly the two choice slots ahead of the back slot.
        for ( int i = 0; i < rateTxt.length - 1; i++ )
        {
            font.getTextBounds( rateTxt[i + 1], 0, rateTxt[i + 1].length(), rect );
            // Width is the label's measured right edge plus 64 pixels of padding, centred on a
            // 480-pixel width: a 200-pixel label gives wT = 264 and xT = 108.
            int wT = rect.right + 64;
            int xT = ( 480 - wT ) / 2;
            popUp[i].setBounds( xT, offY, wT, 96 );
            popUp[i].setText( rateTxt[i + 1] );
            popUp[i].setVisible( true );
            offY += 96;
        }
        // The back button carries no text; its okBackUI graphic alone marks it.
        popUp[popUp.length - 1].setText( null );
        popUp[popUp.length - 1].setVisible( true );

        setBackBounds();

        // Hands the laid-out container to the inherited currBG field.
        currBG = popUpBG;
    }

    private void setBackBounds()
    {
        int bw = okBackUI.getBackWidth();
        int bh = okBackUI.getBackHeight();
        int bx = ( surfaceWidth - popUpBGUI.getDialogWidth() ) / 2 + 8 * 4;
        int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() - 8 * 4 - bh;
        // Touch bounds reach 32 pixels beyond the back graphic on every side, undoing the 32-pixel
        // inset applied to bx and by. With a 480 surface and a 440 dialog, bx = 52 and the bounds
        // start at x = 20.
        popUp[popUp.length - 1].setBounds( bx - 8 * 4, by - 8 * 4, bw + 8 * 8, bh + 8 * 8 );
    }


    protected boolean notReady()
    {
        // True at every step except READY: before the item fade-in completes, and once a choice or
        // back has started.
        return subStep != Step.READY;
    }

    protected void back()
    {
        // Choice and back buttons fade out together, and update() waits on popUpUI alone before
        // starting the background fade-out.
        popUpUI.fadeOut();

        okBackUI.fadeOut();
        for ( Button pop : popUp )
        {
            pop.setEnable( false );
        }

        subStep = Step.ITEM_OUT;
        Log.i( "...", "back to main" );
    }

    /**
     * Returns this only while subStep is NONE, which is before entry or after the exit fades
     * finish; every other step returns null.
     */
    public GameState update()
    {
        switch ( subStep )
        {
        case NONE:
            return this;

        case BG_IN:
            if ( popUpBGUI.isFadeInStop() )
            {
                popUpUI.fadeIn();
                okBackUI.fadeIn();
                for ( Button pop : popUp )
                {
                    pop.setVisible( true );
                }
                // A first slot with no label stays hidden.
                if ( popUp[0].getText() == null )
                {
                    popUp[0].setVisible( false );
                }

                subStep = Step.ITEM_IN;
                Log.i( getClass().toString(), "change step to " + subStep );
            }
            break;

        case BG_OUT:
            if ( popUpBGUI.isFadeOutStop() )
            {
                subStep = Step.NONE;
                Log.i( getClass().toString(), "change step to " + subStep);
            }
            break;

        case ITEM_IN:
            if ( popUpUI.isFadeInStop() )
            {
                for ( Button pop : popUp )
                {
                    pop.setEnable( true );
                }

                subStep = Step.READY;
                Log.i( getClass().toString(), "change step to " + subStep );
            }
            break;

        case ITEM_OUT:
            if ( popUpUI.isFadeOutStop() )
            {
                popUpBGUI.fadeOut();
                for ( Button pop : popUp )
                {
                    pop.setVisible( false );
                }

                subStep = Step.BG_OUT;
                Log.i( getClass().toString(), "change step to " + subStep );
            }
            break;

        case SELECT_IN:
            if ( popUpUI.isHighlightFadeInStop() )
            {
                subStep = Step.SELECT_OUT;
                Log.i( getClass().toString(), "change step to " + subStep );
            }
            break;

        case SELECT_OUT:
            // back() overwrites NONE at once with ITEM_OUT, so any choice still runs the exit
            // fades. Only index 0 triggers an extra action; index 1 just leaves.
            subStep = Step.NONE;
            switch ( nextStateArgs )
            {
            case 0:
                GameActivity.openAndroidMarket();
                break;
            }
            back();
            break;
        }

        return null;
    }

    public void paint( Canvas canvas )
    {
        // Each UI's update() runs once per paint, before the container draws.
        popUpBGUI.update();
        popUpUI.update();
        okBackUI.update();

        popUpBG.draw( canvas );
        
        // The description and the choice highlight appear only once the background has fully faded
        // in.
        if ( popUpBGUI.isFadeInStop() )
        {
            textDrawer.setLineHeight( 34 );
            // The language code picks an extra x offset: 200 for zh, 40 for de and fr, 20 for it
            // and es, none otherwise. by sits 122 pixels below the dialog offset.
            int bx = ( surfaceWidth - popUpBGUI.getDialogWidth() + 30 ) / 2;
            int by = popUpBGUI.getDialogOffset() + 20 + 102;
            String lan = Locale.getDefault().getLanguage();
            if (lan.equalsIgnoreCase("zh"))
                textDrawer.drawText( canvas, rateTxt[0], bx + 200, by, font );
            else if (lan.equalsIgnoreCase("de"))
                textDrawer.drawText( canvas, rateTxt[0], bx + 40, by, font );
            else if (lan.equalsIgnoreCase("fr"))
                textDrawer.drawText( canvas, rateTxt[0], bx + 40, by, font );
            else if (lan.equalsIgnoreCase("it"))
                textDrawer.drawText( canvas, rateTxt[0], bx + 20, by, font );
            else if (lan.equalsIgnoreCase("es"))
                textDrawer.drawText( canvas, rateTxt[0], bx + 20, by, font );
            else
                textDrawer.drawText( canvas, rateTxt[0], bx, by, font );
            popUpUI.drawHilight( canvas );
        }
    }


    public void setSurfaceSize ( int width, int height )
    {
        // Only the container and its background UI are resized; surfaceWidth, which the layout
        // uses, is an inherited field not set here.
        popUpBG.setSize( width, height );
        popUpBGUI.setSize( width, height );
    }
}
