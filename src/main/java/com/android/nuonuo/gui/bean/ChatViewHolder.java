package com.android.nuonuo.gui.bean;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.RoundImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Caches the child views of one chat row so each is looked up once per inflated view. findViewById
 * returns null for ids the inflated layout lacks, so any field may be null for a row layout
 * without that view. Callers must check before use.
 */
public class ChatViewHolder {
    /**
     * Fields are filled by the constructor and may be replaced through the public setters.
     * Replacing one does not change the row's actual children.
     */
    private CircleImageView headImage;
    private TextView sendTime;
    private TextView nickNameTextview;
    private EmojiconTextView chatContent;
    private ImageView functionImg;
    private ImageView chatImg;
    private FrameLayout imageFrameLayout;
    private TextView progressText;
    private RelativeLayout relativeLayoutFile;
    private ImageView fileIconImage;
    private TextView fileNameText;
    private TextView fileSizeText;
    private ProgressBar fileProgressbar;
    private FrameLayout soundFrameLayout;
    private TextView chatsound;
    private LinearLayout videoLinearLayout;
    private TextView videoSizeText;
    private ImageView chatVideo;
    private TextView videoProgressBarText;
    private ListView chatListview;
    private RelativeLayout chatContentLayout;
    private RelativeLayout relativeLayoutGroup;
    private TextView applyTextview;
    private Button allowBtn;
    private Button refuseBtn;
    private LinearLayout btnLayout;
    private TextView stateTextview;
    private TextView promptTextView;
    private LinearLayout relativeLayoutInvite;
    private ImageView groupLogoImageview;
    private TextView groupNameTextview;
    private TextView groupInfoTextview;
    private RelativeLayout relativeLayoutText;

    /**
     * Every lookup runs on view alone, so a null view throws NullPointerException at the first
     * one. Each cast throws ClassCastException if the layout holds a view of another type under
     * that id.
     */
    public ChatViewHolder(View view) {
        // Requires a CircleImageView under this id.
        setHeadImage((CircleImageView) view.findViewById(R.id.iv_userhead));
        // The setter accepts only EmojiconTextView, so this cast must stay that type.
        setChatContent((EmojiconTextView) view.findViewById(R.id.tv_chatcontent));
        setRelativeLayoutText((RelativeLayout) view.findViewById(R.id.relative_layout_text));
        setNickNameTextview((TextView) view.findViewById(R.id.nickname_textview));
        setSendTime((TextView) view.findViewById(R.id.tv_sendtime));
        setFunctionImg((ImageView) view.findViewById(R.id.function_img));
        // The layout must hold a RoundImageView here even though the field and getter are typed
        // ImageView. A plain ImageView under this id fails the cast.
        setChatImg((RoundImageView) view.findViewById(R.id.tv_chatimg));
        setImageFrameLayout((FrameLayout) view.findViewById(R.id.frame_layout_image));
        setProgressText((TextView) view.findViewById(R.id.progress_text));
        setFileIconImage((ImageView) view.findViewById(R.id.file_icon_image));
        setRelativeLayoutFile((RelativeLayout) view.findViewById(R.id.relative_layout_file));
        setFileNameText((TextView) view.findViewById(R.id.file_name_text));
        setFileSizeText((TextView) view.findViewById(R.id.file_size_text));
        setFileProgressbar((ProgressBar) view.findViewById(R.id.file_progressbar));
        setSoundFrameLayout((FrameLayout) view.findViewById(R.id.frame_layout_sound));
        setChatsound((TextView) view.findViewById(R.id.tv_chatsound));
        setVideoLinearLayout((LinearLayout) view.findViewById(R.id.linear_layout_video));
        setVideoSizeText((TextView) view.findViewById(R.id.video_size_text));
        // The same rule as for the image applies: a RoundImageView is required under this id,
        // stored as ImageView.
        setChatVideo((RoundImageView) view.findViewById(R.id.tv_chatvideo));
        setVideoProgressBarText((TextView) view.findViewById(R.id.video_progress_text));
        // Looked up inside this row's view only, so it is null unless the row layout itself
        // contains chat_listview.
        setChatListview((ListView) view.findViewById(R.id.chat_listview));
        setChatContentLayout((RelativeLayout) view.findViewById(R.id.chat_content_layout));
        setRelativeLayoutGroup((RelativeLayout) view.findViewById(R.id.relative_layout_group));
        setApplyTextview((TextView) view.findViewById(R.id.apply_textview));
        setAllowBtn((Button) view.findViewById(R.id.allow_btn));
        setRefuseBtn((Button) view.findViewById(R.id.refuse_btn));
        setBtnLayout((LinearLayout) view.findViewById(R.id.btn_layout));
        setStateTextview((TextView) view.findViewById(R.id.state_textview));
        setPromptTextView((TextView) view.findViewById(R.id.prompt_textview));
        // Despite its name this is a LinearLayout. If the layout changes its type, the cast, field
        // and accessors must all change together.
        setRelativeLayoutInvite((LinearLayout) view.findViewById(R.id.relative_layout_invite));
        setGroupLogoImageview((ImageView) view.findViewById(R.id.group_logo_imageview));
        setGroupNameTextview((TextView) view.findViewById(R.id.group_name_textview));
        setGroupInfoTextview((TextView) view.findViewById(R.id.group_info_textview));

    }

