/*
 * Plays the bundled splash video resource into a child SurfaceView and reports completion and taps
 * to optional listeners. The constructor builds the player, then the surface view. The surface
 * view's holder callback posts prepare once the surface exists, so the player receives a display
 * only after that point.
 */
package com.im82.famoushero;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class SplVideoView extends RelativeLayout {
    MediaPlayer _mediaPlayer 	= null;
    SurfaceView _surfaceView  	= null;
    /**
     * The constructor reads this through get() while building the player and surface, so it must
     * be assigned before those calls, as it is.
     */
    WeakReference<SplCardAndroid> _activity = null;
    int _cocosWidth = 320;
    int _cocosHeight = 480;
    
    public SplVideoView(SplCardAndroid activity){
        super(activity);
        _activity = new WeakReference<SplCardAndroid>(activity);
        _mediaPlayer = createMediaPlayer();
        _surfaceView = createSurfaceView(_mediaPlayer);
        addView(_surfaceView);
    }
    
    /**
     * Null until a setter is called; the completion and click handlers check for null, so an unset
     * listener means the event is dropped.
     */
    private VideoFinishedListener finishListener;
    private VideoClickedListener clickedListener;
    
    public void setOnVideoFinishedListener(VideoFinishedListener lsn){
        finishListener = lsn;
    }
    
    public void setOnVideoClickedListener(VideoClickedListener lsn){
        clickedListener = lsn;
    }
    
    private MediaPlayer createMediaPlayer(){
        MediaPlayer mediaPlayer = MediaPlayer.create(_activity.get(), R.raw.splash);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp){
                if(finishListener != null){
                    finishListener.onVideoFinished();
                }
            }
        });
        return mediaPlayer;
    }
    
    /**
     * Binds the player to the surface, routes audio to the music stream, then starts playback; any
     * exception from prepare() is ignored and start() still runs.
     */
    private void prepare(){
    	_mediaPlayer.setDisplay(_surfaceView.getHolder());
        _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try{
            _mediaPlayer.prepare();
        }catch(Exception e){
            // do nothing
        }
        _mediaPlayer.start();
    }
    
    private SurfaceView createSurfaceView(final MediaPlayer mediaPlayer){
        SurfaceView surfaceView = new SurfaceView(_activity.get());
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceDestroyed(SurfaceHolder holder){
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder){
				Handler handler = new Handler();
				// prepare reads the _surfaceView field, which is assigned only after
				// createSurfaceView returns; posting through a Handler on the current thread runs
				// it on a later pass of the loop.
				handler.post(new Runnable(){
					@Override
					public void run(){
						prepare();
					}
				});
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
			}
		});
        surfaceView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(clickedListener != null){
                    clickedListener.onClickedListener();
                }
            }
        });
        return surfaceView;
    }
}
