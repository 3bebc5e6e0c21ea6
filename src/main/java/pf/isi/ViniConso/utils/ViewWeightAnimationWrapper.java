package pf.isi.ViniConso.utils;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Exposes the LinearLayout weight of a view as a "weight" property, so that an ObjectAnimator can
 * animate it.
 */
public class ViewWeightAnimationWrapper {
    private View view;

    public ViewWeightAnimationWrapper(View view) {
        this.view = view;
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.requestLayout();
    }
}
