/*
 * Runs the scoreboard in landscape and checks that after one point for team 2 the per-set table is
 * hidden, the score reads 1, and the score text is sized from the screen height.
 */
package com.cylaren.volleypoints;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "land")
public class LandscapeTest extends ScoreboardHarness {

    @Test
    public void landscapeHidesTheSetTableAndScalesTheScore() {
        tap(R.id.textView_team2_digit1, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.table_Layout_scores).getVisibility());
        assertEquals("1", shown(R.id.textView_team2_digit1));
        float height = activity.getResources().getDisplayMetrics().heightPixels;
        // The expected size is 42% of the display height with one pixel of slack, so a
        // 1000-pixel-high screen must give text between 419 and 421 pixels.
        assertEquals(height * 0.42f, ((TextView) activity.findViewById(R.id.textView_team2_digit1)).getTextSize(), 1f);
    }
}
