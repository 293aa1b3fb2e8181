/*
 * Shows and edits the signed-in customer's profile (nickname, gender, birthday, head picture) on
 * an account screen. The activity hosts AccountInfoFragment, which fetches the profile on a worker
 * thread and hands each result to a main-thread Handler that fills the texts and loads the picture
 * through Glide. Each dialog, and the picture-grid fragment, writes its choice into the owning
 * fragment's fields and then calls saveInfo with a code naming the one field to send. On a
 * successful save the handler broadcasts an update and calls init again to reload from the server.
 * Non-empty display fields take precedence over server values in updateView, which is how choices
 * survive a reload or a recreated view.
 */
package com.zalmevik.hitv.hicloud.account.customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.BitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.R;
import com.zalmevik.hitv.hicloud.account.activity.BaseFragment;
import com.zalmevik.hitv.hicloud.account.activity.CommonActivity;
import com.zalmevik.hitv.hicloud.account.adapter.HeadAdapter;
import com.zalmevik.hitv.hicloud.account.global.ErrorcodeMap;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.logout.LogoutDialog;
import com.zalmevik.hitv.hicloud.account.util.MyLog;
import com.zalmevik.hitv.hicloud.account.util.NetworkUtil;
import com.zalmevik.hitv.hicloud.account.util.ViewUtil;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity that hosts AccountInfoFragment in R.id.container and turns repeated menu-key presses
 * into a toast of the login name.
 */
@SuppressLint("NewApi")
public class SelfServiceAccount extends AutoLayoutActivity  {	
	
	private static final String TAG = "SelfServiceAccount";
	
