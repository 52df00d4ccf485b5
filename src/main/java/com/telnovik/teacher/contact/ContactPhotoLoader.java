/*
 * Shows contact photos in list rows without blocking the main thread. loadPhoto records which view
 * wants which photo id, requestLoading copies the wanted ids and has a worker thread query each
 * missing one into the shared cache, and bindPhotos then sets every waiting view whose id is now
 * cached. Because pending is keyed by the view, rebinding a recycled row replaces its old request.
 * pause holds back new loads, resume restarts them, and stop ends the thread and clears all state.
 */
package com.telnovik.teacher.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 联系人头像: loads photos by photo id from ContactsContract on a background thread and shows
 * the default resource until a photo is there (or when there is none). Nothing is loaded while
 * paused.
 */
public class ContactPhotoLoader {

	private Context context;
	private int defaultRes;
	/** photo id -> photo; a null value means the contact has none. */
	private Map<Long, Bitmap> cache = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	/** views waiting for their photo; touched on the main thread only. */
	private Map<ImageView, Long> pending = new HashMap<ImageView, Long>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private HandlerThread thread;
	private Handler loader;
	private boolean paused;

	public ContactPhotoLoader(Context context, int defaultRes) {
		this.context = context;
		this.defaultRes = defaultRes;
	}

	public void loadPhoto(ImageView view, long photoId) {
		// Drops any earlier request for this view first, so a reused row cannot later receive the
		// photo of its previous contact.
		pending.remove(view);
		Bitmap photo = cache.get(photoId);
		if (photo != null) {
			view.setImageBitmap(photo);
			return;
		}
		view.setImageResource(defaultRes);
		// Id 0 means no photo, and a cached null means a query already found none; in both cases
		// the default image stays and nothing is queued.
		if (photoId != 0 && !cache.containsKey(photoId)) {
			pending.put(view, photoId);
			if (!paused) {
				requestLoading();
			}
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (!pending.isEmpty()) {
			requestLoading();
		}
	}

	public void stop() {
		pause();
		pending.clear();
		cache.clear();
		if (thread != null) {
			thread.quit();
			thread = null;
			loader = null;
		}
	}

	private void requestLoading() {
		if (thread == null) {
			thread = new HandlerThread("ContactPhotoLoader");
			thread.start();
			loader = new Handler(thread.getLooper());
		}
		// Snapshot of the ids, because pending is touched on the main thread only and the worker
		// must not read it.
		final Set<Long> ids = new HashSet<Long>(pending.values());
		loader.post(new Runnable() {
			@Override
			public void run() {
				for (Long id : ids) {
					// Checked again because an earlier batch may have filled the entry meanwhile;
					// a null result is stored too, so a contact without a photo is queried once.
					if (!cache.containsKey(id)) {
						cache.put(id, queryPhoto(id));
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						bindPhotos();
					}
				});
			}
		});
	}

	private void bindPhotos() {
		Iterator<Map.Entry<ImageView, Long>> it = pending.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ImageView, Long> entry = it.next();
			if (cache.containsKey(entry.getValue())) {
				Bitmap photo = cache.get(entry.getValue());
				if (photo != null) {
					entry.getKey().setImageBitmap(photo);
				}
				it.remove();
			}
		}
	}

	private Bitmap queryPhoto(long photoId) {
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			cursor.close();
		}
	}
}
