/*
 * Holds the app's process-wide state and is the entry point for startup, resources, theme values,
 * login and registration requests, request URLs, date formatting and user avatar loading. init()
 * must run after currentActivity is set, because initSystemParams reads the window metrics from
 * it. It then loads the background, text resources, a theme picked by the screen width just
 * measured, the log, the picture directory and the picture task queue, and finally fills faceList
 * with emoticon codes. Most state lives in public static fields that other classes read and write,
 * while the single instance keeps only the chosen language and the picture queue. Avatar lookups
 * read a cached file first and queue a download only when no cached bytes exist.
 */
package com.telreza.basic.android.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.bbs.BBSRegLogic;
import com.telreza.basic.android.logic.bbs.UserPicTask;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.PageInfo;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.logic.model.face.FaceGridInfo;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.threadpool.TaskQueue;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.FireTheme;
import org.json.JSONObject;
import com.telreza.basic.android.util.LogX;
import com.telreza.basic.android.util.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;

/**
 * 
 * <p/>FileName：LogicFace.java
 * <p/>Description: 控制代理类
 * 
 */
public class LogicFace {
	/**
	 * Built on the first getInstance call and never cleared, so every caller shares the same
	 * picQueue and language.
	 */
	private static LogicFace instance = null;
	
	//常用静态变量
	public static Context applicationContext = null;
	/**
	 * Screen size fields stay 0 until initSystemParams copies them from the display metrics.
	 */
	public static int screenWidth = 0;								//屏幕宽
	public static int screenHeight = 0;								//屏幕高
	/**
	 * Display density factor copied straight from DisplayMetrics.density.
	 */
	public static float density = 0;								//屏幕密度
	public static int homeTabCurrentScreen = 1;						// 当前在哪个TAB页
	public static Activity currentActivity = null;					// 当前Activity
	/**
	 * One Timer object shared by every class that schedules work through this field.
	 */
	public static Timer timer = new Timer();						// 全局计时器
	public static boolean sdCardIsExist = true;						// sdCard是否存在的全局变量
	/**
	 * Derived as width < height, so a square display counts as not vertical.
	 */
	public static boolean screenIsVertical = true;					// 当前屏幕是否为竖屏
	public static int marginValue = 0;								// 通用边界宽度
	public static String hBarNum = "5";
	public static String vBarNum = "5";
	public static boolean keyActionable = true;						// 键盘事件是否处理
	/**
	 * Scale factor for pictures inside pop-up menus; a plain static value that any class may
	 * change at run time.
	 */
	public static double ALERT_IMAGE_DENSITY = 0.6;		// 用于缩放弹出选单内图片的比例常量
	public static double IMAGE_DENSITY = 0.6;				// 用于缩放图片的比例常量
	public static int menuBarH = 0;
	public static int menuBarW = 0;
	public static int alertMenuH = 0;
	public static int alertMenuW = 0;
	public static boolean MENU_ACTION_ABLE = true;
	public static float marqueeX = 0;

	/**
	 * HashMap 缓存菜单图片， HashMap KEY = 图片名称 VALUE = 该图片Bitmap
	 */
	public static HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	public static HashMap<String,byte[]> pics=new HashMap<String,byte[]>();
	
	/**
	 * The four wallpaper fields below are assigned by initBackground.
	 */
	public static Drawable imageDrawableVertical = null;			// 垂直壁纸图片的 Drawable
	public static Drawable imageDrawableHorizontal = null;		// 水平壁纸图片的 Drawable
	public static Bitmap horizontalWallpaperBit = null;			// 水平壁纸图片Bitmap
	public static Bitmap verticalWallpaperBit = null;				// 垂直壁纸图片Bitmap
	public static Drawable horizontalWallpaper = null;			// 水平壁纸Drawable
	public static Drawable verticalWallpaper = null;				// 垂直壁纸Drawable

	//菜单项
	public static final int MENU_BBS_HOME = 0;						
	public static final int MENU_MESSAGE = 1;								
	public static final int MENU_SEARCH = 2;								
	public static final int MENU_ATTENTION = 3;								
	public static final int MENU_LOGIN = 4;							
	public static final int MENU_REGISTER = 5;						
	public static final int MENU_PERSONAL = 6;						
	public static final int MENU_ONLINE_USERS = 7;	
	public static final int MENU_BBS_STATISTICS = 8;			
	public static final int MENU_SETTINGS = 9;						
	public static final int MENU_UPGRADE = 10;						
	public static final int MENU_PREVIOUS = 11;					
	public static final int MENU_JUMP = 12;							
	public static final int MENU_LAST = 13;							
	public static final int MENU_REFRESH = 18;
	public static final int MENU_MORE = 20;					
	
