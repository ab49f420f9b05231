/*
 * Builds a two-level category picker inside a second PopupWindow held in the window field. List
 * one holds first-level categories; only in mode top 1 does list two show the children looked up
 * by the clicked category's id. loadData must run before show: it sets the mode, fills list one
 * and restores earlier picks from map. Item clicks write picks into map, may dismiss the window,
 * and always end in the listener callback.
 */
package com.android.nuonuo.gui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.adapter.TextListAdapter;
import com.android.nuonuo.gui.bean.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content is shown and dismissed through the separate window field, not through this PopupWindow
 * itself. The animation style is set on the window field as well.
 */
public class CategoryPopupWindow extends PopupWindow implements android.view.View.OnClickListener {
	private View anchor;
	/**
	 * Mode set by loadData. Only 1, 2 and 3 have behaviour, and only 1 shows the second list.
	 */
	private int top=1;
	public PopupWindow window;
	private Context context;
	private LinearLayout m_llMainLayout;
	private LayoutInflater inflater;
	private View view;
	private OnPopupWindowClickListener listener;
	private ListView listViewOne;
	private ListView listViewTwo;
	private Map<String,List<Category>> threeCategories;
	/**
	 * Tags given to each TextListAdapter and handed back to the listener as listNumber, telling
	 * which list was clicked.
	 */
	public final int ONE_LISTVIEW=0;
	public final int TWO_LISTVIEW=1;
	
	private TextListAdapter textListAdapterOne;
	private TextListAdapter textListAdapterTwo;
	
	//map 存每个 listview 上次选中的 item 索引
	//key = top          value = 一级 item 索引
	//key = top * 10000  value = 二级 item 索引
	private Map<Integer,Integer> map = new HashMap<Integer,Integer>();
	
	public CategoryPopupWindow(View anchor) {
		super(anchor);
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());			
		context= anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		view = (LinearLayout) inflater.inflate(R.layout.two_lv_wrap, null);
		listViewOne=(ListView) view.findViewById(R.id.listview_one);		
		textListAdapterOne=this.createListView(listViewOne,ONE_LISTVIEW);		
		listViewTwo=(ListView) view.findViewById(R.id.listview_two);
		textListAdapterTwo=this.createListView(listViewTwo,TWO_LISTVIEW);		

