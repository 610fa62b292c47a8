/*
 * Shows the chosen pictures with a thumbnail, a note, an upload state, a delete button and a
 * re-upload button. Thumbnails are decoded once per path into the thumbs map and kept until
 * release recycles them. Both buttons of every row share this adapter as their click listener and
 * carry the row position in their tag, so onClick reports the button and the row to the
 * PicActionListener.
 */
package com.telreza.basic.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.bean.PicItem;
import com.telreza.basic.android.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已选择图片的列表：缩略图、说明、上传状态，删除和重新上传按钮
 */
public class PicUploadAdapter extends BaseAdapter implements View.OnClickListener {
	/** 缩略图的边长(px) */
	private static final int THUMB_SIZE = 120;

	/**
	 * Created once from the context; every row inflates through it.
	 */
	private final LayoutInflater inflater;
	private final List<PicItem> items;
	private final PicActionListener listener;
	/** 已解码的缩略图，按图片路径缓存，release时回收 */
	private final Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();

	public PicUploadAdapter(Context context, List<PicItem> items, PicActionListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_common_pic_show_layout, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.adapter_common_pic_show_layout_iv);
			holder.note = (TextView) convertView.findViewById(R.id.adapter_common_pic_show_layout_tv);
			holder.state = (TextView) convertView.findViewById(R.id.adapter_common_pic_show_layout_state_tv);
			holder.delete = (Button) convertView.findViewById(R.id.adapter_common_pic_show_layout_btn);
			holder.reUpload = (Button) convertView.findViewById(R.id.adapter_common_pic_re_upload_btn);
			// Listeners are attached only when a row is inflated; the position they report comes
			// from the tags reset on each bind.
			holder.delete.setOnClickListener(this);
			holder.reUpload.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PicItem item = items.get(position);
		// The thumbnail comes from bigPicPath; a null path gives a null bitmap, which clears the
		// old image on a reused row.
		holder.image.setImageBitmap(thumb(item.bigPicPath));
		// The note line shows centerPicPath.
		holder.note.setText(item.centerPicPath);
		// uploadState 0 is failed and shows re-upload, 1 is done, and any other value counts as
		// uploading; re-upload is hidden in the last two cases.
		switch (item.uploadState) {
		case 0:
			holder.state.setText(R.string.pic_upload_state_fail);
			holder.reUpload.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.state.setText(R.string.pic_upload_state_done);
			holder.reUpload.setVisibility(View.GONE);
			break;
		default:
			holder.state.setText(R.string.pic_upload_state_uploading);
			holder.reUpload.setVisibility(View.GONE);
			break;
		}
		// Tags are set on every bind because the row may have held another position before.
		holder.delete.setTag(position);
		holder.reUpload.setTag(position);
		return convertView;
	}

	/**
	 * Returns the cached bitmap for the path, decoding it again when absent or recycled. A null
	 * decode result is stored too and retried on the next bind.
	 */
	private Bitmap thumb(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = thumbs.get(path);
		if (bitmap == null || bitmap.isRecycled()) {
			// Decoded through BitmapUtil with 120 px for both size arguments.
			bitmap = BitmapUtil.decodeFile(THUMB_SIZE, THUMB_SIZE, path);
			thumbs.put(path, bitmap);
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// Ignored when there is no listener or the tag is not an Integer position.
		if (listener != null && v.getTag() instanceof Integer) {
			listener.onPicAction(v, (Integer) v.getTag());
		}
	}

	/**
	 * 回收缩略图，页面关闭时调用
	 */
	public void release() {
		// Recycles each live bitmap once and empties the map, so a later bind decodes again.
		for (Bitmap bitmap : thumbs.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		thumbs.clear();
	}

	/**
	 * Caches the five child views of one row so each bind touches them directly.
	 */
	static final class ViewHolder {
		ImageView image;
		TextView note;
		TextView state;
		Button delete;
		Button reUpload;
	}
}
