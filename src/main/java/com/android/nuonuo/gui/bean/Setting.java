/*
 * Holds notification preferences: three on/off modes plus a start and an end time kept as strings.
 * It also defines the string keys those values are stored under. The constants and the instance
 * fields are separate, and nothing here reads or writes storage with the keys.
 */
package com.android.nuonuo.gui.bean;

/**
 *  消息接收、免打扰等参数
 */
public class Setting {
	
	public static final String NOTIFICATION = "NuoNUo_notification";// 标示
	public static final String SOUND_MODE = "sound_mode";// 声音模式
	public static final String VIBRATION_MODE = "vibration_mode";// 震动模式
	public static final String DISTURBANCE_MODE = "disturbance_mode";// 免打扰模式
	public static final String START_TIME = "start_time";// 开始时间
	public static final String END_TIME = "end_time";// 结束时间
	
	/**
	 * The = false applies only to disturbance_mode, but sound_mode and vibration_mode also start
	 * as false because they are boolean fields.
	 */
	private boolean sound_mode,vibration_mode,disturbance_mode = false;
	/**
	 * Times are kept as Strings with no format check, and both are null until set.
	 */
	private String startTime,endTime;
	
	
    public boolean isDisturbance_mode() {
	    return disturbance_mode;
    }
	
    public void setDisturbance_mode(boolean disturbance_mode) {
	    this.disturbance_mode = disturbance_mode;
    }
	
	public String getStartTime() {
	    return startTime;
    }
	
    public void setStartTime(String startTime) {
	    this.startTime = startTime;
    }
	
    public String getEndTime() {
	    return endTime;
    }
	
    public void setEndTime(String endTime) {
	    this.endTime = endTime;
    }
	
    public boolean isSound_mode() {
	    return sound_mode;
    }
	
    public void setSound_mode(boolean sound_mode) {
	    this.sound_mode = sound_mode;
    }
	
    public boolean isVibration_mode() {
	    return vibration_mode;
    }
	public void setVibration_mode(boolean vibration_mode) {
		this.vibration_mode = vibration_mode;
	}
	
	
	
      
}
