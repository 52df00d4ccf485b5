/*
 * Abstract adapter base that caches drawables under string keys behind soft references, so the
 * garbage collector may drop them under memory pressure and getImage then reloads them from
 * resources. It also holds an item-selected listener for subclasses, which must supply the list
 * methods and the touch handling it declares.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class ShadowAdapter extends BaseAdapter implements
		View.OnTouchListener {
	/*
	 * Interface for an OnDrawerItemSelectedListener
	 */
	public interface OnDrawerItemSelectedListener {
		public void onItemSelected(int position, ViewGroup parent);
	}

	class ItemHolder {
		ImageView image;
		TextView text;
		TextView number;
	}

	class Res {
		int normal;
		int pressed;
	}

	protected final Context mContext;

	protected OnDrawerItemSelectedListener mListener;

	/**
	 * Keyed by the caller's rid; resId is read only on a miss.
	 */
	protected HashMap<String, SoftReference<Drawable>> mImages;

	public ShadowAdapter(Context context) {
		mImages = new HashMap<String, SoftReference<Drawable>>(13);
		mContext = context;
	}

	/**
	 * The first call for a key loads and stores the drawable; later calls return the cached one
	 * even if a different resId is passed, until the reference is cleared or clear() is called.
	 */
	protected Drawable getImage(String rid, int resId) {
		final SoftReference<Drawable> ref = mImages.get(rid);
		Drawable d;
		if (ref == null) {
			d = getDrawable(rid, resId);
		} else {
			d = ref.get();
			if (d == null) {
				d = getDrawable(rid, resId);
			}
		}
		return d;
	}

	private Drawable getDrawable(String rid, int resId) {
		final Resources res = mContext.getResources();
		final Drawable d = res.getDrawable(resId);
		final SoftReference<Drawable> ref = new SoftReference<Drawable>(d);
		mImages.put(rid, ref);
		
		return d;
	}

	public void setOnItemSelectedListener(OnDrawerItemSelectedListener l) {
		mListener = l;
	}

	/**
	 * Drops every cached entry, so the next getImage for any key reloads from resources.
	 */
	public void clear() {
		mImages.clear();
	}
}
