package com.melmerix.tools.biz_salarycalculator.base;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;

/**
 * Base of the app's screens: shows the screen's title in the action bar, with a back arrow that
 * acts as the back key.
 */
public class BaseActivity extends Activity {

    protected void initTitleBar(String title, boolean showBack) {
        setTitle(title);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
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
