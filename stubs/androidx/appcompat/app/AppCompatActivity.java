// Stand-in for androidx AppCompatActivity, which no registry here serves: hands on to the
// platform's own action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
