/*
 * Robolectric tests for the MyJump navigation helpers, MyTextParse.isMatch and MyToast, each
 * checking through Robolectric's shadows what an Activity started or showed. A freshly set-up
 * former activity is the source of every jump, and Next is the target whose class name is checked.
 */
package brarerix.miai.com.jjboomsky_story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import brarerix.miai.com.jjboomsky_story.util.MyJump;
import brarerix.miai.com.jjboomsky_story.util.MyTextParse;
import brarerix.miai.com.jjboomsky_story.util.MyToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * An empty target; only its class name is compared.
     */
    public static class Next extends Activity {
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity and sees
     * only the intents it started itself.
     */
    private final Activity former = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void jumpWhileCloseFormerStartsNextAndFinishes() {
        MyJump.jumpWhileCloseFormer(former, Next.class);
        Intent started = shadowOf(former).getNextStartedActivity();
        assertEquals(Next.class.getName(), started.getComponent().getClassName());
        assertTrue(former.isFinishing());
    }

    @Test
    public void jumpWhileCloseFormerAndClearClusterClearsTop() {
        MyJump.jumpWhileCloseFormerAndClearCluster(former, Next.class);
        Intent started = shadowOf(former).getNextStartedActivity();
        assertEquals(Next.class.getName(), started.getComponent().getClassName());
        // The flags must equal exactly these three, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags());
        assertTrue(former.isFinishing());
    }

    @Test
    public void jumpWhileLeaveFormerPassesTheTextOrEmpty() {
        MyJump.jumpWhileLeaveFormer(former, Next.class);
        IntentForResult plain = shadowOf(former).getNextStartedActivityForResult();
        assertEquals(Next.class.getName(), plain.intent.getComponent().getClassName());
        // The helper starts for a result with request code 0; without a text, the "send" extra is
        // an empty string rather than absent.
        assertEquals(0, plain.requestCode);
        assertEquals("", plain.intent.getStringExtra("send"));
        MyJump.jumpWhileLeaveFormer(former, Next.class, "故事");
        IntentForResult withText = shadowOf(former).getNextStartedActivityForResult();
        assertEquals(0, withText.requestCode);
        assertEquals("故事", withText.intent.getStringExtra("send"));
        // Unlike the other jumps, this one leaves the former activity running.
        assertFalse(former.isFinishing());
    }

    @Test
    public void closeNowAndJumpToPreviousFinishes() {
        MyJump.closeNowAndJumpToPrevious(former);
        assertTrue(former.isFinishing());
    }

    @Test
    public void openUrlInBrowerViewsTheUrl() {
        MyJump.openUrlInBrower(former, "http://example.com/story");
        Intent started = shadowOf(former).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/story", started.getDataString());
    }

    @Test
    public void isMatchNeedsSeventyPercentOfTheDistinctCharacters() {
        // With 10 distinct characters, 7 matched is 70% and passes, while 6 is 60% and fails.
        assertTrue(MyTextParse.isMatch("abcdefghij", "abcdefg"));
        assertFalse(MyTextParse.isMatch("abcdefghij", "abcdef"));
        // Spaces and repeats of the original count nothing; extra spoken characters cost nothing.
        assertTrue(MyTextParse.isMatch("今天 天气很好啊", "今天气很好呀呀"));
        // The original has 6 distinct non-space characters; the first spoken text covers 5 of
        // them, about 83%, and this one only 4, about 67%.
        assertFalse(MyTextParse.isMatch("今天 天气很好啊", "今今今天天天气很"));
    }

    @Test
    public void makeToastShowsAShortToast() {
        MyToast.makeToast(former, "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The toast must use the short duration.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