	/**
	 * Static so the static theme getters can reach it; created lazily by those getters if init has
	 * not run yet.
	 */
	private static FireTheme theme;										//皮肤元素
	/**
	 * Remembered by setLanguage so reSetLanguage can apply the same locale again; null until
	 * setLanguage is called.
	 */
	private Locale language;										//当前语言
	
	/**
	 * Queue that runs UserPicTask downloads; created in init or lazily in addPicRequest.
	 */
	private TaskQueue picQueue=null;     								//图片的任务队列
	
	private LogicFace() {		
		
	}
	
	/**
	 * Singleton
	 */
	public static LogicFace getInstance(){
		// The check and the creation are not locked, so the first call is expected to come from a
		// single thread.
		if (instance == null)
			instance = new LogicFace();
		return instance;
	}

	/**
	 * The old log file is deleted on every start, even when logging is off; a LogX thread is
	 * started only if FusionField.isLogOpen is true.
	 */
	public static void initLog(){
		LogX.deleteFile();
		if(FusionField.isLogOpen){
			LogX log = new LogX();
			log.start();
		}
	}
	public void init() {
		// 获取当前系统屏幕宽、高
		initSystemParams();
		// 初始化背景图片
		initBackground();
		//初始化资源文件（文字）
		initResTexts();
		//初始化了皮肤
		initTheme();
		//初始化调试日志
		initLog();
		FileHelper.makeDir();
		//初始化任务队列,头像下载
		picQueue=new TaskQueue(4);
		//初始化表情
		faceList.put("{:1_159:}", new FaceGridInfo(R.drawable.face_loveliness, "{:1_159:}"));
		faceList.put("{:1_154:}", new FaceGridInfo(R.drawable.face_handshake, "{:1_154:}"));
		faceList.put("{:1_171:}", new FaceGridInfo(R.drawable.face_victory, "{:1_171:}"));
		faceList.put("{:1_165:}", new FaceGridInfo(R.drawable.face_sleepy, "{:1_165:}"));
		faceList.put("{:1_163:}", new FaceGridInfo(R.drawable.face_shutup, "{:1_163:}"));
		faceList.put("{:1_152:}", new FaceGridInfo(R.drawable.face_dizzy, "{:1_152:}"));
		faceList.put("{:1_151:}", new FaceGridInfo(R.drawable.face_curse, "{:1_151:}"));
		faceList.put("{:1_168:}", new FaceGridInfo(R.drawable.face_time, "{:1_168:}"));
		faceList.put("{:1_153:}", new FaceGridInfo(R.drawable.face_funk, "{:1_153:}"));
		faceList.put("{:1_157:}", new FaceGridInfo(R.drawable.face_kiss, "{:1_157:}"));
		faceList.put("{:1_149:}", new FaceGridInfo(R.drawable.face_call, "{:1_149:}"));
		faceList.put("{:1_156:}", new FaceGridInfo(R.drawable.face_hug, "{:1_156:}"));
		faceList.put("{:1_158:}", new FaceGridInfo(R.drawable.face_lol, "{:1_158:}"));
		faceList.put("{:1_150:}", new FaceGridInfo(R.drawable.face_cry, "{:1_150:}"));
		faceList.put("{:1_167:}", new FaceGridInfo(R.drawable.face_sweat, "{:1_167:}"));
		faceList.put("{:1_166:}", new FaceGridInfo(R.drawable.face_smile, "{:1_166:}"));
		faceList.put("{:1_148:}", new FaceGridInfo(R.drawable.face_biggrin, "{:1_148:}"));
		faceList.put("{:1_155:}", new FaceGridInfo(R.drawable.face_huffy, "{:1_155:}"));
		faceList.put("{:1_170:}", new FaceGridInfo(R.drawable.face_tongue, "{:1_170:}"));
		faceList.put("{:1_169:}", new FaceGridInfo(R.drawable.face_titter, "{:1_169:}"));
		faceList.put("{:1_160:}", new FaceGridInfo(R.drawable.face_mad, "{:1_160:}"));
		faceList.put("{:1_161:}", new FaceGridInfo(R.drawable.face_sad, "{:1_161:}"));
		faceList.put("{:1_162:}", new FaceGridInfo(R.drawable.face_shocked, "{:1_162:}"));
		faceList.put("{:1_164:}", new FaceGridInfo(R.drawable.face_shy, "{:1_164:}")); 
		
		// From here on the FaceGridInfo constructor takes the code first and the drawable second,
		// the reverse of the group above.
		faceList.put("{:5_258:}", new FaceGridInfo("{:5_258:}", R.drawable.iiyi_big_smile)); 
		faceList.put("{:5_276:}", new FaceGridInfo("{:5_276:}", R.drawable.iiyi_emu)); 
		faceList.put("{:5_277:}", new FaceGridInfo("{:5_277:}", R.drawable.iiyi_caresse)); 
		faceList.put("{:5_278:}", new FaceGridInfo("{:5_278:}", R.drawable.iiyi_lang_1)); 
		faceList.put("{:5_279:}", new FaceGridInfo("{:5_279:}", R.drawable.iiyi_bad_smile)); 
		faceList.put("{:5_282:}", new FaceGridInfo("{:5_282:}", R.drawable.iiyi_confus)); 
		faceList.put("{:5_283:}", new FaceGridInfo("{:5_283:}", R.drawable.iiyi_love)); 
		faceList.put("{:5_284:}", new FaceGridInfo("{:5_284:}", R.drawable.iiyi_angry)); 
		faceList.put("{:5_285:}", new FaceGridInfo("{:5_285:}", R.drawable.iiyi_lang_2)); 
		faceList.put("{:5_286:}", new FaceGridInfo("{:5_286:}", R.drawable.iiyi_jet)); 
		faceList.put("{:5_287:}", new FaceGridInfo("{:5_287:}", R.drawable.iiyi_ask)); 

		faceList.put("{:5_275:}", new FaceGridInfo("{:5_275:}", R.drawable.iiyi_sad)); 
		faceList.put("{:5_274:}", new FaceGridInfo("{:5_274:}", R.drawable.iiyi_clin_oeil)); 
		faceList.put("{:5_259:}", new FaceGridInfo("{:5_259:}", R.drawable.iiyi_glasses)); 
		faceList.put("{:5_260:}", new FaceGridInfo("{:5_260:}", R.drawable.iiyi_xd)); 
		faceList.put("{:5_261:}", new FaceGridInfo("{:5_261:}", R.drawable.iiyi_eye_up)); 
		faceList.put("{:5_263:}", new FaceGridInfo("{:5_263:}", R.drawable.iiyi_angel)); 
		faceList.put("{:5_264:}", new FaceGridInfo("{:5_264:}", R.drawable.iiyi_smile_1)); 
		faceList.put("{:5_265:}", new FaceGridInfo("{:5_265:}", R.drawable.iiyi_larme)); 
		faceList.put("{:5_268:}", new FaceGridInfo("{:5_268:}", R.drawable.iiyi_wave)); 
		faceList.put("{:5_269:}", new FaceGridInfo("{:5_269:}", R.drawable.iiyi_smile_2)); 
		faceList.put("{:5_271:}", new FaceGridInfo("{:5_271:}", R.drawable.iiyi_gun)); 
		faceList.put("{:5_273:}", new FaceGridInfo("{:5_273:}", R.drawable.iiyi_zzz)); 
		faceList.put("{:5_288:}", new FaceGridInfo("{:5_288:}", R.drawable.iiyi_hum)); 

		faceList.put("{:3_200:}", new FaceGridInfo("{:3_200:}", R.drawable.grap_13)); 
		faceList.put("{:3_201:}", new FaceGridInfo("{:3_201:}", R.drawable.grap_14)); 
		faceList.put("{:3_202:}", new FaceGridInfo("{:3_202:}", R.drawable.grap_15)); 
		faceList.put("{:3_203:}", new FaceGridInfo("{:3_203:}", R.drawable.grap_16)); 
		faceList.put("{:3_204:}", new FaceGridInfo("{:3_204:}", R.drawable.grap_17)); 
		faceList.put("{:3_205:}", new FaceGridInfo("{:3_205:}", R.drawable.grap_18)); 
		faceList.put("{:3_206:}", new FaceGridInfo("{:3_206:}", R.drawable.grap_19)); 
		faceList.put("{:3_207:}", new FaceGridInfo("{:3_207:}", R.drawable.grap_20)); 
		faceList.put("{:3_208:}", new FaceGridInfo("{:3_208:}", R.drawable.grap_21)); 
		faceList.put("{:3_209:}", new FaceGridInfo("{:3_209:}", R.drawable.grap_22)); 
		faceList.put("{:3_210:}", new FaceGridInfo("{:3_210:}", R.drawable.grap_23)); 
		
		faceList.put("{:3_188:}", new FaceGridInfo("{:3_188:}", R.drawable.grap_01)); 
		faceList.put("{:3_190:}", new FaceGridInfo("{:3_190:}", R.drawable.grap_03)); 
		faceList.put("{:3_199:}", new FaceGridInfo("{:3_199:}", R.drawable.grap_12)); 
		faceList.put("{:3_197:}", new FaceGridInfo("{:3_197:}", R.drawable.grap_10)); 
		faceList.put("{:3_195:}", new FaceGridInfo("{:3_195:}", R.drawable.grap_08)); 
		faceList.put("{:3_193:}", new FaceGridInfo("{:3_193:}", R.drawable.grap_06)); 
		faceList.put("{:3_191:}", new FaceGridInfo("{:3_191:}", R.drawable.grap_04)); 
		faceList.put("{:3_189:}", new FaceGridInfo("{:3_189:}", R.drawable.grap_02)); 
		faceList.put("{:3_198:}", new FaceGridInfo("{:3_198:}", R.drawable.grap_11)); 
		faceList.put("{:3_196:}", new FaceGridInfo("{:3_196:}", R.drawable.grap_09)); 
		faceList.put("{:3_194:}", new FaceGridInfo("{:3_194:}", R.drawable.grap_07)); 
		faceList.put("{:3_192:}", new FaceGridInfo("{:3_192:}", R.drawable.grap_05)); 
		faceList.put("{:3_211:}", new FaceGridInfo("{:3_211:}", R.drawable.grap_24)); 
		
		faceList.put("{:2_173:}", new FaceGridInfo("{:2_173:}", R.drawable.cool_02)); 
		faceList.put("{:2_180:}", new FaceGridInfo("{:2_180:}", R.drawable.cool_09)); 
		faceList.put("{:2_182:}", new FaceGridInfo("{:2_182:}", R.drawable.cool_11)); 
		faceList.put("{:2_184:}", new FaceGridInfo("{:2_184:}", R.drawable.cool_13)); 
		faceList.put("{:2_186:}", new FaceGridInfo("{:2_186:}", R.drawable.cool_15)); 
		
		faceList.put("{:2_174:}", new FaceGridInfo("{:2_174:}", R.drawable.cool_03)); 
		faceList.put("{:2_176:}", new FaceGridInfo("{:2_176:}", R.drawable.cool_05)); 
		faceList.put("{:2_172:}", new FaceGridInfo("{:2_172:}", R.drawable.cool_01)); 
		faceList.put("{:2_179:}", new FaceGridInfo("{:2_179:}", R.drawable.cool_08)); 
		faceList.put("{:2_181:}", new FaceGridInfo("{:2_181:}", R.drawable.cool_10)); 
		faceList.put("{:2_183:}", new FaceGridInfo("{:2_183:}", R.drawable.cool_12)); 
		faceList.put("{:2_185:}", new FaceGridInfo("{:2_185:}", R.drawable.cool_14)); 
		faceList.put("{:2_187:}", new FaceGridInfo("{:2_187:}", R.drawable.cool_16)); 
		faceList.put("{:2_175:}", new FaceGridInfo("{:2_175:}", R.drawable.cool_11)); 
		faceList.put("{:2_177:}", new FaceGridInfo("{:2_177:}", R.drawable.cool_06)); 
		faceList.put("{:2_178:}", new FaceGridInfo("{:2_178:}", R.drawable.cool_07)); 

		
		// Bracketed word codes share the same table and lookup as the numeric codes above.
		faceList.put("[眨眼]", new FaceGridInfo("[眨眼]", R.drawable.weibo_zayan)); 
		faceList.put("[微笑]", new FaceGridInfo("[微笑]", R.drawable.weibo_weixiao)); 
		faceList.put("[大笑]", new FaceGridInfo("[大笑]", R.drawable.weibo_daxiao)); 
		faceList.put("[笑脸]", new FaceGridInfo("[笑脸]", R.drawable.weibo_xiaolian)); 
		faceList.put("[白眼]", new FaceGridInfo("[白眼]", R.drawable.weibo_baiyan)); 
		faceList.put("[发怒]", new FaceGridInfo("[发怒]", R.drawable.weibo_fanu)); 
		faceList.put("[鼓掌]", new FaceGridInfo("[鼓掌]", R.drawable.weibo_guzhang)); 
		faceList.put("[偷笑]", new FaceGridInfo("[偷笑]", R.drawable.weibo_touxiao)); 
		faceList.put("[流泪]", new FaceGridInfo("[流泪]", R.drawable.weibo_liulei)); 
		faceList.put("[可爱]", new FaceGridInfo("[可爱]", R.drawable.weibo_keai)); 
		faceList.put("[晕]", new FaceGridInfo("[晕]", R.drawable.weibo_yun)); 
		faceList.put("[流汗]", new FaceGridInfo("[流汗]", R.drawable.weibo_liuhan)); 
		faceList.put("[发呆]", new FaceGridInfo("[发呆]", R.drawable.weibo_fadai)); 
		faceList.put("[害羞]", new FaceGridInfo("[害羞]", R.drawable.weibo_haixiu)); 
		faceList.put("[惊讶]", new FaceGridInfo("[惊讶]", R.drawable.weibo_jingya)); 
		faceList.put("[哈哈]", new FaceGridInfo("[哈哈]", R.drawable.weibo_haha)); 
		faceList.put("[色色]", new FaceGridInfo("[色色]", R.drawable.weibo_se)); 
		faceList.put("[酷]", new FaceGridInfo("[酷]", R.drawable.weibo_ku)); 
		faceList.put("[骷髅]", new FaceGridInfo("[骷髅]", R.drawable.weibo_kulou)); 
		faceList.put("[哈欠]", new FaceGridInfo("[哈欠]", R.drawable.weibo_haqian)); 
		faceList.put("[睡觉]", new FaceGridInfo("[睡觉]", R.drawable.weibo_shuijiao)); 
		faceList.put("[调皮]", new FaceGridInfo("[调皮]", R.drawable.weibo_tiaopi)); 
		faceList.put("[亲亲]", new FaceGridInfo("[亲亲]", R.drawable.weibo_qin)); 
		faceList.put("[疑问]", new FaceGridInfo("[疑问]", R.drawable.weibo_yiwen)); 
		faceList.put("[闭嘴]", new FaceGridInfo("[闭嘴]", R.drawable.weibo_bizui)); 
		faceList.put("[难过]", new FaceGridInfo("[难过]", R.drawable.weibo_nanguo)); 
		faceList.put("[冷汗]", new FaceGridInfo("[冷汗]", R.drawable.weibo_lenghan)); 
		faceList.put("[奋斗]", new FaceGridInfo("[奋斗]", R.drawable.weibo_fendou)); 
		faceList.put("[鄙视]", new FaceGridInfo("[鄙视]", R.drawable.weibo_bishi)); 
		faceList.put("[猪头]", new FaceGridInfo("[猪头]", R.drawable.weibo_zhu)); 
		faceList.put("[玫瑰]", new FaceGridInfo("[玫瑰]", R.drawable.weibo_rose)); 
		faceList.put("[桃心]", new FaceGridInfo("[桃心]", R.drawable.weibo_taoxin)); 
		faceList.put("[示爱]", new FaceGridInfo("[示爱]", R.drawable.weibo_shiai)); 
	}

