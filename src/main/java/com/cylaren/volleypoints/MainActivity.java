/*
 * Keeps score for a match of up to five volleyball sets on one screen, with points, timeouts,
 * serving team, six-slot rotations and per-set results all held in this activity's fields. Taps,
 * long presses, menu items and dialogs change those fields and then call updateDisplays.
 * updateDisplays redraws every view, copies the running score and timeouts into the current set's
 * slot, writes all values to shared preferences and, while sending, uploads them to the realtime
 * database under a six-character code. Moving to another set depends on getTeamPoints loading that
 * set's stored values before the next redraw copies the live values back. A second device can
 * follow the code through a value listener that copies each complete snapshot into the same fields
 * and redraws. The side swap changes only which team is drawn on which side; the state stays keyed
 * to team 1 (A) and team 2 (B).
 */
package com.cylaren.volleypoints;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * All match state lives in this activity's public fields. The view listeners, the dialog buttons,
 * the posted tone release and the database listener all run on the main thread, so the fields are
 * read and written without locking.
 */
public class MainActivity extends AppCompatActivity {

    //Firebase Logging
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Six-character code naming the database path this device writes to when sending, or reads
     * from when following. start_sync_master replaces it with a random code, and the follow dialog
     * replaces it with the typed code and shows it prefilled.
     */
    public String gameIDnum = "000000";
    /**
     * Sync state as a plain string: empty for none, "sending" while updateDisplays uploads after
     * each refresh, and "receiving" while snapshots from the followed path are applied. The cancel
     * buttons of both sync dialogs set it back to empty.
     */
    public String sync_mode = "";

    //FireBase Sharing
    public FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The reference starts at the default code "000000". start_sync_receiver points it at the
     * followed code, through the same database instance.
     */
    public DatabaseReference myRef = database.getReference(gameIDnum);
    /** The listener that start_sync_receiver keeps on myRef, removed when another code is followed. */
    private ValueEventListener syncListener;

    //private color:
    private int mPickedColor = -1;
    /**
     * Team colors as ARGB ints, used for the names, the set cells and the score backgrounds. They
     * start as opaque red for team A and opaque blue for team B, but get_key_prefs in onCreate
     * replaces both with stored values or with its own defaults.
     */
    public int TeamAColor = 0xffff0000;
    public int TeamBColor = 0xff0000ff;

    // declare teams
    public Team mTeamA = new Team();
    /**
     * Of each Team only mName is used in this class. Team A's points and timeouts live in the
     * Team1 fields below and team B's in the Team2 fields.
     */
    public Team mTeamB = new Team();

    /**
     * Also decides rotation: changeScore rotates a team only when it wins a point while the other
     * team serves.
     */
    public int TeamServing = 0;  // 0 = none, 1 = mTeamA, and 2 = mTeamB serving
    /**
     * Points of the set being shown. changeScore keeps them between 0 and 99, and every
     * updateDisplays copies them into the Set - 1 slot of the set results.
     */
    public int Team1Points = 0, Team2Points = 0;
    /**
     * Timeouts taken in the shown set, cycling 0, 1, 2 through changeTOs. Like the points, they
     * are copied into the per-set arrays on each refresh.
     */
    public int Team1TimeOuts = 0, Team2TimeOuts = 0;
    /**
     * Per-set timeout counts at index Set - 1, read back by getTeamPoints when a set is reopened.
     */
    public int[] Team1SetTimeOuts = {0, 0, 0, 0, 0};
    public int[] Team2SetTimeOuts = {0, 0, 0, 0, 0};

    /**
     * Set number shown, 1 to 5. The five-slot arrays are indexed with Set - 1 and
     * ContinueSetAfterEnd with Set itself, so a value outside 1 to 5 throws in updateDisplays.
     * Three-set mode keeps it at 3 or below.
     */
    public int Set = 1;
    /**
     * Stored points per set at index Set - 1. detectSetsWon, the summary table, the share text and
     * the sync upload all read them from here.
     */
    public int[] Team1SetResults = {0, 0, 0, 0, 0};
    public int[] Team2SetResults = {0, 0, 0, 0, 0};
    /**
     * Six rotation slots per team holding the numbers typed through SetPositions. moveRotation
     * shifts them, and nextSet and resetAll clear them to 0.
     */
    public int[] Team1Positions = {0, 0, 0, 0, 0, 0};
    public int[] Team2Positions = {0, 0, 0, 0, 0, 0};

    /**
     * Per-set won flags, 1 or 0, written by setWonSet. The sets-won counters on screen come from
     * detectSetsWon instead, which works from the set results.
     */
    public int[] Team1setsWon = {0, 0, 0, 0, 0};
    public int[] Team2setsWon = {0, 0, 0, 0, 0};

    /**
     * When true, taps on a team name show a toast instead of opening the rename dialog. The menu
     * toggles it.
     */
    public boolean NameModificationBoolean = false;
    /**
     * Three-set mode hides the set 4 and 5 headers and cells, and the code keeps Set at 3 or below
     * while it is on.
     */
    public boolean ThreeSetGameBoolean = false;

    /**
     * Hides the four plus and minus buttons. Points can then change only through taps and long
     * presses on the scores.
     */
    public boolean SimplifiedLayout = true;

    /**
     * Display-only swap: team B is drawn on the left and team A on the right. Each listener maps
     * its side back to the team index, so the state itself never moves.
     */
    public boolean SwitchSides = false;

    // SharedPreferences
    private SharedPreferences sharedPref;

    /**
     * Six slots so the set number 1 to 5 can be used as the index without subtracting one. A slot
     * is true once the end-of-set prompt for that set has been cancelled.
     */
    public boolean[] ContinueSetAfterEnd = {false, false, false, false, false, false};

    //Undo points variables .
    public int[] PtsLog = new int[1000];
    /**
     * Undo log. Each entry packs set, team and flag as S * 100 + T * 10 + P, so set 3, team 2 and
     * flag 1 is stored as 321. The pointer is both the number of entries and the next free slot.
     */
    public int PtsLogPointer = 0;

    //Import Icons to the menu
    public CheckBox CheckBlockNames;
    public CheckBox CheckThreeSetGame;
    public CheckBox CheckSimplifiedLayout;
    public CheckBox CheckSoundOnPoint;

    /**
     * When true, taps on either score beep before the point is added; the plus buttons stay
     * silent.
     */
    public boolean SoundOnPoint = false;
    public Context mContext;

