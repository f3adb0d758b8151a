package brarerix.miai.com.jjboomsky_story.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MyJump {

    /**
     * 跳转界面并关闭前面的界面
     *
     * @param former
     * @param nexter
     */
    public static void jumpWhileCloseFormer(Activity former, Class<?> nexter) {
        // The new screen is started before this one finishes, so the user cannot go back to it.
        Intent mainIntent = new Intent(former, nexter);
        former.startActivity(mainIntent);
        former.finish();
    }

    /**
     * 跳转界面并关闭前面的界面和清除任务队列
     *
     * @param former
     * @param nexter
     */
    public static void jumpWhileCloseFormerAndClearCluster(Activity former, Class<?> nexter) {
        Intent mainIntent = new Intent(former, nexter);
        // setFlags replaces every earlier flag. CLEAR_TOP removes any activities above an existing
        // instance of nexter, and NEW_TASK with CLEAR_TASK clears the whole task before nexter starts.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        former.startActivity(mainIntent);
        former.finish();
    }

    /**
     * 跳转界面并保留前面的界面
     *
     * @param former
     * @param nexter
     */
    public static void jumpWhileLeaveFormer(Activity former, Class<?> nexter) {
        Intent mainIntent = new Intent(former, nexter);
        // An empty "send" extra is always present, so receivers can read it without checking for
        // null.
        mainIntent.putExtra("send", "");
        // Request code 0 is shared by both overloads, so the former's onActivityResult cannot tell
        // them apart by code.
        former.startActivityForResult(mainIntent, 0);
    }

    /**
     * 立马回到之前的界面
     *
     * @param former
     */
    public static void closeNowAndJumpToPrevious(Activity former) {
        former.finish();
    }

    /**
     * 跳转界面并保留前面的界面,带传送参数
     *
     * @param former
     * @param nexter
     */
    public static void jumpWhileLeaveFormer(Activity former, Class<?> nexter, String parameter) {
        Intent mainIntent = new Intent(former, nexter);
        mainIntent.putExtra("send", parameter);
        former.startActivityForResult(mainIntent, 0);
    }


    public static void openUrlInBrower(Context myContext, String url) {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        myContext.startActivity(intent);
    }
}
