/*
 * Drives the main scoreboard through taps, long presses, menu items and dialog buttons, and checks
 * scores, the per-set table, set endings, serve rotation, timeouts, options, persistence and
 * sharing. Each test starts from the fresh activity the harness launches, and several read public
 * MainActivity fields besides what is on screen.
 */
package com.cylaren.volleypoints;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

public class ScoreboardTest extends ScoreboardHarness {

    private static final int SCORE1 = R.id.textView_team1_digit1, SCORE2 = R.id.textView_team2_digit1;

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * True only while the latest dialog is still showing and is titled "End of set", so a
     * dismissed prompt no longer counts.
     */
    private boolean endOfSetAsked() {
        return dialog().isShowing() && title().equals("End of set");
    }

    private int timeoutIcon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the position editor for that cell, types the text into the dialog's EditText and
     * confirms it.
     */
    private void typePosition(int id, String text) {
        tap(id, 1);
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        button(BUTTON_POSITIVE);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapsLongPressesAndButtonsChangeTheScore() {
        // Two taps then one long press leave team 1 at 2 - 1 = 1, and the set-1 cells of the table
        // mirror both scores.
        tap(SCORE1, 2);
        press(SCORE1);
        tap(SCORE2, 1);
        assertEquals("1", shown(SCORE1));
        assertEquals("1", shown(R.id.textView_t11));
        assertEquals("1", shown(R.id.textView_t21));
        // A tap on the score is expected to write a click event to the analytics log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("TextViewScoreTeam1 TextViewScoreTeam1=TextViewScoreTeam1_click")));

        // The simplified view adds up and down buttons: team 2 goes 1 + 3 - 1 = 3 and team 1 goes
        // 1 - 1 = 0.
        menu(R.id.simple_view_check);
        tap(R.id.button_team2_up, 3);
        tap(R.id.button_team2_down, 1);
        tap(R.id.button_team1_down, 1);
        assertEquals("3", shown(SCORE2));
        assertEquals("0", shown(SCORE1));
    }

    @Test
    public void setEndPromptsAndNextSetMovesOn() {
        // 25 points against 0 decides the set; confirming moves to set 2, clears the score, keeps
        // 25 in the set-1 cell and shows one set won.
        tap(SCORE1, 25);
        assertTrue(endOfSetAsked());
        button(BUTTON_POSITIVE);
        assertEquals("2", shown(R.id.set_number));
        assertEquals("0", shown(SCORE1));
        assertEquals("25", shown(R.id.textView_t11));
        assertEquals("1", shown(R.id.set_score_title2));
    }

    @Test
    public void setEndsAtTwentyFiveWithATwoPointLeadAndAsksOnce() {
        // At 24-23 there is no prompt; 25-23 asks, and after declining, 26-23 does not ask again
        // for that set.
        tap(SCORE2, 23);
        tap(SCORE1, 24);
        assertFalse(endOfSetAsked());
        tap(SCORE1, 1);
        assertTrue(endOfSetAsked());
        button(BUTTON_NEGATIVE);
        tap(SCORE1, 1);
        assertFalse(endOfSetAsked());

        // Tapping the set-2 header moves scoring to set 2, where 25-24 is only a one-point lead,
        // so no prompt and the set count stays 1.
        tap(R.id.textView_t02, 1);
        tap(SCORE1, 24);
        tap(SCORE2, 24);
        tap(SCORE1, 1);
        assertFalse(endOfSetAsked());
        assertEquals("1", shown(R.id.set_score_title2));
        // 25-25 then 27-25 restores a two-point lead; the count reaches 2 while the prompt is
        // still open, and it already held set 1 although that prompt was declined.
        tap(SCORE2, 1);
        tap(SCORE1, 2);
        assertTrue(endOfSetAsked());
        assertEquals("2", shown(R.id.set_score_title2));
    }

    @Test
    public void scoreStaysBetweenZeroAndNinetyNineAndOnlyPointsWonAreLogged() {
        // A long press at 0 stays at 0, and 80 more taps from 25 stop at 99.
        press(SCORE1);
        assertEquals("0", shown(SCORE1));
        tap(SCORE1, 25);
        button(BUTTON_NEGATIVE);
        tap(SCORE1, 80);
        assertEquals("99", shown(SCORE1));
        press(SCORE1);
        assertEquals("98", shown(SCORE1));
        // The log pointer counts only points actually gained: 25 + 74 = 99, so taps refused at 99
        // and the long press add nothing.
        assertEquals(99, activity.PtsLogPointer);
    }

    @Test
    public void sideOutRotatesTheScoringTeamButItsOwnServeDoesNot() {
        // Team A is picked to serve and player 7 is put in its first position.
        pick(0);
        typePosition(R.id.textView_p11, "7");
        // A point while serving keeps the rotation; after team 2 wins the serve, team 1's next
        // point is a side out that shifts 7 from index 0 to index 1.
        tap(SCORE1, 1);
        assertArrayEquals(new int[]{7, 0, 0, 0, 0, 0}, activity.Team1Positions);
        tap(SCORE2, 1);
        assertEquals(2, activity.TeamServing);
        tap(SCORE1, 1);
        assertArrayEquals(new int[]{0, 7, 0, 0, 0, 0}, activity.Team1Positions);
        assertEquals(1, activity.TeamServing);
    }

    @Test
    public void timeoutsCountZeroOneTwoZero() {
        // Team 1's two buttons share one counter: button 1 makes it 1, button 2 makes it 2, and
        // button 1 again returns it to 0; the two-tone icon marks a used timeout.
        tap(R.id.img_btn_to_1, 1);
        assertEquals(1, activity.Team1TimeOuts);
        assertEquals(R.drawable.ic_twotone_timer_24, timeoutIcon(R.id.img_btn_to_1));
        assertEquals(R.drawable.ic_baseline_timer_24, timeoutIcon(R.id.img_btn_to_2));
        tap(R.id.img_btn_to_2, 1);
        assertEquals(R.drawable.ic_twotone_timer_24, timeoutIcon(R.id.img_btn_to_2));
        tap(R.id.img_btn_to_1, 1);
        assertEquals(0, activity.Team1TimeOuts);
        assertEquals(R.drawable.ic_baseline_timer_24, timeoutIcon(R.id.img_btn_to_1));
        // Team 2's checkbox drives its own counter and the third timeout icon.
        tap(R.id.checkBox_team2_to1, 1);
        assertEquals(1, activity.Team2TimeOuts);
        assertEquals(R.drawable.ic_twotone_timer_24, timeoutIcon(R.id.img_btn_to_3));
    }

    @Test
    public void setHeaderLoadsThatSetsScore() {
        // Set 1 ends at 2-0 and set 2 gets a point for team 2; tapping a set header loads that
        // set's score into the digits and highlights the header.
        tap(SCORE1, 2);
        menu(R.id.action_finishSet);
        tap(SCORE2, 1);
        tap(R.id.textView_t01, 1);
        assertEquals("2", shown(SCORE1));
        assertEquals("0", shown(SCORE2));
        assertTrue(highlighted(R.id.textView_t01));
        tap(R.id.textView_t02, 1);
        assertEquals("0", shown(SCORE1));
        assertEquals("1", shown(SCORE2));
    }

    @Test
    public void playerPositionTakesANumberAndIgnoresOtherText() {
        // Cell p23 is index 2 of team 2's positions; text that is not a number leaves the previous
        // 12 in place.
        typePosition(R.id.textView_p23, "12");
        assertEquals("12", shown(R.id.textView_p23));
        typePosition(R.id.textView_p23, "ab");
        assertEquals(12, activity.Team2Positions[2]);
    }

    @Test
    public void menuTogglesFlipTheirOptions() {
        // Three-set mode hides the fourth and fifth set columns, and each simplified-view toggle
        // flips the up/down buttons between shown and hidden.
        menu(R.id.action_only_3_sets);
        assertEquals(View.GONE, visibility(R.id.textView_t04));
        assertEquals(View.GONE, visibility(R.id.textView_t25));
        menu(R.id.simple_view_check);
        assertEquals(View.VISIBLE, visibility(R.id.button_team1_up));
        menu(R.id.simple_view_check);
        assertEquals(View.GONE, visibility(R.id.button_team1_up));
        menu(R.id.action_block_names);
        assertTrue(activity.NameModificationBoolean);
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_block_names).isChecked());

