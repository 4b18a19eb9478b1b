/*
 * Stand-in for androidx.appcompat's AppCompatActivity (AndroidX is not served as a plain jar here).
 * Only what the app calls: getSupportActionBar(), handed on to the platform activity's action bar.
 */
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
