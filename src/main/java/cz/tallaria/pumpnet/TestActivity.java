/*
 * Test-only screen that just inflates the activity_test layout when created and holds no state.
 */
package cz.tallaria.pumpnet;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Activita pro testovací účely.
 * 
 * 
 */
public class TestActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
