/*
 * Hosts the cocos2d-x game on Android and layers three things over it: a channel adapter chosen
 * from activity meta-data, an intro video, and a web view shown on request. onCreate sets the
 * static instance, builds the adapter and starts tracing, then adds the video view on Honeycomb
 * and later. Web view work is posted as messages to WebViewHandler, which runs them on the thread
 * that created it in onCreate, so addWebView and removeWebView only queue the work. Activity
 * results go to whichever login or pay listener has been registered.
 */
package com.im82.famoushero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.im82.famoushero.common.SplDataTalk;
import com.im82.famoushero.common.SplUserDefault;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SplCardAndroid extends Cocos2dxActivity implements VideoFinishedListener,VideoClickedListener{
	private LoginRequestListener _loginLsn=null;
	private PayRequestListener _payLsn = null;
	private final String _playedKey="VideoPlayed";
	private ViewGroup _group;
	private SplVideoView _videoView;
	private boolean _hasPlayed=false;
	private SplWebView _webView=null;
	private boolean _isPaused=false;
	private WebViewHandler _webViewHandler;
	
	static
	{
		System.loadLibrary("cocos2dlua");
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 SplUserDefault.init(getApplicationContext());
		 SplCardAndroid.s_instance = this;
		 SharedPreferences sp = getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE);
		 
		 _webViewHandler = new WebViewHandler(this);
		 _webViewHandler.sendEmptyMessage(WebViewHandler.CREATE_WEBVIEW);
		 try{
			 ActivityInfo appInfo = this.getPackageManager()  
					        .getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
	        // The adapter key comes from the activity's "adapter_name" meta-data. Without it,
	        // adapterKey stays null, no adapter is built, and the trace and data calls below
	        // receive null.
	        if(appInfo!=null && appInfo.metaData!=null && appInfo.metaData.containsKey("adapter_name")){
	        	adapterKey=appInfo.metaData.getString("adapter_name");
	        	if(adapterKey!=null ){
	        		adapter = SplBaseAdapter.getAdapterForType(this, adapterKey, "");
	        		setVender(adapterKey);
	        		if(adapter!=null){adapter.init();}
	        	}
	        	
	        	
	        }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 SplDataTalk.traceStep(adapterKey, 1);
	     _group=(ViewGroup)getWindow().getDecorView();
	     if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB ){
	        // _hasPlayed is true once the video has been removed on an earlier run. It decides
	        // whether a tap may dismiss the video.
	        _hasPlayed=sp.getBoolean(_playedKey, false);
            _videoView = new SplVideoView(this);
            _videoView.setOnVideoFinishedListener(this);
            _videoView.setOnVideoClickedListener(this);
            _group.addView(_videoView);
            _videoView._surfaceView.setZOrderMediaOverlay(true);
	     }else{
	    	 // Devices below Honeycomb get no video and record step 2 at once, the same step
	    	 // removeVideo records when the video goes away.
	    	 SplDataTalk.traceStep(adapterKey, 2);
	     }
	     
	     SplDataTalk.initDataTalking(this,"YOUR_DATA_TALK_APP_ID", adapterKey);
	};
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		return new LuaGLSurfaceView(this);
	}
	
	public static SplCardAndroid s_instance;
	public String adapterKey=null;
	public SplBaseAdapter  adapter=null;
	
	private native void setVender(String venderName);
	
	/**
	 * Stores the geometry and content, then queues ADD_WEBVIEW, so the returned view may not be on
	 * screen yet. The params are read only when the message is handled, so two quick calls show
	 * only the last values.
	 */
	public SplWebView addWebView(int x,int y,int width,int height,String url){
		_webViewHandler.setShapeParams(x, y, width, height, url);
		_webViewHandler.sendEmptyMessage(WebViewHandler.ADD_WEBVIEW);
		return _webViewHandler._webView;
	}
	
	public void removeWebView(Object obj){
		_webViewHandler.sendEmptyMessage(WebViewHandler.REMOVE_WEBVIEW);	
	}
	

	public void onResume() {
		super.onResume();
		try{
	    	if(_isPaused==true&& _videoView!=null && _videoView._mediaPlayer!=null){
	    		_videoView._mediaPlayer.start();
	    	}
		}catch(Exception e){
			
		}
	}
	
	public void onPause() {
		super.onPause();
		try{
			if(_videoView!=null && _videoView._mediaPlayer!=null){
	    		_isPaused=true;
	    		_videoView._mediaPlayer.pause();
	    	}
		}catch(Exception e){	
		}	
	}
	
	public void onStop() {
		super.onStop();			    	
		if(adapter !=null)
			adapter.showPauseUI();	
	}
	
	public void onDestroy(){
		super.onDestroy();
		getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void setLoginRequestListener(LoginRequestListener lsn){
		this._loginLsn = lsn;
	}
	
	public interface LoginRequestListener{
		public void onLogin(int requestCode,int resultCode,Intent data);
	}
	public void setPayRequestListener(PayRequestListener lsn){
		this._payLsn = lsn;
	}	
	public interface PayRequestListener{
		public void onPay(int requestCode,int resultCode,Intent data);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {  
	     // A registered login listener takes precedence. The pay listener sees results only while
	     // no login listener is set, and neither listener is cleared here.
	     if(_loginLsn!=null)
	    	 this._loginLsn.onLogin(requestCode, resultCode, data);
	     else if(_payLsn!=null)
	    	 this._payLsn.onPay(requestCode, resultCode, data);
	     super.onActivityResult(requestCode, resultCode, data);
	     
	} 
	
	public void onClickedListener(){
		// Before the first complete playback, taps are ignored and the video must play to its end;
		// after that, a tap skips it.
		if(_hasPlayed){
    		removeVideo();
    	}
	}
	@Override
	public void onVideoFinished() {
    	removeVideo();
	}
	
	/**
	 * Releases the player before detaching its view and drops the reference, so onPause and
	 * onResume skip the video from then on. The played flag is persisted only on the first
	 * removal.
	 */
	public void removeVideo(){
		SplDataTalk.traceStep(adapterKey, 2);
		_videoView._mediaPlayer.release();
		_group.removeView(_videoView);
		_videoView=null;
		if(!_hasPlayed){
			SharedPreferences sp=getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE);
			sp.edit().putBoolean(_playedKey, true).commit();
		}
	}
	
	/**
	 * Owns the web view and its RelativeLayout container and changes them only in handleMessage.
	 * It holds the activity through a weak reference, so queued messages do not keep the activity
	 * alive.
	 */
	static class WebViewHandler extends Handler{
		private WeakReference<SplCardAndroid> _sca;
		private SplWebView _webView;
		private RelativeLayout _parent;
		private int _x=0,_y=0,_width=0,_height=0;
		private String _content=null;
		static final int CREATE_WEBVIEW=0;
		static final int ADD_WEBVIEW=1;
		static final int REMOVE_WEBVIEW=2;
		
		public WebViewHandler(SplCardAndroid sca){
			_sca= new WeakReference<SplCardAndroid>(sca);
			_webView=new SplWebView(_sca.get());
			_parent=new RelativeLayout(_sca.get());
		}
		
		public void setShapeParams(int x,int y,int width,int height,String content){
			_x=x;_y=y;_width=width;_height=height;
			_content=content;
		}
		
		public void handleMessage (Message msg){
			switch(msg.what){
				case CREATE_WEBVIEW:
					// Replaces the view built in the constructor with one whose back key removes
					// the web view and consumes the event.
					_webView=new SplWebView(_sca.get());
					_webView.setOnKeyListener(new View.OnKeyListener(){
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean ret=false;
							if(keyCode==KeyEvent.KEYCODE_BACK){
								removeWView();
								ret=true;
							}
							return ret;
						}		
					});
					break;
				case ADD_WEBVIEW:
					if(_sca.get()._group!=_parent.getParent()){
						if (_content.startsWith("http://") || _content.startsWith("https://")){
							_webView.loadUrl(_content);
						}else{
							_webView.loadDataWithBaseURL(null,_content,"text/html","utf-8",null);
						}
						_sca.get()._group.addView(_parent);
						RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(_width,_height);
						rl.setMargins(_x, _y, 0, 0);
						_parent.addView(_webView,rl);
					}
					break;
				case REMOVE_WEBVIEW:
					removeWView();
					break;
			}
		}
		
		/**
		 * Blanks the page, then detaches the container from the decor view and the web view from
		 * the container. The web view must lose its parent before a later ADD_WEBVIEW can add it
		 * again. Does nothing when the container is not attached.
		 */
		public void removeWView(){
				try{
					if(_sca.get()._group==_parent.getParent()){
					_webView.loadDataWithBaseURL(null,null,"text/html","utf-8",null);
					_sca.get()._group.removeView(_parent);
					_parent.removeView(_webView);
					}
				}catch(Exception e){
					
				}
		}
	}   
}
