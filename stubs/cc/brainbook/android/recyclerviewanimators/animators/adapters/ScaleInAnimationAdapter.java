/*
 * Stand-in for the cc.brainbook recycler view animators library: rows grow from half size when
 * they first appear.
 */
package cc.brainbook.android.recyclerviewanimators.animators.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float FROM = 0.5f;

    @SuppressWarnings("unchecked")
    public ScaleInAnimationAdapter(@NonNull RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @NonNull
    @Override
    protected Animator[] getAnimators(@NonNull View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", FROM, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", FROM, 1f)
        };
    }
}
