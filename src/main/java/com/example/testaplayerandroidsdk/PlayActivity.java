/*
 * Plays a video from a magnet link in full screen. It queries a server for the link's hash and
 * opens the returned URL, with its cookie, in APlayerAndroid on the SurfaceView. Touches on the
 * surface seek when dragged sideways, change music volume when dragged vertically near the side
 * edges, and show or hide the control bars on a tap. A background thread polls the player every
 * second to update the seek bar and the time text through a handler. A main-thread runnable
 * samples received bytes every second to show download speed. onPause closes the player and
 * onResume sends the query again.
 */
package com.example.testaplayerandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aplayer.aplayerandroid.APlayerAndroid;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends Activity {
	
	
	TextView testView;

	SurfaceHolder surHolder ;

	Surface sur ;

	APlayerAndroid aPlayerAndroid;
	
	String strPath ;
			
	SeekBar seekBar ;
	
	SurfaceView surView;
	
	TextView mTitle;
	
	ProgressView pView;
	
	ProgressView pBufferView;
	
	/**
	 * Stays null until onOpenSuccess sets it to false, so the play button ignores clicks before
	 * the stream opens.
	 */
	Boolean isPause;
	
	ImageButton mPlay;
	
	HttpService mHttpService;

	RelativeLayout mControl;
	
	RelativeLayout  mBackBar;
	
	TextView mTime;
	
	TextView mSpeed;
	
	TextView tipView;
	
	private AudioManager mAudioManager;

    private int mAudioMax;

    private final static int TOUCH_NONE = 0;
    private final static int TOUCH_VOLUME = 1;
    private final static int TOUCH_BRIGHTNESS = 2;
    private final static int TOUCH_SEEK = 3;
    private final static int TOUCH_SHOWCTROL = 4;
    /**
     * Holds the gesture in progress. ACTION_DOWN sets TOUCH_SHOWCTROL, and the seek and volume
     * helpers only take over from that state or from their own.
     */
    private int mTouchAction = TOUCH_NONE;
	
    /**
     * A value of -1 in mTouchX or mTouchY means there is no previous point, so the change in
     * position counts as zero. mVol holds the volume as a float, so small drags add up before the
     * rounding in doVolumeTouch.
     */
    private float mTouchY = -1f,mTouchX = -1f,mInitTouchY,mVol;
    
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * Stays -1 unless the automatic brightness mode was switched to manual. restoreBrightness acts
     * only when it holds another value.
     */
    private float mRestoreAutoBrightness = -1f;
    /**
     * Set on the first touch to the smaller screen dimension. Vertical drags are measured as a
     * fraction of it.
     */
    private int mSurfaceYDisplayRange;
    // Set once onPause has closed the player.
    private boolean mClosed;
    /**
     * 点击左上角退出播放界面
     */
    private ImageView mBackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mBackButton = (ImageView) findViewById(R.id.img_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mHttpService = new HttpService();
		
		aPlayerAndroid = new APlayerAndroid();

		strPath= Environment.getExternalStorageDirectory().toString(); 

        strPath = String.format("%s/%s",strPath,"test.wmv");


		seekBar = (SeekBar)findViewById(R.id.seekBar);

        surView = (SurfaceView) findViewById(R.id.surfaceview);
        
        mTitle = (TextView) findViewById(R.id.title);
        
        tipView = (TextView) findViewById(R.id.tip);
        
        mTime = (TextView) findViewById(R.id.ti);
        
        mSpeed = (TextView) findViewById(R.id.speed);
        
        mControl = (RelativeLayout) findViewById(R.id.control);
        
        mBackBar = (RelativeLayout) findViewById(R.id.re_back);
        
        this.getWindow().addFlags(
        	    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binds the player to the surface before playAV can reach Open through its asynchronous
        // query.
        aPlayerAndroid.SetView(surView);

        aPlayerAndroid.SetConfig(1002,"500");
        aPlayerAndroid.SetConfig(1003, "1000");
        
        // playAV only starts an HTTP request. pView, created a few lines below, is used in the
        // response callback.
        final String url = this.getIntent().getStringExtra("magnet");
        final int index = this.getIntent().getIntExtra("index", -1);
        playAV(url,index);
        
        mPlay = (ImageButton) findViewById(R.id.startbtn);
        
        pView = new ProgressView(this, "正在缓冲中");
        pBufferView = new ProgressView(this, "0%");
        
        mAudioManager = (AudioManager) getApplication().getSystemService(
                Context.AUDIO_SERVICE);
        mAudioMax =mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        surView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DisplayMetrics screen = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(screen);
				// Measuring against the shorter side gives the same volume change per pixel in
				// portrait and in landscape.
				if (mSurfaceYDisplayRange == 0)
		            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);
				
				float y_changed, x_changed;
				if (mTouchX != -1f && mTouchY != -1f) {
	                y_changed = event.getRawY() - mTouchY;
	                x_changed = event.getRawX() - mTouchX;
	            } else {
	                x_changed = 0;
	                y_changed = 0;
	            }

				 // coef compares vertical to horizontal movement and decides between volume and
				 // seek. xgesturesize turns the horizontal drag into centimetres (pixels / dpi *
				 // 2.54). delta_y is at least 1 and grows as the finger moves up from where it
				 // went down, and it later divides the seek step.
				 final float coef = Math.abs (y_changed / x_changed);
	             final float xgesturesize = (x_changed / screen.xdpi) * 2.54f;
	             final float delta_y = Math.max(1f, ((mInitTouchY - event.getRawY()) / screen.xdpi + 0.5f) * 2f);
	             
	             switch (event.getAction()) {
	             case MotionEvent.ACTION_DOWN:
	             {
	            	 mInitTouchY = mTouchY = event.getRawY();
	                 mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	                 // A tap with no movement keeps this state, so ACTION_UP toggles the controls.
	                 mTouchAction = TOUCH_SHOWCTROL; //屏幕被点击时，以防不触发ACTION_MOVE
	                 mTouchX = event.getRawX();
	             }
	                 break;
	             case MotionEvent.ACTION_UP:
	            	 // A seek is only previewed during the move and is applied to the player here.
	            	 // The stored point is then cleared for the next gesture.
	            	 if (mTouchAction == TOUCH_SEEK) {
	            		doSeekTouch(Math.round(delta_y), xgesturesize, true);
	            		mTouchX = -1f;
	            		mTouchY = -1f;
	            	 } else if (mTouchAction == TOUCH_SHOWCTROL) {
	                	 int vi = mControl.getVisibility();
	                	 if (vi == View.VISIBLE)
	                		 vi = View.GONE;
	                	 else 
	                		 vi  = View.VISIBLE;
	                	 mControl.setVisibility(vi);
	                	 mBackBar.setVisibility(vi);
	                 }
	                 
	                 tipView.setVisibility(View.GONE);
	                 
	                 break;
	             case MotionEvent.ACTION_MOVE:
	            	 // A seek keeps running once it has started. Otherwise a mostly horizontal
	            	 // move (ratio of 2 or less) is treated as a seek attempt.
	            	 if (mTouchAction == TOUCH_SEEK || !(coef > 2)) {
	            		 doSeekTouch(Math.round(delta_y), xgesturesize, false);
	            	 } else {
	            		 /* Handle volume */
	            		 
	            		 if(Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
	            			 return false;
	                         mTouchY = event.getRawY();
	                         mTouchX = event.getRawX();
	                    
	            		 
	                        // Both outer two-fifths of the width, right and left, control volume.
	                        // Drags in the middle fifth do nothing here.
	                        if ((int)mTouchX> (screen.widthPixels * 3/5)) {
	                             /* VOLUME */
	                             doVolumeTouch(y_changed);
	                         }
	                        if ((int)mTouchX< (screen.widthPixels * 2/5)) {
	                             /* VOLUME */
	                        	doVolumeTouch(y_changed);
	                         }
	            	 }
                     break;
	             default:
	            	 break;
	             }
				
				// Once ACTION_DOWN has set an action the listener keeps using the event stream.
				// The early return in the volume branch is the only false result after that.
				if (mTouchAction == TOUCH_NONE)
					return false;
				else 
					return true;
			}
		});
        
        mPlay.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
				// isPause is null until the stream opens, and there is nothing to pause yet.
				if (isPause == null)
					return;
				// Flips between pause and play and shows the icon for the action the next click
				// will take.
				if (!isPause)
				{
					aPlayerAndroid.Pause();
					isPause = true;
					mPlay.setImageResource(R.drawable.mediacontroller_play);
				}
				else
				{
					aPlayerAndroid.Play();
					isPause = false;
					mPlay.setImageResource(R.drawable.mediacontroller_pause);
				}
			}
		});
         
         aPlayerAndroid.setOnBufferListener(new APlayerAndroid.OnBufferListener() {
			@Override
			public void onBuffer(int percent) {
				// Shows the buffer percentage. The dialog appears at 1% and closes at 100%, and
				// other values only update its text.
				pBufferView.setText(percent + "%");
				if (percent == 100) {
					pBufferView.dismiss();
				} else if (percent == 1) {
					pBufferView.show();
				}
			}
         });
         
         aPlayerAndroid.setOnOpenSuccessListener(new APlayerAndroid.OnOpenSuccessListener() {
			@Override
			public void onOpenSuccess() {
				// The seek bar's range is the duration reported by the player, so seek bar
				// progress and SetPosition use the same unit as GetPosition.
				seekBar.setMax(aPlayerAndroid.GetDuration());
				aPlayerAndroid.Play();
				isPause = false;
				pView.dismiss();
				mBackBar.setVisibility(View.GONE);
				mControl.setVisibility(View.GONE);
			}
         });
         
         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

 			@Override
 			public void onStopTrackingTouch(SeekBar seekBar) {
 				
 			}

 			@Override
 			public void onStartTrackingTouch(SeekBar seekBar) {
 				
 			}

 			@Override
 			public void onProgressChanged(SeekBar seekBar, int progress,
 					boolean fromUser) {
 				// Only drags by the user seek. Without this check, the polling thread's
 				// setProgress calls would trigger seeks.
 				if (fromUser)
 					aPlayerAndroid.SetPosition(progress);
 			}
         });
         
         mHandler = new Handler() {
        	 @Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
                case 1:
                	// msg.obj is the KB/s string from refresh. Example: "2048" shows as "2.00m/s"
                	// and "512" as "512.00kb/s".
                	float speed = Float.valueOf((String) msg.obj);
                	if (speed > 1024.0f)
                	{
                		mSpeed.setText(String.format("%.2fm/s", speed / 1024));
                	}
                	else 
                	{
                		mSpeed.setText(String.format("%.2fkb/s", speed));
                	}
                } 
			}
         };
         
         // Receives the position/total text from the polling thread and sets it on mTime on the
         // main thread.
         final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
			
					super.handleMessage(msg);
					String tip = msg.obj.toString();
			
					switch(msg.what) {
						case 0:
							mTime.setText(tip);
							break;
						case 1:
							mSpeed.setText(tip);
							break;
					}
				}
			};
                 
         // Polls once per second until the activity is destroyed. Only while playing does it sync
         // the seek bar and post "position/total" to the main-thread handler for mTime.
         new Thread(new Runnable()
         {
        	 public void run() 
        	 {
        		 while(!isDestroyed())
        		 {
        			 try
        			 {
        				 Thread.sleep(1000);
        			 }
        			 catch(Exception e){}
        			 
        			 int nState = aPlayerAndroid.GetState();
        			
        			 // Compares against the ordinal, so the order of PLAY_STATE's constants
        			 // decides which state counts as playing.
        			 if ( nState == PLAY_STATE.PS_PLAYING.ordinal())
        			 {
        				 // Also sets the range here in case the duration was 0 when onOpenSuccess
        				 // set it.
        				 if(seekBar.getMax()==0)
        					 seekBar.setMax(aPlayerAndroid.GetDuration());
        				 seekBar.setProgress(aPlayerAndroid.GetPosition());
        				 
        				 String total = MillisecondToText(aPlayerAndroid.GetDuration());
        				 String position = MillisecondToText(aPlayerAndroid.GetPosition());
        				 
        				 String time = position + "/" + total;
        				 Message msg = handler.obtainMessage();
        				 msg.what = 0;
        				 msg.obj= time;
        				 handler.sendMessage(msg);
        			 }
        		 }
        	 }
         }).start();
         
         mHandler.postDelayed(mRunnable, 0);
		 
	}
	
	private void doSeekTouch(int coef, float gesturesize, boolean seek) {

        // A zero divisor is raised to 1. Calls from the touch listener already pass at least 1.
        if (coef == 0) coef = 1;
        // No seek action if gesturesize < 1cm

        if(Math.abs(gesturesize) < 1) return;

        if (mTouchAction == TOUCH_SHOWCTROL || mTouchAction == TOUCH_SEEK) {
        	
        	tipView.setVisibility(View.VISIBLE);
            mTouchAction = TOUCH_SEEK;
            
          //The seek distance depends on the gesture size
            int delta = (int)(Math.signum(gesturesize) * ((60000 * Math.pow((gesturesize / 8), 4.0)) + 1000) / coef);
            
            int pos = aPlayerAndroid.GetPosition() + delta;
            // The target time is always shown in the tip, but the player only seeks when seek is
            // true, which happens on ACTION_UP.
            tipView.setText(MillisecondToText(pos));
            if (seek)
            {
            	 aPlayerAndroid.SetPosition(pos);
            }
               
        }
    }
	
	private void doVolumeTouch(float y_changed) {
       if (mTouchAction != TOUCH_SHOWCTROL && mTouchAction != TOUCH_VOLUME) return;
       
       tipView.setVisibility(View.VISIBLE);

       // Dragging up (negative y_changed) raises volume. Example: -108 px over a 1080 px range
       // with a maximum of 15 adds 1.5 to mVol, which is then clamped to 0..mAudioMax.
       float delta = - ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
       mVol += delta;
       int vol = (int) Math.min(Math.max(mVol, 0), mAudioMax);
       if (delta != 0f) {
          setAudioVolume(vol);
       }
   }
	
	private void initBrightnessTouch() {

        float brightnesstemp = 0.6f;
        
        boolean isFroyoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
        try {
            if (isFroyoOrLater && Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContentResolver(),                         
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mRestoreAutoBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            }
            else {
                brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            }
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);
        mIsFirstBrightnessGesture = false;
    }

    private void restoreBrightness() {
        // Puts back the brightness level and automatic mode that were saved when automatic mode
        // was switched off. It runs from onPause.
        if (mRestoreAutoBrightness != -1f) {
            int brightness = (int) (255f * mRestoreAutoBrightness);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    private void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_SHOWCTROL && mTouchAction != TOUCH_BRIGHTNESS) return;
        if (mIsFirstBrightnessGesture) initBrightnessTouch();
        mTouchAction = TOUCH_BRIGHTNESS;

        float delta = - y_changed / mSurfaceYDisplayRange ;

        changeBrightness(delta);
    }

    private void changeBrightness(float delta) {
        // Estimate and adjust Brightness
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness =  Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);
        // Set Brightness
        getWindow().setAttributes(lp);
        int brightness = Math.round(lp.screenBrightness*100);

        aPlayerAndroid.SetConfig(214, Integer.toString(brightness));
        
        tipView.setText("亮度:" + Integer.toString(brightness) + "%");
    }

    /**
     * Set audio volume
     *
     * @param vol
     */
    private void setAudioVolume(int vol) {

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        int newVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // If the volume read back differs from the one requested, the call is repeated with the
        // system volume UI shown.
        if (vol != newVol){
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
        }
        // Locks the gesture to volume, so further vertical moves keep adjusting volume, and
        // doSeekTouch ignores horizontal ones.
        mTouchAction = TOUCH_VOLUME;
        
        // Integer percentage of the maximum. Example: 7 of 15 gives 46.
        int i = vol * 100 / mAudioMax;
        
        tipView.setText("音量:" + Integer.toString(i) + "%");
    }
    
    private Handler mHandler;
    
	private Runnable mRunnable = new Runnable() {
		public void run() {
			refresh() ;
			// Reposts itself every second. The first run is posted from onCreate, and onDestroy
			// removes it.
			mHandler.postDelayed(mRunnable, 1000);
		}
	};

	private long lastTotalRxBytes = 0;

	private long lastTimeStamp = 0;
	
	private long getTotalRxBytes() {
		// The per-UID query only checks whether the counters are supported. The value returned is
		// the device-wide received total divided by 1024.
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);//转为KB 
		}

	public void refresh() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// KB difference times 1000 over the elapsed milliseconds gives KB/s. Example: 512 KB in
		// 1000 ms gives 512.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = String.valueOf(speed);
		mHandler.sendMessage(msg);
	}
    
    String MillisecondToText(int nMs)
	{
		// Negative positions, such as a backward seek preview before the start, show as 00:00:00.
		if ( nMs < 0 )
			nMs = 0;
		// Example: 3725000 ms is 3725 s, which is 1 h, then 125 s, which is 2 min and 5 s, giving
		// "01:02:05".
		int nSecond = nMs / 1000;
		int nHour = nSecond / 3600 ;
		nSecond %= 3600 ;
		int nMinute = nSecond / 60;
		nSecond %= 60 ;
		return String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
	}
	
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy(); 
	}

	
	enum PLAY_STATE
	{
		PS_READY ,
		PS_OPENING ,
		PS_PAUSING ,
		PS_PAUSED , 
		PS_PLAYING ,
		PS_PLAY ,
		PS_CLOSING 
			
		
	}
	@Override
	protected void onPause() {
		restoreBrightness();
		// The player is closed on every pause, and onResume opens the magnet again.
		aPlayerAndroid.Close();
		mClosed = true;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	void playAV(String url,final int index) {
		
		if(url.isEmpty())
		{
			Toast.makeText(this, "磁力地址为空", Toast.LENGTH_SHORT).show();
		}
		else {
				// Takes up to 40 characters after the 20-character magnet prefix. Without the
				// prefix, up to the first 40 characters are used. A shorter hash goes to the
				// resolver as it is.
				int pos = url.indexOf("magnet:?xt=urn:btih:");
				String s;
				if (pos != -1)
					s = url.substring(pos+20, Math.min(url.length(), pos+60));
				else
					s = url.substring(0, Math.min(url.length(), 40));
				
				String queryurl = URL.SERVER_IP + s;
				// index is -1 when the intent has no "index" extra, and then no index parameter is
				// added.
				if(index != -1)
					queryurl += "&index=" + index;
				mHttpService.get(queryurl, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						JSONObject jsonObject;
						JSONArray jsonArray;
						try {
							jsonObject = new JSONObject(response);
							// Any status other than 1 shows a parse-error toast, and nothing is
							// opened.
							if(Integer.parseInt(jsonObject.get("status").toString()) != 1)
								Toast.makeText(PlayActivity.this, "磁力解析错误", Toast.LENGTH_SHORT).show();
							else 
							{
									jsonArray = (JSONArray)jsonObject.get("data");
									JSONObject job = (JSONObject) jsonArray.get(0);
									String name = job.get("name").toString();
									// Keeps only the text after the last space as the title. With
									// no space, lastIndexOf gives -1 and the whole name is kept.
									int pos = name.lastIndexOf(' ');
									name = name.substring(pos + 1);
									mTitle.setText(name);
									
									String url = job.get("url").toString();
									String cookie = job.get("cookie").toString();
									// This specific cookie value shows a toast asking the user to
									// try another source, and the URL is not opened.
									if(cookie.compareTo("FTN5K=00000000") == 0) {
										Toast.makeText(PlayActivity.this, "播放错误，换一个源或许可以哦！", Toast.LENGTH_SHORT).show();
									}else {
										// The cookie is passed to the player with SetConfig before
										// Open. The buffering dialog stays up until onOpenSuccess
										// closes it.
										aPlayerAndroid.SetConfig(1105, cookie);
										pView.show();
										aPlayerAndroid.Open(url);
									}
							}
						} catch (JSONException e) {
							Toast.makeText(PlayActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					
				    @Override  
				    public void onFailure(Throwable error,String content)  
				    {  
				    	Toast.makeText(PlayActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				    } 
				    
				});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only reopens after onPause has closed the player, using the same intent extras as
		// onCreate.
		if (mClosed)
			playAV(getIntent().getStringExtra("magnet"), getIntent().getIntExtra("index", -1));
		MobclickAgent.onResume(this);
	}
}
