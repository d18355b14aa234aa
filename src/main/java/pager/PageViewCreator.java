package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Builds the page view that LoopPagerAdapter shows for one item. By default a page is an image:
 * a String item names a drawable of the app (e.g. "carouse_guide_0") or else a path or URL that
 * Glide loads.
 */
public interface PageViewCreator<T> {

    default View createView(Context context, ViewGroup container, int position, T data) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = String.valueOf(data);
        int resId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            Glide.with(context).load(path).into(imageView);
        }
        return imageView;
    }
}
