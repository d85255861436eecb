/*
 * Client-side helpers for a login service and a report table, sent over HTTP with Apache
 * HttpClient on Android. requestToken posts the e-mail and password as an escaped XML document
 * inside a form field. The response body is read into a string and parsed for the text of a token
 * element. The result is kept in the static TOKEN and, when long enough, saved to R10KPreferences.
 * getReportsCloud and setReportCloud then send that saved token and an application-id header with
 * each request. Every network call runs in one of the two AsyncTask subclasses and reports through
 * an OnCallback on the UI thread, so results reach callers only through listeners.
 */
package com.obnefen.azure;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Patterns;

import com.google.common.base.Charsets;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.R10KPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AzureUtils { 

	static final String LOGIN_END_POINT = "https://auth.pumpvendor.example/login/applogin";
	static final int LOGIN_PWD_MIN_LENGTH = 6;
	/**
	 * Last token parsed. It holds "n/a" until the first login response, and each
	 * getToken(HttpResponse) call overwrites it, with null too.
	 */
	static String TOKEN = "n/a";
	static boolean isTokenAviable = false;
	static final String TAG = "AzureUtils";

	
	public static final String TABLES_REPORTS_API = "../tables/Report";
	public static final String TABLES_REPORTS_API_POST = "/tables/Report";

	/**
	 * Runs one POST off the UI thread, with a fresh DefaultHttpClient for each task; only
	 * params[0] is executed.
	 */
	public static class RESTCallTask extends AsyncTask<HttpPost, Integer, HttpResponse> {

		private OnCallback lisner;

		public RESTCallTask(OnCallback lisner) {
			this.lisner = lisner;
		}

		// Do the long-running work in here
		protected HttpResponse doInBackground(HttpPost... params) {
			HttpPost httpPost = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				// On a protocol or I/O error the stack trace is printed and null is returned, so
				// the listener gets a null response together with a null exception.
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		// This is called when doInBackground() is finished

		protected void onPostExecute(HttpResponse result) {
			// Runs on the UI thread. If the listener itself throws, it is called a second time
			// with a null response and the thrown exception, and the message is logged.
			try {
				lisner.OnCompleted(result, null);
			} catch (Exception e) {
				lisner.OnCompleted(null, e);
				Log.d(TAG, "Exception :" + e.getMessage());
			}

		}
	}
	/**
	 * Same flow as RESTCallTask, but for GET requests: a fresh client, a null response on failure,
	 * and a second listener call if the first one throws.
	 */
	public static class getRESTCallTask extends AsyncTask<HttpGet, Integer, HttpResponse> {

		private OnCallback lisner;

		public getRESTCallTask(OnCallback lisner) {
			this.lisner = lisner;
		}

		// Do the long-running work in here
		protected HttpResponse doInBackground(HttpGet... params) {
			HttpGet httpGet = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		// This is called when doInBackground() is finished

		protected void onPostExecute(HttpResponse result) {
			try {
				lisner.OnCompleted(result, null);
			} catch (Exception e) {
				lisner.OnCompleted(null, e);
				Log.d(TAG, "Exception :" + e.getMessage());
			}

		}

	}

	public static boolean isValidEmail(String email) {
		Pattern pattern = android.util.Patterns.EMAIL_ADDRESS;
		// matches() needs the whole string to fit the platform e-mail pattern, so a valid address
		// followed by extra text returns false.
		return pattern.matcher(email).matches();
	}

	public static boolean isValidPassword(String pwd) {
		// Length check only: with the minimum of 6, "abcdef" passes, while "abcde" and null fail.
		return pwd != null && pwd.length() >= LOGIN_PWD_MIN_LENGTH;
	}

	public static String getToken() {
		return TOKEN;
	}

	public static String setParam(String email, String pwd) {
		String param = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<userdata>" +
				"<email>"+ escapeXml(email) + "</email>" +
				"<pwd>"+ escapeXml(pwd) +"</pwd>" +
				"</userdata>";
		return param;
	}

	// Escapes XML special characters so user input cannot alter the document structure
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// "&" must be replaced first so the entities added afterwards are not escaped again. For
		// example, "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Only the request setup is synchronized. The method returns as soon as the task starts, and
	 * the listener is called later on the UI thread with the parsed token or an exception.
	 */
	public synchronized static void requestToken(String email, String pwd, final OnTokenCallback lisner) {
		try {
			isTokenAviable =  false;
			HttpPost httpPost = new HttpPost(LOGIN_END_POINT);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The XML document travels as the value of a single form field named applogin, which
			// UrlEncodedFormEntity URL-encodes.
			nvps.add(new BasicNameValuePair("applogin", setParam(email, pwd)));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			RESTCallTask restCallTask = new RESTCallTask(new OnCallback() {
				@Override
				public void OnCompleted(HttpResponse response, Exception exception) {
					if (exception != null) {
						lisner.OnCompleted(null, exception);
					} else {
						// A failed request also arrives here, because the task passes a null
						// response with a null exception. getToken then reads an empty body, and
						// the listener receives null.
						String token = getToken(response);
						lisner.OnCompleted(token, exception);
					}
				}
			});
			// From Honeycomb on, the task runs on the shared thread pool rather than the default
			// serial executor, so it does not queue behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				restCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
			else
				restCallTask.execute(httpPost);

		} catch (UnsupportedEncodingException e) {
			// Raised by UrlEncodedFormEntity; in that case the request is not sent and the
			// listener is not called.
			Log.d(TAG,"UnsupportedEncodingException :" + e.getMessage());
		}

	}

	/**
	 * Reads the whole body and re-encodes it as UTF-8 for the pull parser. The saved preference
	 * changes only when the token is longer than LOGIN_PWD_MIN_LENGTH: a 7-character token is
	 * stored, while a 6-character or null token leaves the old saved value.
	 */
	public static String getToken(HttpResponse response) {
		try {
			String responseString = getInputStream(response);
			InputStream is = new ByteArrayInputStream(responseString.getBytes(Charsets.UTF_8));
			TOKEN = getToken(is);
			if(TOKEN != null && TOKEN.length() > LOGIN_PWD_MIN_LENGTH){
				R10KPreferences.setAzureToken(TOKEN);

			}
		} catch (Exception e) {
			Log.d(TAG, "getToken from HttpResponse : Exception :" + e.getMessage());
		}
		return TOKEN;
	}

	/**
	 * Remembers the name of the element opened most recently and takes TEXT events inside an
	 * element named token, in any letter case; the last such text wins. For
	 * <r><token>abc</token></r> it returns abc. Without a token element it returns null, and after
	 * a parse error it returns whatever was found before the error.
	 */
	private static String getToken(InputStream is) throws XmlPullParserException, IOException {
		String token = null;
		try {
			Log.d(TAG, "is " +is.toString());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String tagname = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagname = parser.getName();
						break;
					case XmlPullParser.END_TAG:
						// Clearing the name on the matching end tag stops later text, such as
						// whitespace after </token>, from replacing the token.
						if (tagname != null && tagname.equalsIgnoreCase(parser.getName()))
							tagname = null;
						break;
					case XmlPullParser.TEXT:
						if ("token".equalsIgnoreCase(tagname)) {
							token = parser.getText();
						}
						break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Log.d(TAG, "Exception :" + e.getMessage());
		}
		return token;
	}


	/**
	 * The listener gets the raw HttpResponse and must read the body itself, for example with
	 * getInputStream. Errors during setup are only logged, and then the listener is never called.
	 */
	public static void getReportsCloud(final OnCallback lisner) {
		try {
			HttpGet httpGet = new HttpGet(AzureClient.HOST_URI + TABLES_REPORTS_API_POST);
			httpGet.setHeader("token", R10KPreferences.getAzureToken());
			httpGet.setHeader("X-ZUMO-APPLICATION", AzureClient.AZURE_APP_ID);
			getRESTCallTask restCallTask = new getRESTCallTask(lisner);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				restCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpGet);
			else
				restCallTask.execute(httpGet);
		 } catch (Exception e) {
			Log.d(TAG,"Exception :" + e.getMessage());
		}
	}


	/**
	 * Posts one report as URL-encoded form fields, with the same token and application-id headers
	 * as the GET.
	 */
	public static void setReportCloud(final Reports report, final OnCallback lisner) {
		try {
			HttpPost httpPost = new HttpPost(AzureClient.HOST_URI + TABLES_REPORTS_API_POST);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("title", report.getTitle()));
			nvps.add(new BasicNameValuePair("author", report.getAuthor()));
			// A missing service id or user id is sent as the four-letter string null, so both
			// fields are always present.
			if(report.getServiceid() != null)
		    nvps.add(new BasicNameValuePair("serviceId", report.getServiceid()));
			else 
			nvps.add(new BasicNameValuePair("serviceId", "null"));

			nvps.add(new BasicNameValuePair("data", report.getData()));
			if(report.getUserid() != null)
				nvps.add(new BasicNameValuePair("clientId", report.getUserid()));
			else
				nvps.add(new BasicNameValuePair("clientId", "null"));

			httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			httpPost.setHeader("token", R10KPreferences.getAzureToken());
			httpPost.setHeader("X-ZUMO-APPLICATION", AzureClient.AZURE_APP_ID);
			RESTCallTask restCallTask = new RESTCallTask(lisner);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				restCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
			else
				restCallTask.execute(httpPost);

		} catch (UnsupportedEncodingException e) {
			Log.d(TAG,"UnsupportedEncodingException :" + e.getMessage());
		}
	}

	/**
	 * Returns the response body as a String. Lines are read with the platform default charset and
	 * joined with no separator, so a body of a and b on two lines becomes ab. On a null response
	 * or a read error it logs and returns what it read so far, possibly "".
	 */
	public static String getInputStream(HttpResponse response) {
		StringBuffer buf = new StringBuffer();
		BufferedReader in = null;
		try {
			HttpEntity entity = response.getEntity();
			in =
			new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine = "";
			while ((inputLine = in.readLine()) != null) {
				buf.append(inputLine);
			}
			in.close();
		} catch (Exception e) {
			Log.d(TAG, "Exception in getInputStream : message :" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					// Closes again to cover the path where reading failed; closing a
					// BufferedReader that is already closed has no effect.
					in.close();
				} catch (IOException e) {
					Log.d(TAG, "Exception closing reader : message :" + e.getMessage());
				}
			}
		}
		return buf.toString();
	}
	

}