        // Turning on the beep option opens a dialog with that title, and the next point plays
        // exactly one tone.
        menu(R.id.action_beep_on_score_change);
        assertEquals("Beep on score change", title());
        tap(SCORE1, 1);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void finishSetMovesToANewSet() {
        // Finishing a set at 3-0 starts set 2 at 0, keeps 3 in the set-1 cell and highlights the
        // set-2 header.
        tap(SCORE1, 3);
        menu(R.id.action_finishSet);
        assertEquals("2", shown(R.id.set_number));
        assertEquals("0", shown(SCORE1));
        assertEquals("3", shown(R.id.textView_t11));
        assertTrue(highlighted(R.id.textView_t02));
    }

    @Test
    public void threeSetGameStaysAtSetThree() {
        // The set-3 score is 4; after a fourth set with 2 points, three-set mode returns to set 3
        // and its 4, and finishing again does not go past set 3.
        menu(R.id.action_finishSet);
        menu(R.id.action_finishSet);
        tap(SCORE1, 4);
        menu(R.id.action_finishSet);
        tap(SCORE1, 2);
        menu(R.id.action_only_3_sets);
        assertEquals("3", shown(R.id.set_number));
        assertEquals("4", shown(SCORE1));
        menu(R.id.action_finishSet);
        assertEquals("3", shown(R.id.set_number));
        assertEquals("4", shown(SCORE1));
    }

