// Stand-in for androidx FragmentActivity, which no registry here serves: the platform's Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
