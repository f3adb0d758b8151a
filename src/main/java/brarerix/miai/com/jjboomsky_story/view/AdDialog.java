/*
 * Shows a dialog that can't be cancelled, holding a ViewPager carousel of ad images with a row of
 * dot buttons that marks the current page. show() starts a Timer that posts to the Handler after 1
 * second and then every 4 seconds, and the Handler moves the pager and the dots. Swiping updates
 * the dots through the page-change listener, which shares currentPage with the Handler. Tapping an
 * image reports a click to the ad server, then opens that ad's URL. The close text, or close(),
 * cancels the timer and dismisses the dialog.
 */
package brarerix.miai.com.jjboomsky_story.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import brarerix.miai.com.jjboomsky_story.common.AdContent;
import brarerix.miai.com.jjboomsky_story.common.CensusInfo;
import brarerix.miai.com.jjboomsky_story.common.DataService;
import brarerix.miai.com.jjboomsky_xunfeixinqingtiaojie.R;

public class AdDialog {
    private ViewPager adVp;
    //指示点布局
    private LinearLayout pointLL;
    private Dialog adDialog;

    private AdPagerAdapter adPagerAdapter;
    private List<View> views = new ArrayList<>();
    /**
     * The dot now highlighted; it is reset to slide_2 before the next dot is highlighted.
     */
    private Button mPreSelectedBt;
    private int imageSize;
    private Timer timer;
    /**
     * The page the next timer tick will show; the Handler and onPageSelected both write it.
     */
    private int currentPage = 0;
    List<AdContent> adContents;
    /**
     * The TimerTask runs on the timer's own thread, so it only posts a message, and this Handler
     * does the view changes on the thread whose Looper it was built with.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The imageSize check prevents a modulo by zero when there are no ads.
            if (msg.what == 0 && imageSize > 0) {
                adVp.setCurrentItem(currentPage % imageSize);
                if (null != mPreSelectedBt) {
                    mPreSelectedBt.setBackgroundResource(R.drawable.slide_2);
                }

                Button currentBt = (Button) pointLL.getChildAt(currentPage % imageSize);
                currentBt.setBackgroundResource(R.drawable.slide_1);
                mPreSelectedBt = currentBt;
                currentPage++;
                // With 3 images the ticks show pages 0, 1 and 2, and currentPage wraps from 3 back
                // to 0.
                if (currentPage == imageSize) {
                    currentPage = 0;
                }
            }
        }
    };

    public AdDialog(Context context, List<AdContent> adContents) {
        this.adContents = adContents;
        // A null list is treated as zero ads, which gives no pages and no dots.
        this.imageSize = null == adContents ? 0 : adContents.size();
        View adView = LayoutInflater.from(context).inflate(R.layout.dialog_ad, null);
        RelativeLayout adRl = adView.findViewById(R.id.ad_rl);
        TextView adClose = adView.findViewById(R.id.ad_close);
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                adDialog.dismiss();
            }
        });
        adVp = adView.findViewById(R.id.ad_vp);
        pointLL = adView.findViewById(R.id.point_ll);
        for (int i = 0; i < imageSize; i++) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            // Each image URL is the fixed asset path on the ad server plus that ad's image name,
            // built in list order so page i matches adContents i.
            simpleDraweeView.setImageURI(Uri.parse("http://ads.example:8866/assets/" + adContents.get(i).getAd_img()));
            simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(simpleDraweeView);
        }
        adPagerAdapter = new AdPagerAdapter(context);
        adVp.setAdapter(adPagerAdapter);
        // The bitmap is decoded only so that each dot button gets the width and height of the
        // slide_2 image.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.slide_2);
        for (int i = 0; i < views.size(); i++) {
            Button bt = new Button(context);
            bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

            // The first dot starts highlighted to match page 0.
            if (i == 0) {
                mPreSelectedBt = bt;
                bt.setBackgroundResource(R.drawable.slide_1);//把红点加上
            } else {
                bt.setBackgroundResource(R.drawable.slide_2);//把白点加上
            }


            // One dot is added per page in page order, which lets getChildAt(position) find a
            // page's dot.
            pointLL.addView(bt);//把按钮添加进点的布局里
        }
        adVp.setOnPageChangeListener(new StoryPageChangeListener());
        adDialog = new Dialog(context, R.style.StoryDialog);
        // The back key and outside taps can't close the dialog, so only the close text and close()
        // dismiss it.
        adDialog.setCancelable(false);
        adDialog.setContentView(adRl,
                new LinearLayout.LayoutParams((int) (context.getResources().getDimension(R.dimen.story_ad_dialog_width)), (int) (context.getResources().getDimension(R.dimen.story_ad_dialog_height))));
        adDialog.getWindow().setWindowAnimations(R.style.adAnim);
    }

    public void show() {
        if (adDialog != null) {
            adDialog.show();
            // A new Timer is made on each show; close and the close text cancel it.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 1000, 4000);
        }
    }

    public void close() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
            timer.cancel();
        }
    }

    public class AdPagerAdapter extends PagerAdapter {
        private Context context;

        public AdPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * 获取当前窗体界面数
         */
        @Override
        public int getCount() {
            // One page per ad, so the carousel wraps by index and doesn't loop endlessly.
            return views.size();
        }

        /**
         * 判断是否由对象生成界面
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 根据position初始化一个View
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Cached views are reused rather than recreated, and the click listener is set again
            // each time a page is added.
            container.addView(views.get(position), 0);
            views.get(position).setOnClickListener(new AdOnclickListener(context, position));

            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same cached view is removed so that instantiateItem can add it again later.
            container.removeView(views.get(position));
        }
    }

    public class AdOnclickListener implements View.OnClickListener {
        private int index = -1;
        private Context context;

        public AdOnclickListener(Context context, int position) {
            this.context = context;
            index = position;
        }

        @Override
        public void onClick(View view) {
            // The click is reported before the URL is opened; the report's result is ignored.
            censusInfo(context, adContents.get(index).getAd_url());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adContents.get(index).getAd_url()));
            context.startActivity(intent);
        }

        private void censusInfo(final Context context, String adurl) {
            CensusInfo censusInfo = new CensusInfo("ad_click", adurl);
            DataService dataService = new DataService(context, "http://ads.example:8866/");
            dataService.infoCensus(censusInfo, dataService.new ServiceCallback<DataService.StoryResponse>() {
                @Override
                public void onFinished(int code, String message, DataService.StoryResponse o) {
                    // The callback only passes through to the base implementation.
                    super.onFinished(code, message, o);
                }
            });
        }
    }

    public class StoryPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {//改变当前选中的圆点
            // After a swipe to page 2, currentPage is 2, so the next tick keeps page 2 and then
            // advances currentPage to 3, which wraps to 0.
            currentPage = position;
            if (null != mPreSelectedBt) {
                mPreSelectedBt.setBackgroundResource(R.drawable.slide_2);
            }

            Button currentBt = (Button) pointLL.getChildAt(position);
            currentBt.setBackgroundResource(R.drawable.slide_1);
            mPreSelectedBt = currentBt;


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
