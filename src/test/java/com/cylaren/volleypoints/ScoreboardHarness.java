/*
 * Gives each test a freshly set-up MainActivity plus helpers that click, long-press, trigger
 * toolbar menu items and answer the latest alert dialog. Each helper drains the main looper
 * afterwards, so work posted by the app has run before a test asserts. Subclasses may point the
 * activity field at another instance, since every view helper looks views up through it.
 */
package com.cylaren.volleypoints;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Launches MainActivity and drives it as a user does: taps, long presses, menu items and dialog
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScoreboardHarness {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper; without it, posted work such as database listener
     * deliveries would still be waiting when a test reads the screen.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles once, after the last click, so anything the clicks post runs only when all of them are
     * done.
     */
    void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
        idle();
    }

    void press(int id) {
        activity.findViewById(id).performLongClick();
        idle();
    }

    void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The most recently created alert dialog, so the serve prompt opened at launch stays the
     * answer until another dialog replaces it.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /**
     * Any background other than a plain ColorDrawable, or a ColorDrawable of another colour,
     * counts as not highlighted.
     */
    boolean highlighted(int id) {
        Drawable background = activity.findViewById(id).getBackground();
        return background instanceof ColorDrawable
                && ((ColorDrawable) background).getColor() == activity.getColor(R.color.highlighted_background);
    }
}
