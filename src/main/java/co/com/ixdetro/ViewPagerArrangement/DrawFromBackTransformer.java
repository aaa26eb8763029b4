/*
 * Fades, slides and scales each ViewPager page by its offset from the centre: pages over one page
 * away are hidden, the outgoing left page is held back while shrinking, and an incoming right page
 * grows to full size as it nears the centre.
 */
package co.com.ixdetro.ViewPagerArrangement;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DrawFromBackTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0);

        } else if (position > 1) { // (1,+Infinity]
            view.setAlpha(0);

        } else {

            if(position <= 0) {
                view.setAlpha(1 + position);
                view.setTranslationX(pageWidth * -position);

                // At position -0.5 this gives 0.75 + 0.25 * 0.5 = 0.875, with alpha 0.5 and a
                // translationX that cancels half the slide.
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }
            else if(position > .5 && position <= 1){
                view.setAlpha(0);
                view.setTranslationX(pageWidth * -position);
            }
            else if(position > .3 && position <= .5){
                view.setAlpha(1);
                view.setTranslationX(pageWidth * position);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
            else if(position <= .3){
                view.setAlpha(1);
                view.setTranslationX(pageWidth * position);
                // Position 0.1 gives pos 0.2 and scale 0.95; position 0 gives 0.3, clamped to 0.25
                // so the scale tops out at 1.0.
                float pos = (float) (0.3-position);
                if(pos>=.25){pos=.25f;}
                float scaleFactor = MIN_SCALE
                        + (pos);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            }
        }
    }
}