    @Test
    public void switchedSidesMirrorTheTeamsAndTheirControls() {
        // With sides switched, the left name and score views belong to team B, so a tap there
        // fills team 2's set-1 cell; swapping teams puts team A and its 0 back on the left.
        menu(R.id.switch_sides);
        assertEquals("TEAM B", shown(R.id.textView_team1_name));
        tap(SCORE1, 1);
        assertEquals("1", shown(SCORE1));
        assertEquals("1", shown(R.id.textView_t21));
        menu(R.id.swap_teams);
        assertEquals("TEAM A", shown(R.id.textView_team1_name));
        assertEquals("0", shown(SCORE1));
    }

    @Test
    public void undoTakesBackThePointInTheSetItWasScoredIn() {
        // Undo after finishing set 1 goes back to set 1 and removes one of team 2's two points
        // there.
        tap(SCORE2, 2);
        menu(R.id.action_finishSet);
        menu(R.id.undo);
        assertEquals("1", shown(R.id.set_number));
        assertEquals("1", shown(SCORE2));
        assertEquals("1", shown(R.id.textView_t21));
    }

    @Test
    public void resetCountersClearsTheCurrentSet() {
        // After confirmation, the reset clears the current score, its table cell, the timeouts and
        // the serving team.
        tap(SCORE1, 3);
        tap(R.id.img_btn_to_1, 1);
        menu(R.id.action_reset_counters);
        button(BUTTON_POSITIVE);
        assertEquals("0", shown(SCORE1));
        assertEquals("0", shown(R.id.textView_t11));
        assertEquals(0, activity.Team1TimeOuts);
        assertEquals(0, activity.TeamServing);
    }

    @Test
    public void newGameResetsEverything() {
        // A confirmed new game restores the default names, set 1 and an empty table.
        tap(SCORE1, 3);
        menu(R.id.action_finishSet);
        menu(R.id.action_new_game);
        button(BUTTON_POSITIVE);
        assertEquals("HOME", shown(R.id.textView_team1_name));
        assertEquals("VISIT", shown(R.id.textView_team2_name));
        assertEquals("1", shown(R.id.set_number));
        assertEquals("0", shown(R.id.textView_t11));
    }

    @Test
    public void exitFinishesOnlyAfterConfirmation() {
        menu(R.id.action_exit);
        assertFalse(activity.isFinishing());
        button(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheResultPerSet() {
        // The shared text has one block per set, each of the form "Set - n", one line per team and
        // a blank line; the send intent is wrapped in a chooser.
        tap(SCORE1, 1);
        menu(R.id.action_share);
        Intent chooser = started();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Set - 1\nTEAM A: 1\nTEAM B: 0\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportLinksOpenTheBrowser() {
        // Each support menu item starts a browser view of its page.
        menu(R.id.buy_me_a_coffee);
        assertEquals("https://www.buymeacoffee.example/example-creator", started().getDataString());
        menu(R.id.support_patreon);
        assertEquals("https://www.patreon.example/example-creator", started().getDataString());
    }

    @Test
    public void gameIsKeptAcrossRestartAndRecreation() {
        // The score survives a full destroy and relaunch, then a recreation, and undo still works
        // afterwards, taking 3 back to 2.
        tap(SCORE1, 2);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals("2", shown(SCORE1));
        tap(SCORE1, 1);
        controller.recreate();
        activity = controller.get();
        assertEquals("3", shown(SCORE1));
        menu(R.id.undo);
        assertEquals("2", shown(SCORE1));
    }

    @Test
    public void floatingButtonShowsASnackbar() {
        // The floating button shows a snackbar with a fixed message.
        tap(R.id.fab, 1);
        assertEquals("Replace with your own action",
                shown(com.google.android.material.R.id.snackbar_text));
    }
}
