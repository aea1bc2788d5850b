/* Stand-in (stubs/): the push service's set-up; push itself is stood in by the app's PushUtil and the replacement server. */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
    public static void initFrontiaApplication(Context context) {
    }
}
