/*
 * Creates game states from numeric IDs. getState builds a fresh state and passes it the given
 * bundle to restore, and getStartState returns the logo state without restoring anything.
 */
package syroro.sudoku.state;

import android.os.Bundle;

import androidx.game.GameState;

public class StateManager {
    public static final int ID_STATE_NONE = 0;
    public static final int ID_STATE_LOGO = ID_STATE_NONE + 1;
    public static final int ID_STATE_MAINMENU = ID_STATE_LOGO + 1;
    public static final int ID_STATE_LOADING = ID_STATE_MAINMENU + 1;
    public static final int ID_STATE_PLAY = ID_STATE_LOADING + 1;

    /**
     * ID_STATE_NONE and any unknown ID match no case; every state that is built gets
     * restore(restore) before it is returned.
     */
    public static GameState getState(int id, Bundle restore) {
        GameState state = null;

        switch (id) {
            case ID_STATE_LOGO:
                state = new LogoState();
                break;
            case ID_STATE_MAINMENU:
                state = new MainMenuState();
                break;
            case ID_STATE_LOADING:
                state = new LoadingState();
                break;
            case ID_STATE_PLAY:
                state = new PlayState();
                break;
        }
        state.restore(restore);
        return state;
    }

    public static GameState getStartState() {
        return new LogoState();
    }
}
