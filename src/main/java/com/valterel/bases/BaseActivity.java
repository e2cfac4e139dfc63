/*
 * Gives subclass screens helpers for the support action bar's Up arrow and title and for showing
 * or hiding the soft keyboard. It routes the Up arrow to onBackPressed, so Up behaves like Back.
 */
package com.valterel.bases;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Common base of the app's screens: action bar helpers, the Up button and the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    public void setupBackButton() {
        setShowHome(true);
    }

    public void setShowHome(boolean show) {
        // Null when the theme provides no action bar, so both action bar helpers then do nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window's decor view token, so the keyboard hides whichever view holds focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void openKeyboardFor(int viewId) {
        View view = findViewById(viewId);
        // Focus comes first, because showSoftInput acts on the view that takes input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
