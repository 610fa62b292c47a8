/*
 * Fetches and parses forum thread pages, sends poll votes and flower gifts, and loads author
 * avatars and image attachments from a local cache. getBBSContentData starts an asynchronous
 * request; its JSON result is expected back through handleResponse with code 300, which builds a
 * PageListData and posts it to the caller's Handler as 311, or posts a server message as 315. The
 * shared voteInfo, list and map fields are filled while posts are parsed, so handleResponse must
 * create voteInfo before it calls parseBBSInfo. Images missing from the cache are queued as
 * UserPicTask downloads through LogicFace.
 */
package com.telreza.basic.android.logic.bbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.beans.VoteInfo;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.Attachment;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.PageInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.json.BBSNewsRequest;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import com.telreza.basic.android.util.ProgressDialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * 帖子逻辑类
 */
public class BBSContentLogic {
	/**
	 * Created lazily by getInstance on first use; all callers share this one object and its parse
	 * state.
	 */
	private static BBSContentLogic instance = null;
	
	/**
	 * Reset to a new object for each page that has a "list" array; parseBBSInfo writes poll data
	 * into it and dereferences it when a post has "special".
	 */
	VoteInfo voteInfo=null;
	List<HashMap> list=null;
	HashMap map=null;
	private BBSContentLogic() {
	}

	public static BBSContentLogic getInstance() {
		if(instance == null) instance = new BBSContentLogic();
		return instance;
	}
	
	/**
	 * 获取帖子信息
	 * @param tid 需要显示的帖子的id
	 * @param startIndex 起始位置
	 * @param bbsContentHandler
	 */
	
	public void getBBSContentData(String tid, int startIndex, int pg, Handler bbsContentHandler) {
		// pg is zero-based here and is sent one-based, so pg=0 requests page 1; startIndex is not
		// used in the URL.
		String url = "http://www.forum-host.example/med/mob3/?action=view&tid=" + tid + "&pp=" + FusionField.CONTENTPAGE_PERNUM + "&pg=" + (pg + 1);
		BBSNewsRequest bbsNewsRequest = new BBSNewsRequest(url);
		bbsNewsRequest.setHandler(bbsContentHandler);
		bbsNewsRequest.getJSONResponse();
		

	}
	/**
	 * 发表投票
	 */
	public void sendVotePoll(String tid,String arrays,Handler handler){
		BBSNewsRequest bbsNewsRequest = new BBSNewsRequest("http://www.forum-host.example/med/mob3/?action=misc&act=votepoll");
		bbsNewsRequest.setHandler(handler);
		// arrays is appended directly after the tid, so it must begin with "&"; for example, tid
		// "12" with "&a=1" gives "tid=12&a=1".
		String parmStr="tid="+tid+arrays+"";
		System.out.println("paramStr-------->"+parmStr);
		bbsNewsRequest.getJSONPostResponse(parmStr);
	}
	/**
	 * 解析返回数据
	 * @param object
	 * @param what
	 * @param bbsContentHandler
	 */
	public void handleResponse(Object object, int what, Handler bbsContentHandler) {
		// Only code 300 is handled, and any other what value is ignored. Nothing is sent if object
		// is not a JSONObject.
		switch(what) {
			// 300: 帖子数据请求成功
			case 300: {
				if(object instanceof JSONObject) {
					JSONObject json = (JSONObject) object;
					PageListData pageListDate=null;
					// A "msg" key takes priority: the server text is forwarded as 315 and any list
					// or info in the same response is skipped.
					if(json.has("msg"))
					{
						String resultCode=json.optString("msg");
						Message msg = new Message();
						msg.obj = resultCode;
						// 315: 服务器返回提示信息
						msg.what=315;
						bbsContentHandler.sendMessage(msg);
						break;
					}
					if(json.has("list"))
					{
						pageListDate = new PageListData();						
						pageListDate.data = new ArrayList<Object>();
						JSONArray jsonTemp = json.optJSONArray("list");
						 // Created before the loop so parseBBSInfo can store the poll that appears
						 // on any post of this page.
						 voteInfo=new VoteInfo();
						for(int i = 0;i < jsonTemp.length();i++) {
							pageListDate.data.add(parseBBSInfo(jsonTemp.optJSONObject(i), bbsContentHandler));		
						}
						if(voteInfo!=null){pageListDate.extendValue.put("voteInfo", voteInfo);}
					}
					if(json.has("info")) {
						// Created here as well, so a response with only "info" still yields a page
						// object.
						if(pageListDate == null) pageListDate = new PageListData();
						pageListDate.page = parsePostInfo(json.optJSONObject("info"));
						setExtendValue(pageListDate.extendValue, json.optJSONObject("info"));
					}
					// If the response had neither "list" nor "info", obj is null but 311 is still
					// sent.
					Message msg = new Message();
					msg.obj = pageListDate;
					// 311: 帖子数据解析完成
					msg.what = 311;						
					bbsContentHandler.sendMessage(msg);
				}
				break;
			}
		}
	}
	
