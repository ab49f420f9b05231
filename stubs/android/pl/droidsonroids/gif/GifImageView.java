// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (the served AAR needs native libraries).
// An ImageView that shows a GifDrawable like any other drawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}
}
