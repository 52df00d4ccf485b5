/*
 * Uploads one local file as a multipart POST on a background thread and reports progress and the
 * parsed server reply to an OnUploadListener. doInBackground wraps the file in a
 * CustomMultiPartEntity, whose writeTo sends every byte through a CountingOutputStream. Each write
 * hands the running byte count to the anonymous ProgressListener, which stores it in progress_,
 * turns it into a percentage of totalSize_ and publishes it. onProgressUpdate then passes the raw
 * byte counts to the listener on the UI thread. The listener must be set before execute() for
 * onPreExecute to see it.
 */
package com.telnovik.teacher.net;

import android.os.AsyncTask;
import android.util.Log;

import com.telnovik.teacher.bean.UploadEntity;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.utils.LogUtil;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpAsyncUpload extends AsyncTask<String, Integer, UploadEntity>
{

    private String uploadURL_;
    /**
     * totalSize_ is written once in doInBackground before sending. progress_ is rewritten on every
     * write. Both are written on the worker thread and read in onProgressUpdate on the UI thread.
     */
    private long totalSize_, progress_;
    private String path_;

    private OnUploadListener listener_;
    private static String LOG_TAG = "HttpUpload";

    /**
     * Only takes effect if called before execute(), because onPreExecute runs first and reads
     * listener_.
     */
    public void setOnProgressListener(OnUploadListener listener){
        listener_ = listener;
    }

    /**
     * The file comes from path, not from the varargs passed to execute(), which doInBackground
     * ignores.
     */
    public HttpAsyncUpload(String url, String path){

        uploadURL_ = url;
        path_ = path;
        totalSize_ = 0;
        progress_ = 0;
    }


    @Override
    protected void onPreExecute() {
        if(listener_ != null)
            listener_.onPreExecute();

        Log.v(LOG_TAG, "Uploading File...");
    }

    @Override
    protected UploadEntity doInBackground(String... params) {
        HttpPost httppost = new HttpPost(uploadURL_);

        HttpParams httpParameters = new BasicHttpParams(); 
        httpParameters.setParameter("Keep-Alive ", true);
        // Set the timeout in milli seconds until a connection is established. 
        int timeoutConnection = 15000; 
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
        // Set the default socket timeout (SO_TIMEOUT) in milli seconds which is the timeout for waiting for data. 
        int timeoutSocket = 10000; 
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
       
        HttpClient httpClient = new DefaultHttpClient(httpParameters);  
		UploadEntity uploadEntity = null;
        try {
        	 CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
                     new ProgressListener() {
                         @Override
                         public void transferred(long num) {
                        	try{
	                             progress_ = num;
	                                 // The percentage is truncated toward zero. For example, 512
	                                 // bytes of 2048 gives 512/2048*100 = 25.
	                                 int p = (int) ((float) num / totalSize_ * 100);
	                                 Log.v("Upload", totalSize_+"/"+progress_+"(" + p + "%)");
	                                 publishProgress(p);
                        	}catch(Exception e){

								LogUtil.info("json2", "异常异常异常");
							}
                         }
                     });

            // The file goes out under the form field name "uploaded_file".
            multipartContent.addPart("uploaded_file", new FileBody(
                    new File(path_)));

            // This has to be set before execute below, because transferred() divides by it and is
            // only called while the entity is being written.
            totalSize_ = multipartContent.getContentLength();
            httppost.setEntity(multipartContent);
            // Blocks until the server answers. The entity's writeTo, and with it every progress
            // callback, runs inside this call on the worker thread.
            HttpResponse response = httpClient.execute(httppost);
            String text = EntityUtils.toString(response.getEntity());
            LogUtil.info("json", text);
            uploadEntity = GsonParser.getInstance().getUploadEntity(text);
	        }
			catch (Exception e) {
				// Any failure is swallowed here, including connection, timeout and parse errors,
				// so the method returns null and onPostExecute receives null.
				LogUtil.info("json2", "异常异常");
			} finally {
				// This client is created for each task, so it is shut down after both success and
				// failure to release its connections.
				httpClient.getConnectionManager().shutdown();
			}



        return uploadEntity;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The listener gets byte counts, not the percentage in progress[0]. progress_ may already
        // be ahead of the published value by the time this runs.
        if(listener_ != null)
            listener_.onProgressUpdate(progress_, totalSize_);

        Log.v(LOG_TAG, progress[0].toString());
    }

    @Override
    protected void onPostExecute(UploadEntity result) {
        if(listener_ != null)
            listener_.onPostExecute(result);
    }

    private  interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Keeps a running total of bytes passed to the wrapped stream and reports it after every
     * write.
     */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;



        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

       /**
        * FilterOutputStream's default bulk write loops over write(int). Overriding it forwards the
        * whole slice at once and reports once per chunk instead of once per byte.
        */
       public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    private class CustomMultiPartEntity extends MultipartEntity {

        private final ProgressListener listener;


		public CustomMultiPartEntity(ProgressListener progressListener) {

			listener = progressListener;

		}

		@Override
        public void writeTo(OutputStream outstream) throws IOException {
            // A new counter is created on every call, so the count starts at zero each time the
            // entity is written.
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }

    }
}