	/**
	 * 解析帖子
	 * @param jsonObject
	 * @param bbsContentHandler
	 * @return
	 */
	public BBSInfo parseBBSInfo(JSONObject jsonObject, Handler bbsContentHandler) {
		BBSInfo bbsInfo = new BBSInfo();
		bbsInfo.author = jsonObject.optString("author");
		bbsInfo.authorid = jsonObject.optString("authorid");
		bbsInfo.dateline = jsonObject.optString("dateline");
		bbsInfo.subject = jsonObject.optString("subject");
		String msg=jsonObject.optString("message");
		Log.d("bbsContentLOgic======>>>>", msg);
		 // Replaces the literal four-character text "/r/n", not a real carriage return and
		 // newline, with two HTML breaks.
		 msg=msg.replace("/r/n", "<br><br>");
		bbsInfo.message=msg;
		Log.d("bbsContentLOgic11======>>>>", msg);
		
		bbsInfo.pid = jsonObject.optString("pid");
		bbsInfo.onLine = jsonObject.optString("online");
		bbsInfo.attention = jsonObject.optString("attention");
		
		bbsInfo.is_attachment = jsonObject.optString("is_attachment");
		bbsInfo.first = jsonObject.optString("first");
		//解析投票部分
		
		if(jsonObject.has("special"))
		{
		   // Requires voteInfo to be non-null, which handleResponse sets up; a later post with
		   // "special" overwrites the fields set by an earlier one.
		   voteInfo.special=jsonObject.optString("special");
		   Log.d("&&&&&&&&&&*****************^^^^^^^", voteInfo.special);
		  if(jsonObject.has("aboutvote")){
			  JSONObject jsonTemp=jsonObject.optJSONObject("aboutvote");
			 
			  if(jsonTemp.has("multiple"))
			  {
				  voteInfo.multiple=jsonTemp.optString("multiple");
				  Log.d("&&&&&&&&&&&&&&&&&&&&&&&", voteInfo.multiple);
			  }
			  if(jsonTemp.has("visible"))
			  {
				  voteInfo.visible=jsonTemp.optString("visible");
			  }
			  if(jsonTemp.has("maxchoices"))
			  {
				  voteInfo.maxchoices=jsonTemp.optString("maxchoices");
			  }
			  if(jsonTemp.has("expiration"))
			  {
				  voteInfo.expiration=jsonTemp.optString("expiration");
			  }
				  //  投票截至时间
			  if(jsonTemp.has("overt"))
			  {
				  voteInfo.overt=jsonTemp.optString("overt");
			  }
				 //  是否公开
			  if(jsonTemp.has("total"))
			  {
				  voteInfo.total=jsonTemp.optString("total");
			  }
				//  总票数
			  if(jsonTemp.has("max"))
			  {
				  voteInfo.max=jsonTemp.optString("max");
			  }
			  // Each option becomes a map of string values, and missing keys become empty strings
			  // through optString. A new list replaces any earlier one.
			  if(jsonTemp.has("polloptions")) 
			  {
				  list=new ArrayList<HashMap>();
					 JSONArray jsonArray=jsonTemp.optJSONArray("polloptions");
					 for(int i=0;i<jsonArray.length();i++)
					 {
						 JSONObject jsonObjec=jsonArray.optJSONObject(i);
						 map=new HashMap();
						 map.put("polloptionid", jsonObjec.optString("polloptionid"));
							 //  选项id 
						 map.put("polloption", jsonObjec.optString("polloption"));
							 //  选项内容
						 map.put("votes", jsonObjec.optString("votes"));
								
						 map.put("width", jsonObjec.optString("width"));
								 //  投票结果显示的图片宽
						 map.put("percent", jsonObjec.optString("percent"));
                                     //  所占比例百分数
						 map.put("color", jsonObjec.optString("color"));
						 Log.d("&&&&&&&&&&&&&&&&&&&&&&&", (String)map.get("polloption"));
						 list.add(map);
					 }
					 voteInfo.polloptions = list;
			  }			 
				  //  需要显示投票的 网站 各个 投票选项
			  if(jsonTemp.has("voters"))
			  {
				 voteInfo.voters=jsonTemp.optString("voters");
			  }
			  if(jsonTemp.has("is_vote"))
			  {
				 voteInfo.is_vote=jsonTemp.optString("is_vote");
			  }
			  if(jsonTemp.has("vote_type"))
			  {
				  voteInfo.vote_type=jsonTemp.optString("vote_type");
			  }
		  }  		  
		}
		
		if(jsonObject.has("attachment")) {
			// An "attachment" value that is not an array, such as an object or string, is ignored.
			if(jsonObject.opt("attachment") instanceof JSONArray){
				JSONArray jsonTemp = jsonObject.optJSONArray("attachment");
				for(int i = 0;i < jsonTemp.length();i++) {
					
					// Set for every attachment entry, image or not; only entries with isimage "1"
					// go into attachList.
					bbsInfo.hasOtherAttachment = true;
					Attachment temp = parseAttachment(jsonTemp.optJSONObject(i), bbsInfo.pid, bbsContentHandler);
					if ("1".equals(temp.isimage))
						bbsInfo.attachList.add(temp);
				}
			}
		}	
		
		// hasAttachment therefore means at least one image attachment was found.
		if(bbsInfo.attachList != null && bbsInfo.attachList.size() > 0)	
			bbsInfo.hasAttachment = true;
		
		bbsInfo.updateHandler = bbsContentHandler;
		getUserPic(bbsInfo);
		return bbsInfo;
	}
	
