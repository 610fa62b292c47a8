/*
 * Builds a fixed list of emoticon entries and serves them to an Android grid view, pairing each
 * text code with a drawable resource. The constructor picks one set of entries from a flag and a
 * page index. The adapter methods then expose that list by position, and getView turns each entry
 * into a cell showing its image. Once the constructor has built the list, no shown code adds to it
 * or removes from it, so the item count stays the same for the adapter's whole life.
 */
package com.telreza.basic.android.ui.bbs.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.model.face.FaceGridInfo;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	
	/**
	 * Set at the very end of the constructor from the context's layout inflater service; getView
	 * uses it whenever no recycled cell is supplied.
	 */
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * Grid position equals list index, so the order of the add calls below is the order the cells
	 * appear on screen.
	 */
	private List<FaceGridInfo> list;

	/**
	 * When isbbs is true, pager selects a page of brace-style codes: page 0 and page 1 have 24
	 * entries each, and page 2 has 16. Any other pager value adds nothing, so getCount returns 0
	 * and the grid is empty. When isbbs is false, pager is ignored and the 33 bracket-style text
	 * codes are used instead.
	 */
	public GridAdapter(Context context, boolean isbbs, int pager) {
		this.context = context;
		this.list = new ArrayList<FaceGridInfo>();
		// Each branch only appends to the list, so the entries keep their listed order and
		// positions 0, 1, 2 and so on map directly onto these lines.
		if(isbbs) {
			if(pager == 0) {
				list.add(new FaceGridInfo("{:1_159:}", R.drawable.face_loveliness));
				list.add(new FaceGridInfo("{:1_154:}", R.drawable.face_handshake));
				list.add(new FaceGridInfo("{:1_171:}", R.drawable.face_victory));
				list.add(new FaceGridInfo("{:1_165:}", R.drawable.face_sleepy));
				list.add(new FaceGridInfo("{:1_163:}", R.drawable.face_shutup));
				list.add(new FaceGridInfo("{:1_152:}", R.drawable.face_dizzy));
				list.add(new FaceGridInfo("{:1_151:}", R.drawable.face_curse));
				list.add(new FaceGridInfo("{:1_168:}", R.drawable.face_time));
				list.add(new FaceGridInfo("{:1_153:}", R.drawable.face_funk));
				list.add(new FaceGridInfo("{:1_157:}", R.drawable.face_kiss));
				list.add(new FaceGridInfo("{:1_149:}", R.drawable.face_call));
				list.add(new FaceGridInfo("{:1_156:}", R.drawable.face_hug));
				list.add(new FaceGridInfo("{:1_158:}", R.drawable.face_lol));
				list.add(new FaceGridInfo("{:1_150:}", R.drawable.face_cry));
				list.add(new FaceGridInfo("{:1_167:}", R.drawable.face_sweat));
				list.add(new FaceGridInfo("{:1_166:}", R.drawable.face_smile));
				list.add(new FaceGridInfo("{:1_148:}", R.drawable.face_biggrin));
				list.add(new FaceGridInfo("{:1_155:}", R.drawable.face_huffy));
				list.add(new FaceGridInfo("{:1_170:}", R.drawable.face_tongue));
				list.add(new FaceGridInfo("{:1_169:}", R.drawable.face_titter));
				list.add(new FaceGridInfo("{:1_160:}", R.drawable.face_mad));
				list.add(new FaceGridInfo("{:1_161:}", R.drawable.face_sad));
				list.add(new FaceGridInfo("{:1_162:}", R.drawable.face_shocked));
				list.add(new FaceGridInfo("{:1_164:}", R.drawable.face_shy));
			} else if (pager == 1) {
				list.add(new FaceGridInfo("{:3_200:}", R.drawable.grap_13));
				list.add(new FaceGridInfo("{:3_201:}", R.drawable.grap_14));
				list.add(new FaceGridInfo("{:3_202:}", R.drawable.grap_15));
				list.add(new FaceGridInfo("{:3_203:}", R.drawable.grap_16));
				list.add(new FaceGridInfo("{:3_204:}", R.drawable.grap_17));
				list.add(new FaceGridInfo("{:3_205:}", R.drawable.grap_18));
				list.add(new FaceGridInfo("{:3_206:}", R.drawable.grap_19));
				list.add(new FaceGridInfo("{:3_207:}", R.drawable.grap_20));
				list.add(new FaceGridInfo("{:3_208:}", R.drawable.grap_21));
				list.add(new FaceGridInfo("{:3_209:}", R.drawable.grap_22));
				list.add(new FaceGridInfo("{:3_210:}", R.drawable.grap_23));
				list.add(new FaceGridInfo("{:3_188:}", R.drawable.grap_01));
				list.add(new FaceGridInfo("{:3_190:}", R.drawable.grap_03));
				list.add(new FaceGridInfo("{:3_199:}", R.drawable.grap_12));
				list.add(new FaceGridInfo("{:3_197:}", R.drawable.grap_10));
				list.add(new FaceGridInfo("{:3_195:}", R.drawable.grap_08));
				list.add(new FaceGridInfo("{:3_193:}", R.drawable.grap_06));
				list.add(new FaceGridInfo("{:3_191:}", R.drawable.grap_04));
				list.add(new FaceGridInfo("{:3_189:}", R.drawable.grap_02));
				list.add(new FaceGridInfo("{:3_198:}", R.drawable.grap_11));
				list.add(new FaceGridInfo("{:3_196:}", R.drawable.grap_09));
				list.add(new FaceGridInfo("{:3_194:}", R.drawable.grap_07));
				list.add(new FaceGridInfo("{:3_192:}", R.drawable.grap_05));
				list.add(new FaceGridInfo("{:3_211:}", R.drawable.grap_24));
			} else if (pager == 2) {
				list.add(new FaceGridInfo("{:2_173:}", R.drawable.cool_02));
				list.add(new FaceGridInfo("{:2_180:}", R.drawable.cool_09));
				list.add(new FaceGridInfo("{:2_182:}", R.drawable.cool_11));
				list.add(new FaceGridInfo("{:2_184:}", R.drawable.cool_13));
				list.add(new FaceGridInfo("{:2_186:}", R.drawable.cool_15));
				list.add(new FaceGridInfo("{:2_174:}", R.drawable.cool_03));
				list.add(new FaceGridInfo("{:2_176:}", R.drawable.cool_05));
				list.add(new FaceGridInfo("{:2_172:}", R.drawable.cool_01));
				list.add(new FaceGridInfo("{:2_179:}", R.drawable.cool_08));
				list.add(new FaceGridInfo("{:2_181:}", R.drawable.cool_10));
				list.add(new FaceGridInfo("{:2_183:}", R.drawable.cool_12));
				list.add(new FaceGridInfo("{:2_185:}", R.drawable.cool_14));
				list.add(new FaceGridInfo("{:2_187:}", R.drawable.cool_16));
				list.add(new FaceGridInfo("{:2_175:}", R.drawable.cool_11));
				list.add(new FaceGridInfo("{:2_177:}", R.drawable.cool_06));
				list.add(new FaceGridInfo("{:2_178:}", R.drawable.cool_07));
			} 
		} else {
			list.add(new FaceGridInfo("[眨眼]", R.drawable.weibo_zayan));
			list.add(new FaceGridInfo("[微笑]", R.drawable.weibo_weixiao));
			list.add(new FaceGridInfo("[大笑]", R.drawable.weibo_daxiao));
			list.add(new FaceGridInfo("[笑脸]", R.drawable.weibo_xiaolian));
			list.add(new FaceGridInfo("[白眼]", R.drawable.weibo_baiyan));
			list.add(new FaceGridInfo("[发怒]", R.drawable.weibo_fanu));
			list.add(new FaceGridInfo("[鼓掌]", R.drawable.weibo_guzhang));
			list.add(new FaceGridInfo("[偷笑]", R.drawable.weibo_touxiao));
			list.add(new FaceGridInfo("[流泪]", R.drawable.weibo_liulei));
			list.add(new FaceGridInfo("[可爱]", R.drawable.weibo_keai));
			list.add(new FaceGridInfo("[晕]", R.drawable.weibo_yun));
			list.add(new FaceGridInfo("[流汗]", R.drawable.weibo_liuhan));
			list.add(new FaceGridInfo("[发呆]", R.drawable.weibo_fadai));
			list.add(new FaceGridInfo("[害羞]", R.drawable.weibo_haixiu));
			list.add(new FaceGridInfo("[惊讶]", R.drawable.weibo_jingya));
			list.add(new FaceGridInfo("[哈哈]", R.drawable.weibo_haha));
			list.add(new FaceGridInfo("[色色]", R.drawable.weibo_se));
			list.add(new FaceGridInfo("[酷]", R.drawable.weibo_ku));
			list.add(new FaceGridInfo("[骷髅]", R.drawable.weibo_kulou));
			list.add(new FaceGridInfo("[哈欠]", R.drawable.weibo_haqian));
			list.add(new FaceGridInfo("[睡觉]", R.drawable.weibo_shuijiao));
			list.add(new FaceGridInfo("[调皮]", R.drawable.weibo_tiaopi));
			list.add(new FaceGridInfo("[亲亲]", R.drawable.weibo_qin));
			list.add(new FaceGridInfo("[疑问]", R.drawable.weibo_yiwen));
			list.add(new FaceGridInfo("[闭嘴]", R.drawable.weibo_bizui));
			list.add(new FaceGridInfo("[难过]", R.drawable.weibo_nanguo));
			list.add(new FaceGridInfo("[冷汗]", R.drawable.weibo_lenghan));
			list.add(new FaceGridInfo("[奋斗]", R.drawable.weibo_fendou));
			list.add(new FaceGridInfo("[鄙视]", R.drawable.weibo_bishi));
			list.add(new FaceGridInfo("[猪头]", R.drawable.weibo_zhu));
			list.add(new FaceGridInfo("[玫瑰]", R.drawable.weibo_rose));
			list.add(new FaceGridInfo("[桃心]", R.drawable.weibo_taoxin));
			list.add(new FaceGridInfo("[示爱]", R.drawable.weibo_shiai));
		}
		// Fetched only after the list is filled; getView depends on it being non-null, so the
		// adapter must be constructed before any view is requested.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the size of the fixed list, for example 16 for bbs page 2 or 0 for an unknown page.
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * Delegates to List.get, so a position outside 0 to getCount() minus one throws
	 * IndexOutOfBoundsException.
	 */
	public FaceGridInfo getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position itself is used as the id; this is stable because the list contents never change
	 * after construction.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Follows the holder pattern. Only a new cell pays for inflation and the findViewById lookup,
	 * while recycled cells reuse the ImageView cached in their tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if(convertView == null) {
			// Inflated with no parent, so the cell is not attached here; the grid adds the
			// returned view itself.
			convertView = mInflater.inflate(R.layout.face_grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView)convertView.findViewById(R.id.itemImage);
			// Storing the holder as the tag is what lets the else branch recover the ImageView
			// from a recycled convertView without searching the layout again.
			convertView.setTag(holder);
		} else {
			holder = (GridHolder)convertView.getTag();
		}
		FaceGridInfo faceInfo = list.get(position);
		if(faceInfo != null) {
			// The drawable resource id given to the constructor for this position is applied,
			// replacing whatever image a recycled cell showed before.
			holder.appImage.setImageResource(list.get(position).getFaceImage());
		}
		return convertView;
	}
	
	/**
	 * Created once per inflated cell and kept as that view's tag; getView reads appImage from it.
	 */
	private class GridHolder {
		ImageView appImage;
		String key;
	}
}