		// Clicks that land on this layout rather than on a list row dismiss the window through
		// onClick.
		m_llMainLayout = (LinearLayout)view.findViewById(R.id.ll_main_layout);
		m_llMainLayout.setOnClickListener(this);
		// A background drawable lets outside touches and the back key dismiss the popup; color 0
		// keeps it fully transparent.
		ColorDrawable mDrawable = new ColorDrawable(0);
		window.setBackgroundDrawable(mDrawable);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.MATCH_PARENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.AnimationPopup);
		window.setContentView(view);
	}

	/**
	 * Gives a list its own adapter tagged with listNumber. The click handler branches first on the
	 * adapter's list number, then on the current top mode.
	 */
	public TextListAdapter createListView(ListView listView,final int listNumber) {
		final TextListAdapter listAdapter  = new TextListAdapter(context,listNumber);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category=(Category) parent.getItemAtPosition(position);
				switch (listAdapter.getListNumber()) {
				case ONE_LISTVIEW:
					// In modes 2 and 3 a first-level click commits its position under key top and
					// closes the window; mode 1 only opens the children.
					switch (top) {
					case 1:
						textListAdapterOne.setSelectItem(position);
						textListAdapterTwo.setSelectItem(-1);
						initListAdapterTwo(category);
						// An id of "-1" is committed at once and closes the window. Any other
						// position stays pending in cPosition until a child is picked.
						if(category.getId().equals("-1")){
							window.dismiss();
							map.put(top,position);
						}else{
							cPosition=position;
						}
						break;
					case 2:
						window.dismiss();
						textListAdapterOne.setSelectItem(position);
						map.put(top,position);
						break;
					case 3:
						window.dismiss();
						textListAdapterOne.setSelectItem(position);
						map.put(top,position);
						break;
					default:
						break;
					}
					
					break;

				// A second-list click commits the pending parent under key top and the child under
				// top*10000. Example in mode 1: parent row 3, then child row 2, leaves map {1=3,
				// 10000=2}.
				default:
					if(cPosition!=-1){
						map.put(top,cPosition);
					}
					map.put(top*10000,position);
					window.dismiss();
					textListAdapterTwo.setSelectItem(position);
					break;
				}
				// Fires for every click in either list, including mode-1 parent clicks that leave
				// the window open.
				if(listener!=null)
					listener.onPopupWindowItemClick(position,category,listNumber);
				textListAdapterOne.notifyDataSetChanged();
				textListAdapterTwo.notifyDataSetChanged();
			}
			
		});
		
		return listAdapter;
	}
	
	/**
	 * Parent row whose children are shown but not yet committed; -1, set by loadData in mode 1,
	 * means nothing is pending.
	 */
	private int cPosition;
	/**
	 * Replaces list two with the children mapped to the category's id; an id with no entry leaves
	 * it empty. Does nothing until a mode-1 loadData stores threeCategories.
	 */
	public void initListAdapterTwo(Category category){		
		if(threeCategories!=null){
			List<Category> categories=threeCategories.get(category.getId());
			textListAdapterTwo.getCategories().clear();
			if(categories!=null)
				textListAdapterTwo.getCategories().addAll(categories);
			textListAdapterTwo.notifyDataSetChanged();
		}
	}
	/**
	 * Shows the inner window, not this PopupWindow, below the anchor.
	 */
	public  void show() {
		window.showAsDropDown(anchor);
	}
	
	/**
	 * 加载一级列表内容，并恢复上次的选中项
	 */
	public void loadData(int top,List<Category> oneCategories, Map<String,List<Category>> threeCategories){
		this.top=top;
		textListAdapterOne.getCategories().clear();
		if(map.get(top)!=null)
			textListAdapterOne.setSelectItem(map.get(top));
		else textListAdapterOne.setSelectItem(-1);
		switch (top) {
		case 1:
			cPosition=-1;
			this.threeCategories=threeCategories;
			// The child list is rebuilt only when both keys are saved. The saved parent index is
			// read from the new oneCategories, so that list must still have that row.
			if(map.get(top)!=null&&map.get(top*10000)!=null){
				Category category=oneCategories.get(map.get(top));
				initListAdapterTwo(category);
				textListAdapterTwo.setSelectItem(map.get(top*10000));
			}else{
				textListAdapterTwo.getCategories().clear();
				textListAdapterTwo.setSelectItem(-1);
			}
			isShowListTwo(true);
			break;
		case 2:
			isShowListTwo(false);
			break;
		case 3:
			isShowListTwo(false);
			break;
		default:
			break;
		}		
		// List one is filled after the switch, so the mode-1 lookup above reads oneCategories
		// rather than the just-cleared adapter.
		textListAdapterOne.getCategories().addAll(oneCategories);
		textListAdapterOne.notifyDataSetChanged();
	}
	/**
	 * When shown, both lists center their text vertically. When hidden, list one centers fully and
	 * list two's gravity is left as it was.
	 */
	private void isShowListTwo(boolean isShow){
		if(isShow){
			if(listViewTwo.getVisibility()==View.GONE) listViewTwo.setVisibility(View.VISIBLE);
			textListAdapterOne.setGravity(Gravity.CENTER_VERTICAL);
			textListAdapterTwo.setGravity(Gravity.CENTER_VERTICAL);
		}
		else{
			if(listViewTwo.getVisibility()==View.VISIBLE) listViewTwo.setVisibility(View.GONE);
			textListAdapterOne.setGravity(Gravity.CENTER);
		}
	}
	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener){
		this.listener=listener;
	}

	public interface OnPopupWindowClickListener{
		
		public void onPopupWindowItemClick(int position,Category item,int listNumber);
		
	}

	public Map<Integer,Integer> getMap() {
		return map;
	}

	/**
	 * Stores the given map object itself, so later clicks write into the caller's map.
	 */
	public void setMap(Map<Integer,Integer> map) {
		this.map = map;
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_main_layout:
			window.dismiss();
			break;
		}
	}
}
