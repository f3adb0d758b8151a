/*
 * Robolectric tests for AdDialog's two-ad pager, dots, close controls and click reporting, plus
 * DataService's census call, run against a small HTTP server started before each test. The server
 * sorts each request's path and body into one of two queues: requests without a body go to images,
 * the rest to reports. It answers every request with the same success JSON. Tests read the queues
 * with timed polls while idling the main looper, so background work and the callbacks it posts
 * both get to run.
 */
package brarerix.miai.com.jjboomsky_story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import brarerix.miai.com.jjboomsky_story.common.AdContent;
import brarerix.miai.com.jjboomsky_story.common.CensusInfo;
import brarerix.miai.com.jjboomsky_story.common.DataService;
import brarerix.miai.com.jjboomsky_story.view.AdDialog;
import brarerix.miai.com.jjboomsky_xunfeixinqingtiaojie.R;

/** Runs the ad server's part on this machine: ads.example points here through the hosts file. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {
    /**
     * Both queues are written on the server's thread and read on the test thread, hence
     * thread-safe blocking queues.
     */
    private final BlockingQueue<String> images = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private HttpServer adServer;
    private Activity activity;
    private AdDialog adDialog;
    private Dialog dialog;
    private ViewPager pager;
    private LinearLayout dots;

    @Before
    public void showAds() throws Exception {
        // Loopback port 8866 is the port the DataService test targets too; a backlog of 0 means
        // the system default.
        adServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8866), 0);
        adServer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            (body.isEmpty() ? images : reports).add(exchange.getRequestURI().getPath() + body);
            // Every path gets this 200 answer, so image requests receive JSON rather than image
            // bytes; the tests only check which paths were asked for.
            byte[] answer = "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        adServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fresco is initialized before AdDialog is built, because the image requests checked later
        // come through it.
        Fresco.initialize(activity);
        adDialog = new AdDialog(activity, Arrays.asList(
                new AdContent("one.png", "http://example.com/one"),
                new AdContent("two.png", "http://example.com/two")));
        adDialog.show();
        // Running queued main-thread work lets show() finish before the newest Dialog is fetched
        // and its pager and dot row are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        pager = dialog.findViewById(R.id.ad_vp);
        dots = dialog.findViewById(R.id.point_ll);
    }

    @After
    public void closeAds() {
        adDialog.close();
        // Stopping with no delay frees port 8866 at once, which the next test's setup binds again.
        adServer.stop(0);
    }

    /**
     * Sleeping in real time lets the server and worker threads make progress; idling then runs
     * whatever has become due on the main looper.
     */
    private void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextReport() throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s, stopping early once a report is queued. Idling
        // in each round also delivers DataService callbacks. poll returns null if nothing came,
        // which fails the caller's assertEquals.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            waitAndIdle(100);
        }
        return reports.poll();
    }

    private void assertCurrentDot(int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The selected dot must show slide_1 and every other dot slide_2; Robolectric's
            // drawable shadow supplies the resource id each background was created from.
            int expected = i == page ? R.drawable.slide_1 : R.drawable.slide_2;
            assertEquals(expected, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void showPagesThroughTheAdsByItself() throws Exception {
        // Back must not dismiss the ad dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertCurrentDot(0);
        // The window starts out not visible here, and Fresco asks for no image until it is.
        Object root = dialog.getWindow().getDecorView().getClass().getMethod("getViewRootImpl")
                .invoke(dialog.getWindow().getDecorView());
        // Both methods are hidden from the public SDK, so reflection is used to mark the window
        // visible.
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Each poll waits up to 10 s; the two paths are compared as sets because the images may be
        // requested in either order.
        List<String> asked = Arrays.asList(images.poll(10, TimeUnit.SECONDS), images.poll(10, TimeUnit.SECONDS));
        assertEquals(new HashSet<>(Arrays.asList("/assets/one.png", "/assets/two.png")), new HashSet<>(asked));
        // The tick at 1 s selects page 0 again, the one at 5 s moves on.
        waitAndIdle(5500);
        assertEquals(1, pager.getCurrentItem());
        assertCurrentDot(1);
    }

    @Test
    public void swipeMovesTheDotAndPagingGoesOnFromThere() throws Exception {
        // Setting the item from code plays the part of a swipe; the dot must follow at once.
        pager.setCurrentItem(1);
        assertCurrentDot(1);
        // Had the swipe not been followed, the tick at 1 s would go back to page 0.
        waitAndIdle(1500);
        assertEquals(1, pager.getCurrentItem());
        assertCurrentDot(1);
    }

    @Test
    public void noAdsShowAnEmptyDialog() throws Exception {
        // A null ad list still builds and shows a dialog; waiting past the 1 s tick checks that
        // paging with zero pages raises nothing on the main looper, and this dialog is closed here
        // since teardown closes only adDialog.
        AdDialog empty = new AdDialog(activity, null);
        empty.show();
        waitAndIdle(1500);
        assertEquals(0, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.ad_vp)).getAdapter().getCount());
        empty.close();
    }

    @Test
    public void closeTextAndCloseDismiss() {
        dialog.findViewById(R.id.ad_close).performClick();
        assertFalse(dialog.isShowing());
        // After the close button, the same AdDialog can be shown again, and close() must hide it
        // too.
        adDialog.show();
        adDialog.close();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tapReportsTheClickAndOpensTheAd() throws Exception {
        // The pages the pager holds as children are clicked one by one; each click must start a
        // view of its ad's URL and send an ad_click report.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            String url = shadowOf(activity).getNextStartedActivity().getDataString();
            // org.json escapes each "/" as "\/", so the expected report body escapes the URL the
            // same way.
            assertEquals("/census{\"event\":\"ad_click\",\"content\":\"" + url.replace("/", "\\/") + "\"}",
                    nextReport());
        }
    }

    @Test
    public void censusOutcomeReachesTheCallbackOnTheMainThread() throws Exception {
        // The base ends in "/" so the report goes to /census on the local server.
        DataService dataService = new DataService(activity, "http://ads.example:8866/");
        DataService.ServiceCallback<DataService.StoryResponse> callback =
                dataService.new ServiceCallback<DataService.StoryResponse>() {
                    @Override
                    public void onFinished(int code, String message, DataService.StoryResponse response) {
                        // Fails the test if the callback ever runs off the main looper.
                        assertEquals(Looper.getMainLooper(), Looper.myLooper());
                        // The callback writes into reports too, so nextReport waits for it as
                        // well: "0 ok true" means server code 0, message ok and a non-null
                        // response.
                        reports.add(code + " " + message + " " + (response != null));
                    }
                };
        dataService.infoCensus(new CensusInfo("ad_click", "x"), callback);
        // The server records the request before it answers, so the request body comes out before
        // the callback's line.
        assertEquals("/census{\"event\":\"ad_click\",\"content\":\"x\"}", nextReport());
        assertEquals("0 ok true", nextReport());
        adServer.stop(0);
        dataService.infoCensus(new CensusInfo("ad_click", "x"), callback);
        // With the server stopped the connection is refused, and the callback gets CODE_FAILED and
        // the exception's toString, which starts with its class name.
        assertTrue(nextReport().startsWith(DataService.CODE_FAILED + " java.net.ConnectException"));
    }
}
