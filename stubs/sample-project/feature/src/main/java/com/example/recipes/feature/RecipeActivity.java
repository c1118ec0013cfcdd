/*
 * An empty activity, the feature module's deep link target.
 */
package com.example.recipes.feature;

import android.app.Activity;

public class RecipeActivity extends Activity {
}
