/*
 * Sets activity_main as the only screen's content; every view and fragment the tests look up,
 * including fragment_mz, comes from that inflated layout.
 */
package com.selnetor.wrather;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The one screen: the chapter list above the keyword search.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
