/* Stand-in (stubs/): the share service; hands on to Android's share chooser. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class SharedUtil {
    public static void showShare(Context context, String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
