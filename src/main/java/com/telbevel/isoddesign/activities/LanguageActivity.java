/*
 * Picks the first screen at launch. On the first run it shows the language picker fragment;
 * otherwise it opens MainActivity and finishes at once. Picking a language clears the first-run
 * flag, so later launches skip the picker. The toolbar callbacks are accepted but do nothing here.
 */
package com.telbevel.isoddesign.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.fragments.LanguageFragment;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IToolbar;

public class LanguageActivity extends AppCompatActivity
        implements IOnItemClick<String>, IToolbar {

    public static final String IS_FIRST_TIME = "isFirstTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to true, so a missing key counts as a first run.
        if(ZaggApplication.sharedPreferences().getBoolean(IS_FIRST_TIME, true)){
            setContentView(R.layout.activity_language);
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, at the cost of losing it on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, LanguageFragment.getFragment(this))
                    .commitAllowingStateLoss();
        }else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void OnItemClick(String language) {
        // apply writes in the background. The flag is cleared before MainActivity starts, so a
        // relaunch goes straight past the picker.
        ZaggApplication.sharedPreferences().edit().putBoolean(IS_FIRST_TIME, false).apply();
        startActivity(new Intent(LanguageActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void SetTitle(String title) {

    }

    @Override
    public void SetNavigationback() {

    }

    @Override
    public void SetNavigationIcon(ToolbarIcon toolbarIcon) {

    }

    @Override
    public void ShowOptionIcon(boolean show) {

    }

    @Override
    public void SetOptionIcon(int resID) {

    }

    @Override
    public void SetOptionIcon(ToolbarIcon toolbarIcon) {

    }

}
