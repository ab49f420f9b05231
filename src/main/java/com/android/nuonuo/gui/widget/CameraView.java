/*
 * Records segmented video from the camera preview and the microphone, then writes it through the
 * NewFFmpegFrameRecorder owned by RecorderActivity, whose fields (isRecording, isRecordFinish,
 * cameraSelection, frameTime, sampleRate) steer it. The camera is opened and configured at
 * construction, and surfaceCreated starts an audio thread and the preview. While
 * activity.isRecording is true, preview frames are rotated and stored in tempVideoList with
 * timestamps tied to the audio sample count, and audio reads go into tempAudioList. addVideoFrame
 * closes a segment into allVideoList and allAudioList, and deleteLastData drops the newest one.
 * finishRecorder writes all segments on a background thread, saves a thumbnail, then releases
 * everything.
 */
package com.android.nuonuo.gui.widget;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.YuvHelper;
import com.android.nuonuo.gui.bean.SavedFrames;
import com.android.nuonuo.gui.main.video.RecorderActivity;
import com.android.nuonuo.http.BitmapLoader;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频录制操作类
 */
@SuppressLint("NewApi")
public class CameraView extends SurfaceView implements
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Camera.Parameters cameraParameters = null;
    /**
     * Guards startPreview and stopPreview so repeated calls do nothing; it only tracks starts and
     * stops made through this class.
     */
    public boolean isPreviewOn = false;// 是否开始预览

    /**
     * Defaults used until handleSurfaceChanged picks a supported size; also the dimensions of
     * stored frames and of the thumbnail's raw data.
     */
    public int previewWidth = 480;
    public int previewHeight = 480;
    private boolean isFlashOn;
    /**
     * Taken from the activity at construction and set to null by releaseResources; volatile
     * because the audio thread and the saving task read it.
     */
    private volatile NewFFmpegFrameRecorder videoRecorder;
    /**
     * mVideoRecordLock wraps recorder writes of video frames; mAudioRecordLock guards
     * tempAudioList between the audio thread and addVideoFrame, and also wraps audio writes.
     */
    private final Object mVideoRecordLock = new Object();
    private final Object mAudioRecordLock = new Object();

    /**
     * One inner list per closed segment, in recording order; the temp lists hold the segment being
     * recorded now.
     */
    public LinkedList<ArrayList<SavedFrames>> allVideoList = new LinkedList<ArrayList<SavedFrames>>();
    public ArrayList<SavedFrames> tempVideoList = new ArrayList<SavedFrames>();
    public ArrayList<ShortBuffer> tempAudioList = new ArrayList<ShortBuffer>();
    public LinkedList<ArrayList<ShortBuffer>> allAudioList = new LinkedList<ArrayList<ShortBuffer>>();
    /**
     * Written by the audio thread and read on the preview thread; it stays 0 until the audio
     * thread first updates it.
     */
    private volatile long mAudioTimestamp = 0L;
    private long mVideoTimestamp = 0L;
    public long firstTime = 0;
    private long mLastAudioTimestamp = 0L;
    /**
     * Total audio samples stored while recording; the audio timestamp is derived from it, so it
     * must match the audio that is kept.
     */
    public int mCount = 0;
    public LinkedList<Integer> pressCountList = new LinkedList<Integer>();

    /**
     * Raw preview buffer of the first recorded frame, used for the thumbnail.
     */
    private byte[] firstData = null;
    private RecorderActivity activity;
    private SavedFrames lastSavedFrames;
    private volatile long mAudioTimeRecorded;
    /**
     * Set when saving starts, so surfaceDestroyed releases only the camera and leaves the recorder
     * and segment lists to the saving task.
     */
    private volatile boolean isSaving = false;

    public CameraView(RecorderActivity context) {
        super(context);

        this.activity = context;
        // Assigned before init() because handleSurfaceChanged, reached from init, sets the
        // recorder's image size.
        this.videoRecorder = context.videoRecorder;
        init();
    }

    public void init() {
        initCamera();
        mHolder = this.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void initCamera() {
        try {
            // 选择前置还是后置
            if (activity.defaultCameraId >= 0) {
                mCamera = Camera.open(activity.defaultCameraId);
            } else {
                // With a negative defaultCameraId, Camera.open() with no argument opens the first
                // back-facing camera.
                mCamera = Camera.open();
            }
            cameraParameters = mCamera.getParameters();
            // Frames reach onPreviewFrame once create() starts the preview.
            mCamera.setPreviewCallback(this);// 预览回调
            handleSurfaceChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // The activity is finished only when no camera could be opened; a failure after
            // opening, e.g. inside handleSurfaceChanged, leaves the camera open.
            if (mCamera == null) {
                Method.showToast(R.string.camera_fail, activity);
                activity.finish();
            }
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Each surface creation starts a new audio thread, which runs until
        // activity.isRecordFinish is set.
        new Thread(new AudioRecordRunnable()).start();
        create(holder);
    }

    public void create(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                startPreview();
                // A null callback starts one autofocus cycle with no completion notice.
                mCamera.autoFocus(null);
            } catch (Exception e) {
                // camera被占用
                mCamera.release();
                mCamera = null;
                Method.showToast(R.string.camera_fail, activity);
                activity.finish();
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
                               int arg3) {
        return;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // While saving, the background task still uses the recorder and segment lists and
            // calls destory itself when done, so only the camera is released here.
            if (isSaving) {
                releaseCamera();
            } else {
                destory();
            }
            mHolder.removeCallback(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void destory() {
        releaseResources();
        releaseCamera();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame while the camera is
            // stopped and released.
            mCamera.setPreviewCallback(null);
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 像素信息的回调函数 对截取的每一帧进行保存视频数据
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Before any audio timestamp exists, frames are timed in microseconds from wall-clock time
        // since firstTime (1500 ms after firstTime gives 1,500,000). If the audio timestamp has
        // not moved since the last frame, the frame gets it plus one frameTime. When it has moved,
        // the frame gets the new audio timestamp plus the microseconds since the audio thread
        // recorded it, and that value is remembered. With firstTime still 0 and no audio yet, the
        // middle branch applies and gives frameTime.
        long frameTimeStamp = 0L;
        if (mAudioTimestamp == 0L && firstTime > 0L) {// 尚无音频时间戳时按系统时间计算
            frameTimeStamp = 1000L * (System.currentTimeMillis() - firstTime);
        } else if (mLastAudioTimestamp == mAudioTimestamp) {
            frameTimeStamp = mAudioTimestamp + activity.frameTime;
        } else {
            long l2 = (System.nanoTime() - mAudioTimeRecorded) / 1000L;
            frameTimeStamp = l2 + mAudioTimestamp;
            mLastAudioTimestamp = mAudioTimestamp;
        }
        // mVideoTimestamp advances one frameTime per preview frame and is raised to the last
        // stored frame's stamp if it falls behind.
        mVideoTimestamp += activity.frameTime;

        if (lastSavedFrames != null && lastSavedFrames.getTimeStamp() > mVideoTimestamp) {
            mVideoTimestamp = lastSavedFrames.getTimeStamp();
        }

        // Frames are stored only while recording; the preview keeps running between segments.
        if (activity.isRecording) {
            // The first recorded frame is kept for the thumbnail; later frames never replace it.
            if (firstData == null) firstData = data;
            // Width and height are swapped because the data is rotated by 90 or 270 degrees, e.g.
            // a 640x480 preview becomes a 480-wide, 640-high image with two 8-bit channels.
            opencv_core.IplImage yuvIplImage = opencv_core.IplImage.create(previewHeight, previewWidth, opencv_core.IPL_DEPTH_8U, 2);
            if (yuvIplImage != null) {
                byte[] tempData = YuvHelper.rotateYUV420Degree90(data, previewWidth, previewHeight);
                // For cameraSelection 1 the 270-degree rotation replaces the 90-degree result
                // computed just above.
                if (activity.cameraSelection == 1) {
                    tempData = YuvHelper.rotateYUV420Degree270(data, previewWidth, previewHeight);
                }
                yuvIplImage.getByteBuffer().put(tempData);
                // Kept as lastSavedFrames so the next frame's mVideoTimestamp does not fall behind
                // it.
                lastSavedFrames = new SavedFrames(yuvIplImage, frameTimeStamp);
                tempVideoList.add(lastSavedFrames);
            }
        }


    }

    /**
     * Closes the current segment: each temp list is copied into one new segment and then emptied.
     * An empty temp list adds no segment, so video and audio segment counts can differ. Only the
     * audio side is locked, since the audio thread appends to tempAudioList concurrently.
     */
    public void addVideoFrame() {
        if (tempVideoList.size() > 0) {
            ArrayList<SavedFrames> copyTempVideoList = new ArrayList<SavedFrames>(tempVideoList);
            allVideoList.add(copyTempVideoList);
            tempVideoList.clear();
        }
        synchronized (mAudioRecordLock) {
            if (tempAudioList.size() > 0) {
                ArrayList<ShortBuffer> copyTemptempAudioList = new ArrayList<ShortBuffer>(tempAudioList);
                allAudioList.add(copyTemptempAudioList);
                tempAudioList.clear();
            }
        }
    }

    /**
     * 初始化预览尺寸、帧率、方向和对焦模式
     */
    public void handleSurfaceChanged() {
        if (mCamera == null) {
            return;
        }

        List<Camera.Size> resolutionList = Method.getResolutionList(mCamera);
        if (resolutionList != null && resolutionList.size() > 0) {
            // Sorted with Method.ResolutionComparator, so indexes, including
            // activity.defaultScreenResolution, refer to that order.
            Collections.sort(resolutionList, new Method.ResolutionComparator());

            Camera.Size previewSize = null;
            // -1 means no stored choice: 640x480 is used if offered, otherwise the middle entry,
            // e.g. 7 sizes give index 3.
            if (activity.defaultScreenResolution == -1) {
                // 优先选择640*480，否则取中间的分辨率
                boolean hadSize = false;
                for (int i = 0; i < resolutionList.size(); i++) {
                    Camera.Size size = resolutionList.get(i);
                    if (size != null && size.width == 640 && size.height == 480) {
                        previewSize = size;
                        hadSize = true;
                        break;
                    }
                }
                if (!hadSize) {
                    int mediumResolution = resolutionList.size() / 2;
                    if (mediumResolution >= resolutionList.size()) {
                        mediumResolution = resolutionList.size() - 1;
                    }
                    previewSize = resolutionList.get(mediumResolution);
                }
            } else {
                // A stored index past the end is clamped to the last size and written back to the
                // activity.
                if (activity.defaultScreenResolution >= resolutionList.size()) {
                    activity.defaultScreenResolution = resolutionList.size() - 1;
                }
                previewSize = resolutionList.get(activity.defaultScreenResolution);
            }

            if (null != previewSize) {

                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
                cameraParameters.setPreviewSize(previewWidth, previewHeight);

                if (videoRecorder != null) {
                    videoRecorder.setImageWidth(previewWidth);
                    videoRecorder.setImageHeight(previewHeight);
                }
            }
        }
        // The frame rate and every other setting here take effect only at setParameters at the end
        // of this method.
        cameraParameters.setPreviewFrameRate(activity.frameRate);

        //设置图像的依存角度
        if (Build.VERSION.SDK_INT > 8) {
            // Above API level 8 the orientation comes from Method.determineDisplayOrientation;
            // otherwise it is a fixed 90 degrees.
            mCamera.setDisplayOrientation(Method.determineDisplayOrientation(activity, activity.defaultCameraId));//屏幕方向
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (focusModes != null) {
                Log.i("video", Build.MODEL);
                // The listed models use continuous-picture focus when offered; all other devices
                // try continuous-video, then fixed, and keep the default if neither is supported.
                if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL
                        .endsWith("MEIZU MX3"))
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                }
            }
        } else {
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setParameters(cameraParameters);
    }

    class AudioRecordRunnable implements Runnable {
        /**
         * bufferSize is the AudioRecord minimum for mono 16-bit at activity.sampleRate, and buffer
         * holds that many shorts.
         */
        int bufferSize;
        short[] buffer;
        private final AudioRecord audioRecord;

        private AudioRecordRunnable() {
            bufferSize = AudioRecord.getMinBufferSize(activity.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, activity.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            buffer = new short[bufferSize];//缓冲区数组
        }

        /**
         * Recomputes the audio timestamp from the samples counted so far and, only when it
         * changes, notes the nanoTime so onPreviewFrame can add the time elapsed since. Nothing
         * happens without a recorder.
         */
        private void updateTimestamp() {
            if (videoRecorder != null) {
                long l = Method.getTimeStampInNsFromSampleCounted(mCount);//根据采样数计算时间戳
                if (mAudioTimestamp != l) {
                    mAudioTimestamp = l;
                    mAudioTimeRecorded = System.nanoTime();
                }
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            if (audioRecord != null) {
                // Polls every 100 ms until the recorder reports it is initialized or recording is
                // finished.
                while (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED && !activity.isRecordFinish) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Still uninitialized here means recording finished before the recorder became
                // ready, so it is released without starting.
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    audioRecord.release();
                    return;
                }
                audioRecord.startRecording();
                while (!activity.isRecordFinish) {//未结束
                    updateTimestamp();
                    // Zero or negative results, which include error codes, store nothing.
                    int audioReadSize = audioRecord.read(buffer, 0, buffer.length);//读取音频数据
                    if (audioReadSize > 0) {
                        // Audio read while not recording is discarded, so samples count only for
                        // recorded segments.
                        if (activity.isRecording) {
                            synchronized (mAudioRecordLock) {
                                // The read buffer is reused on the next read, so each chunk is
                                // copied before storing; a 1024-sample read adds 1024 to mCount.
                                short[] tempBuf = new short[audioReadSize];
                                System.arraycopy(buffer, 0, tempBuf, 0, audioReadSize);
                                ShortBuffer shortBuffer = ShortBuffer.wrap(tempBuf);
                                mCount += shortBuffer.limit();
                                tempAudioList.add(shortBuffer);
                            }
                        }
                    }
                }
                // Stop and release happen only after activity.isRecordFinish is set.
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }

    public void startPreview() {
        if (!isPreviewOn && mCamera != null) {
            isPreviewOn = true;
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (isPreviewOn && mCamera != null) {
            isPreviewOn = false;
            mCamera.stopPreview();
        }
    }

    /**
     * Stops and releases the recorder, sets isRecordFinish so the audio thread leaves its loop,
     * and drops all segments; a recorder error is printed and the remaining steps still run.
     */
    private void releaseResources() {
        try {
            if (videoRecorder != null) {
                videoRecorder.stop();
                videoRecorder.release();
                videoRecorder = null;
            }
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        activity.isRecordFinish = true;
        allVideoList.clear();
        allAudioList.clear();
    }

    /**
     * Toggles torch mode; on a device without a flash nothing changes, isFlashOn included.
     */
    public void isOpenFlash() {
        if (activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            if (isFlashOn) {
                isFlashOn = false;
                setFlash(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                isFlashOn = true;
                setFlash(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
    }

    /**
     * 设置闪光灯
     *
     * @param flag 闪光灯模式
     */
    public void setFlash(String flag) {
        // The cached parameters are sent again, so earlier settings are reapplied along with the
        // flash mode.
        if (mCamera != null) {
            cameraParameters.setFlashMode(flag);
            mCamera.setParameters(cameraParameters);
        }
    }

    // 合成视频
    public void finishRecorder() {
        // onPreExecute and onPostExecute run on the main thread; doInBackground runs on
        // AsyncTask's worker thread.
        new AsyncTask<Void, Integer, Void>() {
            CustomProgressDialog progressDialog;
            private float progress;

            protected void onPreExecute() {
                super.onPreExecute();
                // Set before the background work starts so a surface destroyed meanwhile releases
                // only the camera.
                isSaving = true;
                progressDialog = new CustomProgressDialog(activity);
                progress = countProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Order matters: all video frames are written before any audio, the thumbnail uses
                // firstData, and destory comes last because it stops the recorder and clears the
                // lists being written.
                saveVideoData();
                saveAudioData();
                getFirstCapture(firstData);
                destory();
                return null;
            }

            /**
             * 计算进度条的progress
             */
            private float countProgress() {
                // One equal step per stored segment, e.g. 3 video and 2 audio segments give 20.0
                // each; with no segments the float division gives Infinity.
                float cProgress = 100.0F / (allAudioList.size() + allVideoList.size());
                return cProgress;
            }

            protected void saveVideoData() {
                Iterator<ArrayList<SavedFrames>> videoIterator = allVideoList.iterator();
                while (videoIterator.hasNext()) {
                    ArrayList<SavedFrames> videoList = videoIterator.next();
                    for (int i = 0; i < videoList.size(); ) {
                        SavedFrames videoFrame = videoList.get(i);
                        synchronized (mVideoRecordLock) {
                            try {
                                // The recorder timestamp is set from each stored frame before
                                // writing it; a frame that fails is skipped and the segment
                                // continues.
                                videoRecorder.setTimestamp(videoFrame.getTimeStamp());
                                videoRecorder.record(videoFrame.getIplImage());
                            } catch (FrameRecorder.Exception e) {
                                // 忽略单帧写入失败
                            }
                        }
                        i++;
                    }
                    publishProgress();
                }
            }

            protected void saveAudioData() {
                Iterator<ArrayList<ShortBuffer>> audioIterator = allAudioList.iterator();
                while (audioIterator.hasNext()) {
                    ArrayList<ShortBuffer> audioList = audioIterator.next();
                    for (ShortBuffer shortBuffer : audioList) {
                        try {
                            synchronized (mAudioRecordLock) {
                                // Each chunk is written as one buffer at activity.sampleRate; a
                                // failure is printed and the next chunk follows.
                                videoRecorder.record(activity.sampleRate, new Buffer[]{shortBuffer});
                            }
                        } catch (FrameRecorder.Exception e) {
                            e.printStackTrace();
                        }
                    }
                    publishProgress();
                }
            }

            // The raw first frame is NV21 at preview size and unrotated, so it is JPEG-encoded at
            // quality 100, decoded, rotated 90 degrees for cameraSelection 0 or 270 otherwise, and
            // cut to a height-by-height square from the top-left; a 640x480 frame yields 480x480.
            private void getFirstCapture(byte[] data) {
                try {
                    if (data != null) {
                        YuvImage localYuvImage = new YuvImage(data, ImageFormat.NV21,
                                previewWidth, previewHeight, null);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        localYuvImage.compressToJpeg(new Rect(0, 0,
                                        previewWidth, previewHeight), 100,
                                bos);
                        Bitmap localBitmap = BitmapFactory.decodeByteArray(bos
                                        .toByteArray(), 0,
                                bos.toByteArray().length);
                        bos.close();
                        Matrix localMatrix = new Matrix();
                        if (activity.cameraSelection == 0) {
                            localMatrix.setRotate(90);
                        } else {
                            localMatrix.setRotate(270);
                        }
                        Bitmap bitmap = Bitmap.createBitmap(localBitmap, 0, 0,
                                localBitmap.getHeight(),
                                localBitmap.getHeight(), localMatrix, true);
                        // Saved under the recording file's name at
                        // ConfigParam.video_thumbnail_size; each bitmap is then recycled when
                        // Method.checkBitmap returns true.
                        BitmapLoader.setThumbnailMethod(activity, bitmap, activity.file.getName(),
                                ConfigParam.video_thumbnail_size);
                        if (Method.checkBitmap(localBitmap))
                            localBitmap.recycle();
                        if (Method.checkBitmap(bitmap))
                            bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Passes the same per-segment step on every call, going to the dialog directly rather
            // than through onProgressUpdate, which does nothing.
            private void publishProgress() {
                if (progressDialog != null) {
                    progressDialog.updateProgress(progress);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // activity.result() runs on the main thread after everything is written and
                // released.
                activity.result();
            }

        }.execute();
    }

    // 删除一段视频和音频
    public void deleteLastData() {
        // The newest segment is removed from each list on its own; an empty list is left as it is.
        if (allVideoList.size() > 0) {
            ArrayList<SavedFrames> lastVideoList = allVideoList.getLast();
            if (lastVideoList != null && lastVideoList.size() > 0) {
                lastVideoList.clear();
            }
            allVideoList.removeLast();
        }

        if (allAudioList.size() > 0) {
            ArrayList<ShortBuffer> lastAudioList = allAudioList.getLast();
            if (lastAudioList != null && lastAudioList.size() > 0) {
                lastAudioList.clear();
            }
            allAudioList.removeLast();
        }

        if (pressCountList.size() > 0) {
            // mCount is restored from the newest pressCountList entry so audio timestamps resume
            // from the kept audio, e.g. entries [44100, 88200] with mCount 120000 leave mCount
            // 88200 and entries [44100].
            mCount = pressCountList.getLast();
            pressCountList.removeLast();
        }
    }

    public Camera getmCamera() {
        return mCamera;
    }

    /**
     * Only the reference is replaced; the previous camera is not released here.
     */
    public void setmCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }

    public boolean isFlashOn() {
        return isFlashOn;
    }

    public void setFlashOn(boolean isFlashOn) {
        this.isFlashOn = isFlashOn;
    }

}
