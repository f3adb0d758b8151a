package brarerix.miai.com.jjboomsky_story.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private MyToast() {
    }

    /**
     * 提示语工具类
     * @param myContext 上下文
     * @param in 被提示的文字
     */
    public static void  makeToast(Context myContext, String in) {

        // Short duration. Call from a thread with a Looper, normally the main one.
        Toast.makeText(myContext, in, Toast.LENGTH_SHORT).show(); }
}
