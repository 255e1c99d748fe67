/*
 * Contract for a video player view: start playback from a file path, pause, resume, stop and seek,
 * and query the position and whether it is playing.
 */
package com.sh.xlshouhuan.ce_view_sub_photo.video.view;

import java.io.IOException;

public interface VideoPlayerOperation {
	public boolean isPlaying();
	public int getCurrentPosition();
	public void stopPlay();
	public void pausedPlay();
	public void resumePlay();
	public void seekPosition(int position);
	public void playVideo(String filePath) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
}
