/*
 * Fragment version of the scroll tracking in the activity base class, without the top button.
 * onScroll stores the index and counts and calls show once, at the first callback with visible
 * rows. When scrolling goes idle it runs loadMore and then show, and a fling calls fling; every
 * listener call is skipped while scrollListener is null.
 */
package com.android.nuonuo.gui.main.common;

import android.widget.AbsListView;

import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.gui.main.fmt.BaseFragment;

public class CommonScrollFragment extends BaseFragment implements AbsListView.OnScrollListener{
	//初始显示
	protected boolean isFirstEnter=true;
	//第一项的索引，也是滚动的距离
	protected int firstItemIndex;
	//可视个数
	protected int visibleItem;
	//总个数
	protected int totalItem;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//设置滑动距离
		firstItemIndex=firstVisibleItem;
		visibleItem=visibleItemCount;
		totalItem=totalItemCount;
		//设置第一次显示
		if(isFirstEnter && visibleItemCount>0){
			isFirstEnter=false;
			show();		
		}
	}
	
	@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// loadMore is empty here, so subclasses override it to act when scrolling stops.
				loadMore();
				show();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if(scrollListener!=null){
					scrollListener.fling();
				}
				break;
			default:
				break;
			}
		}
	
	protected void loadMore(){
		
	}
	
	private void show(){
		if(scrollListener!=null){
			scrollListener.show();
		}
	}
	
	protected ScrollListener scrollListener;	
	public ScrollListener getScrollListener() {
		return scrollListener;
	}
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	

}
