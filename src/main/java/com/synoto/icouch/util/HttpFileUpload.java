/*
 * Sends one upload per Send_Now call. The constructor only stores its four values. Send_Now opens
 * a POST, writes the two text parts through writeField, copies the stream as the file part in 4 KB
 * chunks and ends with the closing boundary. Success means status 200; any exception is logged and
 * gives false.
 */
package com.synoto.icouch.util;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file to a URL as multipart/form-data: the form fields "title" and "description" and the
 * file part "uploadedfile" named fileName.
 */
public class HttpFileUpload {

	private static final String TAG = "HttpFileUpload::";
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * Each part opens with "--" plus this text, and the body ends with it framed by "--", so it
	 * must not occur in the data.
	 */
	private static final String BOUNDARY = "*****QuadatorBoundary*****";

	private String url;
	private String fileName;
	private String title;
	private String description;

	public HttpFileUpload(String url, String fileName, String title, String description) {
		this.url = url;
		this.fileName = fileName;
		this.title = title;
		this.description = description;
	}

	/**
	 * Sends the stream as the file and closes it. Failures are logged. Returns whether the server
	 * answered 200.
	 */
	public boolean Send_Now(InputStream fileStream) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			writeField(dos, "title", title);
			writeField(dos, "description", description);

			dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			// writeBytes keeps only the low byte of each char, so this header is written as UTF-8
			// to keep non-ASCII file names intact.
			dos.write(("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fileName + "\"" + LINE_END).getBytes("UTF-8"));
			dos.writeBytes(LINE_END);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = fileStream.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			dos.writeBytes(LINE_END);
			dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
			dos.flush();
			dos.close();

			// Reading the status completes the request; any code other than 200 gives false.
			int responseCode = conn.getResponseCode();
			Log.i(TAG, "Upload response code: " + responseCode);
			return responseCode == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		} finally {
			try {
				// The stream is closed on every path, so callers must not reuse it.
				fileStream.close();
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeField(DataOutputStream dos, String name, String value) throws java.io.IOException {
		dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
		dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		dos.writeBytes(LINE_END);
		// A null value is sent as an empty field.
		dos.write((value == null ? "" : value).getBytes("UTF-8"));
		dos.writeBytes(LINE_END);
	}
}