	/**
	 * Reads the "setting" preferences in private mode (0). Missing values fall back to true, true,
	 * "10" and "18". A stored value that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void initSettingPreferences(Context context) {
		SharedPreferences setting = context.getSharedPreferences("setting",0);
		FusionField.PIC_DOWNLOAD = setting.getBoolean("preferences_pic_download", true);
		FusionField.PIC_GZIP = setting.getBoolean("preferences_pic_gzip", true);
		String listpage = setting.getString("preferences_listpageNum", "10");
		String fontSize = setting.getString("preferences_fontsize", "18");
		// Must run before the overwrite below. For example, if the current page size is 10 and the
		// stored value is 20, the content screen is flagged to reload with the new page size.
		if(FusionField.CONTENTPAGE_PERNUM != Integer.parseInt(listpage)){
			BBSContentActivity.isSettingPage = true;
		}
		FusionField.CONTENTPAGE_PERNUM = Integer.parseInt(listpage);
		FusionField.DEFAULT_FONT_SIZE = Integer.parseInt(fontSize);
		// Logs the loaded values at error level, so they show up under any log filter.
		Log.e("Main", FusionField.PIC_DOWNLOAD+","+FusionField.PIC_GZIP+","+FusionField.CONTENTPAGE_PERNUM+","+FusionField.DEFAULT_FONT_SIZE);
	}

	/**
	 *  获取当前系统屏幕宽、高
	 */
	public static void initSystemParams() {
		// currentActivity must already be set, or the getWindowManager call throws
		// NullPointerException.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		int tempWidth = displayMetrics.widthPixels;
		int tempHeight = displayMetrics.heightPixels;
		
		screenWidth = tempWidth;
		screenHeight = tempHeight;
		density = displayMetrics.density;
		// Example: 480x800 gives true and 800x480 gives false, and that result is fixed at the
		// moment of this call.
		screenIsVertical = (tempWidth < tempHeight);
		// The version name is read from the package through the current activity.
		FusionField.version = VersionUtils.getCurrentVersionName(currentActivity);
		
		// The user info query runs on every call, so calling this method again repeats the query.
		BBSLoginLogic.getInstance().queryUserInfoData();
		Log.e("##############################", "currentVersion: " + FusionField.version);
	}
	
