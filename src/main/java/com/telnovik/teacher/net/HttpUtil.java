/*
 * Sends GET and form-encoded POST requests through one shared static HttpClient and returns the
 * response body as a String, but only for HTTP 200. The map-based GET builds an encoded query
 * string and delegates to the single-URL overload. The POST builds a name/value form and goes
 * through sendRequest. All paths end in getRespose, which runs requests one at a time under the
 * client's lock.
 */
package com.telnovik.teacher.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovik.teacher.utils.LogUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Created once in the static block with 15-second connect and read timeouts, and shared by
	 * every caller.
	 */
	private static DefaultHttpClient client;

	static {
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("Keep-Alive ", true);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		client = new DefaultHttpClient(httpParameters);
	}

	/*
	 * 判断是否有网络
	 */
	public static boolean isMobileConnected(Context ctx) {
		// Returns true as soon as any network that ConnectivityManager reports is in the CONNECTED
		// state, whatever its type.
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * get方式获取URL响应
	 * 
	 * @param strUrl
	 *            请求地址
	 * @param params
	 *            参数信息
	 * @return 响应实体信息
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String getResponseForGet(String strUrl,
			Map<String, String> params) throws ParseException, IOException {
		String strResult = null;

		// A null or empty URL returns null without sending anything.
		if (null != strUrl && !"".equals(strUrl)) {
			StringBuilder uri_builder = new StringBuilder(strUrl);

			// With no parameters the URL is requested unchanged.
			if (null != params && params.size() > 0) {
				uri_builder.append("?");

				Iterator<Entry<String, String>> iterator = params.entrySet()
						.iterator();
				Entry<String, String> entry = null;
				while (iterator.hasNext()) {
					entry = iterator.next();
					// Values are percent-encoded as UTF-8 (a space as %20); a null value still goes
					// out as the text "null".
					uri_builder.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")
									.replace("+", "%20")).append("&");
				}
				// Drops the trailing "&". For example, {a=1, b="x y"} gives "?a=1&b=x%20y", in the
				// map's iteration order.
				uri_builder.deleteCharAt(uri_builder.length() - 1);
			}
			// Values are already encoded at this point, so this space replacement only affects
			// spaces in the base URL or in keys.
			LogUtil.info("json", uri_builder.toString().replaceAll(" ", "%20"));
			// 执行get并获取请求结果

			strResult = getResponseForGet(uri_builder.toString().replaceAll(
					" ", "%20"));

		}

		return strResult;
	}

	/**
	 * get方式获取URL响应
	 * 
	 * @param strUrl
	 *            请求地址
	 * @return 响应实体信息
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String getResponseForGet(String strUrl)
			throws ParseException, IOException {
		// 执行get并获取请求结果
		LogUtil.info(TAG, "strUrl= " + strUrl);
		HttpGet httpRequest = new HttpGet(strUrl);

		return getRespose(httpRequest);
	}

	/**
	 * Post方式获取URL响应
	 * 
	 * @param url
	 *            请求地址
	 * @param map
	 *            参数信息
	 * @return 响应实体信息
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String getResponseForPost(String url,
			Map<String, String> map) throws ParseException, IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		StringBuilder uri_builder = new StringBuilder(url);

		// Unlike GET, a null or empty map returns null and sends no request at all.
		if (null != map && map.size() > 0) {
			uri_builder.append("?");

			Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
			Entry<String, String> entry = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

				// The query string built here is only used for the log line; the request below
				// posts the form to the plain url.
				uri_builder.append(entry.getKey()).append("=")
						.append(entry.getValue()).append("&");
			}
			uri_builder.deleteCharAt(uri_builder.length() - 1);
			LogUtil.info("json", uri_builder.toString().replaceAll(" ", "%20"));
			// 执行post并获取请求结果
			return sendRequest(url, form);
		} else {
			return null;
		}
	}

	/**
	 * 发送httpPost请求
	 * 
	 * @param url
	 *            请求地址
	 * @param nvps
	 *            请求参数
	 * @return 响应实体信息
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String sendRequest(String url, List<NameValuePair> nvps)
			throws ParseException, IOException {
		String strResult = null;

		// A null or empty URL returns null without sending.
		if (null != url && !"".equals(url)) {
			HttpPost httpRequest = new HttpPost(url);
			// The parameters travel in the body as application/x-www-form-urlencoded, encoded as
			// UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			strResult = getRespose(httpRequest);
		}
		return strResult;
	}

	public static String getRespose(HttpUriRequest httpRequest)
			throws ParseException, IOException {
		String strResult = null;
		// Only one request runs at a time across all threads. A slow request holds the rest up to
		// the client's timeouts.
		synchronized (client) {
			HttpResponse httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtil.info(TAG, "statusCode= " + statusCode);
			// A non-200 status gives null rather than an exception. IOException from execute still
			// reaches the caller.
			if (HttpStatus.SC_OK == statusCode) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// The request is aborted in both branches so the shared client's connection is
				// freed for the next caller.
				httpRequest.abort();
			} else {
					httpRequest.abort();
			}
		}
		return strResult;
	}

}
