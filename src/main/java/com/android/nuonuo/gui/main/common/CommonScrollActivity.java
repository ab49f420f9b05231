/*
 * Base activity that tracks list scrolling: onScroll stores the first visible index, the visible
 * count and the total count, and the first time any rows are visible it calls the registered
 * ScrollListener's show once. When scrolling stops it runs the loadMore hook and then show again,
 * and a fling calls fling instead. initTopBtn needs a layout containing R.id.top_btn; it makes
 * that button visible and sends its touches to a GestureDetector whose double tap calls the
 * DoubleClickListener.
 */
package com.android.nuonuo.gui.main.common;

import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.ScrollListener;

public class CommonScrollActivity extends FragmentActivity  implements AbsListView.OnScrollListener{
	//二次点击	
	protected GestureDetector gd;	
	protected Button topBtn;
	//初始显示
	protected boolean isFirstEnter=true;
	//第一项的索引，也是滚动的距离
	protected int firstItemIndex;
	//可视个数
	protected int visibleItem;
	//总个数
	protected int totalItem;
	protected DoubleClickListener doubleClickListener;
	
	//设置上滑按钮
	public void initTopBtn(){
		topBtn=(Button)findViewById(R.id.top_btn);
		topBtn.setVisibility(View.VISIBLE);
		// gd is created only after this listener is set, so the null check covers a touch that
		// arrives first; the detector's return value decides whether the touch is consumed.
		topBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gd!=null){
				return	gd.onTouchEvent(event);
				}
				return false;
			}
		});	
		gd = new GestureDetector(this, new OnDoubleClick());
	}
	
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
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			switch (scrollState) {
			// loadMore does nothing here; it is a hook for subclasses, which can read the stored
			// index and counts, and it runs before show.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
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
	public DoubleClickListener getDoubleClickListener() {
		return doubleClickListener;
	}
	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}
	
	//	二次点击监听
    public class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {  
        	if (doubleClickListener!=null){        	
        		doubleClickListener.click();
        	}        
            // Returning true marks the double tap as handled even when no DoubleClickListener is
            // set.
            return true;
        }

    } 
}
