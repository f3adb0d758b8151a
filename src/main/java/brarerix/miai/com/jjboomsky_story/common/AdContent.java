/*
 * Holds one ad's image name and target address, set once in the constructor and only read back
 * through the two getters.
 */
package brarerix.miai.com.jjboomsky_story.common;

/**
 * 一条广告: 图片名和点击后打开的地址
 */
public class AdContent {
    private String ad_img;
    private String ad_url;

    public AdContent(String ad_img, String ad_url) {
        this.ad_img = ad_img;
        this.ad_url = ad_url;
    }

    public String getAd_img() {
        return ad_img;
    }

    public String getAd_url() {
        return ad_url;
    }
}
