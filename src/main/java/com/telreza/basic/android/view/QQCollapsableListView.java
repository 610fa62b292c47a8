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
  int currentGroup = -1;
  private int headerHeight;

  public QQCollapsableListView(Context paramContext)
  {
    super(paramContext);
    initListeners();
  }

  public QQCollapsableListView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initListeners();
  }

  public QQCollapsableListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initListeners();
  }

  public void onGroupCollapse(int paramInt)
  {
  }

  public void onGroupExpand(int paramInt)
  {
  }

  public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int paramInt2, int paramInt3)
  {
    // The item at the view's top-left pixel decides which group the floating header shows; when
    // there is no item at that point (-1), nothing is updated.
    this.firstVisiblePosition = paramAbsListView.pointToPosition(0, 0);
    if (-1 == this.firstVisiblePosition)
      return;
    
    long packedPosition = getExpandableListPosition(this.firstVisiblePosition);
    int packedPositionGroup = ExpandableListView.getPackedPositionGroup(packedPosition);
    if (isGroupExpanded(packedPositionGroup))
    {
      this.currentGroup = packedPositionGroup;//记录当前属于的组信息
      this.headerVisible = true;
      // The group index is passed to getChildAt as though it were a visible child index, so the
      // measured height is only right while those two numbers match.
      View localView = getChildAt(packedPositionGroup);
      if (localView != null)
        this.headerHeight = localView.getHeight();
      
    } else {
      this.headerVisible = false;
    }
    
    // Until a header height has been measured, no layout is changed. headerLayoutParams is set by
    // setHeaderView, which must be called first.
    if (this.headerHeight == 0){
    	return;	
    }
    
    this.headerLayoutParams.height = this.headerHeight;
    
    
    if (headerVisible) {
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
    
    this.headerMarginParams = ((ViewGroup.MarginLayoutParams)headerContainer.getLayoutParams());
    // When the item just below the header belongs to the next group, the header is pushed up by
    // the overlap. For example, with a height of 40 and a next top of 25, topMargin is -15.
    int next = pointToPosition(0, this.headerHeight);
    int distance = this.headerHeight;
    if ((next !=-1)&&(ExpandableListView.getPackedPositionGroup(getExpandableListPosition(next)) != currentGroup)) {
    	distance = getChildAt(next - getFirstVisiblePosition()).getTop();
    }
    this.headerMarginParams.topMargin = -(this.headerHeight - distance);

    this.headerContainer.setLayoutParams(this.headerMarginParams);
    headerContainer.invalidate();
  }

  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
  }

  public void setAdapter(ExpandableListAdapter paramExpandableListAdapter)
  {
    super.setAdapter(paramExpandableListAdapter);
    this.adapter = paramExpandableListAdapter;
  }

  public void setHeaderView(ViewGroup paramViewGroup, int paramInt)
  {
    if (paramViewGroup != null)
    {
      this.headerContainer = paramViewGroup;
      this.headerText = ((TextView)this.headerContainer.findViewById(paramInt));
      this.headerLayoutParams = this.headerContainer.getLayoutParams();
      this.headerContainer.setOnClickListener(new HeaderClickListener(this));
    }
  }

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
