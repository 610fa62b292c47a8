/*
 * Shows the latest forum pictures in a grid. onCreate registers MyHandler with BBSNewsLogic and
 * requests "pic" data, and replies come back as messages. Code 311 carries the PictureItem list,
 * which is copied into items and imgitems before a new ImageLoadListAdapter is bound. Code 301
 * stores icon bytes in the shared LogicFace.pics map and refreshes that adapter, so it relies on
 * an earlier 311. Tapping a cell sends every picture path and name to PicDetailActivity together
 * with a one-based position.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSNewsLogic;
import com.telreza.basic.android.logic.model.bbshome.PictureItem;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.util.ImageLoadListAdapter;
import com.telreza.basic.android.util.ImageSource;
import com.telreza.basic.android.util.Menutucker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 最新图片
 * 
 */
public class NewPicListActivity extends AppActivity {

	private OnItemClickListener picItemClickListener =new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Ignores positions that have no matching entry in items.
			if(position>=items.size()) return;
			ArrayList<String> picPath  = new ArrayList<String>();
			ArrayList<String> picName  = new ArrayList<String>();
			String testUrl = null;
			StringBuilder stringbuilder =  new StringBuilder();
			// Every loaded picture is passed, not just the clicked one, so the detail screen can
			// page through them all. For url "abc" the path is BBSPIC_PATH + "abc", and the
			// bare url is sent as its name.
			for(HashMap<String,String>s :items){
				testUrl =s.get("url");
				picName.add(testUrl);
				// The builder is reused, so it is emptied before each path is built.
				stringbuilder.delete(0, stringbuilder.length());
			    String picUrl = stringbuilder.append(FusionField.BBSPIC_PATH).append(testUrl).toString();
				picPath.add(picUrl);
			}
			
			if(picPath!=null&&picPath.size()>0){
				Intent intent =new Intent();
				intent.setClass(LogicFace.currentActivity.getApplicationContext(), PicDetailActivity.class);
				intent.putStringArrayListExtra("picPath", picPath);
				intent.putStringArrayListExtra("picName", picName);
				// Sent one-based: tapping the first cell sends 1.
				intent.putExtra("pos", position+1);
				intent.putExtra("size", 10);
				startActivity(intent);	
			}
		}
	};

	private GridView gridview = null; 
	// 通过Map 进行List 的集
	private ArrayList<HashMap<String, String>> items = null;
	
	private ArrayList<ImageSource> imgitems = null;
	
	private ImageLoadListAdapter adapter = null;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread.
	 */
	private Handler getPicThemeHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_newpic);

		gridview = (GridView) findViewById(R.id.bbs_newpic_grid);		
		// itemClick refers to picItemClickListener, since field initializers run in declaration
		// order and that listener is declared earlier.
		gridview.setOnItemClickListener(itemClick);
		BBSNewsLogic bbsLogic = BBSNewsLogic.getInstance();
		// 注册Handler
		bbsLogic.registerNewPicsThemeHandler(getPicThemeHandler);
		// 请求最新图片数据
		BBSNewsLogic.getInstance().getBBSNewsData("pic");	
		titleLayout = (RelativeLayout) findViewById(R.id.bbs_newpic_title);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null)
			unregisterReceiver(bbsFinishReceiver);
	}
	
	/** setIcon **/
	public void setIcon(String tid, byte[] data) {
		// The map is shared and created lazily; a repeated tid overwrites the earlier bytes.
		if (LogicFace.pics == null)
			LogicFace.pics = new HashMap<String, byte[]>();
		LogicFace.pics.put(tid, data);
	}
	// Listener
	private OnItemClickListener itemClick = picItemClickListener;
	// InputStreamToByte
	public static byte[] InputStreamToByte(String url) {
		// Returns null when the file is missing or a read fails; otherwise the whole file is read
		// one byte at a time, so a 3-byte file gives an array of length 3.
		byte[] imgdata = null;
		try {
			InputStream is = new FileInputStream(new File(url));
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			imgdata = bytestream.toByteArray();
			bytestream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imgdata;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		// The option menu contents come from Menutucker rather than from this class.
		Menutucker menutucker = new Menutucker();
		menutucker.createOptionsMenu(menu, getMenuInflater());		
		return true;
	}
	
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			String Permissionmsg = null;
			final int what = msg.what;
			Object o = msg.obj;

			switch (what) {
			case 300:
			case 303:
			case 304:
				// These three codes are handed back to BBSNewsLogic together with this handler.
				BBSNewsLogic.getInstance().handleNewPicThemeResponse(o, what,
						this);
				break;
			case 301: { // 对ICON图标的响应
				PictureItem item = (PictureItem) o;
				NewPicListActivity.this.setIcon(item.tid, item.iconData);
				// Requires an adapter created by an earlier 311 message.
				NewPicListActivity.this.adapter.notifyDataSetChanged();
				break;
			}
			case 315:
				Permissionmsg = o.toString();
				// The raw payload text is turned into a display message by the inherited
				// getPermissionMsg.
				Permissionmsg = getPermissionMsg(Permissionmsg).toString();
				Toast.makeText(NewPicListActivity.this, Permissionmsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 311: { // 取到数据后保存到items，再渲染界面

				List<PictureItem> list = (List<PictureItem>) o;

				// Each 311 replaces both lists, and one loop fills them, so index i in items and
				// in imgitems is the same picture and the same grid cell.
				items = new ArrayList<HashMap<String, String>>();
				imgitems = new ArrayList<ImageSource>();
				
				ImageSource img;
				
				for (PictureItem item : list) {
					img = new ImageSource(item.url, item.tid);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tid", item.tid);
					map.put("name", item.subject);
					map.put("aid", item.aid);
					map.put("pid", item.pid);
					map.put("url", item.url);
					items.add(map);
					imgitems.add(img);
				}
				
				// A new adapter is bound for each result list rather than updating the old one.
				adapter = new ImageLoadListAdapter(NewPicListActivity.this, imgitems, gridview);	
				gridview.setAdapter(adapter);				
				adapter.notifyDataSetChanged(); // 渲染GridView

				break;
			}
			case 555:{
				Toast.makeText(NewPicListActivity.this, NewPicListActivity.this.getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	}	

	@Override
	protected void initTitleButton() {
		// This screen hides all three inherited title buttons and looks up titleView only when it
		// has not been set yet.
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
		if(titleView==null){
			titleView=(TextView)findViewById(R.id.set_title01);
		}
		titleView.setText(R.string.bbs_home_newpic);
	}

}
