/*
 * Video entry that adds a video URL to ProductDataStruct; constructing one tags it with the video
 * TYPICAL value.
 */
package com.calvadex.data;

public class VideoDataStruct extends ProductDataStruct {
	
	public static final String ATTR_VIDEOURL = "videoUrl";
	public static final String ATTR_RECOMMURI="videoUri";
	
	private String videoUrl;

	
	public VideoDataStruct(){
		typical = BaseDataStruct.TYPICAL.video;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
