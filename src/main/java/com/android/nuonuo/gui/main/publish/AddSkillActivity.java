/*
 * Lets the user choose or name a skill to add. Categories come from params' cache or a fetch, get
 * grouped by parent id in map, and are built by initData into a three-level tree (roots under "0",
 * their children, and grandchildren) for the expandable list. In register mode the activity keeps
 * a local list of at most 8 skills in a grid and returns it as its result from the finish button.
 * Otherwise, each addition opens UserSkillEditActivity for a result and closes this screen when
 * that returns OK. initAddInter replaces the app-wide InterMethod addSkill callback so that a name
 * reaches whichever path is active.
 */
package com.android.nuonuo.gui.main.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.RegisterServiceAdapter;
import com.android.nuonuo.gui.adapter.ThirdTreeViewAdapter;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.SuperTreeNode;
import com.android.nuonuo.gui.bean.TreeNode;
import com.android.nuonuo.gui.main.user.UserSkillEditActivity;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.SpecialCharFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名称：添加技能类
 */
public class AddSkillActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Posted by the InterMethod callback so that addSkill runs on the handler's thread.
	 */
	private static final int ADD_SKILL_SUCCESS = 0;
	/**
	 * Posted by initData once the tree is built; it closes the dialog and installs the adapter.
	 */
	private static final int SHOW_SKILL = 1;

	private ExpandableListView expandableListView;// 展开的列表

	private ThirdTreeViewAdapter adapter;

	private SystemParams params;

	private boolean isRegister;

	private GridView addSkillGridView;
	private RegisterServiceAdapter registerServiceAdapter;
	private List<Service> skills;
	private int mode;
	private EditText addSkillEdit;

	private Button backBtn;
	private Button saveBtn;
	private Button addSkillBtn;
	private Button finishBtn;
	private TextView titleText;
	private CustomLoadDialog progressDialog;

	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();

	/**
	 * Categories keyed by parent id, with "0" holding the roots. Case 101 fills it and initData
	 * reads it.
	 */
	private Map<String, List<Category>> map = new HashMap<String, List<Category>>();
	/**
	 * 消息处理者
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The shared add-skill callback posts this in register mode.
				case ADD_SKILL_SUCCESS:
					addSkill((String) msg.obj);
					break;
				// network error
				case 100:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.error_net, AddSkillActivity.this);
					break;
				// categories loaded: group them by parent id
				case 101:
					@SuppressWarnings("unchecked")
					List<Category> categories = (List<Category>) msg.obj;
					if(categories != null && categories.size() > 0) {
						
						// Appends each category to its parent's list. For example, A with parent
						// "0" and B whose parent is A's id give {"0":[A], A's id:[B]}.
						for (Category category : categories) {
							List<Category> beans = map.get(category.getParentId());
							if (beans == null) {
								beans = new ArrayList<Category>();
							}
							beans.add(category);
							map.put(category.getParentId(), beans);
						}
						
						initData();
					}
					break;
				// categories failed to load
				case 102:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.load_data_fail, AddSkillActivity.this);
					break;
				case SHOW_SKILL:
					Method.stopProgressDialog(progressDialog);
					// The adapter is rebuilt from superTreeNodes on each SHOW_SKILL.
					adapter = new ThirdTreeViewAdapter(AddSkillActivity.this);
					adapter.setLists(superTreeNodes);
					expandableListView.setAdapter(adapter);
					break;
			}
		}
	};

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			boolean isSuccess = false;
			String skillName = addSkillEdit.getText().toString();
			// Only the Done action with non-empty text adds a skill. The field is cleared first,
			// and returning false leaves other actions to the editor.
			if (actionId == EditorInfo.IME_ACTION_DONE && !skillName.equals("")) {
				Method.closeKey(AddSkillActivity.this);
				addSkillEdit.getText().clear();
				addSkill(skillName);
				isSuccess = true;
			}
			return isSuccess;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_skill_layout);
		params = SystemParams.getParams();
		// Must precede initUI, since setLayout reads isRegister and hands skills to the grid
		// adapter.
		initIntent();
		initUI();
		getData();
		initAddInter();
	}

	/**
	 * 初始化intent
	 */
	private void initIntent() {

		Intent intent = getIntent();
		if (intent != null) {
			isRegister = intent.getBooleanExtra("isRegister", false);
			// Defaults to 1. sendAddIntent checks the teach count for mode 1 and the learn count
			// for any other mode.
			mode = intent.getIntExtra("mode", 1);
			if(isRegister) {
				// skills exists only in register mode. addSkill and onItemClick use it unguarded,
				// and the grid and IME listener that lead to them are only wired in that mode.
				skills = new ArrayList<Service>();
				@SuppressWarnings("unchecked")
				List<Service> services= (List<Service>) intent.getSerializableExtra("skills");
				if(services != null && services.size() > 0) {
					skills.addAll(services);
				}
			}
		}
	}

	
	private void initUI() {
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		saveBtn = (Button) findViewById(R.id.mx_topright);
		saveBtn.setVisibility(View.GONE);
	    addSkillBtn 	= (Button) findViewById(R.id.add_skill_btn);
	    
	    backBtn.setOnClickListener(this);
		addSkillEdit = (EditText) findViewById(R.id.add_skill_edit);
		addSkillEdit.setFilters(new InputFilter[] {new SpecialCharFilter(11)});
		addSkillBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getResources().getString(R.string.add_skill));
		expandableListView = (ExpandableListView) findViewById(R.id.expand_one);
		expandableListView.setGroupIndicator(null);
		setLayout();
	}

	private void getData(){
	    
	    progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
	    
	    // Cached categories in params are reused instead of being fetched again.
	    if(params.getCategories() != null && params.getCategories().size() > 0) {
	        Method.sendHandler(params.getCategories(), handler);
	    }else {
	        params.getAllSkill(handler, this);
	    }
	}
	
	private void setLayout() {

		if (isRegister) {
			finishBtn = (Button) findViewById(R.id.finish_btn);

			finishBtn.setOnClickListener(this);
			finishBtn.setText(getString(R.string.finish));
			finishBtn.setVisibility(View.VISIBLE);

			addSkillGridView = (GridView) findViewById(R.id.add_skill_gridview);
			addSkillGridView.setOnItemClickListener(this);
			registerServiceAdapter = new RegisterServiceAdapter(this, skills);
			addSkillGridView.setAdapter(registerServiceAdapter);
			
			// In register mode, typed names arrive through the IME Done action, so the add button
			// is hidden.
			addSkillBtn.setVisibility(View.GONE);
			addSkillGridView.setVisibility(View.VISIBLE);
			
			addSkillEdit.setOnEditorActionListener(editorActionListener);
			addSkillEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			addSkillEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化接口调用
	 */
	private void initAddInter() {
		
		InterMethod.getInstance().addSkill = new InterMethod.AddSkill() {
			
			@Override
			public void add(final String skillName) {
				
			    // Register mode adds the name to the local list. Otherwise the editor opens with
			    // the name prefilled as addType 1.
			    if (isRegister) {
			        handler.sendMessage(handler.obtainMessage(ADD_SKILL_SUCCESS, skillName));
			    } else {
			        sendAddIntent(1, skillName);
			    }
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Root categories sit under key "0". If there are none, the tree stays empty, but
		// SHOW_SKILL is still sent so the dialog closes.
		List<Category> superParents = map.get("0");
		if(superParents != null) {
			for (Category superParent : superParents) {
				SuperTreeNode superTreeNode = new SuperTreeNode();
				superTreeNode.setSuperParent(superParent);
				List<Category> parents = map.get(superParent.getId());
				List<TreeNode> treeNodes = new ArrayList<TreeNode>();
				String hotSkill = "";
				if(parents != null) {
					for(int i = 0;i < parents.size();i++){
						Category parent = parents.get(i);
						TreeNode treeNode = new TreeNode();
						treeNode.setParent(parent);
						List<List<Category>> childList = new ArrayList<List<Category>>(); 
						List<Category> childrens = map.get(parent.getId());
						// childList always holds exactly one entry: this parent's children, which
						// is null when it has none.
						childList.add(childrens);
						if (childList != null && childList.size() > 0) {
							treeNode.getList().addAll(childList);
						}
						// the first three categories are shown as hot skills
						if(i < 3) {
							hotSkill += parent.getName() + " ";
						}
						treeNodes.add(treeNode);
					}
				}
				
				if(treeNodes != null) {
					superTreeNode.getTreeNodes().addAll(treeNodes);
				}
				superTreeNode.setHotSkill(hotSkill);
				
				superTreeNodes.add(superTreeNode);
			}
		}
		handler.sendEmptyMessage(SHOW_SKILL);
	}
	/**
	 * 添加技能
	 * @param skillName
	 */
	protected void addSkill(String skillName) {
		
		// Capped at 8 skills; a name equal to an existing one is ignored without a message, and at
		// 8 a toast appears instead.
		if(skillName != null) {
			
			if(skills.size() < 8) {
				for(Service service : skills) {
					
					if(skillName.equals(service.getContent())) {
						return;
					}
				}
				
				Service service =  new Service();
				service.setContent(skillName);
				skills.add(service);
				registerServiceAdapter.notifyDataSetChanged();
			}else{
				Method.showToast(R.string.max_add_learn_skill, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_skill_btn:
			sendAddIntent(0, "");
			break;
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.finish_btn:
			// Returns only when at least one skill exists, passing the list as the Serializable
			// extra "skills".
			if(skills != null && skills.size() > 0) {
				Intent i = new Intent();
				i.putExtra("skills", (Serializable)skills);
				setResult(RESULT_OK, i);
				
				finish();
			}
			break;
		}
	}

	/**
	 * 添加技能启动
	 */
	private void sendAddIntent(int type,String skillName) {

		// At 8 skills of the relevant kind, a toast appears and no editor starts.
		if (mode == 1) {
			if(params.getTeachSkillNum() >= 8){
				Method.showToast(R.string.max_add_learn_skill, this);
				return;
			}
		}else{
			if(params.getLearnSkillNum() >= 8){
				Method.showToast(R.string.max_add_teach_skill, this);
				return;
			}
		}

		Intent intent = new Intent();
		intent.setClass(this, UserSkillEditActivity.class);
		intent.putExtra("mode", mode);
		// Only the callback path (type 1) sends a name; the button sends type 0 with no name.
		if(type == 1){
		    intent.putExtra("skillName", skillName);
		}
		intent.putExtra("addType", type);
		intent.putExtra("isAdd", true);
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request 0 is the skill editor; when it returns OK, this screen closes as well.
			if (requestCode == 0) {
				finish();
			}
		}
	}

	/**
	 * 点击添加的技能所做的反应
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Service service = (Service) parent.getItemAtPosition(position);
		if(service != null) {
			// Tapping a skill in the grid removes it from the local list.
			skills.remove(service);
			registerServiceAdapter.notifyDataSetChanged();
		}
	}

}