	/**
	 * 初始化了皮肤
	 */
	private static void initTheme(){
		// Chooses the properties file by width. For example, a width of 720 loads theme_480, a
		// width of 320 loads the default file, and a width of 0 (before initSystemParams) also
		// loads the default file.
		theme = new FireTheme();
		String path = "textRes/theme.properties";
		if(screenWidth >= 480){
			path = "textRes/theme_480.properties";
		}
		theme.loadFile(path);
	}
	
	/**
	 * 从文件资源读取了应用中显示文字资源
	 */
	public static void initResTexts(){
		// Only one text resource file is loaded here, whatever the locale passed to setLanguage.
		ResManager.init("textRes/hws_zh.properties");
	}
	
	/**
	 * Both pairs are decoded from the same "bg" image, so the picture is loaded twice. The bitmap
	 * held in horizontalWallpaperBit backs verticalWallpaper and the other bitmap backs
	 * horizontalWallpaper; both show the same image either way.
	 */
	public void initBackground(){
		String wallpaper = "bg";
		if(horizontalWallpaperBit != null){
			horizontalWallpaperBit = null;
		}
		horizontalWallpaperBit =LogicFace.getBitmap(wallpaper);
		verticalWallpaper = new BitmapDrawable(horizontalWallpaperBit);
		
		String wallpaper1 = "bg";
		if(verticalWallpaperBit != null){
			verticalWallpaperBit = null;
		}
		verticalWallpaperBit = LogicFace.getBitmap(wallpaper1);
		horizontalWallpaper = new BitmapDrawable(verticalWallpaperBit);
	}
	
