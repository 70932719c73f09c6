/*
 * Shows a statistics box listing the current profile's totals, averages and times, with a single
 * back button. enter() builds nine StatRecord rows from Profile and the stats text, attaches them
 * to the container, positions the button and starts the background fade. update() then steps
 * through BG_IN, ITEM_IN and READY as each fade stops. The back button runs back(), which drives
 * ITEM_OUT, BG_OUT and finally NONE. init() must have run first so the button has its UI and
 * listeners.
 */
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

import syroro.sudoku.player.Profile;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.ui.MainMenu;

public class StatsMenuState extends MainMenuState.SubMenuState
{
    private Container<MainMenu.StatsBox> popUpBG = new Container<MainMenu.StatsBox>();
    /**
     * A single slot, the back button, so popUp[0] and popUp[popUp.length - 1] name the same
     * button.
     */
    private Button[] popUp = new Button[1];

    private MainMenu.StatsBox           popUpBGUI;
    private MainMenu.OkBackButton       popUpUI;

    private String[] statsTxt;

    private Step subStep;           // flag keep currently sub-submenu state
    private int sfxBack;

    /** The step of each state within the submenu state. */
    private enum Step 
    { 
        /**
         * Unlike the rate menu, there are no selection steps, since the back button is the only
         * action.
         */
        NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, READY 
    }


    /**
    * Constructor of {@link StatsMenuState}
    * @param  mainMenuUI  User interface element for main menu UI
    */
    public StatsMenuState( MainMenu mainMenuUI )
    {
        // --- initialize button(s)
        for ( int i = 0; i < popUp.length; i++ )
        {
            popUp[i] = new Button();
        }
        popUpBGUI        = mainMenuUI.getStatsBox();
        popUpUI          = mainMenuUI.getOkBackButton();

        statsTxt         = mainMenuUI.getStatsText();

        subStep          = Step.NONE;
        sfxBack          = mainMenuUI.getSoundBackSelect();

    }

    public int getID() { return MainMenuState.ID_BUTTON_STATS; }

    public void enter()
    {
        initVal();
        popUpBGUI.fadeIn();
        subStep = Step.BG_IN;
    }

