/*
 * Checks live score sharing between devices, played here by two activities in one process that
 * read and write one database. One activity hosts and shares a six-character game code; the
 * follower enters that code and its scoreboard tracks each later change the host makes. Stopping
 * the host or following another code stops the updates, and unknown, malformed or incomplete game
 * data leaves the follower's scoreboard as it was.
 */
package com.cylaren.volleypoints;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SyncTest extends ScoreboardHarness {

    /**
     * Points the harness at the follower so its view and menu helpers act on that activity,
     * chooses the follow option, types the code and confirms, then points back at the hosting
     * activity.
     */
    private void follow(MainActivity follower, String code) {
        MainActivity controlling = activity;
        activity = follower;
        menu(R.id.action_sync_icon);
        pick(1);
        ((EditText) shadowOf(dialog()).getView()).setText(code);
        button(BUTTON_POSITIVE);
        activity = controlling;
    }

    private static String shownOn(MainActivity device, int id) {
        return ((TextView) device.findViewById(id)).getText().toString();
    }

    @Test
    public void followerShowsWhatTheControllerScores() {
        // A second activity set up in the same process shares the database, so it acts as a second
        // device.
        MainActivity follower = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(R.id.action_sync_icon);
        pick(0);
        String code = activity.gameIDnum;
        assertEquals(6, code.length());
        // The hosting dialog's message ends with the code, and its neutral button shares the code
        // as plain text through a chooser.
        assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).endsWith(code));
        button(BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(code, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.textView_team1_digit1, 2);
        follow(follower, code);
        assertEquals("2", shownOn(follower, R.id.textView_team1_digit1));
        tap(R.id.textView_team2_digit1, 1);
        assertEquals("1", shownOn(follower, R.id.textView_team2_digit1));

        // Choosing to host again and then the negative button stops the upload, so the follower
        // keeps showing 1 after the host's next point.
        menu(R.id.action_sync_icon);
        pick(0);
        button(BUTTON_NEGATIVE);
        tap(R.id.textView_team2_digit1, 1);
        assertEquals("1", shownOn(follower, R.id.textView_team2_digit1));

        // Once the follower follows another code, even a direct write of 7 to the old game's node
        // does not reach it.
        follow(follower, "NOBODY");
        FirebaseDatabase.getInstance().getReference(code).child("TEAM2_POINTS").setValue(7);
        idle();
        assertEquals("1", shownOn(follower, R.id.textView_team2_digit1));
    }

    @Test
    public void unknownBadOrPartialGamesChangeNothing() {
        tap(R.id.textView_team1_digit1, 1);
        follow(activity, "NOBODY");
        // A code containing '.' cannot name a database path, since getReference refuses such
        // paths.
        follow(activity, "A.B");
        DatabaseReference partial = FirebaseDatabase.getInstance().getReference("PARTIAL");
        // A node holding only team 1's points and a set number is not a complete game.
        partial.child("TEAM1_POINTS").setValue(9);
        partial.child("SET").setValue(2);
        follow(activity, "PARTIAL");
        // A complete game is uploaded under this code and then given a set number of 6, which the
        // follower must not load.
        activity.upload_game_data("BADSET");
        DatabaseReference other = FirebaseDatabase.getInstance().getReference("BADSET");
        other.child("TEAM1_POINTS").setValue(9);
        other.child("SET").setValue(6);
        follow(activity, "BADSET");
        assertEquals("1", shown(R.id.textView_team1_digit1));
        assertEquals("1", shown(R.id.set_number));
    }
}