	/**
	 * 解析附件
	 * @param jsonObject
	 * @param bbsContentHandler
	 * @return
	 */
	public Attachment parseAttachment(JSONObject jsonObject, String pid, Handler bbsContentHandler) {
		Attachment attachment = new Attachment();
		attachment.aid = jsonObject.optString("aid");
		attachment.readperm = jsonObject.optString("readperm");
		attachment.isimage = jsonObject.optString("isimage");
		attachment.description = jsonObject.optString("description");
		attachment.pid = pid;
		// url stays unset when the key is absent, instead of becoming an empty string.
		if(jsonObject.has("url")) attachment.url = jsonObject.optString("url");
		
		attachment.updateHandler = bbsContentHandler;
		if ("1".equals(attachment.isimage))
			getAttachmentPic(attachment);
		
		return attachment;
	}
	
	/**
	 * 解析页信息
	 * @param jsonObject
	 * @return
	 */
	public PageInfo parsePostInfo(JSONObject jsonObject) {
		PageInfo info = new PageInfo();
		// optInt gives 0 when "total" is missing or not a number.
		info.total = jsonObject.optInt("total");
		return info;
	}
	
	/**
	 * 获取作者头像
	 * @param bbsInfo
	 */
	public void getUserPic(BBSInfo bbsInfo) {
		// Rejects empty ids, and ids containing path separators or "..", because the id is used as
		// a file name under the avatar folder.
		if(bbsInfo.authorid == null || "".equals(bbsInfo.authorid)) return;
		if(!isPlainFileName(bbsInfo.authorid)) return;
		byte[] picData = FileHelper.readFilebytes(FusionField.USERPIC_PATH + bbsInfo.authorid);
		// An empty or unreadable cache file counts as missing, and the avatar is queued for
		// download; the task is expected to fill the data later through the updateHandler set by
		// parseBBSInfo.
		if(picData == null ||picData.length == 0) {
			Log.e("BBSContentLogic", "getUserPic is NULL");
			UserPicTask task = new UserPicTask(bbsInfo);
			LogicFace.getInstance().addPicRequest(task);
		} else {
			Log.e("BBSContentLogic", "getUserPic is NOT NULL");
			bbsInfo.userPicData = picData;
		}
	}
	
