/*
 * Wraps a single MediaPlayer that streams the audio at url. Each play starts over from url, and it
 * stops and resets the player first if it was playing or paused. pause toggles between pausing and
 * resuming, and stop always releases the player. paused records the pause state for isPaused.
 */
package com.quasatra.thewoodwhisperer;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;

public class AudioController{
	public MediaPlayer mp;
	public RemoteViews contentView;
    public String URI;
    public String url = "";
    public boolean paused = false;
    
    public AudioController(){
    	try {
    		mp = new MediaPlayer();
    	} catch (Exception ex){
    		Log.i("TWW_AUDIOPLAYER", "AUDIOPLAYER EXCEPTION: "+ex.toString());
    	}
    }
    
    /**
     * prepare is synchronous and blocks until the stream is ready; IO and state errors propagate
     * to the caller.
     */
    public void play() throws IllegalArgumentException, IllegalStateException, IOException{
    	if(mp != null && url != ""){
    		if(mp.isPlaying() || paused){
    			mp.stop();
    			mp.reset();
    		}
    		mp.setDataSource(url);
    		mp.prepare();
    		mp.start();
    		paused = false;
    		Toast.makeText(tww.context, "Playing audio: "+url, Toast.LENGTH_SHORT).show();
    	}
    }
    
    public void stop(){
    	if(mp.isPlaying()){
    		mp.stop();
    		mp.reset();
    		paused = false;
    	}
    	mp.release();
    	
    	Toast.makeText(tww.context, "Audio stopped.", Toast.LENGTH_SHORT).show();
    }
    
    public void pause(){
    	if(mp.isPlaying()){
    		mp.pause();
    		paused = true;
    	}
    	else{
    		mp.start();
    		paused = false;
    	}
    }
    
    public boolean isPaused(){
    	return paused;
    }
    
    public boolean isPlaying(){
    	boolean playing = false;
    	if (mp != null && mp.isPlaying()){
    		playing = true;
    	}
    	return playing;
    }
}
