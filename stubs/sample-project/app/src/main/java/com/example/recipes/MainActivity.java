/*
 * An empty activity that the sample deep links map to.
 */
package com.example.recipes;

import android.app.Activity;

public class MainActivity extends Activity {
}
