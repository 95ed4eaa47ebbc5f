/*
 * Checks that the settings page reflects options chosen from the main menu and that a change made
 * there takes effect when the scoreboard comes back. It also checks that the rate prompt sends the
 * user to this package's store page.
 */
package com.cylaren.volleypoints;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends ScoreboardHarness {

    @Test
    public void settingsPageShowsAndChangesTheGameOptions() {
        // Locks the names and finishes three sets, which moves play to set 4, so that turning on
        // three-set mode later must bring play back to set 3.
        menu(R.id.action_block_names);
        for (int set = 1; set <= 3; set++) {
            menu(R.id.action_finishSet);
        }
        menu(R.id.settings_page);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Stops the scoreboard as it is when another activity covers it; restart and resume below
        // bring it back so that it reloads the options.
        controller.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(((SwitchPreferenceCompat) page.findPreference("LOCKED_NAMES")).isChecked());
        // The simplified layout is on and beeps are off without being set here, so these are the
        // values the scoreboard starts with.
        assertTrue(((SwitchPreferenceCompat) page.findPreference("SIMPLIFIED_LAYOUT")).isChecked());
        assertFalse(((SwitchPreferenceCompat) page.findPreference("SOUND_POINTS")).isChecked());
        // The second row of the preference list is expected to be the three-sets switch, so
        // clicking it turns that option on.
        page.getListView().getChildAt(1).performClick();
        assertTrue(((SwitchPreferenceCompat) page.findPreference("THREE_SETS")).isChecked());

        controller.restart().resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.textView_t04).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView_t05).getVisibility());
        assertEquals("3", shown(R.id.set_number));
        assertTrue(activity.NameModificationBoolean);
    }

    @Test
    public void rateThisAppOpensTheStorePage() {
        menu(R.id.rate_this_app);
        assertEquals("Rate this app", title());
        button(BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name.
        assertEquals("market://details?id=com.cylaren.volleypoints", store.getDataString());
    }
}
