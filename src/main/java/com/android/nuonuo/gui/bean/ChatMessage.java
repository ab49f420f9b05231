package com.android.nuonuo.gui.bean;

import java.io.Serializable;

/**
 * Serialized together with all its fields, so ChatUser must be serializable as well. Otherwise
 * writing a message whose user is not null fails with NotSerializableException.
 */
public class ChatMessage implements Serializable {
    /**
     * Fixed at 1 so copies serialized earlier still load after compatible field changes. Changing
     * it makes those copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private ChatUser user;
    private String chatContent;
    private String sendTime;
    private boolean chatFlag;
    /**
     * The int, long and boolean fields hold 0 or false until set, and no setter checks its range.
     */
    private int type;
    private int soundTime;
    private int sendState;// 发送状态
    private String sendID;// 发送者ID
    private String otherID;// 接收者ID，也可是群组ID
    private String mineID;// 当前登录用户的ID
    private boolean isShowTime;
    private int progress;
    private String originalFile;
    private String thumbnailFile;
    private String fileName;
    private long fileSize;
    private boolean isRead;
    private String otherHeadImgUrl;
    private String OtherNickName;
    /**
     * Kept apart from sendState; nothing here keeps the two consistent.
     */
    private int messageState;

    /**
     * @return the mineID
     */
    public String getMineID() {
        return mineID;
    }

    /**
     * @param mineID the mineID to set
     */
    public void setMineID(String mineID) {
        this.mineID = mineID;
    }

    /**
     * @return the sendTime
     */
    public String getSendTime() {
        return sendTime;
    }

    /**
     * @param sendTime the sendTime to set
     */
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * @return the chatContent
     */
    public String getChatContent() {
        return chatContent;
    }

    /**
     * @param chatContent the chatContent to set
     */
    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    /**
     * @return the chatFlag
     */
    public boolean isChatFlag() {
        return chatFlag;
    }

    /**
     * @param chatFlag the chatFlag to set
     */
    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the soundTime
     */
    public int getSoundTime() {
        return soundTime;
    }

    /**
     * @param soundTime the soundTime to set
     */
    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    /**
     * @return the sendState
     */
    public int getSendState() {
        return sendState;
    }

    /**
     * @param sendState the sendState to set
     */
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    /**
     * @return the sendID
     */
    public String getSendID() {
        return sendID;
    }

    /**
     * @param sendID the sendID to set
     */
    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    /**
     * @return the otherID
     */
    public String getOtherID() {
        return otherID;
    }

    /**
     * @param otherID the otherID to set
     */
    public void setOtherID(String otherID) {
        this.otherID = otherID;
    }

    /**
     * @return the isShowTime
     */
    public boolean isShowTime() {
        return isShowTime;
    }

    /**
     * @param isShowTime the isShowTime to set
     */
    public void setShowTime(boolean isShowTime) {
        // The accessors are isShowTime and setShowTime, so bean-style tools see the property as
        // showTime; isRead and setRead likewise give read.
        this.isShowTime = isShowTime;
    }

    /**
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @param progress the progress to set
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * @return the originalFile
     */
    public String getOriginalFile() {
        return originalFile;
    }

    /**
     * @param originalFile the originalFile to set
     */
    public void setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
    }

    /**
     * @return the thumbnailFile
     */
    public String getThumbnailFile() {
        return thumbnailFile;
    }

    /**
     * @param thumbnailFile the thumbnailFile to set
     */
    public void setThumbnailFile(String thumbnailFile) {
        this.thumbnailFile = thumbnailFile;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the fileSize
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @return the isRead
     */
    public boolean isRead() {
        return isRead;
    }

    /**
     * @param isRead the isRead to set
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * @return the user
     */
    public ChatUser getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(ChatUser user) {
        this.user = user;
    }

    public String getOtherHeadImgUrl() {
        return otherHeadImgUrl;
    }

    public void setOtherHeadImgUrl(String otherHeadImgUrl) {
        this.otherHeadImgUrl = otherHeadImgUrl;
    }

    public String getOtherNickName() {
        return OtherNickName;
    }

    /**
     * The field is capitalised OtherNickName, so this assignment needs no this. Renaming the
     * parameter to match the field would make it assign to itself.
     */
    public void setOtherNickName(String otherNickName) {
        OtherNickName = otherNickName;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }
}
