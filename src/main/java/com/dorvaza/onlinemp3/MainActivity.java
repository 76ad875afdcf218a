/*
 * Hosts the drawer navigation and swaps the drawer's screens into R.id.fragment. On a fresh start
 * it opens favourites or home according to the stored landing page; after a recreate the fragment
 * manager restores the shown screen itself. Each drawer choice goes through onDrawerItem, which
 * either replaces the screen through openFragment, which empties the back stack first, or acts
 * directly: shuffle starts PlayerService, night toggles NightMode, and the landing item calls
 * Shared.landingPage(true). Back closes the drawer, then pops stacked screens, and only at the
 * root offers to exit or keep playing in the background.
 */
package com.dorvaza.onlinemp3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvaza.NightMode;
import com.dorvaza.Shared;
import com.dorvaza.fragment.FragmentFav;
import com.dorvaza.fragment.FragmentMain;
import com.dorvaza.fragment.FragmentSearch;
import com.dorvaza.fragment.FragmentTheme;
import com.dorvaza.fragment.RecordFragment;
import com.dorvaza.helpers.dialog.ConfirmDialog;
import com.dorvaza.helpers.dialog.ExitDialogResponse;
import com.dorvaza.helpers.dialog.ShuffleDialog;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.billing.Static;

/**
 * The app's start: the player screen with the drawer's screens in R.id.fragment, the stored
 * landing page first.
 */
public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate; the night item reads and flips the mode through it.
     */
    private NightMode nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        nightMode = new NightMode(this);
        Static.setContext(this, this);
        super.onCreate(savedInstanceState);
        Constant.isAppOpen = true;
        navigationView.setNavigationItemSelectedListener(this::onDrawerItem);

        // A recreate (night mode) keeps the shown screen and is no new start.
        if (savedInstanceState == null) {
            Shared shared = new Shared(this);
            if (getString(R.string.favourite).equals(shared.getLandingPage())) {
                openFragment(new FragmentFav(), getString(R.string.favourite));
            } else {
                openFragment(new FragmentMain(), getString(R.string.home));
            }
            shared.landingPage(false);
            shared.rateAppControl();
        }
        // Skipped while the shared play queue is empty.
        if (Constant.arrayList_play.size() > 0) {
            setAlarmRadio();
        }
        lastChangeText();
    }

    @SuppressLint("NonConstantResourceId")
    private boolean onDrawerItem(@NonNull MenuItem item) {
        // Every branch breaks to the shared tail, so each item closes the drawer and returns true,
        // which marks it selected in the NavigationView.
        switch (item.getItemId()) {
            case R.id.nav_home:
                openFragment(new FragmentMain(), getString(R.string.home));
                break;
            case R.id.nav_search:
                openFragment(new FragmentSearch(), getString(R.string.search));
                break;
            case R.id.nav_fav:
                openFragment(new FragmentFav(), getString(R.string.favourite));
                break;
            case R.id.nav_record:
                openFragment(RecordFragment.newInstance(), getString(R.string.recordings));
                break;
            case R.id.nav_theme:
                openFragment(new FragmentTheme(), getString(R.string.themes));
                break;
            case R.id.nav_shuffle:
                // The dialog hands back a queue position; playPos is set before the intent because
                // the service's ACTION_PLAY reads it.
                new ShuffleDialog(this, pos -> {
                    Constant.playPos = pos;
                    isImageRotating = false;
                    startService(new Intent(this, PlayerService.class).setAction("action.ACTION_PLAY"));
                }).show();
                break;
            case R.id.nav_night:
                if (nightMode.isNight()) {
                    nightMode.disableNight();
                } else {
                    nightMode.enableNight();
                }
                break;
            case R.id.nav_landing:
                new Shared(this).landingPage(true);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the screen as the root of R.id.fragment, dropping what was stacked on the last one.
     */
    private void openFragment(Fragment fragment, String title) {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack is asynchronous; it and the commit are queued in this order, so the pop
        // completes before the replace.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The title doubles as the fragment's tag; the replace is not added to the back stack, so
        // Back at this screen reaches the exit dialog.
        manager.beginTransaction().replace(R.id.fragment, fragment, title).commit();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Reached only for fragments added to the back stack outside openFragment, since
            // openFragment never adds one.
            super.onBackPressed();
        } else {
            ConfirmDialog.exitDialog(this, getString(R.string.exit_title), getString(R.string.exit_text), new ExitDialogResponse() {
                @Override
                public void exit() {
                    // Playback ends with the service before the activity finishes.
                    stopService(new Intent(MainActivity.this, PlayerService.class));
                    finish();
                }

                @Override
                public void runInBackground() {
                    // The activity and service stay alive, so playback continues.
                    moveTaskToBack(true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the flag reads false from here on.
        Constant.isAppOpen = false;
        super.onDestroy();
    }
}
