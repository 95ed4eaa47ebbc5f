/*
 * Checks editing a team from its name: the rename dialog sets the name, and its neutral button
 * opens a colour grid that closes as soon as a swatch is picked. The new name and colour persist
 * through a full destroy and relaunch. With names locked, a tap shows a toast instead of a dialog.
 */
package com.cylaren.volleypoints;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TeamNameTest extends ScoreboardHarness {

    @Test
    public void renamedAndRecolouredTeamShowsEverywhereAndIsKept() {
        tap(R.id.textView_team1_name, 1);
        ((EditText) shadowOf(dialog()).getView()).setText("Eagles");
        button(BUTTON_POSITIVE);
        tap(R.id.textView_team1_name, 1);
        button(BUTTON_NEUTRAL);
        GridView grid = (GridView) shadowOf(dialog()).getView();
        // The grid's items are the colours themselves, so item 6 gives the expected colour before
        // the swatch is clicked.
        int color = (int) grid.getItemAtPosition(6);
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        idle();
        assertFalse(dialog().isShowing());

        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Eagles", shown(R.id.textView_team1_name));
        assertEquals("Eagles", shown(R.id.textView_t10));
        // The picked colour is expected on the name, on the name cell of the set table and as the
        // fill of the score's background shape.
        assertEquals(color, ((TextView) activity.findViewById(R.id.textView_team1_name)).getCurrentTextColor());
        assertEquals(color, ((TextView) activity.findViewById(R.id.textView_t10)).getCurrentTextColor());
        GradientDrawable score = (GradientDrawable) activity.findViewById(R.id.textView_team1_digit1).getBackground();
        assertEquals(color, score.getColor().getDefaultColor());
    }

    @Test
    public void lockedNamesShowAToastInsteadOfTheDialog() {
        menu(R.id.action_block_names);
        tap(R.id.textView_team2_name, 1);
        assertEquals("Team names are locked", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the serve prompt from launch, which shows that the tap opened
        // no rename dialog.
        assertEquals("Which team serves?", title());
    }
}
