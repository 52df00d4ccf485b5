/*
 * Wraps one MediaRecorder and one MediaPlayer for recording and playing short audio clips, plus
 * camera video recording previewed in a VideoView. The recording methods share the outputFile
 * path: beginRecord or startRecordVideo set it, stopRecord returns it and playRecordVideo reads
 * it, so stop and play calls rely on a start call having run first. The public isRecord and
 * isPlaying flags are updated by these methods and by the completion listener, while isPlaying()
 * asks the player directly.
 */
package com.telnovik.teacher.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

public class MediaManager { 
	private MediaPlayer mediaPlayer;
	private VideoView videoView;
	public boolean isRecord = false;
	public boolean isPlaying = false;
	private MediaRecorder mediaRecorder;
	private String outputFile;

	public MediaManager() {
		
	}
	
	public MediaManager(String outPutFile){
		this.outputFile = outPutFile;
	}
	
	public MediaManager(String outPutFile,VideoView videoView){
		this.outputFile = outPutFile;
		this.videoView = videoView;
	}
	
	private void killMediaPlayer() {
		if(mediaPlayer != null){
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void killMediaRecorder(){
		if (mediaRecorder != null){
			mediaRecorder.release();
		}
	}

	public void pausePlayRecord(){
		if(mediaPlayer != null){
			mediaPlayer.pause();
			isPlaying = false;
		}
	}
	
	public void continuePlayRecord() {
		if(mediaPlayer != null){
			mediaPlayer.start();
			isPlaying = true;
		}
	}
	
	/**
	 * Releases any earlier recorder first, then configures a new one in the order MediaRecorder
	 * requires: audio source, output format, encoder, output file, then prepare and start.
	 * Recording ends by itself after 60000 ms, and isRecord becomes true only once start succeeds,
	 * so an IOException from prepare leaves it false.
	 */
	public void beginRecord(String outputFile) throws IOException {
		killMediaRecorder();
		this.outputFile = outputFile;
		File file = new File(this.outputFile);
		
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setMaxDuration(60000);
		mediaRecorder.setOutputFile(this.outputFile);
		mediaRecorder.prepare();
		mediaRecorder.start();
		isRecord = true;
		
	}
	
	/**
	 * Returns the current outputFile even when no recorder exists; the recorder is stopped but not
	 * released here, and the next beginRecord releases it.
	 */
	public String stopRecord() {
		if(mediaRecorder != null){
			isRecord = false;
			mediaRecorder.stop();
		}

		return this.outputFile;
	}
	
	public String getOutPutFile(){
		return this.outputFile;
	}

	/**
	 * Reuses a single player: reset returns it to the idle state so a new data source can be set
	 * on every call, and prepare is synchronous, so this blocks until the clip is ready.
	 */
	public void playRecord(String fileToPlayUrl) throws IOException {

		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.reset();
		mediaPlayer.setDataSource(fileToPlayUrl);
		mediaPlayer.prepare();	
		mediaPlayer.start();
		isPlaying = true;
	}

	public void stopPlayRecord() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			isPlaying = false;
		}
	}
	
	/**
	 * Needs the constructor that takes a VideoView, whose surface becomes the preview; output
	 * always goes to test.mp4 at the external storage root, replacing any earlier file, captured
	 * at 320×200 and 15 frames per second and stopping after 30000 ms.
	 */
	public void startRecordVideo(View v) throws IOException{//录制视频
		killMediaRecorder();
		this.outputFile = Environment.getExternalStorageDirectory()+"/test.mp4";
		File file = new File(this.outputFile);
		
		if(file.exists()){
			file.delete();
		}
		
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setPreviewDisplay(videoView.getHolder().getSurface());
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoSize(320, 200);
		mediaRecorder.setVideoFrameRate(15);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setMaxDuration(30000); 
		mediaRecorder.setOutputFile(this.outputFile);
		
		mediaRecorder.prepare();
		mediaRecorder.start();
	}
	
	public void stopRecordVideo(View v){
		if(mediaRecorder != null){
			mediaRecorder.stop();
		}
	}
	
	public void playRecordVideo(View v){//播放视频
		 File file = new File(this.outputFile);  
	     videoView.setVideoURI(Uri.fromFile(file));  
	     videoView.requestFocus();  
	     videoView.start(); 
	}
	
	public void stopPlayRecordVideo(View v){

	}
	
	public boolean isPlaying(){
		return mediaPlayer !=null ? mediaPlayer.isPlaying() : false;
	}
	
	public boolean pausePlaying(){
		boolean isPause = false;
		if(mediaPlayer != null){
			mediaPlayer.pause();
			isPause = true;
		}
		return isPause;
	}
	
	public void reStartPlaying(){
		if(mediaPlayer != null){
			mediaPlayer.start();
		}
	}
	
	/**
	 * Creates the player if needed so the listener can be attached before playRecord, which then
	 * reuses that same instance; the wrapper clears the isPlaying flag before passing completion
	 * on to the caller's listener.
	 */
	public void setOnCompetionListener(final MediaPlayer.OnCompletionListener listener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				listener.onCompletion(mp);
			}
		});
	}
	
}
