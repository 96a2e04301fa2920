// Stand-in for android-gif-drawable's GifImageView (its decoder is native code for Android only): an ImageView whose resource images are GifDrawables.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(new GifDrawable(getContext().getDrawable(resId)));
    }
}
