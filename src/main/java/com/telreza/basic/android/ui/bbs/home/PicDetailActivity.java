/*
 * Shows a set of JPEG images as a swipeable full-screen gallery, with zoom buttons, a page counter
 * and a download button that copies the current image to external storage. When fromBBS is set,
 * the images are cache-directory files named from the title and a one-based index. Otherwise they
 * come from the path and name lists in the intent. Each selection starts a 500 ms debounce thread,
 * and a handler on the UI thread then decodes the chosen file, downsampled by file size, into the
 * single held bitmap. Every page shares one ZoomState and touch listener, which is reset for each
 * newly shown image, and cached jpg files are deleted when the screen is destroyed.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.telreza.basic.android.R;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.bbs.picview.ImageZoomView;
import com.telreza.basic.android.ui.bbs.picview.SimpleZoomListener;
import com.telreza.basic.android.ui.bbs.picview.ZoomState;
import com.telreza.basic.android.util.MyGallery;
import com.telreza.basic.android.util.Util;

import java.io.File;
import java.util.ArrayList;

public class PicDetailActivity extends AppActivity {
	/**
	 * True means the images are cache files named title plus index; false means the picName and
	 * picPath intent lists are used.
	 */
	boolean fromBBS=false;
	/**
	 * The only full decoded bitmap kept; it is recycled before each new decode, on the back key
	 * and in onDestroy.
	 */
	private Bitmap bitmap;
	private BitmapFactory.Options bitmapOptions;
	private ImageZoomView itemZoomView;
	private ImageZoomView bitmapView;//当前显示bitmap的视图
	private MyGallery gallery;
	private String title;
	private int size;
	private int pos;
	private ImageAdapter imageAdapter;
	private ArrayList<File> files;
	private TextView textView;
	private View changeRlayout;
	private Button downButton;
	private ZoomControls zoomCtrl;
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
	private int toShowIndex=0;//目前拟显示的图片索引(根据该索引变化，尽在确定后才显示之)
	private int showingIndex=-1;//目前已经显示的图片索引
	/**
	 * Placeholder camera image, shown on every page until its real bitmap is decoded and whenever
	 * decoding fails.
	 */
	private Drawable drawable;
	private File dir;
	private File picFile;
	private File cacheFile;
	private File destFile;
	private String pictureName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_newpic_datail);
		
		drawable=getResources().getDrawable(R.drawable.camera);
		changeRlayout=findViewById(R.id.changeRlayout);
		downButton=(Button)findViewById(R.id.pic_down);
		downButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The copy only runs with external storage mounted; the pictureDownload folder is
				// created on the first download.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) { 
					dir = new File(Environment.getExternalStorageDirectory()+File.separator+"pictureDownload");
					Log.e("tag", dir.getAbsolutePath());
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (!fromBBS) {
						destFile = new File(dir,pictureName+".jpg");
						Util.copyFile(picFile, destFile);
						
					} else {
						// The cache name is rebuilt from title and pos; after a handled selection,
						// pos is position+1, so this is the same file as files.get(position).
						cacheFile = new File(getCacheDir(),title+pos+".jpg");
						destFile = new File(dir, title+pos+".jpg");
						Util.copyFile(cacheFile, destFile);
					}
					Toast.makeText(PicDetailActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PicDetailActivity.this, "SDCard不存在", Toast.LENGTH_SHORT).show();
				}
			}
		});
		textView=(TextView)findViewById(R.id.pic_text);
		gallery=(MyGallery)findViewById(R.id.pic_gallery);
		files=new ArrayList<File>();	
		fromBBS=getIntent().getBooleanExtra("fromBBS", false);
		bitmapOptions=new BitmapFactory.Options();
		// The 16 KB decode buffer lives in the shared Options object, so every decode reuses it.
		bitmapOptions.inTempStorage=new byte[16*1024];
		title=getIntent().getStringExtra("title");		
		pos=getIntent().getIntExtra("pos", 1);
		System.out.println("######################"+title+"@"+pos);
		size=getIntent().getIntExtra("size", 1);
		// Builds the names title1.jpg to titleN.jpg, so list index i-1 matches zero-based gallery
		// position i-1; this list also sets the page count in both modes.
		for (int i = 1; i <=size; i++) {
			files.add(new File(getCacheDir(), title+i+".jpg"));
		}
		imageAdapter=new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);	
		// pos is one-based and gallery positions are zero-based, so pos 3 selects position 2.
		gallery.setSelection(pos-1);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					// The control bar and the zoom controls are each flipped on their own, so they
					// stay in step only if they start in the same state.
					if (changeRlayout.getVisibility()==View.VISIBLE) {
						changeRlayout.setVisibility(View.GONE);
					}
					else {
						changeRlayout.setVisibility(View.VISIBLE);
					}
					if (zoomCtrl.getVisibility()==View.VISIBLE) {
						zoomCtrl.setVisibility(View.GONE);
					}
					else {
						zoomCtrl.setVisibility(View.VISIBLE);
					}
				
			}		
			
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("tag", "OnItemSelected");
				// The latest selection is recorded at once, so a debounce thread started for an
				// older selection can see that it has been superseded.
				toShowIndex=position;
				final Handler handler= new Handler(){
					@Override
					public void handleMessage(Message msg) {
						
						if (showingIndex!=toShowIndex) {//两者不一致时才进行显示操作
							// The view showing the old bitmap gets the placeholder before the
							// recycle, so it never draws a recycled bitmap.
							if(bitmap!=null){
								if(bitmapView!=null){
									bitmapView.setImage(((BitmapDrawable)drawable).getBitmap());
								}
								bitmap.recycle();
								bitmap=null;								
							}
							showingIndex=toShowIndex;
							// getView stores each page's ImageZoomView as its view tag.
							itemZoomView=(ImageZoomView)view.getTag();
							itemZoomView.setMyGallery(gallery);
							if (!fromBBS) {
								ArrayList<String> picName=getIntent().getStringArrayListExtra("picName");
								ArrayList<String> picPath=getIntent().getStringArrayListExtra("picPath");
								pictureName=picName.get(position);
								picFile=new File(picPath.get(position));
							} else {
								picFile=files.get(position);
							}
							// The size is in MB; for example, a 300 KB file gives about 0.29 MB,
							// which setSampleSize maps to inSampleSize 4.
							float imgSize=picFile.length()/1024f/1024f;
							setSampleSize(imgSize);
							bitmap=BitmapFactory.decodeFile(picFile.getAbsolutePath(),bitmapOptions);
							// decodeFile returns null for a missing or undecodable file; the
							// placeholder is shown and bitmapView keeps its old value.
							if (bitmap==null) {
								itemZoomView.setImage(((BitmapDrawable)drawable).getBitmap());
							} else {
								itemZoomView.setImage(bitmap);
								bitmapView=itemZoomView;
							}
							// Converted back to one-based for the counter text and the download
							// file name.
							pos=position+1;
							textView.setText(pos+"/"+size);
							resetZoomState();
						}

					}
				};
				
				// Flinging through positions 2, 3 and 4 within 500 ms starts three threads; only
				// the thread for 4 still matches toShowIndex when it wakes, so only one decode
				// happens.
				Thread checkChange=new Thread(){
					public void run() {
						int myIndex=toShowIndex;
						try {
							//为了防止用户在手势期间的漫无目的切换，这里做了500ms的缓冲
							sleep(500);
							if (myIndex==toShowIndex) {
								//当前的选择索引和缓存的索引一致时，才告知其开始处理现场
								handler.sendEmptyMessage(0);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				};
				checkChange.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		changeRlayout.setVisibility(View.VISIBLE);
		// A pos beyond size sets the counter to size/size and resets pos and size to 1; the file
		// list and gallery were already built with the original size.
		if (pos>size) {
			textView.setText(size+"/"+size);
			pos=1;
			size=1;
		} else {
			textView.setText(pos+"/"+size);
		}
		
		// One ZoomState is shared by every page and by the touch listener, so zoom and pan apply
		// to whichever page is shown.
		mZoomState=new ZoomState();
		mZoomListener=new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		
		
		resetZoomState();
		
		zoomCtrl=(ZoomControls)findViewById(R.id.zoomCtrl);
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap adds 0.25 with no clamp, for example 1.0 to 1.25; notifyObservers makes
				// the views redraw.
				float zoom=mZoomState.getZoom();
				zoom=zoom+0.25f;
				mZoomState.setZoom(zoom);
				mZoomState.notifyObservers();
				
			}
			
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				float zoom=mZoomState.getZoom();
				zoom=zoom-0.25f;
				mZoomState.setZoom(zoom);
				mZoomState.notifyObservers();
				
			}
			
		});
	}

	/**
	 * 根据图片文件的大小缩放比例
	 * @param imgSize 图片大小(MB)
	 */
	private void setSampleSize(float imgSize){
		// Each step decodes at 1/n width and height; for example, 1.5 MB falls in the 1.2–2 band
		// and gives 10, and anything from 2 MB up gives 12.
		if (imgSize<0.06) {
			bitmapOptions.inSampleSize=1;
		} else if (imgSize>=0.06&&imgSize<0.12) {
			bitmapOptions.inSampleSize=2;
		} else if (imgSize>=0.12&&imgSize<0.18) {
			bitmapOptions.inSampleSize=3;
		} else if (imgSize>=0.18&&imgSize<0.5) {
			bitmapOptions.inSampleSize=4;
		} else if (imgSize>=0.5&&imgSize<0.8) {
			bitmapOptions.inSampleSize=6;
		} else if (imgSize>=0.8&&imgSize<1.2) {
			bitmapOptions.inSampleSize=8;
		} else if (imgSize>=1.2&&imgSize<2) {
			bitmapOptions.inSampleSize=10;
		} else {
			bitmapOptions.inSampleSize=12;
		}
	}
	
	/**
	 * Gives one page per entry in files; pages only ever get the placeholder here, and the
	 * selection handler sets the real bitmap.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ImageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return files.size();
		}
		
		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=inflater.inflate(R.layout.bbs_newpic_datail_item, null);
				// This writes the shared itemZoomView field; the handler sets it again from the
				// view tag before using it.
				itemZoomView=(ImageZoomView)convertView.findViewById(R.id.item_zoomView);
				convertView.setTag(itemZoomView);
			} else {
				itemZoomView=(ImageZoomView)convertView.getTag();
			}
			// A reused view is reset to the placeholder so it does not show another page's bitmap.
			itemZoomView.setImage(((BitmapDrawable)drawable).getBitmap());
			
			itemZoomView.setZoomState(mZoomState);
			itemZoomView.setMyGallery(gallery);
			itemZoomView.setOnTouchListener(mZoomListener);

			return convertView;
		}
	

	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap=null;
		}
		// Deletes every cache-directory file whose name ends in "jpg", which includes all the
		// title-index images this screen read.
		File path=getCacheDir();
		if (path.exists()) {
			File[] images=path.listFiles();
			for (int i = 0; i < images.length; i++) {
				if (images[i].getName().endsWith("jpg")) {
					images[i].delete();
				}
				
			}
		}
		super.onDestroy();	
	}
	
	private void resetZoomState(){
		// A pan of 0.5 on both axes centres the image, and zoom 1 shows it unscaled.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same order as the selection handler: placeholder first, then recycle; super still
			// handles the key, so back works as usual.
			if (bitmap!=null) {
				if(bitmapView!=null){
					bitmapView.setImage(((BitmapDrawable)drawable).getBitmap());
				}
				//此处必须手动回收下，要不然易出现oom
				bitmap.recycle();
				bitmap=null;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

}
