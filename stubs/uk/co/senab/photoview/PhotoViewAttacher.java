// Stand-in for PhotoView's PhotoViewAttacher: reports taps on an ImageView, on the drawn photo (with the tap's
// place as fractions of the photo) or outside it. No zooming.
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {

		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}

	private final ImageView imageView;

	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		final GestureDetector detector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						onTap(e.getX(), e.getY());
						return true;
					}
				});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	private void onTap(float x, float y) {
		if (photoTapListener == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		RectF rect = null;
		if (d != null) {
			rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			imageView.getImageMatrix().mapRect(rect);
			rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		}
		if (rect != null && rect.contains(x, y)) {
			photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
		} else {
			photoTapListener.onOutsidePhotoTap();
		}
	}
}