	/**
	 * Decodes the menu_bar image twice only to record its size, then recycles both bitmaps, so
	 * just the four size fields remain. If getBitmap returns null, the getHeight call throws.
	 */
	public static void initMenuWH(){
		Bitmap menuBarBt = null;
		Bitmap alertMenuBt = null;
		Log.e("^^^^^^^^^^^^^^^^^^^^^^^", "getMenuWH");
		menuBarBt = LogicFace.getBitmap("menu_bar");
		alertMenuBt = LogicFace.getBitmap("menu_bar");
		menuBarH = menuBarBt.getHeight();
		menuBarW = menuBarBt.getWidth();
		alertMenuH = alertMenuBt.getHeight();
		alertMenuW = alertMenuBt.getWidth();
		menuBarBt.recycle();
		alertMenuBt.recycle();
	}
	
	/**
	 * Cache lookup keyed by image name: the first request decodes the image and stores it, and
	 * later requests return the same Bitmap object. A null result is stored too, and since
	 * containsKey then returns true, that name is never decoded again.
	 */
	public static Bitmap getMenuBitmap(String name) {
		Bitmap temp = null;
		if (imageMap.containsKey(name)) {
			temp = imageMap.get(name);
		} else {
			temp = LogicFace.getBitmap(name);
			imageMap.put(name, temp);
			Log.e("BITMAP", "menu" + name);
		}
		return temp;
	}
	