    /**
     * Builds the screen, wires every listener, then loads the stored state and draws it. The
     * listeners only change fields and hand off to the methods that redraw, so no score text is
     * set on the views here.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set Fullscreen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Get a handle to the default shared preferences file
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final Window win = getWindow();
        // Asking for system bar backgrounds and clearing translucency are both needed for the
        // status bar color set next to be drawn.
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

        //Track Activities and Tools
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Obtain the FirebaseRemoteConfig instance
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        //Express the default configurations.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // Only a fetch interval of 3600 seconds, one hour, is configured. This method neither
        // fetches nor activates values, and the call returns at once without its result being
        // waited on.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the items inflated in onCreateOptionsMenu appear
        // on it.
        setSupportActionBar(toolbar);

        mContext = this.getApplicationContext();

        // Keeps the screen on while the activity is in front, so the score stays visible during
        // play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(view -> Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show());

        // Resource names first. get_key_prefs at the end of onCreate overwrites them with the
        // stored names or with its own defaults.
        mTeamA.mName = getResources().getString(R.string.abc_HOME);
        mTeamB.mName = getResources().getString(R.string.abc_VISIT);

        // Views are looked up once here for the listeners. updateDisplays looks them up again on
        // each of its calls.
        final TextView TeamScore1 = (TextView) findViewById(R.id.textView_team1_digit1);
        final TextView TeamScore2 = (TextView) findViewById(R.id.textView_team2_digit1);
        final ImageButton TeamScoreUp1 = (ImageButton) findViewById(R.id.button_team1_up);
        final ImageButton TeamScoreDown1 = (ImageButton) findViewById(R.id.button_team1_down);
        final ImageButton TeamScoreUp2 = (ImageButton) findViewById(R.id.button_team2_up);
        final ImageButton TeamScoreDown2 = (ImageButton) findViewById(R.id.button_team2_down);
        final TextView TeamNameBox1 = (TextView) findViewById(R.id.textView_team1_name);
        final TextView TeamNameBox2 = (TextView) findViewById(R.id.textView_team2_name);
        final TextView SetHeader1 = (TextView) findViewById(R.id.textView_t01);
        final TextView SetHeader2 = (TextView) findViewById(R.id.textView_t02);
        final TextView SetHeader3 = (TextView) findViewById(R.id.textView_t03);
        final TextView SetHeader4 = (TextView) findViewById(R.id.textView_t04);
        final TextView SetHeader5 = (TextView) findViewById(R.id.textView_t05);
        final CheckBox TeamCheckTimeout1 = (CheckBox) findViewById(R.id.checkBox_team1_to1);
        final CheckBox TeamCheckTimeout2 = (CheckBox) findViewById(R.id.checkBox_team1_to2);
        final CheckBox TeamCheckTimeout3 = (CheckBox) findViewById(R.id.checkBox_team2_to1);
        final CheckBox TeamCheckTimeout4 = (CheckBox) findViewById(R.id.checkBox_team2_to2);
        final ImageButton ImageButtonTO1 = (ImageButton) findViewById(R.id.img_btn_to_1);
        final ImageButton ImageButtonTO2 = (ImageButton) findViewById(R.id.img_btn_to_2);
        final ImageButton ImageButtonTO3 = (ImageButton) findViewById(R.id.img_btn_to_3);
        final ImageButton ImageButtonTO4 = (ImageButton) findViewById(R.id.img_btn_to_4);
        final TextView TP11 = (TextView) findViewById(R.id.textView_p11);
        final TextView TP12 = (TextView) findViewById(R.id.textView_p12);
        final TextView TP13 = (TextView) findViewById(R.id.textView_p13);
        final TextView TP14 = (TextView) findViewById(R.id.textView_p14);
        final TextView TP15 = (TextView) findViewById(R.id.textView_p15);
        final TextView TP16 = (TextView) findViewById(R.id.textView_p16);
        final TextView TP21 = (TextView) findViewById(R.id.textView_p21);
        final TextView TP22 = (TextView) findViewById(R.id.textView_p22);
        final TextView TP23 = (TextView) findViewById(R.id.textView_p23);
        final TextView TP24 = (TextView) findViewById(R.id.textView_p24);
        final TextView TP25 = (TextView) findViewById(R.id.textView_p25);
        final TextView TP26 = (TextView) findViewById(R.id.textView_p26);
        final TextView HC0 = (TextView) findViewById(R.id.textView_p00);
        final TextView HC1 = (TextView) findViewById(R.id.textView_p01);
        final TextView HC2 = (TextView) findViewById(R.id.textView_p02);
        final TextView HC3 = (TextView) findViewById(R.id.textView_p03);
        final TextView HC4 = (TextView) findViewById(R.id.textView_p04);
        final TextView HC5 = (TextView) findViewById(R.id.textView_p05);
        final TextView HC6 = (TextView) findViewById(R.id.textView_p06);
        final TextView HD1 = (TextView) findViewById(R.id.textView_p10);
        final TextView HD2 = (TextView) findViewById(R.id.textView_p20);
        CheckBlockNames = (CheckBox) findViewById(R.id.action_block_names);
        CheckThreeSetGame = (CheckBox) findViewById(R.id.action_only_3_sets);
        CheckSimplifiedLayout = (CheckBox) findViewById(R.id.simple_view_check);
        CheckSoundOnPoint = (CheckBox) findViewById(R.id.action_beep_on_score_change);

        //Hide the layout on first use
        TP11.setVisibility(View.GONE);
        // The position grid starts hidden. updateDisplays fills its text but does not change its
        // visibility.
        TP12.setVisibility(View.GONE);
        TP13.setVisibility(View.GONE);
        TP14.setVisibility(View.GONE);
        TP15.setVisibility(View.GONE);
        TP16.setVisibility(View.GONE);
        TP21.setVisibility(View.GONE);
        TP22.setVisibility(View.GONE);
        TP23.setVisibility(View.GONE);
        TP24.setVisibility(View.GONE);
        TP25.setVisibility(View.GONE);
        TP26.setVisibility(View.GONE);
        HC0.setVisibility(View.GONE);
        HC1.setVisibility(View.GONE);
        HC2.setVisibility(View.GONE);
        HC3.setVisibility(View.GONE);
        HC4.setVisibility(View.GONE);
        HC5.setVisibility(View.GONE);
        HC6.setVisibility(View.GONE);
        HD1.setVisibility(View.GONE);
        HD2.setVisibility(View.GONE);

        // The timeout buttons on the left side belong to team 1 unless sides are switched, and
        // then to team 2. The two ifs test opposite conditions, so exactly one of them runs.
        ImageButtonTO1.setOnClickListener(view -> {
            FireBase_Logging("ImgButton_TO", "ImgButton_TO1");
            if (!SwitchSides) changeTOs(1, true);
            if (SwitchSides) changeTOs(2, true);
        });

        ImageButtonTO2.setOnClickListener(view -> {
            FireBase_Logging("ImgButton_TO", "TimeOut_Button");
            if (!SwitchSides) changeTOs(1, true);
            if (SwitchSides) changeTOs(2, true);
        });

        // Right-side buttons use the reverse mapping: team 2 normally, team 1 when sides are
        // switched.
        ImageButtonTO3.setOnClickListener(view -> {
            FireBase_Logging("ImgButton_TO", "TimeOut_Button");
            if (!SwitchSides) changeTOs(2, true);
            if (SwitchSides) changeTOs(1, true);
        });

        ImageButtonTO4.setOnClickListener(view -> {
            FireBase_Logging("ImgButton_TO", "TimeOut_Button");
            if (!SwitchSides) changeTOs(2, true);
            if (SwitchSides) changeTOs(1, true);
        });

        // The timeout checkboxes follow the same side-to-team mapping. updateDisplays sets them to
        // GONE, and their checked state is redrawn from the timeout count rather than kept from
        // the tap.
        TeamCheckTimeout1.setOnClickListener(view -> {
            if (!SwitchSides) changeTOs(1, true);
            if (SwitchSides) changeTOs(2, true);
        });

        TeamCheckTimeout2.setOnClickListener(view -> {
            if (!SwitchSides) changeTOs(1, true);
            if (SwitchSides) changeTOs(2, true);
        });

        TeamCheckTimeout3.setOnClickListener(view -> {
            if (!SwitchSides) changeTOs(2, true);
            if (SwitchSides) changeTOs(1, true);
        });

        TeamCheckTimeout4.setOnClickListener(view -> {
            if (!SwitchSides) changeTOs(2, true);
            if (SwitchSides) changeTOs(1, true);
        });

        // A tap on a score adds a point to the team drawn on that side. beepOnPoint runs first, so
        // it beeps even when the score is already at 99 and changeScore adds nothing.
        TeamScore1.setOnClickListener(view -> {
            FireBase_Logging("TextViewScoreTeam1", "TextViewScoreTeam1_click");
            if (SoundOnPoint) beepOnPoint();
            if (!SwitchSides) changeScore(1, true);
            if (SwitchSides) changeScore(2, true);
        });

        TeamScore2.setOnClickListener(view -> {
            FireBase_Logging("TextViewScoreTeam2", "TextViewScoreTeam2_click");
            if (SoundOnPoint) beepOnPoint();
            if (!SwitchSides) changeScore(2, true);
            if (SwitchSides) changeScore(1, true);

        });

        // A long press takes a point away. Returning true consumes the event, so the click
        // listener does not also add one.
        TeamScore1.setOnLongClickListener(view -> {
            FireBase_Logging("TextViewScoreTeam1_long", "TextViewScoreTeam1_long_click");
            if (!SwitchSides) changeScore(1, false);
            if (SwitchSides) changeScore(2, false);
            return true;
        });

        TeamScore2.setOnLongClickListener(view -> {
            FireBase_Logging("TextViewScoreTeam2_long", "TextViewScoreTeam2_long_click");
            if (!SwitchSides) changeScore(2, false);
            if (SwitchSides) changeScore(1, false);
            return true;
        });

        // The plus and minus buttons, shown only when the simplified layout is off, use the same
        // side mapping without the beep.
        TeamScoreUp1.setOnClickListener(view -> {
            FireBase_Logging("AddPointTeam1", "AddPointTeam1_click");
            if (!SwitchSides) changeScore(1, true);
            if (SwitchSides) changeScore(2, true);
        });

        TeamScoreDown1.setOnClickListener(view -> {
            FireBase_Logging("ReducePointTeam1", "ReducePointTeam1_click");
            if (!SwitchSides) changeScore(1, false);
            if (SwitchSides) changeScore(2, false);
        });

        TeamScoreUp2.setOnClickListener(view -> {
            if (!SwitchSides) changeScore(2, true);
            if (SwitchSides) changeScore(1, true);
        });

        TeamScoreDown2.setOnClickListener(view -> {
            if (!SwitchSides) changeScore(2, false);
            if (SwitchSides) changeScore(1, false);
        });

        // A tap on a name opens teamNameSet for the team drawn on that side, unless names are
        // locked.
        TeamNameBox1.setOnClickListener(view -> {
            FireBase_Logging("TextViewTeam1Name", "TextViewTeam1Name_click");
            if (NameModificationBoolean) {
                Toast.makeText(this, R.string.abc_toast_bloqued_names, Toast.LENGTH_SHORT).show();
            } else {
                if (!SwitchSides) teamNameSet(1);
                if (SwitchSides) teamNameSet(2);
            }
        });

        TeamNameBox2.setOnClickListener(view -> {
            FireBase_Logging("TextViewTeam2Name", "TextViewTeam2Name_click");
            if (NameModificationBoolean) {
                Toast.makeText(this, R.string.abc_toast_bloqued_names, Toast.LENGTH_SHORT).show();
            } else {
                if (!SwitchSides) teamNameSet(2);
                if (SwitchSides) teamNameSet(1);
            }
        });

        // Picking a set header moves to that set. getTeamPoints loads the set's stored points and
        // timeouts before updateDisplays runs, because updateDisplays copies the live values into
        // the Set - 1 slot. In the other order the previous set's score would overwrite the chosen
        // set.
        SetHeader1.setOnClickListener(view -> {
            FireBase_Logging("TextViewSHeader", "Set_header_click");
            Set = 1;
            getTeamPoints();
            updateDisplays();
        });

        SetHeader2.setOnClickListener(view -> {
            FireBase_Logging("TextViewSHeader", "Set_header_click");
            Set = 2;
            getTeamPoints();
            updateDisplays();
        });

        SetHeader3.setOnClickListener(view -> {
            FireBase_Logging("TextViewSHeader", "Set_header_click");
            Set = 3;
            getTeamPoints();
            TeamServingRst(Team1Points, Team2Points);
            updateDisplays();
        });

        SetHeader4.setOnClickListener(view -> {
            FireBase_Logging("TextViewSHeader", "Set_header_click");
            Set = 4;
            getTeamPoints();
            TeamServingRst(Team1Points, Team2Points);
            updateDisplays();
        });

        SetHeader5.setOnClickListener(view -> {
            FireBase_Logging("TextViewSHeader", "Set_header_click");
            Set = 5;
            getTeamPoints();
            TeamServingRst(Team1Points, Team2Points);
            updateDisplays();
        });

        // Each position cell opens the number dialog for its team (1 or 2) and slot (1 to 6). The
        // value is written at index slot - 1.
        TP11.setOnClickListener(view -> SetPositions(1, 1));
        TP12.setOnClickListener(view -> SetPositions(1, 2));
        TP13.setOnClickListener(view -> SetPositions(1, 3));
        TP14.setOnClickListener(view -> SetPositions(1, 4));
        TP15.setOnClickListener(view -> SetPositions(1, 5));
        TP16.setOnClickListener(view -> SetPositions(1, 6));
        TP21.setOnClickListener(view -> SetPositions(2, 1));
        TP22.setOnClickListener(view -> SetPositions(2, 2));
        TP23.setOnClickListener(view -> SetPositions(2, 3));
        TP24.setOnClickListener(view -> SetPositions(2, 4));
        TP25.setOnClickListener(view -> SetPositions(2, 5));
        TP26.setOnClickListener(view -> SetPositions(2, 6));

        // Asking only on a fresh start means a rotation or a restore from a saved bundle does not
        // ask again.
        if (savedInstanceState == null) {
            AskTeamServing();
        }

        // Preference values replace the names taken from resources above. On first run the
        // defaults in get_key_prefs apply. onRestoreInstanceState runs after onCreate, so a saved
        // bundle overrides what is loaded here.
        get_key_prefs();
        // This first refresh also writes the loaded state straight back to preferences.
        updateDisplays();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FireBase_Logging("Function_onCreateOptionsMenu", "Function_onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Runs before the menu is shown, so the check marks mirror the fields, including after they
     * were loaded from preferences or from the bundle.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.simple_view_check).setChecked(SimplifiedLayout);
        menu.findItem(R.id.action_only_3_sets).setChecked(ThreeSetGameBoolean);
        menu.findItem(R.id.action_block_names).setChecked(NameModificationBoolean);
        menu.findItem(R.id.action_beep_on_score_change).setChecked(SoundOnPoint);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items pass through an if chain, then separate ifs, then a switch. Reset, exit, new game
        // and share return early; everything else falls through to the superclass call at the end.
        int id = item.getItemId();

        // Reset clears only the current set, after a confirmation.
        if (id == R.id.action_reset_counters) {
            FireBase_Logging("action_reset_counters", "Settings_action_reset_counters");
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.abc_reset_scores_title)
                    .setMessage(R.string.abc_reset_scores_message)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        FireBase_Logging("Button_OK_reset_counters", "Button_OK_reset_counters");
                        resetScores();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        FireBase_Logging("Button_CANCEL_reset_counters", "Button_CANCEL_reset_counters");
                    })
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .show();
            return true;

        } else if (id == R.id.action_exit) {
            // Exit goes through onBackPressed, so it asks for the same confirmation as the back
            // key.
            FireBase_Logging("action_exit", "Settings_action_exit");
            onBackPressed();
            return true;

        } else if (id == R.id.action_sync_icon || id == R.id.action_realtime_share) {
            // Both the toolbar sync icon and the menu entry open a three-way choice: send this
            // game under a code, follow another device's code, or share the score as text.
            FireBase_Logging("action_sync_icon", "Settings_Bar_action_sync_icon");

            // The order of this array gives the which values 0, 1 and 2 tested below.
            final String[] items = {getString(R.string.abc_control_from_this_device),
                    getString(R.string.abc_follow_from_this_device),
                    getString(R.string.abc_send_as_text)};

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.abc_send_and_share_options);
            builder.setItems(items, (dialog, which) -> {
                if (which == 0) {
                    // A new code is made unless this device is already sending, so reopening the
                    // dialog while sending shows the same code, and a following device starts
                    // sending a game of its own.
                    if (!sync_mode.equals("sending")) {
                        start_sync_master();
                    }
                    // The code is only stored at this point. Nothing is uploaded until the next
                    // updateDisplays, such as the one after the next point, writes the game under
                    // it.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
                    builder2.setTitle(R.string.abc_control_from_this_device);
                    builder2.setMessage("Please input this code on the receiving device to allow score synchronization: " + gameIDnum);
                    builder2.setPositiveButton(R.string.abc_ok_caps, (dialog1, which1) -> dialog1.dismiss());
                    // Shares only the code text through the system chooser.
                    builder2.setNeutralButton("Send code as text...", (dialog12, which12) -> {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, gameIDnum);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.abc_send_to)));
                    });

                    // Cancel clears sync_mode, so later refreshes stop uploading. The code stays
                    // in gameIDnum, but choosing this option again makes a new one because the
                    // mode is no longer "sending".
                    builder2.setNegativeButton(R.string.abc_cancel_caps, (dialog13, which13) -> {
                        sync_mode = "";
                        dialog13.dismiss();
                    });
                    builder2.show();

                }

                if (which == 1) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

                    alertDialog.setTitle("Please input the sync code:");
                    // Prefilled with the current code and fully selected, so typing replaces it.
                    final EditText input = new EditText(MainActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alertDialog.setView(input);
                    input.setText(gameIDnum);

                    input.selectAll();
                    alertDialog.setPositiveButton(R.string.abc_ok_caps,
                            (dialog14, which1) -> {
                                // The entered text is used as the sync code exactly as typed,
                                // without trimming or case change. An empty code would follow the
                                // whole database, and a database path can't hold '.', '#', '$',
                                // '[' or ']', so such a code is not followed.
                                String code = input.getText().toString();
                                if (code.isEmpty() || code.matches(".*[.#$\\[\\]].*")) {
                                    dialog14.dismiss();
                                    return;
                                }
                                gameIDnum = code;
                                // Switches to receiving and registers the listener. The first
                                // snapshot arrives later and then replaces the local game.
                                start_sync_receiver();
                                Log.w("MODO SYNC -- ", sync_mode);
                                Log.w("GAMEID -- ", gameIDnum);
                                updateDisplays();
                                dialog14.dismiss();
                            });

                    // Cancel clears sync_mode, which makes a listener already registered ignore
                    // further snapshots; the listener itself stays registered.
                    alertDialog.setNegativeButton(R.string.abc_cancel_caps,
                            (dialog15, which1) -> {
                                sync_mode = "";
                                dialog15.dismiss();
                            });

                    alertDialog.show();
                }

                // Plain-text share of the results from set 1 up to the current set.
                if (which == 2) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, generateShareString());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.abc_send_to)));
                }

            }).setNegativeButton("Cancel", (dialog, which) -> {

            });

            builder.show();
        }

        // New game asks for confirmation, then resetAll clears the match and asks who serves.
        if (id == R.id.action_new_game) {
            FireBase_Logging("action_new_game", "Settings_action_new_game");
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.abc_end_of_game_title)
                    .setMessage(R.string.abc_end_of_game_message)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        resetAll();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    })
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .show();
            return true;

        } else if (id == R.id.action_block_names) {
            // The toggles here read the item's current check mark and invert both the mark and the
            // field. This relies on the two starting equal, which onPrepareOptionsMenu sets up.
            FireBase_Logging("action_block_names", "Settings_action_block_names");
            if (item.isChecked()) {
                item.setChecked(false);
                NameModificationBoolean = false;
            } else {
                item.setChecked(true);
                NameModificationBoolean = true;
            }
        }

        // Turning three-set mode on while set 4 or 5 is shown moves back to set 3 and loads its
        // stored values before the redraw. The values of sets 4 and 5 are kept, only hidden.
        if (id == R.id.action_only_3_sets) {
            FireBase_Logging("action_only_3_sets", "Settings_action_only_3_sets");
            if (item.isChecked()) {
                item.setChecked(false);
                ThreeSetGameBoolean = false;
            } else {
                item.setChecked(true);
                ThreeSetGameBoolean = true;
                if (Set >= 4) {
                    Set = 3;
                    getTeamPoints();
                }
            }
            // The redraw also saves the new option through save_key_prefs.
            updateDisplays();
        }

        // Only the visibility of the plus and minus buttons changes; the redraw applies it.
        if (id == R.id.simple_view_check) {
            FireBase_Logging("simple_view_check", "Settings_simple_view_check");
            if (item.isChecked()) {
                item.setChecked(false);
                SimplifiedLayout = false;
            } else {
                item.setChecked(true);
                SimplifiedLayout = true;
            }
            updateDisplays();
        }

        // The warning dialog is informational. The option turns on at once, before that dialog is
        // dismissed.
        if (id == R.id.action_beep_on_score_change) {
            FireBase_Logging("action_beep_on_score_change", "Settings_action_beep_on_score_change");
            if (item.isChecked()) {
                item.setChecked(false);
                SoundOnPoint = false;
            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.abc_beep_on_points_warning_title)
                        .setMessage(R.string.abc_beep_on_points_warning)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .show();
                item.setChecked(true);
                SoundOnPoint = true;
            }
        }

        // The switch acts only on its own IDs. Items already handled above reach it too and pass
        // through without a match.
        switch (id) {

            // Finish set moves on without the winner prompt.
            case R.id.action_finishSet:
                FireBase_Logging("action_finishSet", "Settings_action_finishSet");
                nextSet();
                break;

            case R.id.swap_teams:
            case R.id.switch_sides:
                FireBase_Logging("action_switch_sides", "Settings_switch_sides");
                // Only the drawing flips. No score, team or serve value changes.
                SwitchSides = !SwitchSides;
                updateDisplays();
                break;

            // Undo reverses the last logged point, which may lie in an earlier set.
            case R.id.undo:
                FireBase_Logging("undo", "Bar_undo");
                undoPoints();
                break;

            // Opens the settings screen. onRestart reloads the preferences when this activity
            // comes back.
            case R.id.settings_page:
                FireBase_Logging("action_support_on_buy_me_a_coffee", "Settings_support_on_buy_me_a_coffee");
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.action_share_icon:
            case R.id.action_share:
                FireBase_Logging("action_share", "Settings_Bar_action_share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, generateShareString());
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.abc_send_to)));
                return true;
            
            case R.id.rate_this_app:
                FireBase_Logging("action_rate_this_app", "Settings_rate_this_app");
                askRatings();
                break;

            case R.id.buy_me_a_coffee:
                buy_me_a_coffee_link();
                break;

            case R.id.support_patreon:
                FireBase_Logging("action_support_on_patreon", "Settings_support_me_on_patreon");
                patreon_link();
                break;
        }

        // Reached by every item that did not return earlier, so the superclass sees those too.
        return super.onOptionsItemSelected(item);
    }

    public void askRatings() {
        AppRater.app_launched(this);
    }

    /**
     * Opens a fixed web address in whatever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException when no app can handle it.
     */
    public void patreon_link() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.patreon.example/example-creator")));
    }

    public void buy_me_a_coffee_link() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.buymeacoffee.example/example-creator")));
    }

    /**
     * Writes the preferences whenever the activity leaves the foreground, on top of the write in
     * every updateDisplays.
     */
    @Override
    protected void onPause() {
        super.onPause();
        save_key_prefs();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Options changed on the settings page come back through the shared preferences.
        get_key_prefs();
        // As with the menu toggle, turning on three sets moves a view of set 4 or 5 back to set 3.
        if (ThreeSetGameBoolean && Set >= 4) {
            Set = 3;
            getTeamPoints();
        }
        updateDisplays();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A followed game stops reaching this activity once it is gone.
        if (syncListener != null) {
            myRef.removeEventListener(syncListener);
        }
    }

    /**
     * Stores the same keys as save_key_prefs, plus the undo log and its pointer, which exist only
     * in this bundle. ContinueSetAfterEnd and the sync fields are not stored, so after recreation
     * the new instance starts with sync off and every end-of-set flag clear.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("TEAM1_POINTS", Team1Points);
        savedInstanceState.putInt("TEAM2_POINTS", Team2Points);
        savedInstanceState.putString("TEAM1_NAME", mTeamA.mName);
        savedInstanceState.putString("TEAM2_NAME", mTeamB.mName);
        savedInstanceState.putInt("TEAM_1_SET_1", Team1SetResults[0]);
        savedInstanceState.putInt("TEAM_1_SET_2", Team1SetResults[1]);
        savedInstanceState.putInt("TEAM_1_SET_3", Team1SetResults[2]);
        savedInstanceState.putInt("TEAM_1_SET_4", Team1SetResults[3]);
        savedInstanceState.putInt("TEAM_1_SET_5", Team1SetResults[4]);
        savedInstanceState.putInt("TEAM_2_SET_1", Team2SetResults[0]);
        savedInstanceState.putInt("TEAM_2_SET_2", Team2SetResults[1]);
        savedInstanceState.putInt("TEAM_2_SET_3", Team2SetResults[2]);
        savedInstanceState.putInt("TEAM_2_SET_4", Team2SetResults[3]);
        savedInstanceState.putInt("TEAM_2_SET_5", Team2SetResults[4]);
        savedInstanceState.putInt("TEAM_1_SET_1_TOS", Team1SetTimeOuts[0]);
        savedInstanceState.putInt("TEAM_1_SET_2_TOS", Team1SetTimeOuts[1]);
        savedInstanceState.putInt("TEAM_1_SET_3_TOS", Team1SetTimeOuts[2]);
        savedInstanceState.putInt("TEAM_1_SET_4_TOS", Team1SetTimeOuts[3]);
        savedInstanceState.putInt("TEAM_1_SET_5_TOS", Team1SetTimeOuts[4]);
        savedInstanceState.putInt("TEAM_2_SET_1_TOS", Team2SetTimeOuts[0]);
        savedInstanceState.putInt("TEAM_2_SET_2_TOS", Team2SetTimeOuts[1]);
        savedInstanceState.putInt("TEAM_2_SET_3_TOS", Team2SetTimeOuts[2]);
        savedInstanceState.putInt("TEAM_2_SET_4_TOS", Team2SetTimeOuts[3]);
        savedInstanceState.putInt("TEAM_2_SET_5_TOS", Team2SetTimeOuts[4]);
        savedInstanceState.putInt("TEAM_1_POS_1", Team1Positions[0]);
        savedInstanceState.putInt("TEAM_1_POS_2", Team1Positions[1]);
        savedInstanceState.putInt("TEAM_1_POS_3", Team1Positions[2]);
        savedInstanceState.putInt("TEAM_1_POS_4", Team1Positions[3]);
        savedInstanceState.putInt("TEAM_1_POS_5", Team1Positions[4]);
        savedInstanceState.putInt("TEAM_1_POS_6", Team1Positions[5]);
        savedInstanceState.putInt("TEAM_2_POS_1", Team2Positions[0]);
        savedInstanceState.putInt("TEAM_2_POS_2", Team2Positions[1]);
        savedInstanceState.putInt("TEAM_2_POS_3", Team2Positions[2]);
        savedInstanceState.putInt("TEAM_2_POS_4", Team2Positions[3]);
        savedInstanceState.putInt("TEAM_2_POS_5", Team2Positions[4]);
        savedInstanceState.putInt("TEAM_2_POS_6", Team2Positions[5]);
        savedInstanceState.putInt("SET", Set);
        savedInstanceState.putInt("TEAM_1_TIMEOUTS", Team1TimeOuts);
        savedInstanceState.putInt("TEAM_2_TIMEOUTS", Team2TimeOuts);
        savedInstanceState.putInt("TEAM_SERVING", TeamServing);
        savedInstanceState.putBoolean("THREE_SETS", ThreeSetGameBoolean);
        savedInstanceState.putBoolean("SIMPLIFIED_LAYOUT", SimplifiedLayout);
        savedInstanceState.putBoolean("SWITCH_SIDES", SwitchSides);
        savedInstanceState.putBoolean("LOCKED_NAMES", NameModificationBoolean);
        savedInstanceState.putBoolean("SOUND_POINTS", SoundOnPoint);
        // The whole 1000-entry array is stored, not just the used part.
        savedInstanceState.putIntArray("POINTS_LOGGER", PtsLog);
        savedInstanceState.putInt("POINTS_LOGGER_POINTER", PtsLogPointer);
        savedInstanceState.putInt("TEAM_A_COLOR", TeamAColor);
        savedInstanceState.putInt("TEAM_B_COLOR", TeamBColor);
    }

    /**
     * Reads back every key written in onSaveInstanceState. Keys read without a default come back
     * as 0, false or null when absent.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Team1Points = savedInstanceState.getInt("TEAM1_POINTS");
        Team2Points = savedInstanceState.getInt("TEAM2_POINTS");
        mTeamA.mName = savedInstanceState.getString("TEAM1_NAME");
        mTeamB.mName = savedInstanceState.getString("TEAM2_NAME");
        Team1SetResults[0] = savedInstanceState.getInt("TEAM_1_SET_1");
        Team1SetResults[1] = savedInstanceState.getInt("TEAM_1_SET_2");
        Team1SetResults[2] = savedInstanceState.getInt("TEAM_1_SET_3");
        Team1SetResults[3] = savedInstanceState.getInt("TEAM_1_SET_4");
        Team1SetResults[4] = savedInstanceState.getInt("TEAM_1_SET_5");
        Team2SetResults[0] = savedInstanceState.getInt("TEAM_2_SET_1");
        Team2SetResults[1] = savedInstanceState.getInt("TEAM_2_SET_2");
        Team2SetResults[2] = savedInstanceState.getInt("TEAM_2_SET_3");
        Team2SetResults[3] = savedInstanceState.getInt("TEAM_2_SET_4");
        Team2SetResults[4] = savedInstanceState.getInt("TEAM_2_SET_5");
        Team1SetTimeOuts[0] = savedInstanceState.getInt("TEAM_1_SET_1_TOS");
        Team1SetTimeOuts[1] = savedInstanceState.getInt("TEAM_1_SET_2_TOS");
        Team1SetTimeOuts[2] = savedInstanceState.getInt("TEAM_1_SET_3_TOS");
        Team1SetTimeOuts[3] = savedInstanceState.getInt("TEAM_1_SET_4_TOS");
        Team1SetTimeOuts[4] = savedInstanceState.getInt("TEAM_1_SET_5_TOS");
        Team2SetTimeOuts[0] = savedInstanceState.getInt("TEAM_2_SET_1_TOS");
        Team2SetTimeOuts[1] = savedInstanceState.getInt("TEAM_2_SET_2_TOS");
        Team2SetTimeOuts[2] = savedInstanceState.getInt("TEAM_2_SET_3_TOS");
        Team2SetTimeOuts[3] = savedInstanceState.getInt("TEAM_2_SET_4_TOS");
        Team2SetTimeOuts[4] = savedInstanceState.getInt("TEAM_2_SET_5_TOS");
        Team1Positions[0] = savedInstanceState.getInt("TEAM_1_POS_1");
        Team1Positions[1] = savedInstanceState.getInt("TEAM_1_POS_2");
        Team1Positions[2] = savedInstanceState.getInt("TEAM_1_POS_3");
        Team1Positions[3] = savedInstanceState.getInt("TEAM_1_POS_4");
        Team1Positions[4] = savedInstanceState.getInt("TEAM_1_POS_5");
        Team1Positions[5] = savedInstanceState.getInt("TEAM_1_POS_6");
        Team2Positions[0] = savedInstanceState.getInt("TEAM_2_POS_1");
        Team2Positions[1] = savedInstanceState.getInt("TEAM_2_POS_2");
        Team2Positions[2] = savedInstanceState.getInt("TEAM_2_POS_3");
        Team2Positions[3] = savedInstanceState.getInt("TEAM_2_POS_4");
        Team2Positions[4] = savedInstanceState.getInt("TEAM_2_POS_5");
        Team2Positions[5] = savedInstanceState.getInt("TEAM_2_POS_6");
        Set = savedInstanceState.getInt("SET");
        Team1TimeOuts = savedInstanceState.getInt("TEAM_1_TIMEOUTS");
        Team2TimeOuts = savedInstanceState.getInt("TEAM_2_TIMEOUTS");
        ThreeSetGameBoolean = savedInstanceState.getBoolean("THREE_SETS", false);
        SimplifiedLayout = savedInstanceState.getBoolean("SIMPLIFIED_LAYOUT", false);
        SwitchSides = savedInstanceState.getBoolean("SWITCH_SIDES", false);
        NameModificationBoolean = savedInstanceState.getBoolean("LOCKED_NAMES");
        TeamServing = savedInstanceState.getInt("TEAM_SERVING");
        SoundOnPoint = savedInstanceState.getBoolean("SOUND_POINTS");
        // Replaces the array object itself, so the log keeps the length it had when it was saved.
        PtsLog = savedInstanceState.getIntArray("POINTS_LOGGER");
        PtsLogPointer = savedInstanceState.getInt("POINTS_LOGGER_POINTER");
        TeamAColor = savedInstanceState.getInt("TEAM_A_COLOR");
        TeamBColor = savedInstanceState.getInt("TEAM_B_COLOR");

        updateDisplays();

    }

    //****************************************************************
    // UPDATE DISPLAY
    //****************************************************************
    public void updateDisplays() {
        // Nearly every state change ends here. This method is the only place that copies the live
        // points and timeouts into their per-set slots, writes preferences and uploads while
        // sending. It looks up every view on each call, so it can run only after setContentView.
        ImageButton TeamScoreUp1 = (ImageButton) findViewById(R.id.button_team1_up);
        ImageButton TeamScoreUp2 = (ImageButton) findViewById(R.id.button_team2_up);
        ImageButton TeamScoreDown1 = (ImageButton) findViewById(R.id.button_team1_down);
        ImageButton TeamScoreDown2 = (ImageButton) findViewById(R.id.button_team2_down);
        LinearLayout TeamLinearLayoutTOS1 = (LinearLayout) findViewById(R.id.linlayout_timeout_1);
        LinearLayout TeamLinearLayoutTOS2 = (LinearLayout) findViewById(R.id.linlayout_timeout_2);
        // In the full layout the timeout rows are centred. Simplified mode hides the buttons and
        // leaves the rows' gravity as it was.
        if (SimplifiedLayout) {
            TeamScoreUp1.setVisibility(View.GONE);
            TeamScoreDown1.setVisibility(View.GONE);
            TeamScoreUp2.setVisibility(View.GONE);
            TeamScoreDown2.setVisibility(View.GONE);
        } else {
            TeamLinearLayoutTOS1.setGravity(Gravity.CENTER);
            TeamLinearLayoutTOS2.setGravity(Gravity.CENTER);
            TeamScoreUp1.setVisibility(View.VISIBLE);
            TeamScoreDown1.setVisibility(View.VISIBLE);
            TeamScoreUp2.setVisibility(View.VISIBLE);
            TeamScoreDown2.setVisibility(View.VISIBLE);
        }
        // *********************
        CheckBox TeamCheckTimeout1 = (CheckBox) findViewById(R.id.checkBox_team1_to1);
        CheckBox TeamCheckTimeout2 = (CheckBox) findViewById(R.id.checkBox_team1_to2);
        CheckBox TeamCheckTimeout3 = (CheckBox) findViewById(R.id.checkBox_team2_to1);
        CheckBox TeamCheckTimeout4 = (CheckBox) findViewById(R.id.checkBox_team2_to2);
        ImageButton ImageButtonTO1 = (ImageButton) findViewById(R.id.img_btn_to_1);
        ImageButton ImageButtonTO2 = (ImageButton) findViewById(R.id.img_btn_to_2);
        ImageButton ImageButtonTO3 = (ImageButton) findViewById(R.id.img_btn_to_3);
        ImageButton ImageButtonTO4 = (ImageButton) findViewById(R.id.img_btn_to_4);

        // The timeout checkboxes are always hidden; the image buttons are the visible timeout
        // controls. The checkboxes' checked states are still kept in step further down.
        TeamCheckTimeout1.setVisibility(View.GONE);
        TeamCheckTimeout2.setVisibility(View.GONE);
        TeamCheckTimeout3.setVisibility(View.GONE);
        TeamCheckTimeout4.setVisibility(View.GONE);

        //Rest of Elements shared by both orientations
        TextView TeamNameBox1 = (TextView) findViewById(R.id.textView_team1_name);
        TextView TeamNameBox2 = (TextView) findViewById(R.id.textView_team2_name);
        TextView TeamScore1 = (TextView) findViewById(R.id.textView_team1_digit1);
        TextView TeamScore2 = (TextView) findViewById(R.id.textView_team2_digit1);
        TextView T10 = (TextView) findViewById(R.id.textView_t10);
        TextView T20 = (TextView) findViewById(R.id.textView_t20);
        TextView SetHeader1 = (TextView) findViewById(R.id.textView_t01);
        TextView SetHeader2 = (TextView) findViewById(R.id.textView_t02);
        TextView SetHeader3 = (TextView) findViewById(R.id.textView_t03);
        TextView SetHeader4 = (TextView) findViewById(R.id.textView_t04);
        TextView SetHeader5 = (TextView) findViewById(R.id.textView_t05);
        TextView T11 = (TextView) findViewById(R.id.textView_t11);
        TextView T12 = (TextView) findViewById(R.id.textView_t12);
        TextView T13 = (TextView) findViewById(R.id.textView_t13);
        TextView T14 = (TextView) findViewById(R.id.textView_t14);
        TextView T15 = (TextView) findViewById(R.id.textView_t15);
        TextView T21 = (TextView) findViewById(R.id.textView_t21);
        TextView T22 = (TextView) findViewById(R.id.textView_t22);
        TextView T23 = (TextView) findViewById(R.id.textView_t23);
        TextView T24 = (TextView) findViewById(R.id.textView_t24);
        TextView T25 = (TextView) findViewById(R.id.textView_t25);
        LinearLayout LinearLayout_team1 = (LinearLayout) findViewById(R.id.LinearLayout_team1);
        LinearLayout LinearLayout_team2 = (LinearLayout) findViewById(R.id.LinearLayout_team2);
        TextView setTitle = (TextView) this.findViewById(R.id.set_title);
        TextView setNumber = (TextView) this.findViewById(R.id.set_number);
        TextView set_score_title2 = (TextView) this.findViewById(R.id.set_score_title2);
        TextView set_score_title4 = (TextView) this.findViewById(R.id.set_score_title4);
        final TextView set_score_title3 = (TextView) this.findViewById(R.id.set_score_title3);
        TableLayout table_Layout_scores = (TableLayout) this.findViewById(R.id.table_Layout_scores);

        // LANDSCAPE ORIENTATION
        // *********************
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the summary table is hidden and sizes are set in pixels from the
            // display height.
            table_Layout_scores.setVisibility(View.GONE);
            //Get pixel size of the device
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayWidth = metrics.widthPixels;
            int displayHeight = metrics.heightPixels;

            // For a height of 1080 pixels the scores get 453.6 px, the names 75.6 px, the set
            // counters 108 px (105 px for the middle one), the set label 81 px and the set number
            // 162 px.
            float printedScoreSize = displayHeight * 0.42f;
            float printedHeaderSize = displayHeight * 0.07f;
            float printedScoreTitleSize = displayHeight * 0.1f;
            TeamNameBox1.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedHeaderSize);
            TeamNameBox2.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedHeaderSize);
            TeamScore1.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedScoreSize);
            TeamScore2.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedScoreSize);
            set_score_title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedScoreTitleSize);
            set_score_title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedScoreTitleSize);
            set_score_title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, printedScoreTitleSize - 3);
            setTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight * 0.075f);
            setNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight * 0.15f);
            setTitle.setTextColor(getResources().getColor(R.color.primary_text));
            setNumber.setTextColor(getResources().getColor(R.color.primary_text));

            // Each team column takes the width divided by 3.2, which is 600 px on a screen 1920
            // pixels wide.
            LinearLayout_team1.getLayoutParams().width = (int) (displayWidth / 3.2);
            LinearLayout_team2.getLayoutParams().width = (int) (displayWidth / 3.2);

            setNumber.setText(Integer.toString(Set));
            //****************************************
            // Separate sizes for the timeout image buttons.
            final int timeoutButtonHeight = displayWidth / 17;
            // On a width of 1920 pixels the buttons are 112 px tall and 101 px wide, as integer
            // division drops the remainder.
            final int timeoutButtonWidth = displayWidth / 19;
            // One LayoutParams object, taken from the first button, is set on all four, so all
            // four share that instance. The cast requires the button to sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ImageButtonTO1.getLayoutParams();
            params.height = timeoutButtonHeight;
            params.width = timeoutButtonWidth;
            ImageButtonTO1.setLayoutParams(params);
            ImageButtonTO2.setLayoutParams(params);
            ImageButtonTO3.setLayoutParams(params);
            ImageButtonTO4.setLayoutParams(params);
            ImageButtonTO1.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageButtonTO2.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageButtonTO3.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageButtonTO4.setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            //Get sp size of the device
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayWidth = metrics.widthPixels;

            // In portrait the sizes are in sp, scaled from the width. With 1080 pixels and a
            // scaled density of 3 the width is 360 sp and a fifth is 72, so scores get 82 sp,
            // names 14.76 sp, the set counters 24.6 sp (21.6 sp for the middle one), the set label
            // 10.66 sp and the set number 32.8 sp.
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            float fifthOfWidthSp = displayWidth / scaledDensity / 5;
            float smallerPrintSize = 10 + fifthOfWidthSp;
            float printedHeaderSize = (float) (smallerPrintSize * 0.18);
            float printedScoreTitleSize = (float) (smallerPrintSize * 0.30);
            TeamNameBox1.setTextSize(TypedValue.COMPLEX_UNIT_SP, printedHeaderSize);
            TeamNameBox2.setTextSize(TypedValue.COMPLEX_UNIT_SP, printedHeaderSize);
            TeamScore1.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallerPrintSize);
            TeamScore2.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallerPrintSize);
            set_score_title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, printedScoreTitleSize);
            set_score_title4.setTextSize(TypedValue.COMPLEX_UNIT_SP, printedScoreTitleSize);
            set_score_title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, printedScoreTitleSize - 3);
            setTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (smallerPrintSize * 0.13));
            setNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (smallerPrintSize * 0.4));
            setTitle.setTextColor(getResources().getColor(R.color.primary_text));
            setNumber.setTextColor(getResources().getColor(R.color.primary_text));

            // Team columns get the width divided by 2.8, which is 385 px for 1080 pixels.
            LinearLayout_team1.getLayoutParams().width = (int) (displayWidth / 2.8);
            LinearLayout_team2.getLayoutParams().width = (int) (displayWidth / 2.8);

            setNumber.setText(Integer.toString(Set));

            //****************************************
            // Separate sizes for the timeout image buttons.
            final int timeoutButtonHeight = displayWidth / 11;
            // For a width of 1080 pixels the timeout buttons come out 98 px tall and 83 px wide.
            final int timeoutButtonWidth = displayWidth / 13;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ImageButtonTO1.getLayoutParams();
            params.height = timeoutButtonHeight;
            params.width = timeoutButtonWidth;
            ImageButtonTO1.setLayoutParams(params);
            ImageButtonTO2.setLayoutParams(params);
            ImageButtonTO3.setLayoutParams(params);
            ImageButtonTO4.setLayoutParams(params);
            ImageButtonTO1.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageButtonTO2.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageButtonTO3.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageButtonTO4.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Three-set mode hides both the set 4 and 5 headers and their result cells; the stored
        // values stay as they are.
        if (ThreeSetGameBoolean) {
            SetHeader4.setVisibility(View.GONE);
            SetHeader5.setVisibility(View.GONE);
            T14.setVisibility(View.GONE);
            T24.setVisibility(View.GONE);
            T15.setVisibility(View.GONE);
            T25.setVisibility(View.GONE);
        } else {
            SetHeader4.setVisibility(View.VISIBLE);
            SetHeader5.setVisibility(View.VISIBLE);
            T14.setVisibility(View.VISIBLE);
            T24.setVisibility(View.VISIBLE);
            T15.setVisibility(View.VISIBLE);
            T25.setVisibility(View.VISIBLE);
        }

        // All headers are cleared first, so only the current set ends up highlighted.
        SetHeader1.setBackgroundResource(R.color.transparent);
        SetHeader2.setBackgroundResource(R.color.transparent);
        SetHeader3.setBackgroundResource(R.color.transparent);
        SetHeader4.setBackgroundResource(R.color.transparent);
        SetHeader5.setBackgroundResource(R.color.transparent);
        switch (Set) {
            case 1:
                SetHeader1.setBackgroundResource(R.color.highlighted_background);
                break;
            case 2:
                SetHeader2.setBackgroundResource(R.color.highlighted_background);
                break;
            case 3:
                SetHeader3.setBackgroundResource(R.color.highlighted_background);
                break;
            case 4:
                SetHeader4.setBackgroundResource(R.color.highlighted_background);
                break;
            case 5:
                SetHeader5.setBackgroundResource(R.color.highlighted_background);
                break;
        }

        // Every refresh records the running score and timeouts as the current set's result. That
        // is how the set table, the share text and detectSetsWon include the set in progress.
        Team1SetResults[Set - 1] = Team1Points;
        Team2SetResults[Set - 1] = Team2Points;

        Team1SetTimeOuts[Set - 1] = Team1TimeOuts;
        Team2SetTimeOuts[Set - 1] = Team2TimeOuts;

        // Creating Team Score Background COLORS:
        //*******************************************************************
        // The cast requires the score views' backgrounds to be shape drawables in the layout. Any
        // other background type throws ClassCastException here.
        GradientDrawable gradientDrawable_team1 = (GradientDrawable) TeamScore1.getBackground();
        GradientDrawable gradientDrawable_team2 = (GradientDrawable) TeamScore2.getBackground();
        //*******************************************************************

        if (!SwitchSides) {
            // Without the side swap, the left views show team A and the right views team B. The
            // sets-won counters come from detectSetsWon, one counter per team.
            set_score_title2.setText(Integer.toString(detectSetsWon()[0]));
            set_score_title4.setText(Integer.toString(detectSetsWon()[1]));

            // Update Team Names:
            TeamNameBox1.setText(mTeamA.mName);
            TeamNameBox2.setText(mTeamB.mName);

            // The name text and the score background both take the team color; the background is
            // the shape drawable obtained above.
            TeamNameBox1.setTextColor(TeamAColor);
            TeamNameBox2.setTextColor(TeamBColor);
            gradientDrawable_team1.setColor(TeamAColor);
            gradientDrawable_team2.setColor(TeamBColor);

            // UPDATE SCORES
            TeamScore1.setText(Integer.toString(Team1Points));
            TeamScore2.setText(Integer.toString(Team2Points));


            // The timeout count picks how many of the pair are drawn as used: 0 leaves both plain,
            // 1 marks the first and 2 marks both. A count outside 0 to 2 leaves the previous
            // images unchanged.
            if (Team1TimeOuts == 0) {
                TeamCheckTimeout1.setChecked(false);
                TeamCheckTimeout2.setChecked(false);
                ImageButtonTO1.setImageResource(R.drawable.ic_baseline_timer_24);
                ImageButtonTO2.setImageResource(R.drawable.ic_baseline_timer_24);
            }
            if (Team1TimeOuts == 1) {
                TeamCheckTimeout1.setChecked(true);
                TeamCheckTimeout2.setChecked(false);
                ImageButtonTO1.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO2.setImageResource(R.drawable.ic_baseline_timer_24);
            }
            if (Team1TimeOuts == 2) {
                TeamCheckTimeout1.setChecked(true);
                TeamCheckTimeout2.setChecked(true);
                ImageButtonTO1.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO2.setImageResource(R.drawable.ic_twotone_timer_24);
            }
            if (Team2TimeOuts == 0) {
                TeamCheckTimeout3.setChecked(false);
                TeamCheckTimeout4.setChecked(false);
                ImageButtonTO3.setImageResource(R.drawable.ic_baseline_timer_24);
                ImageButtonTO4.setImageResource(R.drawable.ic_baseline_timer_24);
            }

            if (Team2TimeOuts == 1) {
                TeamCheckTimeout3.setChecked(true);
                TeamCheckTimeout4.setChecked(false);
                ImageButtonTO3.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO4.setImageResource(R.drawable.ic_baseline_timer_24);
            }

            if (Team2TimeOuts == 2) {
                TeamCheckTimeout3.setChecked(true);
                TeamCheckTimeout4.setChecked(true);
                ImageButtonTO3.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO4.setImageResource(R.drawable.ic_twotone_timer_24);
            }
        }

        // *****************************************************************************************
        // UPDATE SCORES SWITCHED!!!
        if (SwitchSides) {
            // The mirror of the block above: team B's counter, name, color, score and timeouts go
            // to the left views, and team A's go to the right ones.
            set_score_title2.setText(Integer.toString(detectSetsWon()[1]));
            set_score_title4.setText(Integer.toString(detectSetsWon()[0]));

            // Update Team Names:
            TeamNameBox1.setText(mTeamB.mName);
            TeamNameBox2.setText(mTeamA.mName);

            TeamNameBox1.setTextColor(TeamBColor);
            TeamNameBox2.setTextColor(TeamAColor);
            gradientDrawable_team1.setColor(TeamBColor);
            gradientDrawable_team2.setColor(TeamAColor);

            // UPDATE SCORES
            TeamScore1.setText(Integer.toString(Team2Points));
            TeamScore2.setText(Integer.toString(Team1Points));

            if (Team1TimeOuts == 0) {
                TeamCheckTimeout3.setChecked(false);
                TeamCheckTimeout4.setChecked(false);
                ImageButtonTO3.setImageResource(R.drawable.ic_baseline_timer_24);
                ImageButtonTO4.setImageResource(R.drawable.ic_baseline_timer_24);
            }
            if (Team1TimeOuts == 1) {
                TeamCheckTimeout3.setChecked(true);
                TeamCheckTimeout4.setChecked(false);
                ImageButtonTO3.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO4.setImageResource(R.drawable.ic_baseline_timer_24);
            }
            if (Team1TimeOuts == 2) {
                TeamCheckTimeout3.setChecked(true);
                TeamCheckTimeout4.setChecked(true);
                ImageButtonTO3.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO4.setImageResource(R.drawable.ic_twotone_timer_24);
            }
            if (Team2TimeOuts == 0) {
                TeamCheckTimeout1.setChecked(false);
                TeamCheckTimeout2.setChecked(false);
                ImageButtonTO1.setImageResource(R.drawable.ic_baseline_timer_24);
                ImageButtonTO2.setImageResource(R.drawable.ic_baseline_timer_24);
            }

            if (Team2TimeOuts == 1) {
                TeamCheckTimeout1.setChecked(true);
                TeamCheckTimeout2.setChecked(false);
                ImageButtonTO1.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO2.setImageResource(R.drawable.ic_baseline_timer_24);
            }

            if (Team2TimeOuts == 2) {
                TeamCheckTimeout1.setChecked(true);
                TeamCheckTimeout2.setChecked(true);
                ImageButtonTO1.setImageResource(R.drawable.ic_twotone_timer_24);
                ImageButtonTO2.setImageResource(R.drawable.ic_twotone_timer_24);
            }
        }


        // The serving team's name on screen gets the highlight. With TeamServing 1 and sides
        // switched, team A is drawn on the right, so the right-hand name is highlighted.
        if (TeamServing == 0) {
            TeamNameBox1.setBackgroundResource(R.color.transparent);
            TeamNameBox2.setBackgroundResource(R.color.transparent);
        }

        if ((TeamServing == 1 && !SwitchSides) || (TeamServing == 2 && SwitchSides)) {
            TeamNameBox1.setBackgroundResource(R.color.highlighted_background);
            TeamNameBox2.setBackgroundResource(R.color.transparent);
        }
        if ((TeamServing == 2 && !SwitchSides) || (TeamServing == 1 && SwitchSides)) {
            TeamNameBox1.setBackgroundResource(R.color.transparent);
            TeamNameBox2.setBackgroundResource(R.color.highlighted_background);
        }


        // The summary table lists team A on the top row and team B below, whatever the side swap.
        T10.setText(mTeamA.mName);
        T20.setText(mTeamB.mName);

        T10.setTextColor(TeamAColor);
        T20.setTextColor(TeamBColor);

        T11.setText(Integer.toString(Team1SetResults[0]));
        T12.setText(Integer.toString(Team1SetResults[1]));
        T13.setText(Integer.toString(Team1SetResults[2]));
        T14.setText(Integer.toString(Team1SetResults[3]));
        T15.setText(Integer.toString(Team1SetResults[4]));

        T11.setTextColor(TeamAColor);
        T12.setTextColor(TeamAColor);
        T13.setTextColor(TeamAColor);
        T14.setTextColor(TeamAColor);
        T15.setTextColor(TeamAColor);

        T21.setText(Integer.toString(Team2SetResults[0]));
        T22.setText(Integer.toString(Team2SetResults[1]));
        T23.setText(Integer.toString(Team2SetResults[2]));
        T24.setText(Integer.toString(Team2SetResults[3]));
        T25.setText(Integer.toString(Team2SetResults[4]));

        T21.setTextColor(TeamBColor);
        T22.setTextColor(TeamBColor);
        T23.setTextColor(TeamBColor);
        T24.setTextColor(TeamBColor);
        T25.setTextColor(TeamBColor);

        // The position grid text is refreshed here even while the grid is hidden.
        final TextView HD1 = (TextView) findViewById(R.id.textView_p10);
        final TextView HD2 = (TextView) findViewById(R.id.textView_p20);
        final TextView TP11 = (TextView) findViewById(R.id.textView_p11);
        final TextView TP12 = (TextView) findViewById(R.id.textView_p12);
        final TextView TP13 = (TextView) findViewById(R.id.textView_p13);
        final TextView TP14 = (TextView) findViewById(R.id.textView_p14);
        final TextView TP15 = (TextView) findViewById(R.id.textView_p15);
        final TextView TP16 = (TextView) findViewById(R.id.textView_p16);
        final TextView TP21 = (TextView) findViewById(R.id.textView_p21);
        final TextView TP22 = (TextView) findViewById(R.id.textView_p22);
        final TextView TP23 = (TextView) findViewById(R.id.textView_p23);
        final TextView TP24 = (TextView) findViewById(R.id.textView_p24);
        final TextView TP25 = (TextView) findViewById(R.id.textView_p25);
        final TextView TP26 = (TextView) findViewById(R.id.textView_p26);

        TP11.setText(Integer.toString(Team1Positions[0]));
        TP12.setText(Integer.toString(Team1Positions[1]));
        TP13.setText(Integer.toString(Team1Positions[2]));
        TP14.setText(Integer.toString(Team1Positions[3]));
        TP15.setText(Integer.toString(Team1Positions[4]));
        TP16.setText(Integer.toString(Team1Positions[5]));
        TP21.setText(Integer.toString(Team2Positions[0]));
        TP22.setText(Integer.toString(Team2Positions[1]));
        TP23.setText(Integer.toString(Team2Positions[2]));
        TP24.setText(Integer.toString(Team2Positions[3]));
        TP25.setText(Integer.toString(Team2Positions[4]));
        TP26.setText(Integer.toString(Team2Positions[5]));

        HD1.setText(mTeamA.mName);
        HD2.setText(mTeamB.mName);

        // Every refresh writes the preferences, so whatever is on screen is also saved.
        save_key_prefs();

        // Only a sending device uploads. A following device also refreshes after each snapshot,
        // but its mode is "receiving", so it does not write the data back.
        if (sync_mode.equals("sending")) {

            upload_game_data(gameIDnum);

        }

    }

    // ********************************************************************************************************
    public void setWonSet(int TeamN, int SetN, boolean Won) {

        // Sets or clears one flag in a team's won array (SetN 1 to 5), then refreshes. A TeamN
        // other than 1 or 2 changes nothing but still refreshes.
        if (TeamN == 1) {
            if (Won) {
                Team1setsWon[SetN - 1] = 1;
            } else {
                Team1setsWon[SetN - 1] = 0;
            }

        }

        if (TeamN == 2) {
            if (Won) {
                Team2setsWon[SetN - 1] = 1;
            } else {
                Team2setsWon[SetN - 1] = 0;
            }

        }
        updateDisplays();
    }

    /**
     * Counts, over all five sets, the sets where one team reached 25 points with a lead of at
     * least 2. For example 25-23 and 27-25 count and 25-24 does not; a set ending 15-10 is not
     * counted either, since it falls short of 25. The running set counts as soon as its score
     * meets the rule.
     */
    public int[] detectSetsWon() {

        int[] SetsWon = {0, 0};

        for (int x = 0; x <= 4; x++) {
            if ((Team1SetResults[x] >= 25) && (Team1SetResults[x] >= Team2SetResults[x] + 2)) {
                SetsWon[0]++;
            }

            if ((Team2SetResults[x] >= 25) && (Team2SetResults[x] >= Team1SetResults[x] + 2)) {
                SetsWon[1]++;
            }
        }
        return SetsWon;
    }

    //********************************************************************************************************
    public void changeTOs(int CallingTeamTO, boolean Plus) {

        // Adds a timeout for team 1 or 2 and wraps back after 2: 0 becomes 1, 1 becomes 2, and 2
        // becomes 0, so a third tap clears the team's timeouts. With Plus false nothing changes,
        // but the display is still refreshed.
        if (CallingTeamTO == 1 && Plus) {
            if (Team1TimeOuts >= 2) {
                Team1TimeOuts = 0;
            } else if (Team1TimeOuts <= 1) {
                Team1TimeOuts = Team1TimeOuts + 1;
            }
        }

        if (CallingTeamTO == 2 && Plus) {
            if (Team2TimeOuts >= 2) {
                Team2TimeOuts = 0;
            } else if (Team2TimeOuts <= 1) {
                Team2TimeOuts = Team2TimeOuts + 1;
            }

        }
        updateDisplays();

    }

    //UNDO BUTTON
    ////////////
    public void LogPoints(int S, int T, int P) {
        // Appends one entry at the pointer and advances it; set 2, team 1 and P 1 give 211. The
        // packing decodes correctly only while T and P are single digits.
        PtsLog[PtsLogPointer] = S * 100 + T * 10 + P;
        PtsLogPointer += 1;
    }

    /**
     * Pops the last entry and reverses it. The set moves to the one stored in the entry and its
     * values are loaded, the serve is cleared, and then changeScore gets the team and the flag
     * test P == 2. Since changeScore always logs P as 1, the flag is false and that team loses a
     * point. Clearing the serve means the next point rotates neither team.
     */
    public void undoPoints() {
        if (PtsLogPointer >= 1) {
            PtsLogPointer -= 1;
            Set = PtsLog[PtsLogPointer] / 100;
            getTeamPoints();
            TeamServing = 0;
            // For entry 211: set 211 / 100 = 2, then 211 % 100 = 11, team (11 - 1) / 10 = 1, and P
            // = 11 % 10 = 1, which is not 2. So team 1 loses a point in set 2. The subtraction is
            // not logged, so the pointer stays one lower.
            changeScore(((PtsLog[PtsLogPointer] % 100) - ((PtsLog[PtsLogPointer] % 100) % 10)) / 10, ((PtsLog[PtsLogPointer] % 100) % 10) == 2);
        }
    }

    //***********************************************************************************
    public void changeScore(int CallingTeamScore, boolean Plus) {

        // Adds or removes one point for team 1 or 2, then checks for the end of the set. An added
        // point is capped at 99 and logged for undo; a removed point stops at 0 and is not logged.
        if (CallingTeamScore == 1) {
            if (Plus && Team1Points < 99) {
                Team1Points = Team1Points + 1;
                LogPoints(Set, CallingTeamScore, 1);
                // Winning a point while the other team serves rotates the scorer's positions, and
                // the scorer takes the serve. When TeamServing is 0, as at the start of a set, the
                // first point only sets the serve.
                if (TeamServing == 2) {
                    moveRotation(1, true);
                }
                TeamServing = 1;
            }
            // Removing a point changes neither the serve nor the rotation.
            if ((!Plus) && Team1Points > 0) {
                Team1Points = Team1Points - 1;
            }
        }

        if (CallingTeamScore == 2) {
            if (Plus && Team2Points < 99) {
                Team2Points = Team2Points + 1;
                LogPoints(Set, CallingTeamScore, 1);
                if (TeamServing == 1) {
                    moveRotation(2, true);
                }
                TeamServing = 2;
            }
            if ((!Plus) && Team2Points > 0) {
                Team2Points = Team2Points - 1;
            }
        }

        // A set ends once a team has 25 or more and leads by 2: 25-23 and 26-24 end it, 25-24 does
        // not. The check also runs after a subtraction.
        if (Team2Points >= 25 && (Team1Points <= 23 || ((Team2Points - Team1Points) >= 2))) {

            // ContinueSetAfterEnd is indexed by the set number itself (1 to 5), so slot 0 is never
            // read here. Once the prompt for a set is dismissed, further points in that set do not
            // ask again until nextSet, resetScores or resetAll clears the flag.
            if (!ContinueSetAfterEnd[Set]) {
                endOfSetDetected();
            }
            updateDisplays();
            // The return skips the team 1 check, which cannot hold at the same time as a two-point
            // lead for team 2.
            return;
        }

        if (Team1Points >= 25 && (Team2Points <= 23 || ((Team1Points - Team2Points) >= 2))) {
            if (!ContinueSetAfterEnd[Set]) {
                endOfSetDetected();
            }
        }
        updateDisplays();
    }

    //***********************************************************************************
    public void moveRotation(int MoveRTeam, boolean MoveRDir) {

        // Rotates a team's six slots by one. The value in slot 6 moves to slot 1 and every other
        // value moves up one, so 1,2,3,4,5,6 becomes 6,1,2,3,4,5. A team other than 1 or 2 leaves
        // both arrays as they are.
        if (MoveRTeam == 1) {
            // The last slot is held in k before being overwritten. The shifts run from the end so
            // that each value is read before it is replaced.
            int k = Team1Positions[5];
            Team1Positions[5] = Team1Positions[4];
            Team1Positions[4] = Team1Positions[3];
            Team1Positions[3] = Team1Positions[2];
            Team1Positions[2] = Team1Positions[1];
            Team1Positions[1] = Team1Positions[0];
            Team1Positions[0] = k;
        }

        if (MoveRTeam == 2) {
            int k = Team2Positions[5];
            Team2Positions[5] = Team2Positions[4];
            Team2Positions[4] = Team2Positions[3];
            Team2Positions[3] = Team2Positions[2];
            Team2Positions[2] = Team2Positions[1];
            Team2Positions[1] = Team2Positions[0];
            Team2Positions[0] = k;
        }

    }

    //*************************************************************************************
    // In the provided change team names, select color
    @SuppressLint("SetTextI18n")
    public void teamNameSet(int RnTeam) {

        // Opens a rename dialog for team 1 or 2, prefilled with the current name. OK stores the
        // text as typed, an empty one included, and refreshes. The neutral button opens a color
        // grid instead, and the picked color goes to the same team.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        alertDialog.setTitle(R.string.abc_teams_change_string);
        // Initializing layout view
        final EditText input = new EditText(MainActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alertDialog.setView(input);

        if (RnTeam == 1) {
            input.setText(mTeamA.mName);
            input.selectAll();
            alertDialog.setPositiveButton(R.string.abc_ok_caps,
                    (dialog, which) -> {
                        mTeamA.mName = input.getText().toString();
                        updateDisplays();
                    });

        }

        if (RnTeam == 2) {
            input.setText(mTeamB.mName);
            input.selectAll();
            alertDialog.setPositiveButton(R.string.abc_ok_caps,
                    (dialog, which) -> {
                        mTeamB.mName = input.getText().toString();
                        updateDisplays();
                    });
        }

        // SET COLOR
        // *******************************
        alertDialog.setNeutralButton("Color", (dialog, which) -> {
            FireBase_Logging("Color_Button_click", "Color_Button_click");

            // The grid's items must be Integer colors, because the click handler unboxes them with
            // an int cast.
            GridView gridview_color = (GridView) ColorPicker.getColorPicker(MainActivity.this);

            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setView(gridview_color);
            // Created before the item listener, so the listener can dismiss this dialog after a
            // pick.
            final AlertDialog alertDialog1 = alert.create();
            alertDialog1.show();


            gridview_color.setOnItemClickListener((parent, view, position, id) -> {
                FireBase_Logging("Color_Picked_click", "Color_Picked_click");
                mPickedColor = (int) parent.getItemAtPosition(position);
                if (RnTeam == 1) {
                    TeamAColor = mPickedColor;
                }
                if (RnTeam == 2) {
                    TeamBColor = mPickedColor;
                }
                alertDialog1.dismiss();
                updateDisplays();

            });
        });

        // *******************************
        alertDialog.setNegativeButton(R.string.abc_cancel_caps,

                (dialog, which) -> {
                    FireBase_Logging("Color_CANCEL_click", "Color_CANCEL_click");
                    dialog.cancel();
                });
        alertDialog.show();
    }

    //SETS RESTART SCORE.
    public void resetScores() {
        // Clears only the current set, its dismissed end-of-set prompt and the live timeouts. Other
        // sets, the positions and the undo log stay as they are.
        ContinueSetAfterEnd[Set] = false;
        Team1Points = 0;
        Team2Points = 0;
        Team1SetResults[Set - 1] = 0;
        Team2SetResults[Set - 1] = 0;
        Team1TimeOuts = 0;
        Team2TimeOuts = 0;
        // With the serve cleared, the first point afterwards only sets the serve and rotates
        // nobody.
        TeamServing = 0;
        updateDisplays();
    }

    /**
     * Back asks for confirmation and finishes only on yes. The state has already been saved by the
     * refreshes and is written again in onPause.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.abc_closing_activity_title)
                .setMessage(R.string.abc_closing_activity)
                .setPositiveButton(R.string.abc_yes, (dialog, which) -> {
                    FireBase_Logging("Exit_confirmation_click", "Exit_confirmation_click");
                    finish();
                })
                .setNegativeButton(R.string.abc_no, null)
                .show();
    }

    //********************************************************************************************************
    public void SetPositions(final int RnTeam, final int pos) {

        // Edits the number in one position slot: RnTeam is 1 or 2, and pos is 1 to 6.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        alertDialog.setTitle(getResources().getString(R.string.abc_input_player_number));
        // Initializing layout view

        final EditText input = new EditText(MainActivity.this);
        // The phone keypad gives digits and a few symbols, and the length filter caps the input at
        // two characters.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        int maxLength = 2;
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (RnTeam == 1) {
            input.setText(String.valueOf(Team1Positions[pos - 1]));
        }
        if (RnTeam == 2) {
            input.setText(String.valueOf(Team2Positions[pos - 1]));
        }

        alertDialog.setView(input);
        input.selectAll();
        alertDialog.setPositiveButton(getResources().getString(R.string.abc_ok_caps),
                (dialog, which) -> {
                    String TextIn = input.getText().toString();
                    // With the two-character limit the decimal part of the pattern would need at
                    // least three characters, so it never matches. Only entries like 7, 12 or -5
                    // reach parseInt; anything else, an empty field included, is ignored and the
                    // slot keeps its value.
                    if (TextIn.matches("-?\\d+(.\\d+)?")) {  //match a number with optional '-' and decimal.
                        int IntValue = Integer.parseInt(TextIn);
                        if (RnTeam == 1) {
                            Team1Positions[pos - 1] = IntValue;
                        }
                        if (RnTeam == 2) {
                            Team2Positions[pos - 1] = IntValue;
                        }
                        updateDisplays();
                    }

                });

        alertDialog.setNegativeButton(getResources().getString(R.string.abc_cancel_caps),
                (dialog, which) -> {
                });
        alertDialog.show();

    }

    //********************************************************************************************************
    public void resetAll() {
        // Starts a new game. It clears the points, timeouts, every set result, the positions, the
        // end-of-set flags and the undo log, restores the resource team names and set 1, turns the
        // side swap off and asks who serves. Colors, the layout and the option flags are kept.
        FireBase_Logging("Function_resetAll", "Function_resetAll");

        PtsLogPointer = 0;
        // A fresh array, so undo cannot pop entries from the previous game.
        PtsLog = new int[1000];
        Team1Points = 0;
        Team2Points = 0;
        Team1TimeOuts = 0;
        Team2TimeOuts = 0;

        mTeamA.mName = getResources().getString(R.string.abc_HOME);
        mTeamB.mName = getResources().getString(R.string.abc_VISIT);

        // Five set slots here. The positions loop below runs over six and so also covers all six
        // end-of-set flags.
        for (int x = 0; x <= 4; x++) {
            Team1SetResults[x] = 0;
            Team2SetResults[x] = 0;
            Team1SetTimeOuts[x] = 0;
            Team2SetTimeOuts[x] = 0;
        }

        for (int x = 0; x <= 5; x++) {
            Team1Positions[x] = 0;
            Team2Positions[x] = 0;
            ContinueSetAfterEnd[x] = false;
        }

        Set = 1;
        TeamServing = 0;
        SwitchSides = false;
        // The serve dialog is posted, so it appears after this refresh.
        AskTeamServing();
        updateDisplays();

    }

    //********************************************************************************************************
    // Save current results on the next set
    ////////////
    public void nextSet() {
        // Clears the end-of-set flag of the set being left, then moves to the next set with zero
        // points and timeouts. Positions and the serve are cleared in every case, and the serving
        // team is asked for again.
        FireBase_Logging("Function_nextSet", "Function_nextSet");

        ContinueSetAfterEnd[Set] = false;

        // Kept so they can be put back when three-set mode holds the game on set 3.
        int T1P = Team1Points;
        int T2P = Team2Points;
        int T1TO = Team1TimeOuts;
        int T2TO = Team2TimeOuts;

        // Set 5 is the last. From there Set stays 5 and the points and timeouts are not cleared.
        if (Set <= 4) {
            Team1Points = 0;
            Team2Points = 0;
            Team1TimeOuts = 0;
            Team2TimeOuts = 0;
            Set = Set + 1;

            // In three-set mode a move past set 3 is undone, so set 3 stays shown with its score
            // intact.
            if (Set >= 4 && ThreeSetGameBoolean) {
                Set = 3;
                Team1Points = T1P;
                Team2Points = T2P;
                Team1TimeOuts = T1TO;
                Team2TimeOuts = T2TO;
            }
        }

        TeamServing = 0;
        // The positions are cleared even when the set did not change.
        for (int x = 0; x <= 5; x++) {
            Team1Positions[x] = 0;
            Team2Positions[x] = 0;
        }
        AskTeamServing();
        updateDisplays();

    }

    //********************************************************************************************************
    // GENERATE SHARE STRING
    ////////////
    public String generateShareString() {
        // Builds one block per set from 1 to the current set. Each block holds the set label
        // resource with the set number, then both team names with their stored points. With Set 2
        // and teams named A and B, it gives the label " - 1", "A: 25", "B: 20", a blank line, and
        // the same for set 2. Later sets are left out.
        FireBase_Logging("Function_generateShareString", "Function_generateShareString");

        StringBuilder ShareString = new StringBuilder();
        for (int x = 1; x <= Set; x++) {
            ShareString.append(getText(R.string.abc_set)).append(" - ").append(Integer.toString(x)).append("\n");
            ShareString.append(mTeamA.mName).append(": ").append(Integer.toString(Team1SetResults[x - 1])).append("\n");
            ShareString.append(mTeamB.mName).append(": ").append(Integer.toString(Team2SetResults[x - 1])).append("\n\n");
        }
        return ShareString.toString();
    }

    //********************************************************************************************************
    // Clears the serving team when the set has no points yet
    ////////////
    public void TeamServingRst(int a, int b) {
        // Called with a set's loaded points, so an unplayed set shows no serving team, while a set
        // with points keeps the current serve value.
        if (a + b == 0) {
            TeamServing = 0;
        }
    }

    //********************************************************************************************************
    // Asks whether to move on to the next set
    ////////////
    public void endOfSetDetected() {
        // Shows the prompt that decides whether to move to the next set.
        FireBase_Logging("Function_endOfSetDetected", "Function_endOfSetDetected");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle(R.string.is_the_winner);
        // The dialog cannot be dismissed by back or by an outside tap, so one of the two buttons
        // must be chosen.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.abc_next_set,

                (dialog, which) -> {
                    FireBase_Logging("Button_next_set_click", "Button_next_set_click");
                    // nextSet already refreshes, so this second refresh repeats the same drawing,
                    // save and upload.
                    nextSet();
                    updateDisplays();
                });
        alertDialog.setNegativeButton(R.string.abc_cancel_caps,
                (dialog, which) -> {
                    FireBase_Logging("Next_set_CANCEL_click", "Next_set_CANCEL_click");

                    ContinueSetAfterEnd[Set] = true;
                    dialog.cancel();
                });
        alertDialog.show();
    }

    //********************************************************************************************************
    // Loads the stored points and timeouts of the current set
    ////////////
    public void getTeamPoints() {
        // Copies the stored values of set Set into the live fields, then clears the serve if that
        // set has no points. It must run whenever Set changes and before updateDisplays writes the
        // live values back.
        Team1Points = Team1SetResults[Set - 1];
        Team2Points = Team2SetResults[Set - 1];
        Team1TimeOuts = Team1SetTimeOuts[Set - 1];
        Team2TimeOuts = Team2SetTimeOuts[Set - 1];
        TeamServingRst(Team1Points, Team2Points);

    }

    /**
     * Plays one short beep; the score taps call it when the beep option is on.
     */
    public void beepOnPoint() {
        FireBase_Logging("Function_beepOnPoint", "Function_beepOnPoint");

        // A new generator is created for each beep, at volume 100 on the notification stream, and
        // released once the beep has played, since releasing it stops the tone.
        ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP);
        new Handler(Looper.getMainLooper()).postDelayed(toneGen1::release, 500);

    }

    public void get_key_prefs() {
        // Keys must match those written in save_key_prefs.
        Team1Points = sharedPref.getInt("TEAM1_POINTS", 0);
        Team2Points = sharedPref.getInt("TEAM2_POINTS", 0);
        mTeamA.mName = sharedPref.getString("TEAM1_NAME", "TEAM A");
        mTeamB.mName = sharedPref.getString("TEAM2_NAME", "TEAM B");
        Team1SetResults[0] = sharedPref.getInt("TEAM_1_SET_1", 0);
        Team1SetResults[1] = sharedPref.getInt("TEAM_1_SET_2", 0);
        Team1SetResults[2] = sharedPref.getInt("TEAM_1_SET_3", 0);
        Team1SetResults[3] = sharedPref.getInt("TEAM_1_SET_4", 0);
        Team1SetResults[4] = sharedPref.getInt("TEAM_1_SET_5", 0);
        Team2SetResults[0] = sharedPref.getInt("TEAM_2_SET_1", 0);
        Team2SetResults[1] = sharedPref.getInt("TEAM_2_SET_2", 0);
        Team2SetResults[2] = sharedPref.getInt("TEAM_2_SET_3", 0);
        Team2SetResults[3] = sharedPref.getInt("TEAM_2_SET_4", 0);
        Team2SetResults[4] = sharedPref.getInt("TEAM_2_SET_5", 0);
        Team1SetTimeOuts[0] = sharedPref.getInt("TEAM_1_SET_1_TOS", 0);
        Team1SetTimeOuts[1] = sharedPref.getInt("TEAM_1_SET_2_TOS", 0);
        Team1SetTimeOuts[2] = sharedPref.getInt("TEAM_1_SET_3_TOS", 0);
        Team1SetTimeOuts[3] = sharedPref.getInt("TEAM_1_SET_4_TOS", 0);
        Team1SetTimeOuts[4] = sharedPref.getInt("TEAM_1_SET_5_TOS", 0);
        Team2SetTimeOuts[0] = sharedPref.getInt("TEAM_2_SET_1_TOS", 0);
        Team2SetTimeOuts[1] = sharedPref.getInt("TEAM_2_SET_2_TOS", 0);
        Team2SetTimeOuts[2] = sharedPref.getInt("TEAM_2_SET_3_TOS", 0);
        Team2SetTimeOuts[3] = sharedPref.getInt("TEAM_2_SET_4_TOS", 0);
        Team2SetTimeOuts[4] = sharedPref.getInt("TEAM_2_SET_5_TOS", 0);
        Team1Positions[0] = sharedPref.getInt("TEAM_1_POS_1", 0);
        Team1Positions[1] = sharedPref.getInt("TEAM_1_POS_2", 0);
        Team1Positions[2] = sharedPref.getInt("TEAM_1_POS_3", 0);
        Team1Positions[3] = sharedPref.getInt("TEAM_1_POS_4", 0);
        Team1Positions[4] = sharedPref.getInt("TEAM_1_POS_5", 0);
        Team1Positions[5] = sharedPref.getInt("TEAM_1_POS_6", 0);
        Team2Positions[0] = sharedPref.getInt("TEAM_2_POS_1", 0);
        Team2Positions[1] = sharedPref.getInt("TEAM_2_POS_2", 0);
        Team2Positions[2] = sharedPref.getInt("TEAM_2_POS_3", 0);
        Team2Positions[3] = sharedPref.getInt("TEAM_2_POS_4", 0);
        Team2Positions[4] = sharedPref.getInt("TEAM_2_POS_5", 0);
        Team2Positions[5] = sharedPref.getInt("TEAM_2_POS_6", 0);
        // Set defaults to 1 and the serve to team 1 when nothing has been stored yet.
        Set = sharedPref.getInt("SET", 1);
        Team1TimeOuts = sharedPref.getInt("TEAM_1_TIMEOUTS", 0);
        Team2TimeOuts = sharedPref.getInt("TEAM_2_TIMEOUTS", 0);
        ThreeSetGameBoolean = sharedPref.getBoolean("THREE_SETS", false);
        // The simplified layout is on by default.
        SimplifiedLayout = sharedPref.getBoolean("SIMPLIFIED_LAYOUT", true);
        SwitchSides = sharedPref.getBoolean("SWITCH_SIDES", false);
        NameModificationBoolean = sharedPref.getBoolean("LOCKED_NAMES", false);
        TeamServing = sharedPref.getInt("TEAM_SERVING", 1);
        SoundOnPoint = sharedPref.getBoolean("SOUND_POINTS", false);
        // These defaults give team A blue and team B red, the reverse of the field initializers.
        // They apply only when no color has been stored.
        TeamAColor = sharedPref.getInt("TEAM_A_COLOR", 0xff0000ff);
        TeamBColor = sharedPref.getInt("TEAM_B_COLOR", 0xffff0000);


    }

    /**
     * Writes the same keys get_key_prefs reads. The undo log and the end-of-set flags are not part
     * of the preferences.
     */
    public void save_key_prefs() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TEAM1_POINTS", Team1Points);
        editor.putInt("TEAM2_POINTS", Team2Points);
        editor.putString("TEAM1_NAME", mTeamA.mName);
        editor.putString("TEAM2_NAME", mTeamB.mName);
        editor.putInt("TEAM_1_SET_1", Team1SetResults[0]);
        editor.putInt("TEAM_1_SET_2", Team1SetResults[1]);
        editor.putInt("TEAM_1_SET_3", Team1SetResults[2]);
        editor.putInt("TEAM_1_SET_4", Team1SetResults[3]);
        editor.putInt("TEAM_1_SET_5", Team1SetResults[4]);
        editor.putInt("TEAM_2_SET_1", Team2SetResults[0]);
        editor.putInt("TEAM_2_SET_2", Team2SetResults[1]);
        editor.putInt("TEAM_2_SET_3", Team2SetResults[2]);
        editor.putInt("TEAM_2_SET_4", Team2SetResults[3]);
        editor.putInt("TEAM_2_SET_5", Team2SetResults[4]);
        editor.putInt("TEAM_1_SET_1_TOS", Team1SetTimeOuts[0]);
        editor.putInt("TEAM_1_SET_2_TOS", Team1SetTimeOuts[1]);
        editor.putInt("TEAM_1_SET_3_TOS", Team1SetTimeOuts[2]);
        editor.putInt("TEAM_1_SET_4_TOS", Team1SetTimeOuts[3]);
        editor.putInt("TEAM_1_SET_5_TOS", Team1SetTimeOuts[4]);
        editor.putInt("TEAM_2_SET_1_TOS", Team2SetTimeOuts[0]);
        editor.putInt("TEAM_2_SET_2_TOS", Team2SetTimeOuts[1]);
        editor.putInt("TEAM_2_SET_3_TOS", Team2SetTimeOuts[2]);
        editor.putInt("TEAM_2_SET_4_TOS", Team2SetTimeOuts[3]);
        editor.putInt("TEAM_2_SET_5_TOS", Team2SetTimeOuts[4]);
        editor.putInt("TEAM_1_POS_1", Team1Positions[0]);
        editor.putInt("TEAM_1_POS_2", Team1Positions[1]);
        editor.putInt("TEAM_1_POS_3", Team1Positions[2]);
        editor.putInt("TEAM_1_POS_4", Team1Positions[3]);
        editor.putInt("TEAM_1_POS_5", Team1Positions[4]);
        editor.putInt("TEAM_1_POS_6", Team1Positions[5]);
        editor.putInt("TEAM_2_POS_1", Team2Positions[0]);
        editor.putInt("TEAM_2_POS_2", Team2Positions[1]);
        editor.putInt("TEAM_2_POS_3", Team2Positions[2]);
        editor.putInt("TEAM_2_POS_4", Team2Positions[3]);
        editor.putInt("TEAM_2_POS_5", Team2Positions[4]);
        editor.putInt("TEAM_2_POS_6", Team2Positions[5]);
        editor.putInt("SET", Set);
        editor.putInt("TEAM_1_TIMEOUTS", Team1TimeOuts);
        editor.putInt("TEAM_2_TIMEOUTS", Team2TimeOuts);
        editor.putInt("TEAM_SERVING", TeamServing);
        editor.putBoolean("THREE_SETS", ThreeSetGameBoolean);
        editor.putBoolean("SIMPLIFIED_LAYOUT", SimplifiedLayout);
        editor.putBoolean("SWITCH_SIDES", SwitchSides);
        editor.putBoolean("LOCKED_NAMES", NameModificationBoolean);
        editor.putBoolean("SOUND_POINTS", SoundOnPoint);
        editor.putInt("TEAM_A_COLOR", TeamAColor);
        editor.putInt("TEAM_B_COLOR", TeamBColor);
        // apply() updates the values in memory at once and writes to disk in the background, so
        // running this on every refresh does not block the main thread.
        editor.apply();
    }

    /**
     * Writes the game under the code path, each value as its own child write: 12 single values, 10
     * set results, 10 set timeouts and 12 positions, 44 in all. Layout, name lock and beep options
     * are not sent.
     */
    public void upload_game_data(String gameid) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // This local reference shadows the myRef field, so the follow listener's reference is left
        // untouched.
        DatabaseReference myRef = database.getReference(gameid);
        myRef.child("TEAM1_POINTS").setValue(Team1Points);
        myRef.child("TEAM2_POINTS").setValue(Team2Points);
        myRef.child("TEAM1_NAME").setValue(mTeamA.mName);
        myRef.child("TEAM2_NAME").setValue(mTeamB.mName);
        myRef.child("SET").setValue(Set);
        myRef.child("TEAM_1_TIMEOUTS").setValue(Team1TimeOuts);
        myRef.child("TEAM_2_TIMEOUTS").setValue(Team2TimeOuts);
        myRef.child("TEAM_SERVING").setValue(TeamServing);
        myRef.child("SWITCH_SIDES").setValue(SwitchSides);
        myRef.child("TEAM_A_COLOR").setValue(TeamAColor);
        myRef.child("TEAM_B_COLOR").setValue(TeamBColor);
        myRef.child("THREE_SETS").setValue(ThreeSetGameBoolean);
        myRef.child("TEAM_1_SET_1").setValue(Team1SetResults[0]);
        myRef.child("TEAM_1_SET_2").setValue(Team1SetResults[1]);
        myRef.child("TEAM_1_SET_3").setValue(Team1SetResults[2]);
        myRef.child("TEAM_1_SET_4").setValue(Team1SetResults[3]);
        myRef.child("TEAM_1_SET_5").setValue(Team1SetResults[4]);
        myRef.child("TEAM_2_SET_1").setValue(Team2SetResults[0]);
        myRef.child("TEAM_2_SET_2").setValue(Team2SetResults[1]);
        myRef.child("TEAM_2_SET_3").setValue(Team2SetResults[2]);
        myRef.child("TEAM_2_SET_4").setValue(Team2SetResults[3]);
        myRef.child("TEAM_2_SET_5").setValue(Team2SetResults[4]);
        myRef.child("TEAM_1_SET_1_TOS").setValue(Team1SetTimeOuts[0]);
        myRef.child("TEAM_1_SET_2_TOS").setValue(Team1SetTimeOuts[1]);
        myRef.child("TEAM_1_SET_3_TOS").setValue(Team1SetTimeOuts[2]);
        myRef.child("TEAM_1_SET_4_TOS").setValue(Team1SetTimeOuts[3]);
        myRef.child("TEAM_1_SET_5_TOS").setValue(Team1SetTimeOuts[4]);
        myRef.child("TEAM_2_SET_1_TOS").setValue(Team2SetTimeOuts[0]);
        myRef.child("TEAM_2_SET_2_TOS").setValue(Team2SetTimeOuts[1]);
        myRef.child("TEAM_2_SET_3_TOS").setValue(Team2SetTimeOuts[2]);
        myRef.child("TEAM_2_SET_4_TOS").setValue(Team2SetTimeOuts[3]);
        myRef.child("TEAM_2_SET_5_TOS").setValue(Team2SetTimeOuts[4]);
        myRef.child("TEAM_1_POS_1").setValue(Team1Positions[0]);
        myRef.child("TEAM_1_POS_2").setValue(Team1Positions[1]);
        myRef.child("TEAM_1_POS_3").setValue(Team1Positions[2]);
        myRef.child("TEAM_1_POS_4").setValue(Team1Positions[3]);
        myRef.child("TEAM_1_POS_5").setValue(Team1Positions[4]);
        myRef.child("TEAM_1_POS_6").setValue(Team1Positions[5]);
        myRef.child("TEAM_2_POS_1").setValue(Team2Positions[0]);
        myRef.child("TEAM_2_POS_2").setValue(Team2Positions[1]);
        myRef.child("TEAM_2_POS_3").setValue(Team2Positions[2]);
        myRef.child("TEAM_2_POS_4").setValue(Team2Positions[3]);
        myRef.child("TEAM_2_POS_5").setValue(Team2Positions[4]);
        myRef.child("TEAM_2_POS_6").setValue(Team2Positions[5]);

    }

    /**
     * Logs an analytics event named by the first argument, with one parameter under that same name
     * holding the second argument. For example ("undo", "Bar_undo") logs the event undo with undo
     * = Bar_undo.
     */
    public void FireBase_Logging(String Activity_Selected, String Name_of_activity) {
        Bundle bundle = new Bundle();
        bundle.putString(Activity_Selected, Name_of_activity);
        mFirebaseAnalytics.logEvent(Activity_Selected, bundle);
    }

    /**
     * Builds a 6-character code from the 36 upper-case letters and digits, which gives 36^6 =
     * 2,176,782,336 possible codes.
     */
    public String generate_random_game_number() {
        StringBuilder code = new StringBuilder();
        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random random = new SecureRandom();

        while (code.length() < 6) {
            // nextFloat is below 1, so the product stays under 36 and truncates to an index from 0
            // to 35; each pass appends one character.
            code.append(AlphaNumericString.charAt((int) (random.nextFloat() * AlphaNumericString.length())));
        }
        return code.toString();

    }

    // Starting Sync Master this device
    public void start_sync_master() {

        // Only picks a new code and switches to sending; uploading starts at the next
        // updateDisplays. The follow listener is not touched here.
        gameIDnum = generate_random_game_number();
        sync_mode = "sending";
    }

    // Starting Sync Receiver this device
    public void start_sync_receiver() {

        // Makes this device follow the game stored under gameIDnum, which the follow dialog sets
        // before calling this. Each complete snapshot replaces the local game and redraws.
        sync_mode = "receiving";
        // Only one game is followed at a time: the previous code's listener is removed.
        if (syncListener != null) {
            myRef.removeEventListener(syncListener);
        }
        // The field is repointed so that onDestroy and the next follow remove the listener from
        // the same path it was added to.
        myRef = database.getReference(gameIDnum);
        // The listener stays registered on this path until another code is followed or the
        // activity is destroyed. Once sync_mode leaves "receiving", later snapshots are ignored
        // rather than applied.
        syncListener = myRef.addValueEventListener(new ValueEventListener() {
            // Runs once with the current data right after registration and again after every
            // change under the path.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.w("MODO SYNC -- ", sync_mode);
                Log.w("GAMEIDNUM -- ", gameIDnum);

                if (sync_mode == "receiving") {
                    HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                    // A path with no data, such as a code nobody has sent under, gives null.
                    if (map == null) {
                        return;
                    }
                    // upload_game_data writes its 44 keys one by one, so a snapshot taken before
                    // the first upload is complete lacks some of them and is skipped.
                    if (map.size() < 44) {
                        return;
                    }
                    // SET is read first because it indexes the five-slot arrays in updateDisplays.
                    // A value outside 1 to 5 leaves the local game untouched.
                    int receivedSet = Integer.valueOf(String.valueOf(map.get("SET")));
                    if (receivedSet < 1 || receivedSet > Team1SetResults.length) {
                        return;
                    }
                    Log.w("LOGGER!!! -- ", String.valueOf(map.get("TEAM1_POINTS")));
                    // Numbers arrive from the database as Long and go through text back to int.
                    Team1Points = Integer.valueOf(String.valueOf(map.get("TEAM1_POINTS")));
                    Team2Points = Integer.valueOf(String.valueOf(map.get("TEAM2_POINTS")));
                    // Names arrive as text, and String.valueOf returns them unchanged.
                    mTeamA.mName = String.valueOf(map.get("TEAM1_NAME"));
                    mTeamB.mName = String.valueOf(map.get("TEAM2_NAME"));
                    Set = receivedSet;
                    Team1SetResults[0] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_1")));
                    Team1SetResults[1] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_2")));
                    Team1SetResults[2] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_3")));
                    Team1SetResults[3] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_4")));
                    Team1SetResults[4] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_5")));
                    Team2SetResults[0] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_1")));
                    Team2SetResults[1] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_2")));
                    Team2SetResults[2] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_3")));
                    Team2SetResults[3] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_4")));
                    Team2SetResults[4] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_5")));
                    Team1SetTimeOuts[0] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_1_TOS")));
                    Team1SetTimeOuts[1] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_2_TOS")));
                    Team1SetTimeOuts[2] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_3_TOS")));
                    Team1SetTimeOuts[3] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_4_TOS")));
                    Team1SetTimeOuts[4] = Integer.valueOf(String.valueOf(map.get("TEAM_1_SET_5_TOS")));
                    Team2SetTimeOuts[0] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_1_TOS")));
                    Team2SetTimeOuts[1] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_2_TOS")));
                    Team2SetTimeOuts[2] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_3_TOS")));
                    Team2SetTimeOuts[3] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_4_TOS")));
                    Team2SetTimeOuts[4] = Integer.valueOf(String.valueOf(map.get("TEAM_2_SET_5_TOS")));
                    Team1Positions[0] = Integer.valueOf(String.valueOf(map.get("TEAM_1_POS_1")));
                    Team1Positions[1] = Integer.valueOf(String.valueOf(map.get("TEAM_1_POS_2")));
                    Team1Positions[2] = Integer.valueOf(String.valueOf(map.get("TEAM_1_POS_3")));
                    Team1Positions[3] = Integer.valueOf(String.valueOf(map.get("TEAM_1_POS_4")));
                    Team1Positions[4] = Integer.valueOf(String.valueOf(map.get("TEAM_1_POS_5")));
                    Team1Positions[5] = Integer.valueOf(String.valueOf(map.get("TEAM_1_POS_6")));
                    Team2Positions[0] = Integer.valueOf(String.valueOf(map.get("TEAM_2_POS_1")));
                    Team2Positions[1] = Integer.valueOf(String.valueOf(map.get("TEAM_2_POS_2")));
                    Team2Positions[2] = Integer.valueOf(String.valueOf(map.get("TEAM_2_POS_3")));
                    Team2Positions[3] = Integer.valueOf(String.valueOf(map.get("TEAM_2_POS_4")));
                    Team2Positions[4] = Integer.valueOf(String.valueOf(map.get("TEAM_2_POS_5")));
                    Team2Positions[5] = Integer.valueOf(String.valueOf(map.get("TEAM_2_POS_6")));
                    Team1TimeOuts = Integer.valueOf(String.valueOf(map.get("TEAM_1_TIMEOUTS")));
                    Team2TimeOuts = Integer.valueOf(String.valueOf(map.get("TEAM_2_TIMEOUTS")));
                    // Booleans pass through their text. Boolean.valueOf gives true only for "true"
                    // in any case and false for anything else.
                    ThreeSetGameBoolean = Boolean.valueOf(String.valueOf(map.get("THREE_SETS")));
                    SwitchSides = Boolean.valueOf(String.valueOf(map.get("SWITCH_SIDES")));
                    TeamServing = Integer.valueOf(String.valueOf(map.get("TEAM_SERVING")));
                    // Colors are negative ints. Opaque red 0xffff0000 is -65536, which is stored
                    // as the number -65536 and parses back to the same int.
                    TeamAColor = Integer.valueOf(String.valueOf(map.get("TEAM_A_COLOR")));
                    TeamBColor = Integer.valueOf(String.valueOf(map.get("TEAM_B_COLOR")));
                    // The follower always switches to the simplified layout, since that option is
                    // not part of the uploaded data.
                    SimplifiedLayout = true;
                    updateDisplays();
                }
            }

            // Only a warning is logged; the local game is left as it is.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
                Log.w("Value of:", "Failed to read value.", error.toException());

            }
        });

    }

    /**
     * Lets the user pick team A or B. List position 0 or 1 becomes TeamServing 1 or 2, and
     * dismissing the dialog without a choice leaves TeamServing as it was.
     */
    public void AskTeamServing() {
        // Posted, so that the dialog names the teams once onCreate has loaded them.
        getWindow().getDecorView().post(() -> new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.abc_team_serving)
                .setItems(new String[]{mTeamA.mName, mTeamB.mName}, (dialog, which) -> {
                    TeamServing = which + 1;
                    updateDisplays();
                })
                .show());
    }
}
