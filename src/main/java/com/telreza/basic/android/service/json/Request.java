/*
 * Builds ConnectionTask objects for one target URL and queues them on the shared ConnectionLogic,
 * with the configured Handler passed along to receive results. Every send method requires
 * setHandler to have been called first. Tasks get the shared LogicFace.timer and a timeout
 * argument: 60000 for ordinary calls, 600000 for attachment uploads and file posts. String and
 * file posts set request type 0, and the GET-style calls set type 1. Connection errors and
 * timeouts come back through IStatusListener and are forwarded to the Handler as messages 303 and
 * 304.
 */
package com.telreza.basic.android.service.json;

import android.os.Handler;
import android.util.Log;

import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.http.ConnectionLogic;
import com.telreza.basic.android.service.http.ConnectionTask;
import com.telreza.basic.android.service.http.IStatusListener;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class Request implements IStatusListener {
	
	private final String TAG="=====Request====";
	public String interfaceUrl;//要访问的url
	/**
	 * While this is null, every send method returns without queuing anything.
	 */
	private Handler handler;
	 
	/**
	 * Copied onto tasks only when non-null, and only by sendGetRequest() and the two attachment
	 * uploads. The other senders never attach it.
	 */
	public String   webCookie; // 将保存的cookie,如有,设置到访问请求中
	
	public Request(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}
	
	// to send parameters to server by json
	public void sendRequest(JSONObject Jo) {
		// Only this sender logs when no handler is set. The others return silently.
		if (handler == null) {
			Log.e(TAG, "the handler is NULL!!!");
			return ;
		}
		// The body is the JSON text encoded as UTF-8. Unlike sendPostRequest, no request type is
		// set here.
		ConnectionTask ct = new ConnectionTask(this, 60000, handler);
		ct.setTimer(LogicFace.timer);
		ct.setHttpUrl(interfaceUrl);
		byte[] data = null;
		try {
			data = Jo.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		ct.setDataBuf(data);
		ConnectionLogic.getInstance().addRequest(ct);
	}

	// to send parameters to server by string
	public void sendPostRequest(String post) {	
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this, 60000, handler);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			// getBytes() without a charset uses the platform default, unlike sendRequest's
			// explicit UTF-8.
			byte[] data = post.getBytes();
			ct.setRequestType(0);
			ct.setDataBuf(data);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	public void postAttachmentRequest(byte[] datas){	
		if(handler != null){
			// Uploads pass 600000 as the timeout argument, ten times the value used for ordinary
			// requests.
			ConnectionTask ct = new ConnectionTask(this, 600000, handler);
			ct.uploadData = datas;
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			if(webCookie!=null){
			 	ct.webCookie=webCookie;
			}
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	public void postAttachmentRequest2(byte[] datas, String uid){ 
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this, 600000, handler);
			// Differs from postAttachmentRequest only in filling uploadData2 and uid instead of
			// uploadData.
			ct.uploadData2 = datas;
			ct.uid = uid;
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			if(webCookie!=null){
			 	ct.webCookie=webCookie;
			}
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	// to send a request, get response by json
	public void sendGetRequest() {
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this, 60000, handler);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(1);
			if(webCookie!=null){
			 ct.webCookie=webCookie;
			}
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	//请求 赠送鲜花
	public void sendFlowerRequest() {
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this, 60000, handler);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(1);
			// Apart from connect type 4, this differs from sendGetRequest() in never attaching
			// webCookie.
			ct.setConnectType(4); //赠送鲜花
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	// to send a request, get response by json
	public void sendGetRequest(String iCookie) {
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this, 60000, handler);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			// Uses the caller's cookie, even when it is null, in place of the webCookie field.
			ct.webCookie=iCookie;
			ct.setRequestType(1);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	//加载图片
	public void sendPicRequest(String imgPath){
		if(handler != null){
			// Only the image and file senders use the four-argument constructor, with 2 here and 0
			// in postFile. imgPath travels on the task as oldUrl.
			ConnectionTask ct = new ConnectionTask(this, 60000, handler,2);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(1);
			ct.oldUrl=imgPath;
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	/**
	 * Sends the listed file paths as a type-0 request with the 600000 timeout argument.
	 */
	public void postFile(String[] files){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this, 600000, handler,0);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(0);
			ct.files=files;
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Forwards a connection error to the Handler as message 303 carrying the path. The report code
	 * is not passed on.
	 */
	public void onConnError(int report, String happenPath) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(303, happenPath));
	}

	/**
	 * Forwards a timeout the same way, as message 304 carrying the path.
	 */
	public void onTimeOut(int report, String happenPath) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(304, happenPath));
	}

}
