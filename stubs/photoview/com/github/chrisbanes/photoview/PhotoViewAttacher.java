// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): attaches to an ImageView
// and reports confirmed single taps to an OnViewTapListener. It does not zoom or pan; the image
// keeps the ImageView's own scale type.
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;
    private OnViewTapListener viewTapListener;

    @SuppressLint("ClickableViewAccessibility")
    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        final GestureDetector detector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        OnViewTapListener listener = viewTapListener;
                        if (listener != null) {
                            listener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                            return true;
                        }
                        return false;
                    }
                });
        imageView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }
}
