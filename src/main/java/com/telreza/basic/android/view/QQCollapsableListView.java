/*
 * Keeps a header pinned over an expandable list, showing the expanded group whose rows are at the
 * top. The list registers itself as its own scroll listener. On every scroll, onScroll finds the
 * group at the top edge, sizes the header to that group's row and fills in its text. It then moves
 * the header up as the next group's row pushes into it. setHeaderView must supply the header
 * before scrolling starts, and clicking the header collapses the group it shows.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * 
 * <br>类描述:添加了悬停头部View
 */
public class QQCollapsableListView extends ExpandableListView
  implements AbsListView.OnScrollListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener
{
  private boolean headerVisible = false;
  private ViewGroup headerContainer;
  private TextView headerText;
  private ViewGroup.MarginLayoutParams headerMarginParams;
  private ViewGroup.LayoutParams headerLayoutParams;
  private ExpandableListAdapter adapter;
  private int firstVisiblePosition;
  /**
   * Group last shown in the header; stays -1 until an expanded group reaches the top, and
   * HeaderClickListener reads it.
   */
  int currentGroup = -1;
  /**
   * Height of the group's own row as last measured; while it is 0, onScroll stops before touching
   * the header.
   */
  private int headerHeight;

  public QQCollapsableListView(Context context)
  {
    super(context);
    initListeners();
  }

  public QQCollapsableListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initListeners();
  }

  public QQCollapsableListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initListeners();
  }

  public void onGroupCollapse(int groupPosition)
  {
  }

  public void onGroupExpand(int groupPosition)
  {
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // Flat position of the item under the top-left corner; -1, when no item is there, ends the
    // update.
    this.firstVisiblePosition = view.pointToPosition(0, 0);
    if (-1 == this.firstVisiblePosition)
      return;
    
    long packedPosition = getExpandableListPosition(this.firstVisiblePosition);
    int packedPositionGroup = ExpandableListView.getPackedPositionGroup(packedPosition);
    if (isGroupExpanded(packedPositionGroup))
    {
      this.currentGroup = packedPositionGroup;//记录当前属于的组信息
      this.headerVisible = true;
      // The group's own row is measured, found by its flat position among the visible children;
      // while it is scrolled off, getChildAt gives null and the last height stays.
      View localView = getChildAt(getFlatListPosition(getPackedPositionForGroup(packedPositionGroup))
          - getFirstVisiblePosition());
      if (localView != null)
        this.headerHeight = localView.getHeight();
      
    } else {
      this.headerVisible = false;
    }
    
    if (this.headerHeight == 0){
    	return;	
    }
    
    this.headerLayoutParams.height = this.headerHeight;
    
    
    if (headerVisible) {
    		// Text comes from column 1 of the group cursor for a CursorTreeAdapter, otherwise from
    		// the group object's toString.
    		headerText.setText(!CursorTreeAdapter.class.isInstance(adapter) ?
	  				adapter.getGroup(currentGroup).toString() :
	  				((Cursor)adapter.getGroup(currentGroup)).getString(1));
	  		headerContainer.setVisibility(View.VISIBLE);
    } else {
    	headerContainer.setVisibility(View.GONE);
    }
    
    if (currentGroup == -1) {
    	return;
    }
    
    // The header's layout params must be MarginLayoutParams, since they are cast here.
    this.headerMarginParams = ((ViewGroup.MarginLayoutParams)headerContainer.getLayoutParams());
    // When the row just below the header's bottom edge belongs to another group, the header is
    // shifted so its bottom meets that row's top. Example: header height 60 and the next group
    // row's top at 40 give topMargin -(60 - 40) = -20, hiding 20 pixels. Otherwise the margin is
    // 0.
    int next = pointToPosition(0, this.headerHeight);
    int distance = this.headerHeight;
    if ((next !=-1)&&(ExpandableListView.getPackedPositionGroup(getExpandableListPosition(next)) != currentGroup)) {
    	distance = getChildAt(next - getFirstVisiblePosition()).getTop();
    }
    this.headerMarginParams.topMargin = -(this.headerHeight - distance);

    this.headerContainer.setLayoutParams(this.headerMarginParams);
    headerContainer.invalidate();
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  /**
   * The adapter is kept so onScroll can read group data for the header.
   */
  public void setAdapter(ExpandableListAdapter adapter)
  {
    super.setAdapter(adapter);
    this.adapter = adapter;
  }

  public void setHeaderView(ViewGroup headerView, int textViewId)
  {
    // A null header is ignored and the previous one stays.
    if (headerView != null)
    {
      this.headerContainer = headerView;
      this.headerText = ((TextView)this.headerContainer.findViewById(textViewId));
      this.headerLayoutParams = this.headerContainer.getLayoutParams();
      this.headerContainer.setOnClickListener(new HeaderClickListener(this));
    }
  }

  /**
   * A ListView holds one scroll listener, so a later setOnScrollListener from outside replaces
   * this view and the header stops updating.
   */
  private void initListeners()
  {
    setOnGroupCollapseListener(this);
    setOnGroupExpandListener(this);
    setOnScrollListener(this);
  }

  /**
   * 点击悬停头部：收起它所显示的组，并回到该组的位置
   */
  private static final class HeaderClickListener implements View.OnClickListener
  {
    private final QQCollapsableListView listView;

    HeaderClickListener(QQCollapsableListView listView)
    {
      this.listView = listView;
    }

    public void onClick(View view)
    {
      int group = this.listView.currentGroup;
      if (group == -1)
        return;
      this.listView.collapseGroup(group);
      this.listView.setSelectedGroup(group);
    }
  }
}
