/*
 * An expandable list that pins a header at its top showing the name of the expanded group whose
 * rows are at the top of the list. On each scroll callback it finds the group at the top position
 * and shows or hides the header. It sets the header's title from the data list by group index. As
 * the next group's row nears the top, a negative top margin shifts the header up so it looks
 * pushed off. bindHeader and setDiseaseAdapter must both have been called before a scroll finds an
 * expanded group, because onScroll then uses the header, its layout params and the data list.
 * Clicking the header collapses the group it shows.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telreza.basic.android.adapter.DiseaseClassAdapter;
import com.telreza.basic.android.apps.account.bean.DiseaseClass;

import java.util.List;

public class DiseaseClassListView extends ExpandableListView implements View.OnClickListener,
		AbsListView.OnScrollListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {

	/**
	 * True when the group at the top of the list was expanded at the last scroll callback; it
	 * drives the header's visibility.
	 */
	public boolean groupExpanded = false;
	/**
	 * Group index of the last expanded group seen at the top. It is -1 until one is found, and it
	 * keeps its value after that group scrolls away.
	 */
	private int expandedGroup = -1;
	private ViewGroup stickyHeader;
	private TextView stickyTitle;
	/**
	 * Height of the expanded group's own row. While it is still 0 (nothing measured yet), onScroll
	 * leaves the header untouched.
	 */
	private int headerHeight;

	DiseaseClassAdapter diseaseAdapter = null;
	private List<DiseaseClass> diseaseClasses = null;
	private ViewGroup.LayoutParams headerParams;
	private ViewGroup.MarginLayoutParams headerMarginParams;
	private int touchPosition;

	public DiseaseClassListView(Context context) {
		super(context);
		initListeners();
	}

	public DiseaseClassListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public DiseaseClassListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	private void initListeners() {
		setOnGroupCollapseListener(this);
		setOnGroupExpandListener(this);
		setOnScrollListener(this);
	}

	/**
	 * A null header is ignored. titleId must name a TextView inside the header, or the cast fails.
	 */
	public final void bindHeader(ViewGroup header, int titleId) {
		if (null != header) {
			stickyHeader = header;
			stickyTitle = (TextView) stickyHeader.findViewById(titleId);
			headerParams = stickyHeader.getLayoutParams();
			stickyHeader.setOnClickListener(this);
		}
	}

	/**
	 * The adapter must be a DiseaseClassAdapter, or the cast throws. data must list groups in the
	 * adapter's group order, because the header title is looked up by group index.
	 */
	public final void setDiseaseAdapter(ExpandableListAdapter adapter, List<DiseaseClass> data) {
		diseaseAdapter = (DiseaseClassAdapter) adapter;
		super.setAdapter(adapter);
		diseaseClasses = data;
	}

	@Override
	public void onClick(View view) {
		collapseGroup(expandedGroup);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		long exPos;
		int packedPos;

		// Adapter position of the row under the list's top-left corner; it tells which group
		// currently occupies the top.
		touchPosition = view.pointToPosition(0, 0);
		if (touchPosition != ExpandableListView.INVALID_POSITION) {
			exPos = getExpandableListPosition(touchPosition);
			packedPos = ExpandableListView.getPackedPositionGroup(exPos);
			if (isGroupExpanded(packedPos)) {
				expandedGroup = packedPos;
				groupExpanded = true;
				// The group's own row is measured, found by its flat position among the visible
				// children; while it is scrolled off, a null result keeps the last height.
				View curGroup = getChildAt(getFlatListPosition(getPackedPositionForGroup(packedPos))
						- getFirstVisiblePosition());
				if (curGroup != null) {
					headerHeight = curGroup.getHeight();
				}
			} else {
				groupExpanded = false;
			}

			// Nothing about the header changes until a group row has been measured.
			if (headerHeight != 0) {
				headerParams.height = headerHeight;
				if (groupExpanded) {
					stickyHeader.setVisibility(View.VISIBLE);
					stickyTitle.setText(diseaseClasses.get(expandedGroup).name);
				} else {
					stickyHeader.setVisibility(View.GONE);
				}

				if (expandedGroup != -1) {
					// The header's layout params must be MarginLayoutParams, which depends on the
					// layout it sits in, or this cast throws.
					headerMarginParams = (ViewGroup.MarginLayoutParams) stickyHeader.getLayoutParams();

					// push the sticky header up once the next group's row reaches it
					int translate = 0;
					// Finds the row just below the header. If that row belongs to another group,
					// the header moves up by the part of it that row has covered. Example:
					// headerHeight 60 and next group's row top at 40 gives translate 40, so
					// topMargin = -(60 - 40) = -20. A row of the same group, or no row, gives
					// translate 60 and margin 0.
					int secondOneGroupPos = pointToPosition(0, headerHeight);
					if (secondOneGroupPos != ExpandableListView.INVALID_POSITION) {
						exPos = getExpandableListPosition(secondOneGroupPos);

						long secondGroupPackedPos = ExpandableListView.getPackedPositionGroup(exPos);

						if (secondGroupPackedPos != expandedGroup) {
							View firstChildAfterHeader = getChildAt(secondOneGroupPos - getFirstVisiblePosition());
							translate = firstChildAfterHeader.getTop();
						} else {
							translate = headerHeight;
						}
					} else {
						translate = headerHeight;
					}

					headerMarginParams.topMargin = -(headerHeight - translate);
					stickyHeader.setLayoutParams(headerMarginParams);
					stickyHeader.invalidate();
				}
			}
		}
	}

	@Override
	public void onGroupCollapse(int arg0) {
	}

	@Override
	public void onGroupExpand(int arg0) {
	}
}
