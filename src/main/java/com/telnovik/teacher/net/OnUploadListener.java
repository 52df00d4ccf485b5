/*
 * Callbacks for HttpAsyncUpload: start, bytes sent out of the total, and the parsed server reply,
 * which is null on failure.
 */
package com.telnovik.teacher.net;

import com.telnovik.teacher.bean.UploadEntity;

public interface OnUploadListener {

    public void onPreExecute();
    public void onProgressUpdate(long progress, long total);
    public void onPostExecute(UploadEntity result);
}
