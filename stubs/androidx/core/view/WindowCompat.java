// Stand-in for androidx WindowCompat, which no registry here serves: hands on to the platform.
package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class WindowCompat {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
        } else {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decorFitsSystemWindows
                    ? decor.getSystemUiVisibility() & ~flags
                    : decor.getSystemUiVisibility() | flags);
        }
    }
}