	/**
	 * Counts menu presses while customer info is known; it goes back to 0 each time the toast is
	 * shown.
	 */
	private int pressMenuTime  = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout and the fragment are created, so its setup is in place before the
		// fragment's first background load starts.
		AccountApplication.init(this);
		setContentView(R.layout.common_fragment);
		// Keeps the soft keyboard closed when the screen opens; the keyboard only appears once the
		// nickname dialog's EditText is used.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// replace() rather than add() means each onCreate leaves exactly one AccountInfoFragment
		// in the container.
		Fragment f = new AccountInfoFragment();
		getFragmentManager().beginTransaction()
		.replace(R.id.container,f).commit();
	}
	
	/**
	 * Only menu key-downs are handled here. Example: the first and second presses are consumed
	 * silently, the third shows the login name and resets the count. Without customer info the key
	 * falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// pressing the menu key three times shows the login name
		if (event.getAction() ==KeyEvent.ACTION_DOWN  && keyCode==KeyEvent.KEYCODE_MENU ){ 
			// Global customer info is set by AccountInfoFragment.init after a successful load, so
			// this check stays false until the profile has loaded.
			if(Global.getCustomerInfo() != null){
				pressMenuTime ++  ;
				if(pressMenuTime >=3   ){
					ViewUtil.showToast(this,  Global.getCustomerInfo().getLoginName() );
					pressMenuTime =0;
				}
				return true;
			}	
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fragment that shows the profile and coordinates every edit: loads go through init, saves
	 * through saveInfo, and both report back through mHandler.
	 */
	public static class AccountInfoFragment extends BaseFragment{
		
		/**
		 * Message codes for mHandler; each must be distinct. MESSAGE_ERROR reports a failed load
		 * and hides the progress bar, while MESSAGE_ERROR_INFO reports a failed save, closes the
		 * loading view and drops a pending picture URL.
		 */
		private static final int MESSAGE_ERROR = 1;
		private static final int MESSAGE_SUCCESS = 2;
		private static final int MESSAGE_UPDATE_PIC = 7;
		private static final int MESSAGE_UPDATE = 0;
		private static final int MESSAGE_DISMISS = 3;
		private static final int MESSAGE_ERROR_INFO = 13;
		private static final int MSG_HANDLER_RESULT=14;
		private ProgressBar progressBar;
		private Button mLogout;
		private TextView mNickNameText;
		private TextView mGenderText;
		private TextView mBirthText;
		private RelativeLayout mNickNameArea;
		private RelativeLayout mGenderArea;
		private RelativeLayout mBirthArea;
		private RelativeLayout mRestetPwArea;
		private ImageView mHead;
		private ImageView mBack;
		/**
		 * URL of the head picture to display. When non-empty, init shows it instead of the
		 * server's picture; it is cleared after every save result.
		 */
		private String mHeadurl;
		private Bitmap headPic;
		/**
		 * Picture id sent as customerPicId by saveInfo(0); set from the server profile or from a
		 * grid pick.
		 */
		private String headTag;
		private CustomerInfo mCustomerInfo;
		/**
		 * Values on screen. When non-empty, updateView keeps them instead of overwriting them with
		 * server data, so an edit stays visible across a reload.
		 */
		private String mNickNameStr;
		private String mGenderStr;
		/**
		 * Gender as a numeric string ("0", "1" or "2" for the known choices), sent as sex by
		 * saveInfo(2).
		 */
		private String mGenderNum;
		private String mBirthStr;
		/**
		 * Birthday in seconds since the epoch as a string, sent as birthday by saveInfo(3).
		 */
		private String mBirthDate;
		private View v;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup arg1,
				Bundle arg2) {
			 // attachToRoot is false because the fragment manager attaches the returned view
			 // itself.
			 v = inflater.inflate(R.layout.selfaccount_fragment,arg1,false);
			 progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			 mNickNameText = (TextView)v.findViewById(R.id.nickname_text);
			 mGenderText = (TextView)v.findViewById(R.id.gender_text);
			 mBirthText = (TextView)v.findViewById(R.id.birth_text);
			 mNickNameArea = (RelativeLayout)v.findViewById(R.id.nickname);
			 mGenderArea = (RelativeLayout)v.findViewById(R.id.gender);
			 mBirthArea = (RelativeLayout)v.findViewById(R.id.birth);
			 mRestetPwArea = (RelativeLayout)v.findViewById((R.id.resetpw));
			 mLogout = (Button)v.findViewById(R.id.btn_logout);
			 mHead = (ImageView)v.findViewById(R.id.head_view);
			 mBack = (ImageView)v.findViewById(R.id.imageView1);
			 
			 mBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivity.finish();	
					}

				});
			 
			 // The three texts are copied into the fields first. Returning from HeadSelectFragment
			 // rebuilds this view and calls init again, and non-empty fields make updateView keep
			 // the current texts.
			 mHead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mNickNameStr = mNickNameText.getText().toString().trim();
						mGenderStr = mGenderText.getText().toString().trim();
						mBirthStr = mBirthText.getText().toString().trim();
						Fragment f = new HeadSelectFragment();
						// The target fragment is how HeadSelectFragment reaches this instance to
						// set headTag and mHeadurl and to call saveInfo.
						f.setTargetFragment(AccountInfoFragment.this, 0);
						// addToBackStack lets HeadSelectFragment return here with
						// popBackStackImmediate.
						getFragmentManager().beginTransaction()
						.replace(R.id.container,f).addToBackStack(null).commit();						
					}
				});
			 
			 mRestetPwArea.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity, CommonActivity.class);
					intent.putExtra("Page", CommonActivity.PAGE_RESET_PASSWORD);
					mActivity.startActivity(intent);
				}
			});
			 
			 // The three edit dialogs are inner classes, so they read and write this fragment's
			 // fields directly.
			 mNickNameArea.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View arg0) {
	                        NickSetDialog dialog = new NickSetDialog(mActivity);
	                        dialog.show();
	                }
	        });
			 
			 mGenderArea.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GenderSelectDialog dialog = new GenderSelectDialog(mActivity);
					dialog.show();
				}
			});
			 
			 mBirthArea.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BirthSelectDialog dialog = new BirthSelectDialog(mActivity);
					dialog.show();
				}
			});

			 mLogout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					LogoutDialog dialog = new LogoutDialog(mActivity);
					dialog.show();

					MyLog.i(TAG, "Logout");
				}
			});
			 
			 // Starts the profile load only after all the listeners are attached.
			 init();
			return v;
		}
		
		/**
		 * Created on the main thread as a field initializer, so handleMessage runs on the UI
		 * thread. Every worker thread in this file posts its result here rather than touching
		 * views.
		 */
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Sent by init after Global has been updated; updateView relies on mCustomerInfo
				// being non-null at this point.
				case MESSAGE_UPDATE:
					progressBar.setVisibility(View.INVISIBLE);
					updateView();
					break;
				// msg.obj holds the picture URL. Empty URLs are ignored, and no load is started
				// while the activity is finishing.
				case MESSAGE_UPDATE_PIC:
					final String url=(String) msg.obj;
					if (TextUtils.isEmpty(url))
					{
						return;
					}
					if(mActivity.isFinishing())
					{
						return;
					}

					try{
						// DiskCacheStrategy.ALL keeps both the source image and the resized result
						// on disk, so showing the same head picture again avoids a download.
						Glide.with(mActivity)
						.load(url)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(new DrawableImageViewTarget(mHead)
						{
							// Replaces the drawable the target would show with a rounded bitmap.
							// Example: a URL ending in ".gif" takes the first GIF frame, falling
							// back to a BitmapDrawable if the cast throws. A URL ending in ".png"
							// goes straight to BitmapDrawable. Nothing is set when no bitmap was
							// obtained.
							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> animation)
							{
								progressBar.setVisibility(View.INVISIBLE);
								Bitmap headBitmap = null;
								String suffix = url.substring(url.length()-4, url.length());
								if (".gif".equals(suffix)) {
									try{
										GifDrawable gifDrawable = (GifDrawable) resource.getCurrent();
										if (gifDrawable != null) {
											headBitmap = gifDrawable.getFirstFrame();
										}
									}catch(Exception ex){
										BitmapDrawable gifDrawable = (BitmapDrawable) resource.getCurrent();
										if(gifDrawable!=null){
											headBitmap = gifDrawable.getBitmap();
										}
									}
								}else {
									BitmapDrawable bitmapDrawable = (BitmapDrawable) resource.getCurrent();
									if (bitmapDrawable != null) {
										headBitmap = bitmapDrawable.getBitmap();
									}
								}
								if (headBitmap != null) {
									Bitmap bitmap = ViewUtil.toRoundCorner(headBitmap);
									mHead.setImageBitmap(bitmap);
								}
							}
							// On a failed load only the progress bar is hidden; the image view
							// keeps whatever it showed before.
							@Override
							public void onLoadFailed(Drawable errorDrawable)
							{
									progressBar.setVisibility(View.INVISIBLE);
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case MESSAGE_ERROR:
					progressBar.setVisibility(View.INVISIBLE);
					ViewUtil.showToast(mActivity, String.valueOf(msg.obj));	
					break;
				// Order matters here. The success text is shown first. mHeadurl is cleared so that
				// the following init takes the picture URL from the freshly saved server profile.
				// The broadcast names the signed-on user. The loading view closes 200 ms later via
				// MESSAGE_DISMISS.
				case MESSAGE_SUCCESS:
					successLoading(String.valueOf(msg.obj));
					mHeadurl=null;
					Intent intent = new Intent(
							"com.zalmevik.hitv.hicloud.account.UPDATE_PIC");
					intent.putExtra("Name", Global.getSignonInfo().getName());
					mActivity.sendBroadcast(intent);
					init();
					mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, 200);
					break;
				case MESSAGE_DISMISS:
					dismissLoading();
					break;
				// Clearing mHeadurl keeps a picture the server rejected from being shown by the
				// next init.
				case MESSAGE_ERROR_INFO:
					dismissLoading();
					mHeadurl=null;
					ViewUtil.showToast(mActivity, String.valueOf(msg.obj));	
					break;
				}
			}
		};
		
		
		/**
		 * headPic is recycled when the fragment is destroyed, and the field is nulled so the
		 * recycled bitmap is not used again.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if(headPic!=null){
				headPic.recycle();
				headPic=null;
			}
		}
		
		/**
		 * Saves one field. num selects it: 0 sends headTag as customerPicId, 1 sends mNickNameStr
		 * as nickName, 2 sends mGenderNum as sex, and 3 sends mBirthDate as birthday. Callers must
		 * set that field before calling, because the worker thread reads it. Example: choosing
		 * male and pressing ok sends {accessToken, idType "1", sex "1"}.
		 */
		private void saveInfo(final int num){
        	showLoading();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					Message message = mHandler.obtainMessage();
					ReplyInfo replyInfo=null;
					// Without network replyInfo stays null, and the save is reported with the same
					// timeout text as a missing reply.
					if (NetworkUtil.isNetWorkAvailable(mActivity)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("accessToken", Global.getToken());
						map.put("idType", "1");
						switch(num){
						case 0:
							map.put("customerPicId", headTag);
							break;
						case 1:
							map.put("nickName", mNickNameStr);
							break;
						case 2:
							map.put("sex", mGenderNum);
							break;
						case 3:
							map.put("birthday", mBirthDate);
							break;
							
						}

						replyInfo = AccountApplication.mApp.mAccountService.updateCustomerInfo(map);
					}
					// Null reply becomes the timeout text. A non-zero reply becomes the string
					// resource that ErrorcodeMap picks for the server's error code. A zero reply
					// means success.
					if (replyInfo == null){
						message.what = MESSAGE_ERROR_INFO;
                        message.obj = mActivity.getString(R.string.sockettimeout);
                    }else if (replyInfo.getReply() != 0) {
                    		message.what = MESSAGE_ERROR_INFO;
                    		message.obj = mActivity.getString(ErrorcodeMap.getErrorcode(replyInfo.getError().getErrorCode()));
                    		MyLog.e(TAG, ">>更新用户信息错误:"+replyInfo.getError().getErrorCode());
                    } else 
					{		// succeed
                    		message.obj = mActivity.getString(R.string.account_succ);
							message.what = MESSAGE_SUCCESS;									
					}	
					mHandler.sendMessage(message);
				}
			}).start();    		
		}
		
		/**
		 * Loads the profile. With no network, the error is posted at once from the calling thread
		 * and no worker thread starts. Otherwise the worker thread fetches the profile, publishes
		 * it to Global and posts MESSAGE_UPDATE, then decides which picture to load.
		 */
		private void init(){	
			if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
				Message message = mHandler.obtainMessage(MESSAGE_ERROR);
				message.obj = mActivity.getString(R.string.sockettimeout);
				mHandler.sendMessage(message);
				return;

			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message message;
					// The network is checked again on the worker thread. If it dropped in between,
					// mCustomerInfo keeps what an earlier call stored, which is null on the first
					// call and so reported as a timeout.
					if(NetworkUtil.isNetWorkAvailable(mActivity)){
						mCustomerInfo = AccountApplication.mApp.mAccountService.getCustomerInfo(Global.getToken());
					}
					if( mCustomerInfo == null || mCustomerInfo.getReply() != 0){			
						message = mHandler.obtainMessage(MESSAGE_ERROR);
						if (mCustomerInfo == null){
                            message.obj = mActivity.getString(R.string.sockettimeout);
                        }else{
                            message.obj = mActivity.getString(ErrorcodeMap.getErrorcode(mCustomerInfo.getError().getErrorCode()));
                            MyLog.e(TAG, "获取用户信息失败>>>"+mCustomerInfo.getError().getErrorCode()+":"+mCustomerInfo.getError().getErrorName());
                        }
                        mHandler.sendMessage(message);
						return;						
					}

					// Publishing to Global is what enables the activity's menu-key toast.
					Global.setCustomerInfo(mCustomerInfo);
					mHandler.sendEmptyMessage(MESSAGE_UPDATE);
					// If no picture is pending, the server's id and URL are adopted and the server
					// URL is loaded when non-empty. If a URL is pending, for example right after a
					// grid pick rebuilt this view, that URL is shown instead and the server's is
					// skipped. Because mHeadurl is set here, a later init reuses it until a save
					// clears it.
					if(SDKUtil.isEmpty(mHeadurl)){
						headTag = mCustomerInfo.getPicId();
						mHeadurl = mCustomerInfo.getPicUrl();
					}else{
						Message msg=mHandler.obtainMessage(MESSAGE_UPDATE_PIC);
						msg.obj=mHeadurl;
						mHandler.sendMessage(msg);							
						return;
					}
										
					if(!SDKUtil.isEmpty(mCustomerInfo.getPicUrl())){
						String pic = mCustomerInfo.getPicUrl();
						Message msg=mHandler.obtainMessage(MESSAGE_UPDATE_PIC);
						msg.obj=pic;
						mHandler.sendMessage(msg);							
					}
				
				}
			}).start();
		}
		
		/**
		 * Each text is filled from the server only when its field is empty. Example: getGender() 1
		 * gives mGenderNum "1" and the male text, while 5 gives mGenderNum "5" and the no_set
		 * text. getBirth() 0 shows no_set; 86400 seconds becomes 86,400,000 ms, formatted as
		 * "1970-01-02" in a UTC default zone.
		 */
		private void updateView(){
			if(SDKUtil.isEmpty(mNickNameStr)){
				mNickNameStr = mCustomerInfo.getNickName() == null ? mActivity.getString(R.string.no_set) : mCustomerInfo.getNickName();
			}			
			mNickNameText.setText(mNickNameStr);
			
			if(SDKUtil.isEmpty(mGenderStr)){
				mGenderNum = mCustomerInfo.getGender()+"";
				android.util.Log.d("test", "gender is " + mGenderNum);
				switch (mCustomerInfo.getGender()) {
				case 0:
						mGenderStr = mActivity.getString(R.string.gender_female);
						break;
				case 1:
					mGenderStr = mActivity.getString(R.string.gender_male);
					break;
				case 2:
					mGenderStr = mActivity.getString(R.string.gender_sec);
					break;
				default:	
					mGenderStr = mActivity.getString(R.string.no_set);
					break;
				}	
			}
			mGenderText.setText(mGenderStr);
			if (SDKUtil.isEmpty(mBirthStr)){
			mBirthStr = mActivity.getString(R.string.no_set);
			if(mCustomerInfo.getBirth()!=0){
				Date date = new Date(mCustomerInfo.getBirth()* 1000L);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				mBirthStr = format.format(date);
			}
			}		
			mBirthText.setText(mBirthStr);
		}
		
		
		/**
		 * Grid of selectable head pictures fetched from the account service; tapping one hands it
		 * to the target AccountInfoFragment and returns to it.
		 */
		@SuppressLint("NewApi")
		public static class HeadSelectFragment extends BaseFragment implements OnItemClickListener{
			private static final int MESSAGE_ADD_PIC = 8;
			private PicList picList;
			private GridView gv;
			private HeadAdapter hd;
			private ImageView mBack;
			@SuppressLint("HandlerLeak")
			private Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_ADD_PIC:
						hd.setList(picList.getPicInfoList());
						hd.notifyDataSetChanged();
						break;

					default:
						break;
					}
					
				}
			};
			
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				View v = inflater.inflate(R.layout.head_select_view,container,false);
				gv = (GridView)v.findViewById(R.id.pics_grid);
				mBack = (ImageView)v.findViewById(R.id.imageView1);
				
				mBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Pops back to the AccountInfoFragment this fragment was pushed from.
						HeadSelectFragment.this.getFragmentManager().popBackStackImmediate();	
					}

				});
				
				hd = new HeadAdapter(mActivity);
				gv.setAdapter(hd);
				gv.setOnItemClickListener(this);
				// The list is fetched off the main thread. With no network nothing is fetched and
				// the grid stays empty with no message.
				new Thread(){
					public void run() {
						if(NetworkUtil.isNetWorkAvailable(mActivity)){
							getPicList();
						}
					};
				}.start();
				
				return v;
			}
			
			/**
			 * The adapter is refreshed only for a non-null list with reply 0; any other result
			 * leaves the grid unchanged.
			 */
			private void getPicList(){
				picList = AccountApplication.mApp.mAccountService.getCustomerPicList(Global.getToken());
				if(picList!=null && picList.getReply()==0){
					mHandler.sendEmptyMessage(MESSAGE_ADD_PIC);
				}
			}


			/**
			 * Acts only once a successful list exists; position indexes the same picInfoList the
			 * adapter was given. The owner's headTag and mHeadurl are set before saveInfo(0)
			 * because the save reads headTag. After the pop, the owner's rebuilt view shows
			 * mHeadurl at once.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(picList!=null && picList.getReply()==0){
					AccountInfoFragment owner = (AccountInfoFragment) getTargetFragment();
					owner.headTag = picList.getPicInfoList().get(position).getPicId();
					owner.mHeadurl = picList.getPicInfoList().get(position).getPicUrl();
					owner.saveInfo(0);
					HeadSelectFragment.this.getFragmentManager().popBackStackImmediate();
				}	
			}
		}
		
		
		 /**
		  * Birthday picker. mBirth holds the text to display and birth holds the same day in
		  * seconds, both kept in step with the DatePicker.
		  */
		 class BirthSelectDialog extends Dialog implements OnClickListener {
			 
			 private String mBirth;
			 private long birth;
			 private DatePicker dp;
			 private Button ok;
			 private Button cancel;
			 public BirthSelectDialog(Context context) {
		            super(context, R.style.dialog);
		        }
		        @Override
		        protected void onCreate(Bundle savedInstanceState) {
		            super.onCreate(savedInstanceState);
		            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		            setContentView(R.layout.birth_select_view);
		            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		            dp = (DatePicker)findViewById(R.id.datePicker1);
		            ok = (Button)findViewById(R.id.btn_confirm);
		            cancel = (Button)findViewById(R.id.btn_cancel);
		            // Starts at the stored birthday when one exists, otherwise at the current date
		            // and time.
		            Calendar calendar = Calendar.getInstance();
		            if(mCustomerInfo!=null && mCustomerInfo.getBirth()!=0){
		            	calendar.setTime(new Date(mCustomerInfo.getBirth()*1000L));
		            }		          
		            int year = calendar.get(Calendar.YEAR);
		            int month = calendar.get(Calendar.MONTH);
		            int day = calendar.get(Calendar.DAY_OF_MONTH);
		            // Calendar.MONTH is zero-based, hence +1. Example: 5 January 1990 gives
		            // "1990-1-5", unpadded, while updateView shows server dates as "1990-01-05".
		            mBirth = year+"-"+(month+1)+"-"+day;
		            // Until the date changes, birth is the stored timestamp unchanged, or the
		            // current moment including the time of day.
		            birth = calendar.getTimeInMillis()/1000L;
		            // On each change the chosen day is parsed to local midnight; the default
		            // lenient parse accepts unpadded text such as "1990-1-5". If parsing throws,
		            // date keeps the current time.
		            dp.init(year, month, day, new OnDateChangedListener() {
						
						@Override
						public void onDateChanged(DatePicker datePicker, int year, int month,
								int day) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							Date date = new Date();
							try {
								date = format.parse(year+"-"+(month+1)+"-"+day);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							mBirth = year+"-"+(month+1)+"-"+day;
							birth = date.getTime()/1000L;
						}
					});      
		            ok.setOnClickListener(this);
		            cancel.setOnClickListener    (this);
		        }
		        
		      
		        @Override
		        public void onClick(View v) {
		            // ok copies the picked day into the fragment's fields before saveInfo(3),
		            // which sends mBirthDate. cancel closes the dialog and changes nothing.
		            if (v.equals(ok)) {
		            	mBirthStr = mBirth;
		            	mBirthDate = birth+"";
		            	saveInfo(3);
		                dismiss();
		            } else if (v.equals(cancel)) {
		                dismiss();
		            }
		        }
		}
		 
		 
		 /**
		  * Gender picker with three rows. The selected row shows its check image and the highlight
		  * text color; selectGender and selectString hold the code and text committed on ok.
		  */
		 class GenderSelectDialog extends Dialog implements OnClickListener {
			 private Button ok;
			 private Button cancel;
			 private LinearLayout female;
			 private LinearLayout male;
			 private LinearLayout sec;
			 private ImageView imageView1;
			 private ImageView imageView2;
			 private ImageView imageView3;
			 private TextView textView1;
			 private TextView textView2;
			 private TextView textView3;
			 private String selectGender;
			 private String selectString;
			 public GenderSelectDialog(Context context) {
		            super(context, R.style.mydialog);
		        }
		        @Override
		        protected void onCreate(Bundle savedInstanceState) {
		            super.onCreate(savedInstanceState);
		            setContentView(R.layout.gender_select_view);
		            getWindow().setLayout(LayoutParams.MATCH_PARENT,
		                    LayoutParams.MATCH_PARENT);
		            ok = (Button)findViewById(R.id.btn_confirm);
		            cancel = (Button)findViewById(R.id.btn_cancel);
		            female  = (LinearLayout)findViewById(R.id.gender_female);
		            male = (LinearLayout)findViewById(R.id.gender_male);
		            sec = (LinearLayout)findViewById(R.id.gender_text);
		            imageView1 = (ImageView)findViewById(R.id.imageView1);
		            imageView2 = (ImageView)findViewById(R.id.imageView2);
		            imageView3 = (ImageView)findViewById(R.id.imageView3);
		            textView1  = (TextView)findViewById(R.id.textView1);
		            textView2  = (TextView)findViewById(R.id.textView2);	
		            textView3  = (TextView)findViewById(R.id.textView3);
		            // Preselects the row for the current code. A null mGenderNum maps to -1, and
		            // any other code outside 0 to 2 also matches no case, so no row is marked and
		            // selectGender stays null.
		            switch (mGenderNum == null ? -1 : Integer.valueOf(mGenderNum)) {
					case 0:	            		
		            		imageView1.setVisibility(View.VISIBLE);
		            		imageView2.setVisibility(View.INVISIBLE);
		            		imageView3.setVisibility(View.INVISIBLE);
		            		// The first color marks the selected row; the second is used for the
		            		// other two rows.
		            		textView1.setTextColor(Color.parseColor("#3ea8f9"));
							textView2.setTextColor(Color.parseColor("#343434"));
							textView3.setTextColor(Color.parseColor("#343434"));
							selectGender = "0";
							selectString = mActivity.getString(R.string.gender_female);
		            		break;
					case 1:
							imageView1.setVisibility(View.INVISIBLE);
		            		imageView2.setVisibility(View.VISIBLE);
		            		imageView3.setVisibility(View.INVISIBLE);
		            		textView1.setTextColor(Color.parseColor("#343434"));
							textView2.setTextColor(Color.parseColor("#3ea8f9"));
							textView3.setTextColor(Color.parseColor("#343434"));
							selectGender = "1";
							selectString = mActivity.getString(R.string.gender_male);
							break;
					case 2:
							imageView1.setVisibility(View.INVISIBLE);
		            		imageView2.setVisibility(View.INVISIBLE);
		            		imageView3.setVisibility(View.VISIBLE);
		            		textView1.setTextColor(Color.parseColor("#343434"));
							textView2.setTextColor(Color.parseColor("#343434"));
							textView3.setTextColor(Color.parseColor("#3ea8f9"));
							selectGender  = "2";
							selectString = mActivity.getString(R.string.gender_sec);
							break;
					}

		            ok.setOnClickListener(this);
		            cancel.setOnClickListener(this);
		            female.setOnClickListener(this);
		            male.setOnClickListener(this);
		            sec.setOnClickListener(this);
		        }
		        
		      
		        @Override
		        public void onClick(View v) {
		            // Row taps only move the selection. ok copies it into mGenderNum and
		            // mGenderStr and calls saveInfo(2). If no row was ever chosen, the null
		            // selection is what gets copied and sent.
		            if (v.equals(female)) {
		            	imageView1.setVisibility(View.VISIBLE);
	            		imageView2.setVisibility(View.INVISIBLE);
	            		imageView3.setVisibility(View.INVISIBLE);
	            		textView1.setTextColor(Color.parseColor("#3ea8f9"));
						textView2.setTextColor(Color.parseColor("#343434"));
						textView3.setTextColor(Color.parseColor("#343434"));
	            		selectGender = "0";
	            		selectString = mActivity.getString(R.string.gender_female);
		            } else if (v.equals(male)){
		            	imageView1.setVisibility(View.INVISIBLE);
	            		imageView2.setVisibility(View.VISIBLE);
	            		imageView3.setVisibility(View.INVISIBLE);
	            		textView1.setTextColor(Color.parseColor("#343434"));
						textView2.setTextColor(Color.parseColor("#3ea8f9"));
						textView3.setTextColor(Color.parseColor("#343434"));
	            		selectGender = "1";
	            		selectString = mActivity.getString(R.string.gender_male);
		            }else if (v.equals(sec)){
		            	imageView1.setVisibility(View.INVISIBLE);
	            		imageView2.setVisibility(View.INVISIBLE);
	            		imageView3.setVisibility(View.VISIBLE);
	            		textView1.setTextColor(Color.parseColor("#343434"));
						textView2.setTextColor(Color.parseColor("#343434"));
						textView3.setTextColor(Color.parseColor("#3ea8f9"));
	            		selectGender  = "2";
	            		selectString = mActivity.getString(R.string.gender_sec);
		            }else if (v.equals(ok)){
		            	mGenderNum = selectGender;
		            	mGenderStr = selectString;
		            	saveInfo(2);
		            	dismiss();
		            }else if (v.equals(cancel)) {
		                	dismiss();
		            }
		        }
		}
		 
		/**
		 * Nickname editor. It writes mNickNameStr and saves it with saveInfo(1) only when the
		 * input passes the length checks.
		 */
		class NickSetDialog extends Dialog implements OnClickListener {
		    private Button ok;
            private Button cancel;
            private EditText mEditText;
            public NickSetDialog(Context context) {
                    super(context, R.style.mydialog);
            }
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.nickname_set_view);
                    getWindow().setLayout(LayoutParams.MATCH_PARENT,  
                                    LayoutParams.MATCH_PARENT);
                    mEditText = (EditText)findViewById(R.id.nickname_edit);
					// Prefilled with the current nickname text, which is the no_set string when
					// the server had none.
					mEditText.setText( mNickNameStr);
					ok = (Button)findViewById(R.id.btn_confirm);
                    cancel = (Button)findViewById(R.id.btn_cancel);
                    ok.setOnClickListener(this);
                    cancel.setOnClickListener(this);
            }            
  
            @Override
            public void onClick(View v) {
                    if (v.equals(ok)) {
                    	// Input is trimmed before checks. Empty input shows the blank message.
                    	// Lengths from 4 to 30 inclusive are accepted, so "abc" (3) is rejected
                    	// and "abcd" is saved. A rejected entry leaves the dialog open for
                    	// correction.
                    	if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
                			ViewUtil.showToast(mActivity, mActivity.getString(R.string.loginnameBlank));
                		}else if(mEditText.getText().toString().trim().length() <4 
                        		|| mEditText.getText().toString().trim().length() > 30){
            				ViewUtil.showToast(mActivity, mActivity.getString(R.string.loginnameVal));            		           			
                		}else{
                			mNickNameStr = mEditText.getText().toString().trim();
                			saveInfo(1);
                			dismiss();
                		}                       
                    } else if (v.equals(cancel)) {
                        dismiss();
                    }
            }


    }
	}
}