	/**
	 * 获取附件图片
	 * @param attachment
	 */
	public void getAttachmentPic(Attachment attachment) {
		if(!"1".equals(attachment.isimage))
		{
			Log.i("==getAttachmentPic==", "attachment isnot image!!!!");
			return;
		}
		if(!isPlainFileName(attachment.aid)) return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bmp = null;
		
		BitmapFactory.Options bo = new BitmapFactory.Options();  
		// Decodes a reduced-size bitmap. The decoder may round this value down to a power of two,
		// so a 1000x800 file comes out at about 250x200.
		bo.inSampleSize = 5; 
		
		bmp = BitmapFactory.decodeFile(FusionField.BBSPIC_PATH + "att_" + attachment.aid, bo);
		
		if (bmp != null)
		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] buffer = baos.toByteArray();
		// outWidth and outHeight are -1 when the decoder could not read the file, so a missing or
		// corrupt cache entry goes back to download.
		if(buffer == null || buffer.length == 0 || bo.mCancel  || bo.outHeight == -1 || bo.outWidth == -1) {
			Log.e("图片从SD卡中取出来----------->", "是错误的");
			UserPicTask task = new UserPicTask(attachment);
			LogicFace.getInstance().addPicRequest(task);
		} else {
			attachment.picData = buffer;
			// Sets the cached file's modification time to now each time it is served from disk.
			changeFileLastModified(FusionField.BBSPIC_PATH + "att_" + attachment.aid);
		}
	}
	
	/**
	 * Accepts only names without "/", "\" or "..", so the name cannot point outside the folder it
	 * is joined to.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.contains("..");
	}
	
	private void changeFileLastModified(String name) {
		File _file = new File(name);
    	_file.setLastModified(System.currentTimeMillis());
	}
	
	/**
	 * 发送送花指令
	 * @param pid 需要送花的贴的id
	 * @param uid  用户id
	 * @param sendNum 花朵数量
	 */
	private ProgressDialogUtil pd;
	/**
	 * The dialog appears only if initProgressDialog was called earlier; pd stays null until then.
	 */
	public void sendFlower(String pid,String uid,int sendNum,Handler bbsContentHandler){
		//送花时出现进度条 
		if(pd!=null)
		{
			pd.showProgress();
		}
	
		
		String str = "http://m.forum-host.example/open/index.php?controller=bbsfleg&action=flower&"
					+ "akey=YOUR_APP_KEY&skey=YOUR_SECRET_KEY&"
					+ "uid="+uid
					+ "&pid="+pid
					+ "&flowers="+sendNum; 
		
		Request request = new Request(str);
		request.setHandler(bbsContentHandler);
		request.sendFlowerRequest();
	}

	/**
	 * optString stores "" when "views" is absent, so no null value reaches the Hashtable.
	 */
	public void setExtendValue(Hashtable<String, Object> extendValue, JSONObject jsonObject) {
		extendValue.put("views", jsonObject.optString("views"));
	}
	
	
	public void initProgressDialog(){
		// Binds the dialog to whatever activity LogicFace.currentActivity holds at this moment;
		// calling this again replaces pd.
		pd=new ProgressDialogUtil(LogicFace.currentActivity, R.string.info, R.string.sendingmessage, true, true);
	}
	/**
	 * 关闭 进度条
	 */
	public void closeProgressDialog(){
		// Does nothing if initProgressDialog was never called.
		if(pd!=null)
		{
			pd.closeProgress();
		}
	}

}
