/*
 * Builds private-message requests to the forum's BBS service and turns the JSON replies into
 * MessageItem lists or MessageBoxBean pages for the UI. Each request method hands one registered
 * Handler to a request object. The matching handle method later gets the parsed reply and a state
 * code, acts only on state 300, and posts a Message with what 100 back to that kind of Handler.
 * Inbox, conversation and outbox fetches all report to the shared inbox handler, while send,
 * detail and delete each use their own. Handlers must be registered before their handle methods
 * run, because those methods call sendMessage on the field directly.
 */
package com.telreza.basic.android.logic.bbs.msg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.UserPicTask;
import com.telreza.basic.android.logic.model.msg.MessageBoxBean;
import com.telreza.basic.android.logic.model.msg.MessageItem;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.json.IndexBoxRequest;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MessageLogic {

    /**
     * Created on the first getInstance call and reused after that, so every handler field below
     * lives on this one instance.
     */
    private static MessageLogic instance = null;
    /**
     * Static so getIndexboxHandler can return it without going through getInstance.
     */
    private static Handler indexboxHandler = null;
    private Handler sendMessageHandler = null;
    private Handler detailMessageHandler = null;
    private Handler delMessageHandler = null;
    
	private MessageLogic() {
		
	}
	public static MessageLogic getInstance(){
		if(instance == null){
			instance = new MessageLogic();
		}
		return instance;
	}
	
    public static Handler getIndexboxHandler() {
		return indexboxHandler;
	}
	public void registerInboxHandler(Handler handler){
		indexboxHandler = handler;
	}
	
	public void registerSendMessageHandler(Handler handler){
		sendMessageHandler = handler;
	}
	
	public void registerDetailMessageHandler(Handler handler){
		detailMessageHandler = handler;
	}
	public void registerDelMessageHandler(Handler handler){
		delMessageHandler = handler;
	}
	

    /**
     * The handler value is read at call time, so registering a different inbox handler afterwards
     * does not change where this request reports.
     */
    public void getInboxData(int page){
    	String parameters = "mail&pg="+page;
    	System.out.println("#########################");
    	System.out.println(LogicFace.getInstance().getBBSServiceURL(parameters));
    	System.out.println("#########################");
    	IndexBoxRequest loginRequest = new IndexBoxRequest(LogicFace.getInstance().getBBSServiceURL(parameters));
    	loginRequest.setHandler(indexboxHandler);
    	loginRequest.getJSONResponse();
    }
    
    /**
     * Uses the same inbox handler as getInboxData; the reply it gets is parsed by
     * handleInMessageResponse, which expects a bare JSONArray.
     */
    public void getMessageData(String uid){
    	String parameters = "mail&item=view&uid="+uid;
    	System.out.println("#########################");
    	System.out.println(LogicFace.getInstance().getBBSServiceURL(parameters));
    	System.out.println("#########################");
    	IndexBoxRequest loginRequest = new IndexBoxRequest(LogicFace.getInstance().getBBSServiceURL(parameters));
    	loginRequest.setHandler(indexboxHandler);
    	loginRequest.getJSONResponse();
    }
    
    
    /**
     * For state 300, the info block is copied as strings into the bean and each data element is
     * parsed with parseMessageItem. The bean is then posted to the inbox handler; any other state
     * is ignored.
     */
    public void handleInboxResponse(Object object, int state, int userPicType, Handler updateHandler){
    	switch(state){
    	case 300:
    		MessageBoxBean msgbox = new MessageBoxBean();
    		ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();
    		// A reply that is not a JSONObject still posts an empty MessageBoxBean, so the UI
    		// always gets an answer for state 300.
    		if(object instanceof JSONObject){
    			JSONObject json = (JSONObject)object;
    			if(json.has("info")){
    				JSONObject info = json.optJSONObject("info");
    				msgbox.newpm=info.optString("newpm");
    				msgbox.newprivatepm=info.optString("newprivatepm");
    				msgbox.total=info.optString("total");
    				msgbox.start=info.optString("start");
    				msgbox.ppp=info.optString("ppp");
    			}
    			if(json.has("data")){
    				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    				// If any element throws, the catch swallows it and mesList is not assigned,
    				// while the info fields already copied stay in the bean.
    				try{
    					JSONArray array = json.optJSONArray("data");
    					int lenght = array.length();
    					for(int i=0;i<lenght;i++){
    						JSONObject jsonTemp = array.optJSONObject(i);
    						messageList.add(parseMessageItem(jsonTemp,userPicType, updateHandler));
    					}
    					msgbox.mesList=messageList;			
    				}catch(Exception e){
    				}
    			}
    		}
    		Message message = new Message();
    		message.what = 100;
    		message.obj=msgbox;
    		indexboxHandler.sendMessage(message);
    		break;		
    	}
    }
    
    /**
     * A reply that is not a JSONArray posts a bean whose mesList was never assigned.
     */
    public void handleInMessageResponse(Object object, int state, int userPicType, Handler updateHandler){
    	switch(state){
    	case 300:
    		MessageBoxBean msgbox = new MessageBoxBean();
    		ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();
    		Log.e("tag",object.toString());
    		if(object instanceof JSONArray){
    			Log.e("tag","~~~~~~~~~");
    			JSONArray json = (JSONArray)object;
    			int lenght = json.length();
    			for(int i=0;i<lenght;i++){
    				JSONObject jsonTemp = json.optJSONObject(i);
    				messageList.add(parseMessageItem(jsonTemp,userPicType, updateHandler));
    			}
    			msgbox.mesList=messageList;
    		}
    		Message message = new Message();
    		message.what = 100;
    		message.obj=msgbox;
    		indexboxHandler.sendMessage(message);
    		break;		
    	}
    }
    
    
    public void getOutbox(int page){
    	String parameters = "mail&item=outbox&pg="+page;
    	IndexBoxRequest loginRequest = new IndexBoxRequest(LogicFace.getInstance().getBBSServiceURL(parameters));
    	loginRequest.setHandler(indexboxHandler);
    	loginRequest.getJSONResponse();
    }

	/**
	 * optString turns missing keys into empty strings. A type of 0 marks the item as inbox; any
	 * type of 0 or more also stores the handler and runs the picture lookup; -1 skips both.
	 * Example: type 1 gives isInbox false and looks up the picture for msgtoid.
	 */
	private MessageItem parseMessageItem(JSONObject jsonTemp,  int type, Handler handler) {
		MessageItem temp = new MessageItem();
		temp.pmid = jsonTemp.optString("pmid");
		temp.msgfrom = jsonTemp.optString("msgfrom");
		temp.msgfromid = jsonTemp.optString("msgfromid");
		temp.msgtoid = jsonTemp.optString("msgtoid");
		temp.isnew = jsonTemp.optString("new");
		temp.subject = jsonTemp.optString("subject");
		temp.dateline = jsonTemp.optString("dateline");
		temp.message = jsonTemp.optString("message");
		temp.delstatus = jsonTemp.optString("delstatus");
		temp.related = jsonTemp.optString("related");
		temp.fromappid = jsonTemp.optString("fromappid");
		temp.daterange = jsonTemp.optString("daterange");
		temp.touid = jsonTemp.optString("touid");
		temp.isInbox = type == 0;
		if(type >= 0) {
			temp.updateHandler = handler;
			getUserPic(temp, type) ;
		}
		return temp;
	}
	
	/**
	 * Message text and recipient name are percent-encoded as GBK; uid is sent as given.
	 */
	public void sendMessage(String uid, String context ,String username){
		try {
			context = URLEncoder.encode(context, "GBK");
			username = URLEncoder.encode(username, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	String parameters = "mail&item=send";
    	Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
    	request.setHandler(sendMessageHandler);
    	String postObject = "uid="+uid+"&message="+context+"&msgto="+username;
    	Log.i("MessageLogic", postObject);
    	request.sendPostRequest(postObject);
		
	}
	/**
	 * Uses a fixed absolute URL rather than getBBSServiceURL and reports to the caller's handler,
	 * not a registered one.
	 */
	public void sendGetNewInfoRequest(Handler handler){
		String url = "http://www.medforum.example/med/mob3/?action=mail&item=new_info";
		Request request = new Request(url);
		request.setHandler(handler);
		request.sendGetRequest();
	}
	
	/**
	 * Posts only when the reply is a JSONObject with a msg key; otherwise the send handler hears
	 * nothing.
	 */
	public void handleSendMessage(Object object, int state){
		switch(state){
		case 300:
			if(object instanceof JSONObject){
				JSONObject json = (JSONObject)object;
				if(json.has("msg")){
					String result = json.optString("msg");
					Message message = new Message();
					message.what = 100;
					message.obj = result;
					sendMessageHandler.sendMessage(message);
				}
			}
			break;
		}
	}
	/**
	 * A daterange of 0 or less becomes 5. Example: detailMessage("7", null, 0) ends with
	 * uid=7&daterange=5; with daterange 3 it ends with daterange=3.
	 */
	public void detailMessage(String uid,String pmid,int daterange){
		String parameters = "mail&item=view";
		if(uid!=null){
			parameters +="&uid="+uid;
		}
		if(pmid!=null){
			parameters +="&pmid="+pmid;
		}
		parameters +="&daterange=";
		parameters += daterange >0?daterange:5;
    	Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
    	request.setHandler(detailMessageHandler);
    	request.sendGetRequest();
	}
	
	/**
	 * Items are parsed with type -1, so they get no update handler and no picture lookup. The list
	 * is posted even when empty or when the reply is not an array.
	 */
	public void handlerDetailMessage(Object object, int state){
		switch(state){
		case 300:
			ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();
			if(object instanceof JSONArray){
				JSONArray json = (JSONArray)object;
				int length = json.length();
				for(int i=0;i<length;i++){
					JSONObject temp = json.optJSONObject(i);
					messageList.add(parseMessageItem(temp, -1, null));
				}
			}
			Message message = new Message();
			message.what = 100;
			message.obj = messageList;
			detailMessageHandler.sendMessage(message);
			break;
		}
	}
	
	
	/**
	 * uid and pmid are each added only when non-null; readopt is appended as passed.
	 */
	public void deleteMessage(String uid,String pmid,String readopt){
		String parameters = "mail&item=del";
		if(uid!=null){
			parameters +="&uid="+uid;
		}
		if(pmid!=null){
			parameters +="&pmid="+pmid;
		}
		parameters+="&readopt=";
		parameters+=readopt;
    	Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
    	request.setHandler(delMessageHandler);
    	request.sendGetRequest();
	}
	
	/**
	 * result defaults to an empty string when msg is missing; a reply that is not a JSONObject
	 * posts nothing.
	 */
	public void handlerDelMessage(Object object, int state){
		switch(state){
		case 300:
			String result = "";
			if(object instanceof JSONObject){
				JSONObject json = (JSONObject)object;
				if(json.has("msg")){
					result = json.optString("msg");
				}
				Message message = new Message();
				message.what=100;
				message.obj=result;
				delMessageHandler.sendMessage(message);
			}
			break;
		}
	}
	
    /**
     * For type 0 the picture belongs to the sender (msgfromid); for any other type it belongs to
     * the recipient (msgtoid). Example: type 0 with msgfromid 12 reads the file USERPIC_PATH + 12.
     */
    public void getUserPic(MessageItem info, int type) {
    
		String uid = null;
		if(type == 0){
			uid = info.msgfromid;
		} else {
			uid = info.msgtoid;
		}
        // use the cached picture if present, otherwise queue a download
        byte data[] = FileHelper.readFilebytes(FusionField.USERPIC_PATH + uid);
        // A missing or zero-length cache file counts as no picture, so a UserPicTask is queued;
        // otherwise the cached bytes are attached right away.
        if(data == null || data.length == 0) {
        	UserPicTask task = new UserPicTask(info, type);
    		LogicFace.getInstance().addPicRequest(task);
        } else {
        	info.picData = data;
        }
        
    }
	
	
}
