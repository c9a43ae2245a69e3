// Stand-in for PhotoView (com.github.chrisbanes.photoview), a zoomable ImageView that no registry
// here serves. The app only sets a bitmap and the visibility, so a plain ImageView does the work;
// there is no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
