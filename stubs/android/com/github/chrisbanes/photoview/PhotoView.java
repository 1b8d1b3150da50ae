/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView 2.x, served under no Maven
 * coordinates): an image view for layouts that shows the bitmap it is given (setImageBitmap, an
 * ImageView method). The library's pinch zoom is left out: the app calls nothing of it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