    /**
     * @return the sendTime
     */
    public TextView getSendTime() {
        return sendTime;
    }

    /**
     * @param sendTime the sendTime to set
     */
    public void setSendTime(TextView sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * @return the chatContent
     */
    public TextView getChatContent() {
        // Returned as a plain TextView. Callers needing EmojiconTextView methods must cast back.
        return chatContent;
    }

    /**
     * @param chatContent the chatContent to set
     */
    public void setChatContent(EmojiconTextView chatContent) {
        this.chatContent = chatContent;
    }

    /**
     * @return the headImage
     */
    public CircleImageView getHeadImage() {
        return headImage;
    }

    /**
     * @param headImage the headImage to set
     */
    public void setHeadImage(CircleImageView headImage) {
        this.headImage = headImage;
    }

    /**
     * @return the functionImg
     */
    public ImageView getFunctionImg() {
        return functionImg;
    }

    /**
     * @param functionImg the functionImg to set
     */
    public void setFunctionImg(ImageView functionImg) {
        this.functionImg = functionImg;
    }

    /**
     * @return the chatImg
     */
    public ImageView getChatImg() {
        return chatImg;
    }

    /**
     * @param chatImg the chatImg to set
     */
    public void setChatImg(ImageView chatImg) {
        this.chatImg = chatImg;
    }

    /**
     * @return the imageFrameLayout
     */
    public FrameLayout getImageFrameLayout() {
        return imageFrameLayout;
    }

    /**
     * @param imageFrameLayout the imageFrameLayout to set
     */
    public void setImageFrameLayout(FrameLayout imageFrameLayout) {
        this.imageFrameLayout = imageFrameLayout;
    }

    /**
     * @return the progressText
     */
    public TextView getProgressText() {
        return progressText;
    }

    /**
     * @param progressText the progressText to set
     */
    public void setProgressText(TextView progressText) {
        this.progressText = progressText;
    }

    /**
     * @return the relativeLayoutFile
     */
    public RelativeLayout getRelativeLayoutFile() {
        return relativeLayoutFile;
    }

    /**
     * @param relativeLayoutFile the relativeLayoutFile to set
     */
    public void setRelativeLayoutFile(RelativeLayout relativeLayoutFile) {
        this.relativeLayoutFile = relativeLayoutFile;
    }

    /**
     * @return the fileIconImage
     */
    public ImageView getFileIconImage() {
        return fileIconImage;
    }

    /**
     * @param fileIconImage the fileIconImage to set
     */
    public void setFileIconImage(ImageView fileIconImage) {
        this.fileIconImage = fileIconImage;
    }

    /**
     * @return the fileNameText
     */
    public TextView getFileNameText() {
        return fileNameText;
    }

    /**
     * @param fileNameText the fileNameText to set
     */
    public void setFileNameText(TextView fileNameText) {
        this.fileNameText = fileNameText;
    }

    /**
     * @return the fileSizeText
     */
    public TextView getFileSizeText() {
        return fileSizeText;
    }

    /**
     * @param fileSizeText the fileSizeText to set
     */
    public void setFileSizeText(TextView fileSizeText) {
        this.fileSizeText = fileSizeText;
    }

    /**
     * @return the fileProgressbar
     */
    public ProgressBar getFileProgressbar() {
        return fileProgressbar;
    }

    /**
     * @param fileProgressbar the fileProgressbar to set
     */
    public void setFileProgressbar(ProgressBar fileProgressbar) {
        this.fileProgressbar = fileProgressbar;
    }

    /**
     * @return the soundFrameLayout
     */
    public FrameLayout getSoundFrameLayout() {
        return soundFrameLayout;
    }

    /**
     * @param soundFrameLayout the soundFrameLayout to set
     */
    public void setSoundFrameLayout(FrameLayout soundFrameLayout) {
        this.soundFrameLayout = soundFrameLayout;
    }

    /**
     * @return the chatsound
     */
    public TextView getChatsound() {
        return chatsound;
    }

    /**
     * @param chatsound the chatsound to set
     */
    public void setChatsound(TextView chatsound) {
        this.chatsound = chatsound;
    }

    /**
     * @return the videoLinearLayout
     */
    public LinearLayout getVideoLinearLayout() {
        return videoLinearLayout;
    }

    /**
     * @param videoLinearLayout the videoLinearLayout to set
     */
    public void setVideoLinearLayout(LinearLayout videoLinearLayout) {
        this.videoLinearLayout = videoLinearLayout;
    }

    /**
     * @return the videoSizeText
     */
    public TextView getVideoSizeText() {
        return videoSizeText;
    }

    /**
     * @param videoSizeText the videoSizeText to set
     */
    public void setVideoSizeText(TextView videoSizeText) {
        this.videoSizeText = videoSizeText;
    }

    /**
     * @return the chatVideo
     */
    public ImageView getChatVideo() {
        return chatVideo;
    }

    /**
     * @param chatVideo the chatVideo to set
     */
    public void setChatVideo(ImageView chatVideo) {
        this.chatVideo = chatVideo;
    }

    /**
     * @return the videoProgressBarText
     */
    public TextView getVideoProgressBarText() {
        return videoProgressBarText;
    }

    /**
     * @param videoProgressBarText the videoProgressBarText to set
     */
    public void setVideoProgressBarText(TextView videoProgressBarText) {
        this.videoProgressBarText = videoProgressBarText;
    }

    /**
     * @return the chatListview
     */
    public ListView getChatListview() {
        return chatListview;
    }

    /**
     * @param chatListview the chatListview to set
     */
    public void setChatListview(ListView chatListview) {
        this.chatListview = chatListview;
    }

    /**
     * @return the chatContentLayout
     */
    public RelativeLayout getChatContentLayout() {
        return chatContentLayout;
    }

    /**
     * @param chatContentLayout the chatContentLayout to set
     */
    public void setChatContentLayout(RelativeLayout chatContentLayout) {
        this.chatContentLayout = chatContentLayout;
    }

    /**
     * @return the relativeLayoutGroup
     */
    public RelativeLayout getRelativeLayoutGroup() {
        return relativeLayoutGroup;
    }

    /**
     * @param relativeLayoutGroup the relativeLayoutGroup to set
     */
    public void setRelativeLayoutGroup(RelativeLayout relativeLayoutGroup) {
        this.relativeLayoutGroup = relativeLayoutGroup;
    }

    /**
     * @return the applyTextview
     */
    public TextView getApplyTextview() {
        return applyTextview;
    }

    /**
     * @param applyTextview the applyTextview to set
     */
    public void setApplyTextview(TextView applyTextview) {
        this.applyTextview = applyTextview;
    }

    /**
     * @return the allowBtn
     */
    public Button getAllowBtn() {
        return allowBtn;
    }

    /**
     * @param allowBtn the allowBtn to set
     */
    public void setAllowBtn(Button allowBtn) {
        this.allowBtn = allowBtn;
    }

    /**
     * @return the refuseBtn
     */
    public Button getRefuseBtn() {
        return refuseBtn;
    }

    /**
     * @param refuseBtn the refuseBtn to set
     */
    public void setRefuseBtn(Button refuseBtn) {
        this.refuseBtn = refuseBtn;
    }

    /**
     * @return the btnLayout
     */
    public LinearLayout getBtnLayout() {
        return btnLayout;
    }

    /**
     * @param btnLayout the btnLayout to set
     */
    public void setBtnLayout(LinearLayout btnLayout) {
        this.btnLayout = btnLayout;
    }

    /**
     * @return the stateTextview
     */
    public TextView getStateTextview() {
        return stateTextview;
    }

    /**
     * @param stateTextview the stateTextview to set
     */
    public void setStateTextview(TextView stateTextview) {
        this.stateTextview = stateTextview;
    }

    /**
     * @return the promptTextView
     */
    public TextView getPromptTextView() {
        return promptTextView;
    }

    /**
     * @param promptTextView the promptTextView to set
     */
    public void setPromptTextView(TextView promptTextView) {
        this.promptTextView = promptTextView;
    }

    /**
     * @return the relativeLayoutInvite
     */
    public LinearLayout getRelativeLayoutInvite() {
        return relativeLayoutInvite;
    }

    /**
     * @param relativeLayoutInvite the relativeLayoutInvite to set
     */
    public void setRelativeLayoutInvite(LinearLayout relativeLayoutInvite) {
        this.relativeLayoutInvite = relativeLayoutInvite;
    }

    /**
     * @return the groupLogoImageview
     */
    public ImageView getGroupLogoImageview() {
        return groupLogoImageview;
    }

    /**
     * @param groupLogoImageview the groupLogoImageview to set
     */
    public void setGroupLogoImageview(ImageView groupLogoImageview) {
        this.groupLogoImageview = groupLogoImageview;
    }

    /**
     * @return the groupNameTextview
     */
    public TextView getGroupNameTextview() {
        return groupNameTextview;
    }

    /**
     * @param groupNameTextview the groupNameTextview to set
     */
    public void setGroupNameTextview(TextView groupNameTextview) {
        this.groupNameTextview = groupNameTextview;
    }

    /**
     * @return the groupInfoTextview
     */
    public TextView getGroupInfoTextview() {
        return groupInfoTextview;
    }

    /**
     * @param groupInfoTextview the groupInfoTextview to set
     */
    public void setGroupInfoTextview(TextView groupInfoTextview) {
        this.groupInfoTextview = groupInfoTextview;
    }

    /**
     * @param relativeLayoutText the relativeLayoutText to set
     */
    public void setRelativeLayoutText(RelativeLayout relativeLayoutText) {
        this.relativeLayoutText = relativeLayoutText;
    }

    /**
     * @return the relativeLayoutText
     */
    public RelativeLayout getRelativeLayoutText() {
        return relativeLayoutText;
    }

    /**
     * @param nickNameTextview the nickNameTextview to set
     */
    public void setNickNameTextview(TextView nickNameTextview) {
        this.nickNameTextview = nickNameTextview;
    }

    /**
     * @return the nickNameTextview
     */
    public TextView getNickNameTextview() {
        return nickNameTextview;
    }

}