	/**
	 * 获取Bitmap
	 * @param name 图片名称
	 */
	public static Bitmap getBitmap(String name){
		// Every call goes to ResManager with no caching; use getMenuBitmap when the same image is
		// needed again and again.
		return ResManager.loadImageResource(name);
	}

	/**
	 * 获取资源包中的词条
	 * @param key 词条的key值
	 */
	public static String getText(String key){
		return ResManager.getText(key);
	}

	/**
	 * 获取皮肤配置值
	 */
	public static String getThemeValue(String key){
		// Loads the theme on first use, so callers do not depend on init having run. The file
		// chosen then depends on whatever screenWidth holds at that moment.
		if(null == theme){
			initTheme();
		}
		return theme.getStringProperty(key);
	}
	
	/**
	 * 获取皮肤配置值
	 */
	public static int getThemeIntValue(String key){
		if(null == theme){
			initTheme();
		}
		return theme.getIntProperty(key);
	}
	
	/**
	 * Same as the one-argument version, but passes def through so the theme can return it when the
	 * key is absent.
	 */
	public static int getThemeIntValue(String key,int def){
		if(null == theme){
			initTheme();
		}
		return theme.getIntProperty(key,def);
	}
	
	/**
	 * The credentials are stored in BBSLoginLogic's static fields before the request is sent, so
	 * they are already set when the response is handled.
	 */
	public static void sendLoginReq(String userId, String passwd){
		BBSLoginLogic.username = userId;
		BBSLoginLogic.password = passwd;
		BBSLoginLogic.getInstance().sendLoginRequest(userId,passwd);
	}
	
