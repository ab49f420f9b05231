/*
 * Lets the user browse the device's external storage and pick a file to return to the calling
 * screen. The start folder is the parent of the external storage directory, and it is also the
 * highest folder the up button will reach. Each folder change goes through searchFileList and
 * showFileList, which rebuild the list, update the path label and choose a scroll position.
 * onItemClick and the up button set isBack and upPositionMap first, so showFileList can restore
 * the row a folder was left at. Confirming a file sets a result intent with its name, size and
 * path, then finishes.
 */
package com.android.nuonuo.gui.main.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.gui.adapter.FileAdapter;
import com.android.nuonuo.gui.bean.FileBean;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.http.BitmapLoader;
import com.android.nuonuo.util.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the list's click and scroll listener, and as its own ScrollListener for image loading.
 */
public class FileActivity extends CommonScrollActivity implements AdapterView.OnItemClickListener,View.OnClickListener,ScrollListener{
	
	/** 文件适配器 */
	private FileAdapter adapter;
	
	/** 返回 */
	private Button backBtn;
	
	/** 文件列表 */
	private ListView fileListView;
	
	/** 自定义提醒dialog */
	private CustomHintDialog customHinkDialog;
	
	/** 当前目录下文件的集合 */
	private List<FileBean> fileBeans = new ArrayList<FileBean>();
	
	/** 时间格式 */
	private SimpleDateFormat dateFormat;
	
	/** 路径 */
	private TextView pathTextView;
	
	/** 用于存储回退的数据 */
	private Map<String,Integer> upPositionMap = new HashMap<String, Integer>();
	
	/** title */
	private TextView topTitle;
	
	/** 是否点了回退*/
	private boolean isBack;
	
	/** 当前的地址 */
	private File currentPath;
	
	/** sd卡根路径 */
	private String SDCARD_PATH;
	
	/** 向上一级*/
	private Button upLevelBtn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		setScrollListener(this);
		//初始ui
		initUI();
		//初始数据
		initData();
	}
	
	/***初始化ui***/
	private void initUI(){
		fileListView = (ListView)findViewById(R.id.file_listview);
		fileListView.setOnItemClickListener(this);
		fileListView.setOnScrollListener(this);
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		
		pathTextView = (TextView)findViewById(R.id.path_edit_text);
		
		topTitle = (TextView)findViewById(R.id.tv_title);
		topTitle.setText(getString(R.string.native_file));
		
		upLevelBtn = (Button)findViewById(R.id.up_level_btn);
		upLevelBtn.setOnClickListener(this);
		
	}
	
	/***初始化数据**/
	private void initData(){
		// Created before the first listing because showFileList formats every entry's modified
		// time with it.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		adapter = new FileAdapter(this, fileListView);
		fileListView.setAdapter(adapter);
		// Uses the parent of the storage root, so browsing starts one level above it.
		SDCARD_PATH = Environment.getExternalStorageDirectory().getParent();
		
		searchFileList(SDCARD_PATH);
	}
	
	/**
	 * 搜索sd卡中的文件
	 **/
	private void searchFileList(String path){

		if(path!=null){

			File fileRoot = new File(path);

			if (fileRoot.exists()&& fileRoot.isDirectory()) {
				showFileList(fileRoot);
			}
		}
	}
	
	
	/***
	 * 显示文件
	 * @param fileRoot 要显示的目录
	 **/
	private void showFileList(File fileRoot){
		
		// listFiles gives null when the folder cannot be read; the whole refresh is then skipped
		// and currentPath, the label and the list stay as they were.
		File[] files = fileRoot.listFiles();
		
		if(files!=null){

			this.currentPath = fileRoot;

			pathTextView.setText(this.currentPath.getAbsolutePath());

			fileBeans.clear();
			//标记为第一次进入
			isFirstEnter = true;

			for (File file : files) {

				// Only hidden folders are skipped; hidden files still appear.
				if (file.isDirectory()&&file.isHidden()) {
					continue;
				}
				//过滤空文件夹
				if (file.isDirectory()&&(file.list()==null || file.list().length==0))continue;

				FileBean fileBean = new FileBean();

				fileBean.setFileName(file.getName());
				fileBean.setFileAbsolutePath(file.getAbsolutePath());
				fileBean.setParentPath(file.getParent());
				fileBean.setFile(file.isFile());
				fileBean.setDir(file.isDirectory());
				fileBean.setFileType(FileHelper.getCategoryFromPath(file.getName()));
				fileBean.setLastModifyDate(dateFormat.format(Long.valueOf(file.lastModified())));				
				fileBean.setFileSize(file.length());		

				// Folders are pushed to the front, so they come before all files but in reverse
				// listing order: folders A, B and file x become B, A, x.
				if(fileBean.isDir()){
					fileBeans.add(0,fileBean);
				}else{
					fileBeans.add(fileBean);
				}
			}
			
			// The adapter keeps its own list, so it is refilled from fileBeans rather than given a
			// new list.
			adapter.getFileBeans().clear();
			adapter.getFileBeans().addAll(fileBeans);
			adapter.notifyDataSetChanged(); 
			
			if(isBack){

				Integer p = upPositionMap.get(currentPath.getAbsolutePath());
				if (p!=null) {
					fileListView.setSelection(p);
				}else {
					fileListView.setSelection(0);
				}
			}else{
				fileListView.setSelection(0);
			}
		}
	}

	
	/***listview点击事件***/
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {

		FileBean fileBean = (FileBean) adapterView.getItemAtPosition(position);

		if (fileBean!=null) {

			if (fileBean.isFile()) {
				//发送文件
				sendFile(fileBean);
				
			} else if (fileBean.isDir()) {
				//进入文件夹
				upPositionMap.put(currentPath.getAbsolutePath(), position);       
				isBack =false;
				searchFileList(fileBean.getFileAbsolutePath());
			}
		}
	}
	
	/**发送文件**/
	private void sendFile(final FileBean fileBean){
		
		if(fileBean!=null){
			String hink = getString(R.string.is_send_file)+
			fileBean.getFileName()+getString(R.string.this_file);
			customHinkDialog = new CustomHintDialog(this,getString(R.string.send_file), hink);
			customHinkDialog.setHink(new CustomHintDialog.Hink() {

				@Override
				public void prompt() {
					// The limit is 5*1024*1024 = 5,242,880 bytes; a larger file only gets a toast
					// and the screen stays open.
					if (fileBean.getFileSize()>5*1024*1024) {
						Method.showToast(R.string.file_not_exceed_five, FileActivity.this);
					}else {
						Intent intent = new Intent();
						intent.putExtra("fileName", fileBean.getFileName());
						intent.putExtra("fileSize", fileBean.getFileSize());
						intent.putExtra("filePath", fileBean.getFileAbsolutePath());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mx_topleft:
			finish();
			break;
			//上一级
		case R.id.up_level_btn:
			String path = this.currentPath.getAbsolutePath();
			// At the start folder nothing is listed; the saved rows are dropped instead.
			if (path!=null && !path.equals(SDCARD_PATH)) {
				isBack =true;
				// getParent can be null; searchFileList then does nothing.
				searchFileList(this.currentPath.getParent());
			}else {
				upPositionMap.clear();
			}
			break;
		}
		
	}
	@Override
	public void show() {
		if(adapter!=null){
			// firstItemIndex and visibleItem come from the parent class's scroll tracking.
			adapter.showImage(firstItemIndex, visibleItem);
		}
		
	}
	@Override
	public void fling() {
		//停止线程池线程
		BitmapLoader.getBitmapLoader(this).shutDownThreadPool();
	}


	
}
