/*
 * Extends the photo-picking dialog with two more buttons, one opening the recorder screen and one
 * the video chooser, each started for result.
 */
package com.android.nuonuo.gui.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.main.video.ChooseVideoActivity;
import com.android.nuonuo.gui.main.video.RecorderActivity;

/**
 * 功能性弹出框(拍照、视频录制、本地视频、图库图片)
 */
public class CustomFunctionDialog extends CustomPhotoDialog {

    protected Button takeVideoBtn;
    protected Button importVideoBtn;

    public CustomFunctionDialog(Activity activity, int photoArrayRes, int requestCodePhotoLib) {
        super(activity, photoArrayRes, requestCodePhotoLib);
        takeVideoBtn = (Button) view.findViewById(R.id.take_video_btn);
        takeVideoBtn.setOnClickListener(this);
        importVideoBtn = (Button) view.findViewById(R.id.import_video_btn);
        importVideoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The superclass receives every click first, so its photo buttons keep working; the switch
        // below adds only the two video buttons.
        super.onClick(v);
        switch (v.getId()){
            case R.id.take_video_btn:
                dismiss();
                Intent intent = new Intent().setClass(activity, RecorderActivity.class);
                // Both video paths use request code 9, so the activity's result handler cannot
                // tell recording from choosing by the code alone.
                activity.startActivityForResult(intent, 9);
                break;
            case R.id.import_video_btn:
                dismiss();
                Intent intent2 = new Intent().setClass(activity, ChooseVideoActivity.class);
                activity.startActivityForResult(intent2, 9);
                break;
        }
    }
}
