/*
 * Holds one request's settings, given through the constructor, setters and public fields before
 * runTask is called. runTask opens the connection, chooses a multipart, form or bodiless request,
 * stores returned cookies, reads the body and routes the result by connectType. Timeouts are
 * handled separately: after setTimer and setTimeoutTask, startTimeoutTimer arms the task,
 * stopTimeoutTimer cancels it, and onTaskResponse passes any non-success outcome to the listener.
 */
package com.telreza.basic.android.service.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.telreza.basic.android.service.json.cookie.CookieManager;
import com.telreza.basic.android.service.threadpool.TaskObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP request of the forum client, run on the request queue. The answer goes to the handler:
 * what 300 with the parsed JSON (JSONObject or JSONArray, else the text), 301 with the Bitmap of an
 * image request (null when it failed), 313 with the text of a flower request; connection errors
 * and timeouts go to the listener (which sends 303 and 304). Requests carry the client's cookies for
 * their host (or the task's webCookie), and the cookies a server sets are kept there: the login's
 * session goes with the later requests.
 */
public class ConnectionTask implements TaskObject {

	/** 图片请求 */
	public static final int CONNECT_PICTURE = 2;
	/** 赠送鲜花 */
	public static final int CONNECT_FLOWER = 4;
	/** requestType: 0 POST, 1 GET */
	public static final int REQUEST_POST = 0;

	private static final String BOUNDARY = "----ForumClientBoundary7d4a6d158c9";
	/**
	 * Takes the charset named in Content-Type; for example, text/html; charset=GBK gives GBK.
	 */
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

	private final IStatusListener listener;
	private final int timeout;
	private final Handler handler;
	private int connectType;
	/**
	 * POST by default; any other value only stops dataBuf from being sent, and uploads force POST
	 * either way.
	 */
	private int requestType = REQUEST_POST;
	private String httpUrl;
	private byte[] dataBuf;
	private Timer timer;
	private TimerTask timeoutTask;

	/** 上传的文件路径 */
	public String[] files;
	/** 图片请求的本地缓存路径 */
	public String oldUrl;
	public String uid;
	/** 论坛附件上传的数据 */
	public byte[] uploadData;
	/** 微博图片上传的数据 */
	public byte[] uploadData2;
	public String webCookie;

	public ConnectionTask(IStatusListener listener, int timeout, Handler handler) {
		this(listener, timeout, handler, 0);
	}

	public ConnectionTask(IStatusListener listener, int timeout, Handler handler, int connectType) {
		this.listener = listener;
		this.timeout = timeout;
		this.handler = handler;
		this.connectType = connectType;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void runTask() throws InterruptedException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(httpUrl).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// A set webCookie replaces the stored cookies for this request rather than being added
			// to them.
			String cookie = webCookie != null ? webCookie : CookieManager.getInstance().getCookie(httpUrl);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			byte[] body = null;
			// Uploads take precedence over the form body; a request with no body keeps the default
			// GET method.
			if (uploadData != null || uploadData2 != null || files != null) {
				body = multipart();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			} else if (requestType == REQUEST_POST && dataBuf != null) {
				body = dataBuf;
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Index 0 is the status line, whose key is null, so the scan starts at 1 and stops at
			// the first missing key. Only the name=value before the first semicolon is kept:
			// sid=abc; Path=/ stores sid=abc for this URL's host.
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					CookieManager.getInstance().setCookie(httpUrl, conn.getHeaderField(i).split(";")[0]);
				}
			}
			// Error statuses are read from the error stream, which may be null; read then returns
			// an empty array.
			byte[] data = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			// interrupted also clears the flag; throwing here means a cancelled task sends no
			// message at all.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			if (connectType == CONNECT_PICTURE) {
				// decodeByteArray returns null for bytes it cannot decode, so a broken image also
				// arrives as 301 with null.
				Bitmap bitmap = code < 400 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
				handler.sendMessage(handler.obtainMessage(301, bitmap));
				return;
			}
			if (code >= 400) {
				listener.onConnError(code, httpUrl);
				return;
			}
			// An unknown charset name throws UnsupportedEncodingException, an IOException, which
			// ends in onConnError with -1. Trimming lets parse see a bracket that follows leading
			// whitespace.
			String text = new String(data, charset(conn.getContentType())).trim();
			if (connectType == CONNECT_FLOWER) {
				handler.sendMessage(handler.obtainMessage(313, text));
			} else {
				handler.sendMessage(handler.obtainMessage(300, parse(text)));
			}
		} catch (IOException e) {
			// Connect and read timeouts arrive here as SocketTimeoutException, which is an
			// IOException.
			if (connectType == CONNECT_PICTURE) {
				handler.sendMessage(handler.obtainMessage(301, null));
			} else {
				listener.onConnError(-1, httpUrl);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The answer as JSON where it is JSON, else the text itself. */
	static Object parse(String text) {
		// Examples: [1,2] gives a JSONArray and {"a":1} a JSONObject, while {bad and ok come back
		// as the text itself.
		try {
			if (text.startsWith("[")) {
				return new JSONArray(text);
			}
			if (text.startsWith("{")) {
				return new JSONObject(text);
			}
		} catch (JSONException e) {
		}
		return text;
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			Matcher m = CHARSET.matcher(contentType);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "UTF-8";
	}

	/**
	 * Parts go in this order: uid as a plain field, uploadData, uploadData2, then each file; the
	 * closing --boundary-- line ends the body.
	 */
	private byte[] multipart() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (uid != null) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n" + uid + "\r\n").getBytes("UTF-8"));
		}
		if (uploadData != null) {
			part(out, "Filedata", "image.jpg", uploadData);
		}
		if (uploadData2 != null) {
			part(out, "Filedata", "image.jpg", uploadData2);
		}
		if (files != null) {
			for (String path : files) {
				File file = new File(path);
				// read closes the file stream; a missing file throws FileNotFoundException, which
				// runTask reports as -1.
				part(out, "files[]", file.getName(), read(new FileInputStream(file)));
			}
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static void part(ByteArrayOutputStream out, String name, String fileName, byte[] data) throws IOException {
		// Each part is the boundary line, its headers, a blank line, the bytes and a trailing
		// CRLF.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n".getBytes("UTF-8"));
	}

	/** All of the stream's bytes (none for no stream); closes it. */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public void onTaskResponse(int responseType) {
		// RESPONSE_SUCCESS comes from TaskObject; any other value reaches the listener as a
		// timeout, together with the URL.
		if (responseType != RESPONSE_SUCCESS) {
			listener.onTimeOut(responseType, httpUrl);
		}
	}

	public void onCancelTask() {
	}

	public void setTimeoutTask(TimerTask timeoutTask) {
		this.timeoutTask = timeoutTask;
	}

	public void startTimeoutTimer() {
		if (timer != null && timeoutTask != null) {
			// A TimerTask can be scheduled only once, so a fresh one must be set before every
			// start; without both a timer and a task, nothing is armed.
			timer.schedule(timeoutTask, timeout);
		}
	}

	public void stopTimeoutTimer() {
		if (timeoutTask != null) {
			// Cancelling a task that has already run or was never armed has no effect.
			timeoutTask.cancel();
		}
	}
}
