/*
 * Decides whether a spoken string matches a source text by comparing the sets of distinct
 * non-space characters in each.
 */
package brarerix.miai.com.jjboomsky_story.util;

import java.util.HashSet;

public class MyTextParse {
    private static final float MATCH_RATIO_CUTOFF= 0.7f;

    private MyTextParse() {
    }

    /**
     * @param ori 原文字符串
     * @param say 说出的语音字符串
     * @return 判断说出的语音和原文的字符串是否匹配
     */
    public static boolean isMatch(String ori,String say){


        HashSet<String> oriHashSet =new HashSet<>();
        HashSet<String> sayHashSet =new HashSet<>();

        // Spaces are dropped and the text is split into single characters, and the set keeps each
        // character once, so repeats never add weight.
        String[] oriString=ori.replace(" ", "").split("");
        for(String one:oriString){
            oriHashSet.add(one);
        }


        int oriSize =oriHashSet.size();


        String[] sayString=say.replace(" ", "").split("");
        for(String one:sayString){
            sayHashSet.add(one);
        }

        //匹配成功的多少
        int matchSize=0;

        for(String one:sayHashSet){
            if (oriHashSet.contains(one)){
                matchSize++;
            }
        }


        // For example, source "abcd" and spoken "abx" give 2/4 = 0.5, which is below 0.7, so the
        // result is false.
        return ((float) matchSize / oriSize)>= MATCH_RATIO_CUTOFF ;

    }
}
