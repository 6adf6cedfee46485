/*
 * Shows the SDK's account-and-password login screen, and also starts two third-party sign-ins
 * whose tokens are exchanged with the server through WebManager. onCreate inflates the layout and
 * wires the controls to onClick through init. It then fills the fields from the first cached
 * account and restores the saved agreement state. onClick picks a branch by the tapped view's id;
 * the login branch requires the agreement flag before calling login. Each success path caches the
 * session in HySdkLocalCache, hands the server's data object to HYSdkManager.handleLoginSuccess
 * and finishes the activity; failure paths reset AppConfig.userAge and isCertified and show the
 * server's message.
 */
package com.welterex.game.sdk.user;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.ZalleRenSdkCallback;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.LoadingLockView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the click listener for every control that init wires, so onClick must tell taps
 * apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
	 * instance created before an older one is destroyed keeps its reference.
	 */
	public static LoginActivity _instance;
	private static final String TAG = "user_LoginActivity";
	private LinearLayout third_sdk_desc_layout;
	private ImageView bg_img;
	private TextView tvRegister, find_pwd, tv_user_proto, tv_privacy_proto, tv_privacy_child, show_phone_login_view_label, title_textview;
	private EditText edit_user, edit_psw;
	private ImageView upBtn;
	private Button loginBtn;
	private String userName = "";
	private String passWord = "";
	/**
	 * True while the drop-down arrow is turned 180 degrees; it pairs the opening rotation with the
	 * closing one in the popup's dismiss listener, so a second tap while the popup is open does
	 * not rotate again.
	 */
	private boolean isrotate = false;
	/**
	 * Password of the account last picked from the popup list.
	 */
	private String getPwd;
	private ListView myListView;
	private PopupAdapter adapter;
	/**
	 * Screen bounds of the "pop" anchor view, measured again each time the popup is built; it sets
	 * the popup's width, height and position.
	 */
	private Rect mRectSrc;
	private PopupWindow popupWindow;
	/**
	 * Created on each account-login tap; the WeChat path reuses it if it already exists. Dismissed
	 * in every callback and in onDestroy.
	 */
	private LoadingLockView loadingLockDialog;
	private ZalleRenSdkCallback loginCallbackFunc;
	/**
	 * Handle of the last account-login request, cancelled from the loading dialog's listener; the
	 * WeChat and TapTap requests are not stored here.
	 */
	private WebThreadTask loginTask;
	private Button one_key_reg_tips_img, phone_login_tips_img, wechat_login_btn, taptap_login_btn;
	private ImageView chk_is_agree_proto, password_show;
	/**
	 * Created in onCreate and cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		// The layout, views and styles are all resolved by name at runtime through
		// AppConfig.resourceId rather than through generated R ids.
		setContentView(AppConfig.resourceId(this, "hysdk_normal_login", "layout"));
		timer = new Timer();
		// init has to run before the prefill below, because setLoginView and the agreement check
		// write to the views it looks up.
		init();
		// Only the null check uses getAccountList(false); the list from getAccountList(true)
		// supplies the entry at index 0, whose cached loginAcctName and pwd fill both fields.
		if (HySdkLocalCache.getAccountList(false) != null) {
			HashMap<String, String> userInfo = HySdkLocalCache.getUserInfo(HySdkLocalCache.getAccountList(true).get(0).toString());
			userName = userInfo.get("loginAcctName");
			passWord = userInfo.get("pwd");
			// Also publishes the prefilled name globally through AppConfig.userName.
			AppConfig.userName = userName;
			setLoginView("sy_user_round", userName, passWord, true, true, true);
		}
		// A stored value above zero means the user agreed earlier, so the checkbox shows as ticked
		// and the login tap will not prompt again.
		if (HySdkLocalCache.getIsAgreeUserProto() > 0) {
			isagree = true;
			chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
		}
		if (!WechatSdkManager.isShowWechat()) {
			wechat_login_btn.setVisibility(View.GONE);
		}
		if (!TapTapSdkManager.isShowTapTap()) {
			taptap_login_btn.setVisibility(View.GONE);
		}
		// With neither third-party option shown, the description strip is hidden, the background
		// is swapped and the title's bottom margin is set to 320 dp, converted to pixels by
		// Utils.dip2px.
		if (!WechatSdkManager.isShowWechat() && !TapTapSdkManager.isShowTapTap()) {
			third_sdk_desc_layout.setVisibility(View.GONE);
			bg_img.setImageResource(R.drawable.hysdk_new_bg_2);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title_textview.getLayoutParams();
			params.bottomMargin = Utils.dip2px(this, 320);
			title_textview.setLayoutParams(params);
		}
	}

	/**
	 * Fills both fields from stored values, then sets whether the eye toggle can take focus and
	 * clicks and whether the password field takes focus on touch.
	 */
	private void setLoginView(String img, String username, String passwd, boolean password_show_focus, boolean password_show_click, boolean edit_pwd_imefocus) {
		edit_user.setText(username);
		edit_psw.setText(passwd);
		password_show.setFocusable(password_show_focus);
		password_show.setClickable(password_show_click);
		edit_psw.setFocusableInTouchMode(edit_pwd_imefocus);
	}

	private void init() {
		Log.d(TAG, "init()");
		chk_is_agree_proto = (ImageView)findViewById(AppConfig.resourceId(this, "chk_is_agree_proto", "id"));
		tv_user_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_user_proto", "id"));
		tv_privacy_proto = (TextView) findViewById(AppConfig.resourceId(this, "tv_privacy_proto", "id"));
		tv_privacy_child = (TextView) findViewById(AppConfig.resourceId(this, "tv_privacy_child", "id"));

		bg_img = (ImageView) findViewById(AppConfig.resourceId(this, "bg_img", "id"));

		third_sdk_desc_layout = (LinearLayout) findViewById(AppConfig.resourceId(this, "third_sdk_desc_layout", "id"));
		title_textview = (TextView) findViewById(AppConfig.resourceId(this, "title_textview", "id"));
		upBtn = (ImageView) findViewById(AppConfig.resourceId(this, "user_up", "id"));
		find_pwd = (TextView) findViewById(AppConfig.resourceId(this, "find_pwd", "id"));
		loginBtn = (Button) findViewById(AppConfig.resourceId(this, "login", "id"));
		edit_user = (EditText) findViewById(AppConfig.resourceId(this, "edit_user", "id"));
		edit_psw = (EditText) findViewById(AppConfig.resourceId(this, "edit_pwd", "id"));
		password_show = (ImageView) findViewById(AppConfig.resourceId(this, "password_show", "id"));
		wechat_login_btn = (Button) findViewById(AppConfig.resourceId(this, "wechat_login_btn", "id"));
		taptap_login_btn = (Button) findViewById(AppConfig.resourceId(this, "taptap_login_btn", "id"));
		one_key_reg_tips_img = (Button) findViewById(AppConfig.resourceId(this, "one_key_reg_tips_img", "id"));
		phone_login_tips_img = (Button) findViewById(AppConfig.resourceId(this, "phone_login_tips_img", "id"));

		one_key_reg_tips_img.setOnClickListener(this);
		phone_login_tips_img.setOnClickListener(this);
		chk_is_agree_proto.setOnClickListener(this);
		tv_user_proto.setOnClickListener(this);
		tv_privacy_proto.setOnClickListener(this);
		tv_privacy_child.setOnClickListener(this);

		upBtn.setOnClickListener(this);
		find_pwd.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		edit_user.setOnClickListener(this);
		password_show.setOnClickListener(this);
		wechat_login_btn.setOnClickListener(this);
		taptap_login_btn.setOnClickListener(this);
		// The password starts masked; the eye toggle in onClick switches between this input type
		// and the visible-password variant.
		edit_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Each branch resolves its id by name and compares it with the clicked view's id; the first
	 * match wins. Several branches open another screen and then call finish, so pressing back does
	 * not return here.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == AppConfig.resourceId(this, "register", "id")) {
			tvRegister.setClickable(false);

			HYSdkManager.showRegView(); // 显示注册界面
			finish();

		} else if (v.getId() == AppConfig.resourceId(this, "one_key_reg_tips_img", "id")) {
			HYSdkManager.showRegView(); // 显示注册界面
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "phone_login_tips_img", "id")) {
			Intent intent = new Intent(this, HySdkPhoneLoginActivity.class);
			Bundle bundle_login = new Bundle();
			intent.putExtras(bundle_login);
			startActivity(intent);
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "find_pwd", "id")) {
			startActivity(new Intent(this, HySdkForgetPswActivity.class));
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "edit_user", "id")) {
			// clicks on the account field itself do nothing
		} else if (v.getId() == AppConfig.resourceId(this, "login", "id")) {
			// Login continues only when verfy returns false. After that, the agreement flag must
			// also be set; otherwise a dialog offers to accept and the tap ends without sending a
			// request.
			if (!verfy(edit_user, edit_psw)) {
				if (!isagree) {
					showMsg("请认真阅读并同意用户协议");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("温馨提示");
					builder.setMessage("请认真阅读并同意用户协议");

					// Accepting saves 1 and ticks the checkbox but does not start the login; the
					// user has to tap login again.
					builder.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HySdkLocalCache.saveIsAgreeUserProto(1);
							isagree = true;
							chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
							dialog.dismiss();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				loginBtn.setClickable(false);
				userName = edit_user.getText().toString();
				passWord = edit_psw.getText().toString();

				// 显示loading框
				loadingLockDialog = new LoadingLockView(this, AppConfig.resourceId(this, "Sj_MyDialog", "style"), new LoadingLockView.DialogListener() {
					@Override
					public void onClick() {
						if (loginTask != null) {
							loginTask.cancel(true);
						}
					}
				});
				// setCancelable(false) keeps the back key from closing the dialog; its own
				// listener cancels the running loginTask instead.
				loadingLockDialog.show();
				loadingLockDialog.setCancelable(false);

				// Passes "4" as logintype and an empty nickName, which login only logs and stores.
				login(userName, passWord, "4", "");
				loginBtn.setClickable(true);
			}
		} else if (v.getId() == AppConfig.resourceId(this, "user_up", "id")) {

			if (HySdkLocalCache.isHaveLocalAccount()) {

				inipopWindow();
				// These offsets put the popup's left edge at the anchor's left and its top at the
				// anchor's bottom. Example: an anchor at left 100, top 200, 300 wide and 50 high
				// gives xOff 250 - 150 = 100 and yOff 225 + 25 = 250.
				int xOff = mRectSrc.centerX() - (mRectSrc.width() / 2);
				int yOff = mRectSrc.centerY() + (mRectSrc.height() / 2);

				popupWindow.showAtLocation((View) findViewById(AppConfig.resourceId(this, "pop", "id")), Gravity.NO_GRAVITY, xOff, yOff);
				// The arrow turns from 0 to 180 once per opening; the dismiss listener turns it
				// from 180 to 360 and clears the flag.
				if (!isrotate) {
					isrotate = true;
					ObjectAnimator rotate = ObjectAnimator.ofFloat(upBtn, "rotation", 0f, 180f);
					rotate.setDuration(500);
					rotate.start();
				}
			} else {
				// With no cached account, no popup is built and only a message is shown.
				showMsg("亲,快点登录吧!");
			}

		} else if (v.getId() == AppConfig.resourceId(this, "password_show", "id")) {
			// 是否明文显示，切换
			if (!eye_ischeck) {

				// eye_ischeck true means the password is shown in plain text; setting the input
				// type again changes how the existing text is drawn.
				eye_ischeck = true;
				edit_psw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
			} else {

				eye_ischeck = false;
				edit_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
			}
		} else if (v.getId() == AppConfig.resourceId(this, "back", "id")) {
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "chk_is_agree_proto", "id")) {
			// The choice is saved at once as 1 or 0, so onCreate restores it the next time this
			// screen opens.
			if (!isagree) {

				isagree = true;
				HySdkLocalCache.saveIsAgreeUserProto(1);
				chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
			} else {
				isagree = false;
				HySdkLocalCache.saveIsAgreeUserProto(0);
				chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_off", "drawable", getPackageName()));
			}
		} else if (v.getId() == AppConfig.resourceId(this, "tv_user_proto", "id")) {
			HYSdkManager.showUserProtoView();
		} else if (v.getId() == AppConfig.resourceId(this, "tv_privacy_proto", "id")) {
			HYSdkManager.showPrivacyAgreementView();
		} else if (v.getId() == AppConfig.resourceId(this, "tv_privacy_child", "id")) {
			HYSdkManager.showChildPrivacyProtoView();
		} else if (v.getId() == AppConfig.resourceId(this, "show_phone_login_view_label", "id")) {
			Intent intent = new Intent(this, HySdkPhoneLoginActivity.class);
			Bundle bundle_login = new Bundle();
			intent.putExtras(bundle_login);
			startActivity(intent);
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "taptap_login_btn", "id")) {
			// retCode is only logged; the token, key and age range are always forwarded to the
			// server exchange, which decides whether the login succeeds.
			TapTapSdkManager.loginWithTapTap(new TapTapLoginCallbackInterface() {

				@Override
				public void onTapTapLoginResult(int retCode, String taptapToken, String taptapMackey, int ageRange) {
					Log.e("登陆 taptapCode=", "" + retCode);
					handleTapTapLoginSuc(taptapToken, taptapMackey, ageRange);
				}
			},this);
		} else if (v.getId() == AppConfig.resourceId(this, "wechat_login_btn", "id")) {
			// Only retType 1 continues, and resultMsg is then passed on as the code to exchange
			// with the server; other results end here with no message.
			WechatSdkManager.wxLogin(new WechatLoginCallbackInterface() {
				@Override
				public void onWechatLoginResult(int retType, String resultMsg) {
					if (retType == 1) {
						Log.e("LoginActivity,wxCode=", "received");
						handleWXLoginSuc(resultMsg);
					}

				}
			});
			
			
		}
	};

	/**
	 * Empties both fields and restores full interactivity; used when the account being deleted is
	 * the one shown in the account field.
	 */
	private void resetLoginView() {
		edit_user.setText("");
		edit_psw.setText("");
		password_show.setFocusable(true);
		password_show.setClickable(true);
		edit_psw.setFocusableInTouchMode(true);
	}

	/**
	 * Builds a new popup on every arrow tap. It measures the anchor, inflates the list layout,
	 * binds an adapter over the cached accounts and sizes the window from the anchor's bounds.
	 */
	private void inipopWindow() {
		mRectSrc = new Rect();
		findViewById(AppConfig.resourceId(this, "pop", "id")).getGlobalVisibleRect(mRectSrc);
	

		View popView = LayoutInflater.from(this).inflate( AppConfig.resourceId(this, "hysdk_pop_win_land", "layout"), null);
		// A touch on the popup's root view dismisses it; returning false leaves the event
		// unconsumed.
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				return false;

			}

		});

		// This callback serves a row's delete control; the row index comes from the tapped view's
		// tag, which is cast to Integer.
		adapter = new PopupAdapter(this, HySdkLocalCache.getAccountList(true), new PopupAdapter.MyClickListener() {

			@Override
			public void clickListener(View view) {

				// The account name is read at tap time and captured for the confirm listener;
				// appending "" turns the list entry into a String.
				final String accountName = HySdkLocalCache.getAccountList(true).get((Integer) view.getTag()) + "";

				// 删除账号
				delAcctountDialog = new HySdkCustomDialog(LoginActivity.this, "");
				delAcctountDialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {

					@Override
					public void onClick(View view, String flag, String params) {

						// The fields are cleared only when the account field shows the deleted
						// account's userName or mnickName; a different entered account stays.
						popupWindow.dismiss();
						HashMap<String, String> tmpUser = HySdkLocalCache.getUserInfo(accountName);
						String tmpName = tmpUser.get("userName");
						String mnickName = tmpUser.get("mnickName");

						if (edit_user.getText().toString().equals(tmpName)) {
							resetLoginView();
						} else if (edit_user.getText().toString().equals(mnickName)) {
							resetLoginView();
						}
						// 删除保存的登录账号信息
						HySdkLocalCache.removeAccount(accountName);
						// The cached account is removed before this dialog closes; the list
						// reflects the removal the next time the popup is built.
						delAcctountDialog.dismiss();

					}
				});
				delAcctountDialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {

					@Override
					public void onClick(View view, String flag, String params) {
						delAcctountDialog.dismiss();

					}
				});
				delAcctountDialog.show();
				delAcctountDialog.setDialogtext("是否删除账号记录");
			}
		});

		// 设置适配器
		myListView = (ListView) popView.findViewById(AppConfig.resourceId(this, "poplist", "id"));
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// position indexes a fresh copy of the same cached list the adapter was built
				// from; the chosen account's loginAcctName and pwd then fill the fields.
				HashMap<String, String> userInfo = HySdkLocalCache.getUserInfo(HySdkLocalCache.getAccountList(true).get(position) + "");
				userName = userInfo.get("loginAcctName");
				getPwd = userInfo.get("pwd");
				setLoginView("sy_user_round", userName, getPwd, true, true, true);
				popupWindow.dismiss();

			}

		});

		// The height is four times the anchor's height; the width equals the anchor's width and is
		// set again just below.
		popupWindow = new PopupWindow(popView, mRectSrc.width(), mRectSrc.height() * 4);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(AppConfig.resourceId(this, "Sj_mypopwindow_anim_style", "style"));
		popupWindow.setWidth(mRectSrc.width());

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The arrow is turned back only if it was turned, which completes the 0 to 180 to
				// 360 cycle.
				if (isrotate) {
					isrotate = false;
					ObjectAnimator rotate = ObjectAnimator.ofFloat(upBtn, "rotation", 180f, 360f);
					rotate.setDuration(500);
					rotate.start();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Cancels the timer and closes any open dialogs so none of them outlives the activity.
		timer.cancel();
		if (_instance == this) {
			_instance = null;
		}

		if (loadingLockDialog != null) {
			loadingLockDialog.dismiss();
		}
		if (delAcctountDialog != null) {
			delAcctountDialog.dismiss();
		}

	}

	/**
	 * Delete-confirmation dialog; both of its listeners close it through this field, and onDestroy
	 * closes it if it is set.
	 */
	private HySdkCustomDialog delAcctountDialog;
	/**
	 * A static counter shared by every instance in the process, used only to log how many times
	 * login has run.
	 */
	private static int times = 1;

	/**
	 * Starts an account-and-password login. Input with a space is rejected before any request;
	 * otherwise the task is kept in loginTask. The reply's "code" decides the path: 1 is success,
	 * and any other value is a failure carrying "msg".
	 */
	public void login(final String user, final String pass, final String logintype, final String nickName) {

		// *************接口调用调试打印************************
		Log.d("调用接口次数", "" + times);
		times++;// 次数+1

		// Only the plain space character is checked: "ab c" is refused and the loading dialog is
		// closed, but a tab passes.
		if (user.contains(" ") || pass.contains(" ")) {
			showMsg("账号或者密码包含空格，请检查");

			if (loadingLockDialog != null) {
				loadingLockDialog.dismiss();
			}

			return;
		}

		Log.d(TAG, "welterex_login:" + user + ";nickName:" + nickName);
		loginTask = WebManager.startLogon("", "", user, pass, "", "", 1, new WebThreadListener() {

			@Override
			public void onSuccess(Object obj) {
				Log.d(TAG, "login-onSuccess");

				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}

				// code and msg are read first. A missing key throws JSONException, which is only
				// printed, so neither success nor failure handling runs, though the loading dialog
				// is already closed.
				JSONObject jsonObj = (JSONObject) obj;
				try {
					int code = jsonObj.getInt("code");
					String msg = jsonObj.getString("msg");

					if (jsonObj != null && code == 1) {

						JSONObject jsonObject = jsonObj.getJSONObject("data");
						// The password is kept in AppConfig, and tickStr holds the current time in
						// whole seconds: 123456789 ms becomes "123456".
						AppConfig.password = pass;
						String uid = jsonObject.getString("uid");
						jsonObject.getString("mobile");
						String account = jsonObject.getString("user_name");
						String tickStr = Long.toString(System.currentTimeMillis() / 1000);

						// The last argument is the text now in the account field, which can differ
						// from the server's user_name stored as account.
						HySdkLocalCache.savePreferenceData(uid, pass, "", loginTick, account, "4", "" + nickName, tickStr,
								edit_user.getText().toString());
						// Login type 1 marks account login; the WeChat path saves 3 and the TapTap
						// path saves 5.
						HySdkLocalCache.saveLastLoginType(1);

						HYSdkManager.handleLoginSuccess(jsonObject,msg);

						finish();

					} else {
						// On failure, age is reset to 1 and certification to 0 before the error is
						// shown.
						AppConfig.userAge = 1;
						AppConfig.isCertified = 0;
						Log.d(TAG, "登录出错了");
						runOnUiThread(new Runnable() { @Override public void run() {

						Log.d(TAG, "FLAG_FAIL");

						if (loadingLockDialog != null) {
							loadingLockDialog.dismiss();
						}

						// The game's callback registered under "login" is looked up when the
						// failure happens and may be null.
						loginCallbackFunc = HYSdkManager.getGameSdkCallback("login");
						if (null != loginCallbackFunc) {
							loginCallbackFunc.onFail(msg);
						}
						showMsg(msg);
						} });

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int netcode) {
				// A network failure shows a fixed message and does not call the game's login
				// callback.
				runOnUiThread(new Runnable() { @Override public void run() {
				Log.d(TAG, "FLAG_REQUEST_ERROR");

				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}

				showMsg("网络连接失败，请检查您的网络连接");
				} });
			}
		});
	}

	/**
	 * Exchanges a WeChat code with the server. It reuses the loading dialog if one exists and
	 * creates it otherwise; the request is not stored in loginTask.
	 */
	public void handleWXLoginSuc(String wxCode) {
		// 显示loading框
		if (loadingLockDialog == null) {
			loadingLockDialog = new LoadingLockView(this, AppConfig.resourceId(this, "Sj_MyDialog", "style"), new LoadingLockView.DialogListener() {
				@Override
				public void onClick() {
					if (loginTask != null) {
						loginTask.cancel(true);
					}
				}
			});
		}
		
		loadingLockDialog.show();
		loadingLockDialog.setCancelable(false);
		Log.e("wxcode=", "received");
		WebManager.startWechatLogin(wxCode, new WebThreadListener() {

			@Override
			public void onSuccess(Object obj) {
				Log.d(TAG, "wechat-login-onSuccess");

				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}

				JSONObject jsonObj = (JSONObject) obj;
				try {
					int code = jsonObj.getInt("code");
					String msg = jsonObj.getString("msg");
					if (jsonObj != null && code == 1) {

						JSONObject jsonObject = jsonObj.getJSONObject("data");
						String id;
						String mobile_phone;
						String account;
						String userName;
						String tickStr;
						// Login type 3 is saved before the token, user_name and uid are read, so a
						// missing key leaves the type saved with no session stored.
						HySdkLocalCache.saveLastLoginType(3);
						String token = jsonObject.getString("token");
						userName = jsonObject.getString("user_name");
						id = jsonObject.getString("uid");
						// The mobile number and both account slots are stored empty; the token,
						// user_name and uid make up the cached session.
						mobile_phone = "";
						account = "";
						tickStr = Long.toString(System.currentTimeMillis() / 1000);
						HySdkLocalCache.saveWechatLoginInfo(id, mobile_phone, token, userName, account, account, tickStr);

						HYSdkManager.handleLoginSuccess(jsonObject,msg);
						finish();

					} else {
						AppConfig.userAge = 1;
						AppConfig.isCertified = 0;
						Log.d(TAG, "登录出错了");
						runOnUiThread(new Runnable() { @Override public void run() {

						Log.d(TAG, "FLAG_FAIL");

						if (loadingLockDialog != null) {
							loadingLockDialog.dismiss();
						}

						loginCallbackFunc = HYSdkManager.getGameSdkCallback("login");
						if (null != loginCallbackFunc) {
							loginCallbackFunc.onFail(msg);
						}
						showMsg(msg);
						} });

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int netcode) {
				runOnUiThread(new Runnable() { @Override public void run() {
				Log.d(TAG, "FLAG_REQUEST_ERROR");

				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}
				showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));

				} });
			}
		});
	}

	/**
	 * Exchanges TapTap credentials with the server. It shows no loading dialog and, on failure,
	 * only displays msg without calling the game's login callback.
	 */
	public void handleTapTapLoginSuc(String taptapToken, String taptapMackey, int ageRange) {
		WebManager.startTapTapLogin(taptapToken, taptapMackey, ageRange, new WebThreadListener() {
			@Override
			public void onSuccess(Object obj) {
				Log.d("LoginActivity", "LoginActivity-login-onSuccess");
				JSONObject jsonObj = (JSONObject) obj;
				try {
					int code = jsonObj.getInt("code");
					String msg = jsonObj.getString("msg");
					if (jsonObj != null && code == 1) {

						JSONObject jsonObject = jsonObj.getJSONObject("data");
						String id;
						String mobile_phone;
						String account;
						String userName;
						String tickStr;
						// Login type 5 marks a TapTap session.
						HySdkLocalCache.saveLastLoginType(5);
						String token = jsonObject.getString("token");
						userName = jsonObject.getString("user_name");
						id = jsonObject.getString("uid");
						mobile_phone = "";
						account = "";
						tickStr = Long.toString(System.currentTimeMillis() / 1000);
						HySdkLocalCache.saveTapTapLoginInfo(id, mobile_phone, token, userName, account, account, tickStr);

						HYSdkManager.handleLoginSuccess(jsonObject,msg);
						finish();

					} else {
						// A failure resets age and certification, as in the other two login paths.
						AppConfig.userAge = 1;
						AppConfig.isCertified = 0;
						Log.d(TAG, "登录出错了");
						runOnUiThread(new Runnable() { @Override public void run() {
						Log.d(TAG, "FLAG_FAIL");
						showMsg(msg);
						} });

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int netcode) {
				runOnUiThread(new Runnable() { @Override public void run() {
				showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
				} });
			}
		});
	}

	/**
	 * True while the password is shown in plain text; only the eye toggle changes it.
	 */
	private boolean eye_ischeck = false;
	/**
	 * Whether the user agreed to the user terms; onCreate, the checkbox and the accept dialog set
	 * it, and the login tap requires it.
	 */
	private boolean isagree = false;
	private String loginTick = "";

}
