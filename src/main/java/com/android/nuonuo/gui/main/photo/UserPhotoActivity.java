/*
 * Shows one user's photo album in a grid and, when it is the user's own album, lets them upload
 * photos from the camera or picker and delete photos. The list loads through SystemParams and
 * comes back to the handler. An upload starts one PhotoThread per photo; each reports a file path
 * and position, which addMedia wraps into pMedias until the batch is complete. updateImg then
 * uploads the batch, and a successful upload reloads the list. A delete stores deleteId so that a
 * later success message can remove the matching item locally instead of reloading.
 */
package com.android.nuonuo.gui.main.photo;

import com.android.nuonuo.comm.HttpLink;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.UserPhotoAdapter;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomPhotoDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.PhotoThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPhotoActivity extends CommonScrollActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ScrollListener {
    
    /**
     * Processed photos for the current upload batch. onActivityResult clears it before each batch,
     * and the handler's 4 and 6 cases fill it.
     */
    private List<Media> pMedias = new ArrayList<Media>();

	private GridView gv;

	private UserPhotoAdapter adapter;

	private SystemParams params;  

	/**
	 * 右上方按钮
	 */
	private Button rightBtn;

	private CustomPhotoDialog photoDialog;

	/**
	 * File URI of the camera shot, built from the save directory and the image name kept in
	 * params.
	 */
	private Uri uri;

	/**
	 * 是否为“我”
	 */
	private boolean isMine;

	private String userId;

	/**
	 * Message codes: 0/1 load the list, 4/6 report processed photos, 7/8 report the upload, 30/31
	 * report a delete, and 100 is a network error. After a successful upload the progress dialog
	 * stays open until the reload answers with 0, 1 or 100.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// photo list loaded
				case 0:
					Method.stopProgressDialog(progressDialog);
					@SuppressWarnings("unchecked")
					List<Media> medias = (List<Media>) msg.obj;
					refurbshPhoto(medias);
					break;
				// photo list failed
				case 1:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.get_user_photo_fail, UserPhotoActivity.this);
					break;
				// network error
				case 100:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.error_net, UserPhotoActivity.this);
					break;
				// upload finished, reload the photo list
				case 7:
					params.getPhoto(userId, UserPhotoActivity.this, handler);
					break;
				// upload failed
				case 8:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.upload_img_fail, UserPhotoActivity.this);
					break;
				// single photo processed
				case 4:
					pMedias.add(addMedia(msg));
					updateImg(pMedias);
					break;
				// one of several photos processed; upload once all are done
				case 6:
					pMedias.add(addMedia(msg));
					
					// Threads may finish in any order, so the upload waits until the count equals
					// photoSize. For three picked photos, only the third message uploads, after
					// sorting by the position each thread reported in arg1.
					if(pMedias.size() == photoSize) {
					    Collections.sort(pMedias, new Comparator<Media>(){

                        @Override
                        public int compare(Media arg0, Media arg1) {
                            
                            // Ascending position order, so a smaller arg1 comes first.
                            return arg0.getPosition() - arg1.getPosition();
                        }
					        
					    });
					    updateImg(pMedias);
					}
					break;
				// delete failed
				case 31:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.del_img_fail, UserPhotoActivity.this);
					break;
				// delete succeeded
				case 30:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.del_img_success, UserPhotoActivity.this);
					replacePhoto();
					break;
			}
		}

	};

	
	private LinearLayout  notPhotoLayout;
	
	/**
	 * 初始化窗口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photoalbum_gridview);

		params = SystemParams.getParams();
		
		setScrollListener(this);
		// Must run before initUI, because the adapter and the right button's visibility both
		// depend on isMine.
		initIntent();
		initUI();
		initData();
		initListener();
	}

	/**
	 * 初始化intent
	 */
	private void initIntent() {

		Intent intent = getIntent();
		if (intent != null) {
			isMine = intent.getBooleanExtra("isMine", false);
			userId = intent.getStringExtra("user_id");
		}

	}

	private void initUI() {
		
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.mine_photo));
		
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setBackgroundResource(R.drawable.photograph_btn_bg);
		rightBtn.setOnClickListener(this);
		
		gv = (GridView) findViewById(R.id.photo_gridview);
		adapter = new UserPhotoAdapter(this, gv, isMine);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		gv.setOnScrollListener(this);
		
		notPhotoLayout = (LinearLayout) findViewById(R.id.not_photo);

		if (isMine) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

	}

	private void initData() {
		progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
		// The result comes back to the handler as 0, 1 or 100, and each of these stops the dialog
		// created just above.
		params.getPhoto(userId, this, handler);
	}

	private void refurbshPhoto(List<Media> medias) {
		// A null or empty result leaves the grid as it is, but isShow still runs to switch in the
		// empty-album layout.
		if(medias !=null && medias.size() > 0) {
         		if(adapter.getMedias().size() > 0) {
         		    adapter.getMedias().clear();
         		}
			isFirstEnter = true;
			adapter.getMedias().addAll(medias);
			adapter.notifyDataSetChanged();
		}
		isShow();
	}

	private void isShow() {
		// With no items, the empty-album layout replaces the grid.
		if(adapter.getCount() > 0) {
			notPhotoLayout.setVisibility(View.GONE);
			gv.setVisibility(View.VISIBLE);
		} else {
			notPhotoLayout.setVisibility(View.VISIBLE);
			gv.setVisibility(View.GONE);
		}
	}
		
	private void initListener() {
		
		adapter.setDeletePhotoListener(new UserPhotoAdapter.DeletePhotoListener(){
		    
		    @Override
		    public void delete(final Media media) {
		        
		        // Deletion only happens from this confirmation dialog's prompt callback.
		        hinkDialog = new CustomHintDialog(
                            UserPhotoActivity.this,
                            null,
                            getResources().getString(
                                    R.string.is_delete_photo));
		        
		        hinkDialog.setHink(new CustomHintDialog.Hink() {
                    
                    @Override
                    public void prompt() {

                        deletePhoto(media);
                    }
                });     
		    }
		});
		  
	}

    @Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Media media = (Media) adapterView.getItemAtPosition(position);
		// Items without a URL are ignored; the pager receives the tapped URL together with the
		// whole adapter list.
		if (media != null && media.getUrl() != null) {
			Method.startImagePagerActivity(media.getUrl(), adapter.getMedias(), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mx_topleft:
				finish();
				break;
			case R.id.mx_topright:
				// The album is capped at 20 photos. At 20 only a toast appears; below that, the
				// current count is stored in params before the photo dialog opens.
				if(adapter.getCount() >= 20){
				    Method.showToast(R.string.max_upload_photo_prompt, this);
				}else {
				    params.setAlreadyChooseNum(adapter.getCount());
				    photoDialog = new CustomPhotoDialog(this, R.layout.custom_dialog_photo, 7);
				}
				
				break;
		}

	}
   
	/**
	 * Size of the current picker batch, which handler case 6 compares against the size of pMedias.
	 */
	private int photoSize;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case 1:
                    // A camera shot is a single photo, so it uses code 4, which uploads straight
                    // away without counting against photoSize.
                    pMedias.clear();
                    uri = Uri.fromFile(new File(Method
                            .getIdSaveImgPath(UserPhotoActivity.this),
                            params.getImgName(UserPhotoActivity.this)));
                    openDialog();
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(uri.getPath());
                    new PhotoThread(photoItem, 4,
                            UserPhotoActivity.this, handler).start();

                    break;
                // photos picked from the album
                case 7:
                    pMedias.clear();
                    List<PhotoItem> list = (List<PhotoItem>)data.getSerializableExtra("list");

                    // A null or empty selection opens no dialog and starts no thread.
                    if(list != null&&list.size() > 0) {
                        photoSize = list.size();

                        openDialog();
                        for(PhotoItem item : list) {

                            // One thread per picked photo, all posting code 6 to the same handler.
                            new PhotoThread(item, 6, this, handler).start();
                        }
                    }

                    break;
            }
        }
    }

    
    private void openDialog() {
        
        progressDialog = new CustomLoadDialog(this, getString(R.string.now_upload));
    }
        
    private void updateImg(List<Media> list){
        
        List<String> pathList = new ArrayList<String>();
        // A null or empty list still sends the request, with an empty pathList.
        if(list != null && list.size() > 0) {
            for(Media item : list) {
                pathList.add(item.getFileUrl());
            }
        }
        
        Map<String, Object> map = new HashMap<String, Object>();
        // File paths are uploaded in pMedias order; the outcome returns to the handler as 7 or 8.
        map.put("type", 6);
        map.put("id", params.getID(this));
        map.put("auth", params.getAuth(this));
        map.put("pathList", pathList);
        params.uploadPersonPhoto(map, handler);
    }

    /**
     * The message carries the processed file path in obj and the photo's position in arg1, which
     * case 6 sorts on.
     */
    protected Media addMedia(Message msg){
        
        Media media = new Media();
        media.setFileUrl((String)msg.obj);
        media.setPosition(msg.arg1);
        return media;
    }
    
    private CustomLoadDialog progressDialog;
    private CustomHintDialog hinkDialog;
    
    /**
     * Id of the photo awaiting deletion; replacePhoto matches against it when code 30 arrives.
     */
    private long deleteId;
    
    protected void deletePhoto(Media media){
        
        progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
        
        deleteId = media.getId();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", media.getId());   
        map.put("auth", params.getAuth(this));
        
        // The handler receives the outcome as 30 or 31.
        params.deleteImg(map, HttpLink.HOST_10+":5818/nunu/v1/j43", handler);
    }
    protected void replacePhoto() {
        
        // Removes the first item whose id matches. The break is needed because removing from the
        // list inside a for-each loop and then iterating again would throw
        // ConcurrentModificationException.
        for(Media media : adapter.getMedias()) {
            
           if(media.getId() == deleteId) {
               adapter.getMedias().remove(media);
               break;
           }
        }
        adapter.notifyDataSetChanged();
        isShow();
    }

    @Override
    public void show() {
        
        // Scrolling can call this before onCreate has built the adapter, so the null check guards
        // it; only the visible range starting at firstItemIndex loads images.
        if(adapter != null) {
            adapter.showImage(firstItemIndex, visibleItem);
        }
    }

    @Override
    public void fling() {
        
        // A fling closes the shared bitmap loader's thread pool so it stops loading images
        // mid-scroll.
        AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
    }
}
