/*
 * Checks the start of a game: the scoreboard opens on set 1 with both scores at 0, and a serve
 * prompt lists the two team names in order. The picked team's name is highlighted, and the
 * highlight moves with a side out, which also rotates the receiving team. Finishing a set and
 * starting a new game each ask for the server again.
 */
package com.cylaren.volleypoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

public class ServingTest extends ScoreboardHarness {

    @Test
    public void startShowsTheScoreboardOnSetOne() {
        assertEquals("TEAM A", shown(R.id.textView_team1_name));
        assertEquals("TEAM B", shown(R.id.textView_team2_name));
        assertEquals("0", shown(R.id.textView_team1_digit1));
        assertEquals("0", shown(R.id.textView_team2_digit1));
        assertTrue(highlighted(R.id.textView_t01));
    }

    @Test
    public void pickedServerIsHighlightedAndLosesTheServeOnSideOut() {
        assertEquals("Which team serves?", title());
        assertEquals("TEAM A", shadowOf(dialog()).getItems()[0].toString());
        assertEquals("TEAM B", shadowOf(dialog()).getItems()[1].toString());
        // Team B serves, so team 1's point below is a side out: player 7 moves from index 0 to
        // index 1, and team 1's name takes the highlight.
        pick(1);
        assertTrue(highlighted(R.id.textView_team2_name));

        tap(R.id.textView_p11, 1);
        ((EditText) shadowOf(dialog()).getView()).setText("7");
        button(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.textView_team1_digit1, 1);
        assertArrayEquals(new int[]{0, 7, 0, 0, 0, 0}, activity.Team1Positions);
        assertTrue(highlighted(R.id.textView_team1_name));

        menu(R.id.action_finishSet);
        assertEquals("Which team serves?", title());
        menu(R.id.action_new_game);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Which team serves?", title());
    }
}
