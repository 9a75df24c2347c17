/*
 * Uploads one image file as a multipart/form-data POST on a worker thread, then joins that thread
 * so the caller blocks until it ends. It returns true only if the server answered HTTP 200 with
 * JSON whose "result" holds a "path". That path is kept in the static Httppath and read back
 * through Path. Because success and Httppath are static, every call shares and overwrites them.
 */
package com.selrivex.server;

import android.content.Context;
import android.util.Log;

import com.selrivex.util.Constant;
import com.selrivex.util.URLencrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadUtil {
	final static public String BOUNDARY = "*****";
	public static final String lineEnd = "\r\n";
	public static final String twoHyphens = "--";
	static String Httppath;
	private static boolean success = true;

	public static boolean uploadPhoto(Context mContext, final String photopath, final String urlpath) {
		final String key=URLencrypt.Url(Constant.URL_UploadPhoto,mContext);
		final String phone=SaveUserInfo.getInstance(mContext).getUserInfo("account");

		// Reset first, so an exception or a non-200 status anywhere in the worker leaves the
		// result false.
		success = false;
		Thread upload = new Thread() {
			public void run() {
				try {
					// Caps each read chunk at 2 MiB. A 5 MB file is sent as chunks of 2 MiB, 2 MiB
					// and about 0.8 MiB.
					int maxBufferSize = 2 * 1024 * 1024;
					URL url = new URL(urlpath);
					File file = new File(photopath);
					FileInputStream fileInputStream = new FileInputStream(file);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					// set header
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("ser-Agent", "Fiddler");
					// This boundary must match the delimiters written below: "--*****" opens the
					// file part and "--*****--" closes the body.
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					// The "a" header is derived by URLencrypt.Url from Constant.URL_UploadPhoto,
					// not from urlpath; "u" is the stored account.
					conn.setRequestProperty("a", key);
					conn.setRequestProperty("u", phone);
					conn.setRequestProperty("t", "1");

					DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
					ds.writeBytes(twoHyphens + BOUNDARY + lineEnd);// 上传的描述数据
					ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\";" + "filename=\"" + photopath + "\"" + lineEnd);
					ds.writeBytes(lineEnd);
					// Sizes the buffer from the bytes still available. An empty file gives a
					// zero-length buffer, read returns 0, and only the part headers and closing
					// boundary are sent.
					int bytesAvailable = fileInputStream.available();
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer = new byte[bufferSize];
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

					while (bytesRead > 0) {
						ds.write(buffer, 0, bytesRead);
						bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					ds.writeBytes(lineEnd);
					ds.writeBytes(twoHyphens + BOUNDARY + twoHyphens + lineEnd);// 结束数据
					// Reading the status code completes the request body and waits for the
					// server's reply.
					int serverResponseCode = conn.getResponseCode();

					conn.getResponseCode();
					if (serverResponseCode == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						StringBuffer responseBuffer = new StringBuffer();
						String line = null;
						while ((line = br.readLine()) != null) {
							responseBuffer.append(line);
						}
						in.close();
						br.close();
						JSONObject rjson=new JSONObject(responseBuffer.toString());
						// "result" is read as text and parsed again, which accepts either a nested
						// object or a JSON-encoded string.
						JSONObject obj=new JSONObject(rjson.getString("result"));
						Httppath=obj.getString("path");
						success = true;
						Log.i("user", "success-----"+Httppath);
					}
					fileInputStream.close();
					ds.flush();
					ds.close();
				} catch (Exception e) {
					Log.i("user", e+"");
					e.printStackTrace();
				}
			}
		};
		upload.start();
		try {
			// Joining makes the upload synchronous for the caller. If the wait is interrupted, the
			// method returns whatever success holds at that moment.
			upload.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Both branches return the path saved by the last successful upload, whatever argument is
	 * given; it is null before any upload succeeds.
	 */
	public static String Path(String path) {
		String pathlist;
		if (path.equals("1")) {
			pathlist = Httppath;
		} else {
			pathlist = Httppath;
		}
		return pathlist;
	}
}
