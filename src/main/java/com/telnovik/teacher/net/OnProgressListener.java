/*
 * Callbacks for a download task: start, byte progress, and a success flag.
 */
package com.telnovik.teacher.net;

public interface OnProgressListener {

    public void onPreExecute();
    public void onProgressUpdate(long progress, long total);
    public void onPostExecute(boolean result);
}