    public void init( Context context )
    {
        popUpBGUI.init( context );
        popUpUI.init( context );

        popUpBG.setUI( popUpBGUI );
        for ( int i = 0; i < popUp.length; i++ )
        {
            popUp[i].setUI( popUpUI );
        }

        for ( int i = 0; i < popUp.length; i++ )
        {
            popUpBG.add( popUp[i] );
        }

        popUp[popUp.length - 1].addActionListener( new ActionListener()
        {
            public void actionPerformed( Component<?> source ) { back(); }
        });

        popUp[popUp.length - 1].addTouchListener
        (
            new TouchListener()
            {
                public boolean touchPressed( Component<?> source, MotionEvent event )
                {
                    if ( source.contains( (int) event.getX(), (int) event.getY() ))
                    {
                        SoundManager.playSound( sfxBack );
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
            }
        );
    }

    private void initVal()
    {
        MainMenu.StatsBox.StatRecord[] recs = new MainMenu.StatsBox.StatRecord[9];
        for ( int i = 0; i < recs.length; i++ )
        {
            recs[i] = new MainMenu.StatsBox.StatRecord();
        }
        Profile profile = Profile.getProfile();

        // Each record pairs a label from statsTxt with a formatted profile value; the offsets (36,
        // 100, 166, and -1 for a labelled row with no value) are passed through unchanged.
        recs[0].offset = 36;
        recs[0].txt    = statsTxt[0];
        recs[0].val    = "" + profile.getTotalPlayed();

        recs[1].offset = 36;
        recs[1].txt    = statsTxt[1];
        recs[1].val    = "" + profile.getTotalCompleted();

        // The hints and solve totals carry an empty label, so only their values are set.
        recs[2].offset = 100;
        recs[2].txt    = "";
        recs[2].val    = "" + profile.getTotalHints();

        recs[3].offset = 100;
        recs[3].txt    = "";
        recs[3].val    = "" + profile.getTotalSolve();

        // Row 4 has a label and an empty value.
        recs[4].offset = -1;
        recs[4].txt    = statsTxt[3];
        recs[4].val    = "";

        recs[5].offset = 166;
        recs[5].txt    = "";
        recs[5].val    = floatFormat( profile.getAverageUses() );

        recs[6].offset = 36;
        recs[6].txt    = statsTxt[4];
        recs[6].val    = timeFormat( profile.getAverageTime() );

        recs[7].offset = 36;
        recs[7].txt    = statsTxt[5];
        recs[7].val    = timeFormat( profile.getBestTime() );

        recs[8].offset = 36;
        recs[8].txt    = statsTxt[6];
        recs[8].val    = timeFormat( profile.getWorstTime() );

        // Records are rebuilt on every entry, so the box shows the profile values as they stand at
        // that moment.
        popUpBG.setParameter( recs );


        for ( int i = 0; i < popUp.length; i++ )
        {
            popUp[i].setEnable( false );
            popUp[i].setFocusable( false );
            popUp[i].setParameter( i );
            popUp[i].setVisible( false );
        }
        // The parameter is cleared because this single button is the back button, and its listener
        // ignores it.
        popUp[popUp.length - 1].setParameter( null );
        setSubmenuStats();
    }

    public synchronized void active()
    {
        if ( !popUpBGUI.isActive() )
        {
            popUpBGUI.active();
        }
        if ( !popUpUI.isActive() )
        {
            popUpUI.active();
        }
    }
    public synchronized void deactive()
    {
        popUpBGUI.deactive();
        popUpUI.deactive();
    }
    public synchronized boolean isActive()      { return popUpBGUI.isActive(); }

    private void setSubmenuStats()
    {
        int bw = popUpUI.getBackWidth();
        int bh = popUpUI.getBackHeight();
        // The graphic sits 8 pixels in from the dialog's left and bottom edges, and the touch
        // bounds then grow by 32 on every side. With a 480 surface and a 440 dialog, bx = 28 and
        // the bounds start at x = -4.
        int bx = ( surfaceWidth - popUpBGUI.getDialogWidth() ) / 2 + 1 * 8;
        int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() - 1 * 8 - bh;
        popUp[popUp.length - 1].setBounds( bx - 8 * 4, by - 8 * 4, bw + 8 * 8, bh + 8 * 8 );
        popUp[popUp.length - 1].setVisible( true );
        currBG = popUpBG;
    }

    protected boolean notReady()
    {
        return subStep != Step.READY;
    }

    protected void back()
    {
        // Only the button fades here; update() starts the background fade-out once this fade
        // stops.
        popUpUI.fadeOut();
        for ( Button pop : popUp )
        {
            pop.setEnable( false );
        }
        subStep = Step.ITEM_OUT;
    }

    /**
     * Converts seconds to HH:MM:SS, writing the tens and units of each field separately, so 3725
     * gives "01:02:05". Hours above 99 gain extra digits, and a negative time shows "-". The
     * leading "" makes + concatenate instead of add.
     */
    static public String timeFormat( int time )
    {
        return ( time < 0 ) ? "-" : ( "" + time / 3600 / 10 + time / 3600 % 10 + ":" +
            time / 60 % 60 / 10 + time / 60 % 60 % 10 + ":" + 
            time % 60 / 10 + time % 60 % 10 );
    }

    static public String floatFormat( float val )
    {
        // Two decimals in the default locale, so 1.5 prints as "1.50" or "1,50" depending on that
        // locale's decimal separator.
        return String.format( "%.2f", val );
    }

    /**
     * Returns this only while subStep is NONE; every other step returns null.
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
                // The button fades in only after the background has finished, and becomes
                // clickable only after its own fade stops in ITEM_IN.
                popUpUI.fadeIn();
                for ( Button pop : popUp )
                {
                    pop.setVisible( true );
                }

                subStep = Step.ITEM_IN;
            }
            break;

        case BG_OUT:
            if ( popUpBGUI.isFadeOutStop() )
            {
                subStep = Step.NONE;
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
            }
            break;
        }

        return null;
    }

    public void paint( Canvas canvas )
    {
        // Each UI's update() runs once per paint, before the container draws.
        popUpBGUI.update();
        popUpUI.update();

        popUpBG.draw( canvas );
    }


    public void setSurfaceSize ( int width, int height )
    {
        // surfaceWidth, used when placing the button, is an inherited field not set here.
        popUpBG.setSize( width, height );
        popUpBGUI.setSize( width, height );
    }

}
