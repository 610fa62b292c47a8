/*
 * Binds each UserInfo to a row holding an avatar and two marquee text views, and tracks one
 * selected row so only that row's text scrolls. getView inflates a row once, scales it by
 * LogicFace.density, applies theme sizes through setTextSize and then reuses it through its tag.
 * Avatars are decoded from the user's picture bytes and kept in map by uid for later redraws. The
 * activity sets the selected index, and getView clamps it into range on each call.
 */
package com.telreza.basic.android.ui.bbs.user;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.UserInfo;
import com.telreza.basic.android.ui.base.MarqueeTextView;
import com.telreza.basic.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnlineUserAdaper extends BaseAdapter {

    /** 选中位置 */
    private int selectedPosition = -1;
    /**
     * Row whose marquee was started last; drawing that same row again restores the shared scroll
     * offset instead of only recording it.
     */
    private int lastSelectedPosition = -1;
    /**
     * Holds the activity's own list instance, so rows appended there appear after
     * notifyDataSetChanged even without updateData.
     */
    private ArrayList<Object> items;
    private OnlineUserActivity mContext;
    MarqueeTextView mNameView;
    MarqueeTextView mCompanyView;
    /**
     * Decoded avatars keyed by uid; a key mapped to null counts as missing and is decoded again.
     */
    public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

    private static final int ICON_SIZE = 48;
    private static final int HALF = 2;
    private static final int PROGRESS_HEIGHT = 68;

    /** 构造函数 */
    public OnlineUserAdaper(OnlineUserActivity c, ArrayList<Object> data) {
        this.mContext = c;
        if (data == null) {
            items = new ArrayList<Object>();
        } else {
            items = data;
        }
    }

    /** 更新数据 */
    public void updateData(ArrayList<Object> data) {
        items = data;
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
        UserInfo sub = (UserInfo) getItem(position);
        if (convertView == null) {
            // holder and the two layout-param fields are instance fields that setTextSize reads,
            // so they have to be assigned for this row before that call below.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bbs_online_user_item, parent, false);
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.sublistinfo);
            ViewGroup.LayoutParams infolayoutParams = holder.itemLayout.getLayoutParams();
            if (infolayoutParams != null) {
                infolayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                // Row height in pixels is 68 scaled by density and truncated, e.g. 68 * 1.5 = 102.
                infolayoutParams.height = (int) (PROGRESS_HEIGHT * LogicFace.density);
                holder.itemLayout.setLayoutParams(infolayoutParams);
            }
            holder.mViewIcon = (ImageView) convertView.findViewById(R.id.sublist_info_icon);
            holder.mNameText = (MarqueeTextView) convertView.findViewById(R.id.sublist_info_name);
            holder.mStatus = (MarqueeTextView) convertView.findViewById(R.id.sublist_info_company);
            // 修改大小
            iconLayoutParams = (ViewGroup.MarginLayoutParams) holder.mViewIcon.getLayoutParams();
            // The icon is 48 scaled by density on both sides, e.g. 72 pixels at density 1.5.
            iconLayoutParams.height = (int) (LogicFace.density * ICON_SIZE);
            iconLayoutParams.width = (int) (LogicFace.density * ICON_SIZE);
            holder.mViewIcon.setLayoutParams(iconLayoutParams);
            companyLayoutParams = (ViewGroup.MarginLayoutParams) holder.mStatus.getLayoutParams();
            setTextSize();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name width is half the screen width with integer division, so 480 and 481 both give 240.
        holder.mNameText.setWidth(LogicFace.screenWidth / HALF);
        if (null == sub) {
            holder.mNameText.setText("");
            holder.mStatus.setText("");
        } else {
            holder.mNameText.init(sub.userName, LogicFace.screenWidth / HALF, true);
            // 判断图片缓存中是否存在本次需要的图片数据，如果存在，直接显示到屏幕上
            if (map.containsKey(sub.uid) && map.get(sub.uid) != null) {
                holder.mViewIcon.setImageBitmap(map.get(sub.uid));
            } else {
                // 从数据缓存中获取图片数据，加载到图片上来
                if (sub.picData != null) {
                    Bitmap image = Util.bytesToBimap(sub.picData);
                    holder.mViewIcon.setImageBitmap(image);
                    holder.mViewIcon.setBackgroundResource(R.layout.manager_border);
                    map.put(sub.uid, image);
                } else {
                    holder.mViewIcon.setImageResource(R.drawable.icon_author);
                }
            }
        }
        // 重置数据越界
        if (selectedPosition < 0) {
            setSelectedPosition(0);
        }

        int size = getCount();
        if (selectedPosition >= size) {
            setSelectedPosition(size - 1);
        }

        if (position == selectedPosition) {

            // A newly selected row is only recorded; a repeat draw of that row restores the shared
            // LogicFace.marqueeX offset before scrolling resumes.
            if (lastSelectedPosition != selectedPosition) {
                lastSelectedPosition = selectedPosition;
            } else {
                holder.mNameText.setScrollX(LogicFace.marqueeX);
                holder.mStatus.setScrollX(LogicFace.marqueeX);
            }
            holder.mNameText.startScroll();
            holder.mStatus.startScroll();
            mNameView = holder.mNameText;
            mCompanyView = holder.mStatus;
        } else {
            holder.mNameText.stopScroll();
            holder.mStatus.stopScroll();
        }
        return convertView;
    }

    /** 设置选中位置 */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** 获取选中位置 */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ViewHolder {
        ImageView mViewIcon;
        MarqueeTextView mNameText;
        UserInfo sublistItem;
        FrameLayout itemLayout;
        MarqueeTextView mStatus;
    }

    // 定义一个ViewHolder
    ViewHolder holder;
    ViewGroup.MarginLayoutParams iconLayoutParams;
    ViewGroup.MarginLayoutParams companyLayoutParams;
    ViewGroup.MarginLayoutParams testIconLayoutParams;
    ViewGroup.MarginLayoutParams titleLayoutParams;
    ViewGroup.MarginLayoutParams forceIconLayoutParams;

    // 修改字体大小表情大小
    public void setTextSize() {
        // Expects holder, iconLayoutParams and companyLayoutParams to belong to the row just
        // inflated; each margin and text size is read from the theme by key.
        if (iconLayoutParams != null) {
            iconLayoutParams.leftMargin = LogicFace.getThemeIntValue("sublist.leftMargin.size");
            iconLayoutParams.rightMargin = LogicFace.getThemeIntValue("sublist.rightMargin.size");
            holder.mViewIcon.setLayoutParams(iconLayoutParams);
        }
        holder.mNameText.setTextSize(LogicFace.getThemeIntValue("sublist.name.size"));
        holder.mStatus.setTextSize(LogicFace.getThemeIntValue("sublist.company.size"));
        if (companyLayoutParams != null) {
            companyLayoutParams.topMargin = LogicFace.getThemeIntValue("sublist.company.topMargin.size");
        }
        holder.mStatus.setLayoutParams(companyLayoutParams);
    }
}
