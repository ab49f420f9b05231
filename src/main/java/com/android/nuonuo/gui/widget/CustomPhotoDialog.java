/*
 * A dialog that offers taking a photo or picking one from the app's album screen; both choices
 * dismiss the dialog and call startActivityForResult on the owning activity, so the result arrives
 * in that activity's onActivityResult. The constructor inflates the given layout, which must
 * contain take_photo_btn and photo_btn, wires both buttons and shows itself immediately.
 */
package com.android.nuonuo.gui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.main.photo.PhotoAlbumActivity;

/**
 * @ClassName: CustomPhotoDialog
 * @Description: 这个类负责照片
 */
public class CustomPhotoDialog extends Dialog implements View.OnClickListener {

    protected View view;
    protected Activity activity;
    protected Button photoBtn;
    protected Button takePhotoBtn;
    protected ChoosePhotoLister choosePhotoLister;
    protected TakePhoto takePhoto;
    /**
     * Sent to the album screen as the "type" extra and also used as its request code.
     */
    protected int imgType;

    /**
     * @param context
     */
    public CustomPhotoDialog(Activity context, int layout, int type) {
        super(context, R.style.customDialog);
        this.activity = context;
        imgType = type;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(layout, null);
        takePhotoBtn = (Button) view.findViewById(R.id.take_photo_btn);
        takePhotoBtn.setOnClickListener(this);
        photoBtn = (Button) view.findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(this);
        setContentView(view);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_btn:
                dismiss();
                //拍照,默认
                photoMethod(1);
                break;
            case R.id.photo_btn:
                dismiss();
                activity.startActivityForResult(new Intent().setClass(activity, PhotoAlbumActivity.class)
                        .putExtra("type", imgType), imgType);
                break;
        }
    }

    /**
     * 拍照或从图库选择
     *
     * @param type
     */
    private void photoMethod(int type) {
        // Type 1 asks the camera to write to the file from Method.getSaveImgFile; any other type
        // opens a gallery picker. The request code equals the type so the caller can tell the
        // results apart.
        Intent intent = null;
        if (type == 1) {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Method.getSaveImgFile(activity)));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
        }
        activity.startActivityForResult(intent, type);
    }

    public TakePhoto getTakePhoto() {
        return takePhoto;
    }

    public void setTakePhoto(TakePhoto takePhoto) {
        this.takePhoto = takePhoto;
    }

    public interface ChoosePhotoLister {
        public void choose();
    }

    public interface TakePhoto {
        public void take(); //无参数的
    }

}
