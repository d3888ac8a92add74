// Stand-in for the update service client (com.pgyersdk.update.PgyUpdateManager). The update service is
// not here, so every check answers that this is the newest version.
package com.pgyersdk.update;

import android.app.Activity;
import android.widget.Toast;

public class PgyUpdateManager {

    public static void register(Activity activity) {
        Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
