/*
 * Static helpers that fetch data over HTTP and HTTPS, read the device's network state and control
 * Wi-Fi. Downloads enter through getServerData, which picks getHTTPS or getHTTP by the URL prefix.
 * Each of those opens a URLConnection with 10-second timeouts and sends the JSON string as the
 * request body when one is given. Each returns the body of a 200 reply as bytes, or null
 * otherwise, and getServerMessage turns those bytes into a String. Uploads use the Apache
 * HttpClient in requestMultipart, which records its request in the static httpPost so that
 * stopImageUpload can abort it, while setWifiLock and setWifiUnlock share the static sWifiLock.
 */
package com.raltalin.news.tab.core.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.raltalin.news.tab.core.interfaces.IOnDataDownloadListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CORE_Network {
	/** WIFI LOCK **/
	private static WifiManager.WifiLock sWifiLock = null;

	static long totalSize = 0;
	/**
	 * Holds the last request built by requestMultipart and is read by stopImageUpload; only
	 * requestMultipart assigns it, and nothing resets it to null.
	 */
	static HttpPost httpPost = null;

	// Https
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		// Looks up the platform default verifier on every call, so a later change to the
		// HttpsURLConnection default also takes effect here.
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};



	public static byte[] getIpAddress(Context context) {
		Logger.info(">> Network::getIpAddress()");

		byte []result = null;
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if(wifiMgr == null || !wifiMgr.isWifiEnabled())
			return result;

		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if(wifiInfo == null )
			return result;

		try{
			int ipAddress = wifiMgr.getConnectionInfo().getIpAddress();
			result = new byte[]{
					(byte) ( ipAddress & 0xFF),
					(byte) (ipAddress >> 8 & 0xFF), (byte) (ipAddress >> 16 & 0xFF),
					(byte) (ipAddress >> 24 & 0xFF) };

			}catch(Exception e) {
			e.printStackTrace();
		}

		return result;




	}

	/**
	 * strUrl 주소에 있는 데이터를 받아서 byte배열로 반환 한다.
	 *
	 * @param strUrl
	 *            응답 데이터가 있는 주소
	 * @return strUrl에 있는 데이터, 없다면 null
	 */
	public static byte[] getServerData(String strUrl, IOnDataDownloadListener dataListener) {
		Logger.info("============================================================================");
		Logger.info("==========================    NETWORK CONNECT  ================================");
		Logger.info("============================================================================");
		Logger.info(">> Network::getServerData(String strUrl)");
		// Passes a null body, so the request is a GET on both the HTTP and the HTTPS path.
		return getServerData(strUrl, null, dataListener);
	}


	/**
	 * strUrl 주소에 있는 이미지를 받아서 Drawable로 반환 한다.
	 *
	 * @param strUrl
	 *            이미지가 있는 주소
	 * @return strUrl에 있는 이미지, 없다면 null
	 */
	public static Drawable getServerImage(String strUrl) {
		Logger.info(">> Network::getServerImage(String strUrl)");

		HttpURLConnection httpUrlConn = null;
		Drawable d = null;
		// Any exception, from a malformed URL to a timeout, is printed and leaves d null, and the
		// finally block disconnects in every case.
		try {
			URL downUrl = new URL(strUrl);
			httpUrlConn = (HttpURLConnection) downUrl.openConnection();
			httpUrlConn.setConnectTimeout(10000);
			httpUrlConn.setReadTimeout(10000);
			httpUrlConn.setUseCaches(false);
			httpUrlConn.connect();

			int nResCode = httpUrlConn.getResponseCode();
			if (nResCode != HttpURLConnection.HTTP_OK) {
				String strResMsg = httpUrlConn.getResponseMessage();
				Logger.warn("Http Response error:%d (%s)", nResCode, strResMsg);
				return null;
			}

			InputStream inputStream = httpUrlConn.getInputStream();


			Bitmap mIcon_val = BitmapFactory.decodeStream(inputStream);
			d = new BitmapDrawable(mIcon_val);

			inputStream.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
		}
		return d;
	}


	/**
	 * strUrl 주소에 있는 데이터를 받아서 String로 반환 받는다.
	 *
	 * @param strUrl
	 *            응답 데이터가 있는 주소
	 * @return strUrl에 있는 데이터, 없다면 null
	 */
	public static String getServerMessage(String strUrl,
			IOnDataDownloadListener dataListener) {
		Logger.info(">> Network::getServerMessage()");

		return getServerMessage(strUrl, null, dataListener);
	}

	/**
	 * strUrl 주소에 있는 데이터를 받아서 String로 반환 받는다.
	 *
	 * @param strUrl
	 *            응답 데이터가 있는 주소
	 * @return strUrl에 있는 데이터, 없다면 null
	 */
	public static String getServerMessage(String strUrl, String strJson,
			IOnDataDownloadListener dataListener) {
		Logger.info(">> Network::getServerMessage()");

		String strMessage = null;
		byte[] byteData = getServerData(strUrl, strJson, dataListener);

		if (byteData != null) {
			try {
				// Decodes with the platform default charset, not with one taken from the response
				// headers. A null from getServerData, after a non-200 status or an error, is
				// passed through as null.
				strMessage = new String(byteData);
			} catch (Exception e) {
				Logger.error(e);
				strMessage = null;
			}
		}

		return strMessage;
	}

	///////////////////////////////////////////////////////////////////////
	// Network Flags
	///////////////////////////////////////////////////////////////////////

	/**
	 * 인터넷가능한 네트워크 환경인지 확인
	 */
	public static boolean isAvailableInternet() {
		Logger.info(">> Network::isAvailableInternet()");

		// Makes a real GET to a fixed public host and can block up to 30 seconds to connect and up
		// to 30 seconds waiting for data, so it belongs off the main thread.
		HttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, 30000);
		HttpConnectionParams.setSoTimeout(httpParam, 30000);
		DefaultHttpClient Client = new DefaultHttpClient(httpParam);

		URI uri = null;
		try {
			uri = new URI("http://www.google.com");
		} catch (Exception e) {
			uri = null;
			e.printStackTrace();
			return false;
		}

		HttpGet httpGet = new HttpGet(uri);

		try {
			// Any HTTP response, even one with an error status, counts as reachable, and only an
			// exception gives false.
			HttpResponse response = Client.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Shuts the client down on both paths, so no connection stays open after the check.
			Client.getConnectionManager().shutdown();
		}

		return true;
	}

	/**
	 * 유효한 네트워크 환경인지 확인
	 */
	public static boolean isNetworkEnabled(Context context) {
		Logger.info(">> Network::isNetworkEnabled()");

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

		// Any active network counts, whether or not NetworkInfo.isConnected would be true.
		if (netInfo == null)
			return false;

		return true;
	}

	/**
	 * 와이파이 환경을 확인
	 *
	 * @param Context	context
	 * @return 활성된 상태면 true, 아니면 false
	 */
	public static boolean isWifiEnabled(Context context) {
		Logger.info(">> Network::isWifiEnabled()");

		boolean bFlag = false; // wifi is disabled

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiMgr.getConnectionInfo();

		if (wifiMgr.isWifiEnabled()) {
			// 실제 WIFI가 단말에서 선택되고 동작할 때만... 즉, wifi_state가 0 일때는
			// no IP는 나오지만 실제
			// isWifiEnabled() api는 true를 리턴한다... 따라서 SSID를 NULL 비교해서 다시 한번
			// 검증한다...
			if (wInfo.getSSID() != null) {
				bFlag = true; // wifi is enabled
			}
		}

		return bFlag;
	}

	public static boolean isAirplaneMode(Context context) {
		// A missing setting defaults to 0, which means off, and any non-zero value counts as
		// airplane mode.
		return android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isRoaming(Context context) {
		NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return netInfo != null && netInfo.isRoaming();
	}

	public static String getMACAddress(Context context) {
		// NetworkManager hashes this value into the uniq_no request parameter.
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}

	/**
	 * 와이파이 환경을 셋팅한다.
	 *
	 * @param Context	context
	 * @param bEnable	true if enable, false if disable
	 */
	public static void setWifiEnabled(Context context, boolean bEnable) {
		Logger.info(">> Network::setWifiEnabled()");
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Disabling calls the manager only when Wi-Fi is on, but enabling always calls
		// setWifiEnabled(true), even when Wi-Fi is already on.
		if (!bEnable) {
			Logger.info("++ bEnable=%d", bEnable);
			if (wifiMgr.isWifiEnabled())
				wifiMgr.setWifiEnabled(false);
		} else {
			Logger.info("++ bEnable=%d", bEnable);
			wifiMgr.setWifiEnabled(true);
		}
	}

	public static void setWifiLock(Context context) {
		Logger.info(">> Network::setWifiLock()");

		// Creates and acquires a lock only when none is held, so repeated calls hold a single
		// lock. The lock is reference counted and acquired once, so the one release in
		// setWifiUnlock frees it, and its tag is context.toString().
		if (sWifiLock == null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			sWifiLock = wifiManager.createWifiLock(context.toString());
			sWifiLock.setReferenceCounted(true);
			sWifiLock.acquire();
		}
	}

	/**
	 * strUrl 주소에 있는 데이터를 받아서 byte배열로 반환 한다.
	 *
	 * @param strUrl
	 *            응답 데이터가 있는 주소
	 * @param strJson
	 *            서버로 보낼 데이터, 없다면 null
	 * @return strUrl에 있는 데이터, 없다면 null
	 */
	private static byte[] getServerData(String strUrl, String strJson,
			IOnDataDownloadListener dataListener) {

		Logger.info("============================================================================");
		Logger.info("==========================    NETWORK CONNECT  ================================");
		Logger.info("============================================================================");
		Logger.info(">> Network::getServerData()");
		Logger.info("++ strUrl        ::  [%s]", strUrl);
		Logger.info("++ strJson      ::  [%s]", strJson);

		URL downUrl = null;
		try {
			// A malformed URL is printed and leaves downUrl null, so the helper chosen below fails
			// inside its own try block and returns null. A null strUrl instead throws from the
			// scheme check below and leaves this method.
			downUrl = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		Logger.info("++ downUrl = [%s]", downUrl);

		byte[] byteData = null;

		if (strUrl.toLowerCase().indexOf("https://") == 0) {
			Logger.info("------ HTTPS !!!!");
			byteData = getHTTPS(downUrl, strJson);
		} else {
			Logger.info("------ HTTP !!!!");
			byteData = getHTTP(downUrl, strJson);
		}

		return byteData;
	}

	public static byte[] getHTTPS(URL downUrl, String strJson) {
		Logger.info(">> Network::getHTTPS()");
		Logger.info("++ downUrl = [%s]", downUrl);
		Logger.info("++ strJson = [%s]", strJson);

		HttpsURLConnection conn = null;
		byte[] byteData = null;

		try {
			conn = (HttpsURLConnection) downUrl.openConnection();

			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);

			// Accept-Charset: utf-8, Accept_Language: ko-kr. Accept-Encoding is left to the
			// connection, which then also decompresses the reply.
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Accept_Language",
					"ko-kr,ko;q=0;en-us;q=0,en;q=0.3");

			if (strJson != null) {
				conn.setDoOutput(true);
				conn.connect();
				// send data to the server
				OutputStream outStream = conn.getOutputStream();
				// getBytes uses the platform default charset, and this path sets no Content-Type.
				outStream.write(strJson.getBytes());
				outStream.flush();
				outStream.close();
			} else {
				conn.connect();
			}

			int nResCode = conn.getResponseCode();

			if (nResCode != HttpURLConnection.HTTP_OK) {
				String strResMsg = conn.getResponseMessage();
				Logger.info("-- Http Response error!!!");
				Logger.info("++ strResMsg = [%s]", strResMsg);
				Logger.info("++ nResCode  = [%d]", nResCode);
				return null;
			}

			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();

			byte[] byteBuf = new byte[10 * 1024];
			int nSize = conn.getContentLength();
			// The length is -1 when the server sent none, for example with chunked transfer, and
			// the loop then reads until the end of the stream.
			if (nSize < 0) {
				Logger.warn("Content-length is invalid");
				int nLen;
				while ((nLen = inputStream.read(byteBuf)) >= 0) {
					byteArrayOutStream.write(byteBuf, 0, nLen);
				}
				byteArrayOutStream.flush();
			} else {
				int nRead = 0;
				int nTotal = nSize;
				// With a known length, reading goes on until the count reaches it: for 25000 bytes
				// and full 10240-byte reads, 10240 + 10240 + 4520 ends the loop.
				while (nRead < nTotal) {
					int nLen = inputStream.read(byteBuf);
					nRead += nLen;
					byteArrayOutStream.write(byteBuf, 0, nLen);
				}
				byteArrayOutStream.flush();
			}

			byteData = byteArrayOutStream.toByteArray();
			byteArrayOutStream.close();

		} catch (Exception e) {
			Logger.error(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return byteData;
	}

	/**
	 * Keeps the same contract as getHTTPS over plain HTTP, but sets the method explicitly, POST
	 * with a body and GET without. Content-Type is always application/json, reads use 5 KB chunks,
	 * and every chunk is written to a file as well as to the returned array.
	 */
	public static byte[] getHTTP(URL downUrl, String strJson) {
		Logger.info(">> Network::getHTTP()");

		HttpURLConnection httpUrlConn = null;
		byte[] byteData = null;

		try {
			httpUrlConn = (HttpURLConnection) downUrl.openConnection();
			httpUrlConn.setConnectTimeout(10000);
			httpUrlConn.setReadTimeout(10000);
			httpUrlConn.setUseCaches(false);
			httpUrlConn.setRequestProperty("Content-Type", "application/json");

			if (strJson != null) {
				httpUrlConn.setRequestMethod("POST");
				httpUrlConn.setDoOutput(true);
				httpUrlConn.setDoInput(true);
				httpUrlConn.connect();
				// send data to the server
				OutputStream outStream = httpUrlConn.getOutputStream();
				outStream.write(strJson.toString().getBytes());
				outStream.flush();
				outStream.close();

			} else {
				httpUrlConn.setRequestMethod("GET");
				httpUrlConn.connect();
			}

			int nResCode = httpUrlConn.getResponseCode();

			if (nResCode != HttpURLConnection.HTTP_OK) {
				String strResMsg = httpUrlConn.getResponseMessage();
				Logger.warn("Http Response error:%d (%s)", nResCode, strResMsg);
				return null;
			}

			InputStream inputStream = httpUrlConn.getInputStream();
			ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();

			byte[] byteBuf = new byte[5 * 1024];
			int nSize = httpUrlConn.getContentLength();
			Logger.info("++ nSize      ::  [%d]", nSize);

			// 받은 데이터를 앱 전용 임시 폴더의 temp.html 파일에도 함께 기록한다.
			if (nSize < 0) {
				// Every response is also written to temp.html in the app's own temp folder,
				// overwriting the previous one.
				String path = System.getProperty("java.io.tmpdir")+"/temp.html";
				OutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
				int nLen;
				while ((nLen = inputStream.read(byteBuf)) >= 0) {
					byteArrayOutStream.write(byteBuf, 0, nLen);
					stream.write(byteBuf, 0, nLen);
				}
				byteArrayOutStream.flush();
				if (stream != null)
					stream.close();
			} else {
				int nRead = 0;
				int nTotal = nSize;

				String path = System.getProperty("java.io.tmpdir")+"/temp.html";
				OutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
				// Example with a Content-Length of 12000 and full reads: 5120 + 5120 + 1760
				// reaches nTotal, and each chunk goes to both the array and the file.
				while (nRead < nTotal) {
					int nLen = inputStream.read(byteBuf);
					nRead += nLen;
					byteArrayOutStream.write(byteBuf, 0, nLen);
					stream.write(byteBuf, 0, nLen);
				}
				byteArrayOutStream.flush();
				if (stream != null)
					stream.close();
			}

			byteData = byteArrayOutStream.toByteArray();
			byteArrayOutStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
		}

		return byteData;
	}

	/**
	 * Uploads the file and the JSON string as two parts of one multipart POST through a new
	 * DefaultHttpClient, and returns the response body as text whatever the HTTP status. Any
	 * exception, including an abort from stopImageUpload, leaves the initial empty string as the
	 * result rather than null.
	 */
	public static String requestMultipart(String strUrl, String strFilePath, String strRequestJson) {
		Logger.info(">> Network::requestMultipart()");
		Logger.info("++ strUrl         = [%s]", strUrl);
		Logger.info("++ strFilePath    = [%s]", strFilePath);

		String strResponseJson = "";

		try {
			HttpClient client = new DefaultHttpClient();
			String postURL = strUrl;
			// Also stored in the static httpPost so that stopImageUpload, called from another
			// thread, can abort it, and a later upload replaces the stored reference.
			HttpPost postRequest = httpPost = new HttpPost(postURL);
			FileBody fileBody = new FileBody(new File(strFilePath));

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("fileBody", fileBody);

			StringBody stringBody = new StringBody(strRequestJson);
			Logger.info("++ strRequestJson = [%s]", strRequestJson);

			reqEntity.addPart("sotyJsonRequest", stringBody);

			postRequest.setEntity(reqEntity);
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();

			strResponseJson = EntityUtils.toString(resEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponseJson;

	}

	/**
	 * Aborts the request most recently created by requestMultipart, and does nothing if none was
	 * ever made. An upload still running then fails, and requestMultipart returns an empty string.
	 */
	public static void stopImageUpload() {
		Logger.info(">> Network::stopImageUpload()");

		if (httpPost != null) {
			httpPost.abort();
		}
	}

	/**
	 * Releasing and clearing sWifiLock lets a later setWifiLock create and acquire a new lock, and
	 * with no lock held this does nothing.
	 */
	public void setWifiUnlock() {
		Logger.info(">> Network::setWifiUnlock()");

		if (sWifiLock != null) {
			sWifiLock.release();
			sWifiLock = null;
		}
	}

	/**
	 * Returns the raw entity stream for any HTTP status, or null on an exception, and the caller
	 * must read and close it.
	 */
	public static InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			content = response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String getStringFromUrl(String url) {
		// Lines are joined without separators, so "a\nb" becomes "ab", decoded as UTF-8. A null
		// stream from getInputStreamFromUrl gives "".
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(
					getInputStreamFromUrl(url), "UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
