package com.cylaren.volleypoints;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "land")
public class LandscapeTest extends ScoreboardHarness {

    @Test
    public void landscapeHidesTheSetTable() {
        tap(R.id.textView_team2_digit1, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.table_Layout_scores).getVisibility());
        assertEquals("1", shown(R.id.textView_team2_digit1));
    }
}