	public static void sendRegReq(String username, String password, String phonenumber){
		BBSRegLogic.getInstance().sendRegRequest(username, password, phonenumber);
	}
	
	public static void sendAuthReq(String uid, String mobile, String authcode){
		BBSRegLogic.getInstance().sendAuthRequest(uid, mobile, authcode);
	}
	
	public static void sendRetryReq(String username, String usermobile){
		BBSRegLogic.getInstance().sendRetryRequest(username, usermobile);
	}
	
	/**
	 * 设置全局语言
	 * @param context
	 * @param local
	 */
	public void setLanguage(Context context, Locale local){
		// Sets the locale on the shared Configuration and pushes it with updateConfiguration so
		// later resource lookups through this context use it. The locale is also kept in language
		// for reSetLanguage.
		Resources resources = context.getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
		config.locale = local;
		language = local;
		resources.updateConfiguration(config, dm);
	}
	
	/**
	 * 重新设置全局语言
	 * @param context
	 */
	public void reSetLanguage(Context context){
		Resources resources = context.getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
		// If setLanguage was never called, language is null and that null is written into the
		// configuration.
		config.locale = language; // 当前语言
		resources.updateConfiguration(config, dm);
	}
	
	/**
	 * 显示toast提示框
	 * @param msgResId
	 */
	public void showToast(int msgResId){
		// Uses currentActivity as the context, so it needs a live current activity; the message
		// resource id is shown for Toast.LENGTH_LONG.
		Toast.makeText(currentActivity, msgResId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 根据参数返回请求的URL
	 * @param parameters
	 */
	public String getBBSServiceURL(String parameters){
		// With serviceRedirect on, parameters are appended directly to the base path. Otherwise
		// they follow an action query key, so "list" becomes the value of action and any
		// "&key=value" pairs become further query parameters.
		String result = "";
		if(FusionField.serviceRedirect){
			result = "http://www.medforum.example/med/mob3/" + parameters;
		}else{
			result = "http://www.medforum.example/med/mob3/?action=" + parameters;
		}
		return result;
	}
	
	/**
	 * 获取各个翻页请求的参数
	 * @param pageNum 请求页号
	 * @return  &pg=2&st=11&pp=10
	 */
	public String getPageReqParam(int pageNum, int start){
		// Example: page 3, start 21, and CONTENTPAGE_PERNUM 20 give "&pg=3&st=21&pp=20". The page
		// size always comes from the current setting, not from the caller.
		return "&pg=" + pageNum + "&st=" + start + 
				"&pp=" + FusionField.CONTENTPAGE_PERNUM;
	}
	
	/**
	 * 依据json拆出PageInfo信息
	 * @param json
	 */
	public PageInfo parsePageInfo(JSONObject json){
		// optInt never throws on a missing key. total defaults to 1, while start and perSize
		// default to 0. A null json throws NullPointerException.
		PageInfo pageInfo = new PageInfo();
		pageInfo.total = json.optInt("total", 1);
		pageInfo.start = json.optInt("start");
		pageInfo.perSize = json.optInt("ppp");
		return pageInfo;
	}
	
	/**
	 * 由秒数String获取Date
	 * @param time
	 */
	public Date parseDate(String time){
		// The input is seconds since the epoch, so it is multiplied into milliseconds: "60"
		// becomes 60000 ms, one minute past the epoch. A null or non-numeric string throws
		// NumberFormatException.
		return new Date(Long.parseLong(time) * 1000L);
	}
	
	/**
	 * 获取日期字符串
	 * @param date
	 */
	public String getDateString(Date date){
		// Gives date and time to the second; getRegeditString2 gives the date only.
		return Date2String(date);
	}
	
	public String getRegeditString2(Date date){
		// A new formatter is built on each call, using the default locale and time zone, so no
		// formatter state is shared between threads.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		return simple.format(date);
	}
	
	private static String Date2String(Date date){
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simple.format(date);
	}
	
	/**
	 * 增加一个下载用户图片的请求
	 * @param task
	 */
	public void addPicRequest(UserPicTask task){
		// Lets downloads be queued even if init has not run yet.
		if(picQueue==null){
			picQueue=new TaskQueue(4);
		}
		picQueue.addTask(task);
	}
	
	/**
	 * Does nothing for a null or empty author id. Otherwise it tries to read the cached avatar
	 * file named after the id. When bytes are found, it posts message 301 with the info object to
	 * updateHandler, which must be non-null. When the file is missing or empty, it queues a
	 * UserPicTask to fetch the picture.
	 */
	public void getBBSInfoIcon(BBSInfo bbsInfo) {
		Log.i("==getBBSInfoIcon==", "info.authorid="+bbsInfo.authorid);
		if (bbsInfo.authorid == null || "".equals(bbsInfo.authorid)) {
		} else {
			byte[] bytes = FileHelper.readFilebytes(FusionField.USERPIC_PATH
					+ bbsInfo.authorid);
			if (bytes != null && bytes.length != 0) {
				bbsInfo.userPicData = bytes;
				bbsInfo.updateHandler.sendMessage(bbsInfo.updateHandler
						.obtainMessage(301, bbsInfo));
			} else {
				UserPicTask task = new UserPicTask(bbsInfo);
				LogicFace.getInstance().addPicRequest(task);
			}
		}
	}
	
	/**
	 * Same flow as getBBSInfoIcon, but for PostInfo: it fills iconData instead of userPicData and
	 * posts the same message code 301.
	 */
	public void getPostInfoIcon(PostInfo postInfo) {
		Log.i("==getPostInfoIcon==", "info.authorId="+postInfo.authorId);
		if (postInfo.authorId == null || "".equals(postInfo.authorId)) {
		} else {
			byte[] bytes = FileHelper.readFilebytes(FusionField.USERPIC_PATH
					+ postInfo.authorId);
			if (bytes != null && bytes.length != 0) {
				postInfo.iconData = bytes;
				postInfo.updateHandler.sendMessage(postInfo.updateHandler
						.obtainMessage(301, postInfo));
			} else {
				UserPicTask task = new UserPicTask(postInfo);
				LogicFace.getInstance().addPicRequest(task);
			}
		}
	}
	
	//表情部分
	public static Hashtable<String, FaceGridInfo> faceList = new Hashtable<String, FaceGridInfo>();
	
}
