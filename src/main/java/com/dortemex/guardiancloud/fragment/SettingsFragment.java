/*
 * Shows the account and settings screen. On view creation it reads the saved user id and provider
 * type to decide whether the user is logged in. It then fills in name, phone and avatar, and
 * enables or disables the rows that need a login. When logged in it posts an account-info request;
 * the reply is saved and rendered through updateAccountUI, which loads the avatar from a local
 * folder or downloads it. Other rows open screens, show dialogs, check for an update, share the
 * app or log out, and onDestroy and logout cancel the request held in mRequestHandle.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.dortemex.guardiancloud.DeviceManagerActivity;
import com.dortemex.guardiancloud.FamilyCircleList;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.PushMsgListActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.activity.InputAccountDetailsActivity;
import com.dortemex.guardiancloud.activity.LoginActivity;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.model.AccountInfo;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.wallet.WalletActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {

	private static final String TAG = "SettingsFragment";
	/**
	 * Clickable rows of the settings layout, bound in onCreateView; the rows that need a login are
	 * enabled or disabled there according to mLogin.
	 */
	RelativeLayout mUserInfoRL, mDeviceManagerRL, mFamilyCircleRL,
			mMessageCenterRL, mMyServiceRL, mMyWalletRL, mAppQrcodeLayout,
			mVersionLayout, mLogoutLayout;
	/**
	 * Badge on the message row holding the unread count; updateTip sets it.
	 */
	TextView mTipSetTxt;

	TextView userPhone, userKickname, loginReg;
	ImageView userHeadImg, app_qrcode_img;

	/**
	 * Handle of the latest account-info request only; the update check and avatar download are not
	 * stored here and cannot be cancelled through it.
	 */
	RequestHandle mRequestHandle;
	String accountId = null;
	String accountType = null;
	/**
	 * True only when both accountId and accountType are non-empty. It is computed once in
	 * onCreateView, so onResume refreshes the account only if the user was logged in when the view
	 * was built.
	 */
	boolean mLogin = false;

	/**
	 * Counts chat messages whose readState is 0 and shows that number on the badge; a null cursor
	 * or a zero count hides the badge. For example, three unread rows show "3", and none clears
	 * the text and sets the badge GONE. The cursor is closed right after the count is read, since
	 * only the count is needed.
	 */
	public void updateTip() {
		int count = 0;
		Cursor mMsgCur = null;
		String selection = "readState=0";
		mMsgCur = HealthControl.getInstance().getChatMsgsBySelection(selection);
		if (null != mMsgCur) {
			count = mMsgCur.getCount();
			mMsgCur.close();
			if (count > 0) {
				mTipSetTxt.setText("" + count);
				mTipSetTxt.setVisibility(View.VISIBLE);
			} else {
				mTipSetTxt.setText("");
				mTipSetTxt.setVisibility(View.GONE);
			}
		} else {
			mTipSetTxt.setText("");
			mTipSetTxt.setVisibility(View.GONE);
		}
	}

	private final ContentObserver mChatMsgObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
		}
	};

	/**
	 * Watches the chat message content URI including descendant URIs; it is called from
	 * onCreateView and paired with unRegistObserver in onDestroy.
	 */
	public void registObserver() {
		getActivity()
				.getContentResolver()
				.registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI,
						true, mChatMsgObserver);
	}

	public void unRegistObserver() {
		getActivity().getContentResolver().unregisterContentObserver(
				mChatMsgObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, null);
		// Both preference values are needed: a stored user id with a missing or empty provider
		// type still counts as logged out.
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);
		if (accountId != null && accountId.length() > 0 && accountType != null
				&& accountType.length() > 0) {
			mLogin = true;
		} else {
			mLogin = false;
		}
		mUserInfoRL = (RelativeLayout) view.findViewById(R.id.user_info_rl);
		// The header row opens the account details screen when logged in and the login screen
		// otherwise.
		mUserInfoRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLogin) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), InputAccountDetailsActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		userKickname = (TextView) view.findViewById(R.id.account_username);
		userPhone = (TextView) view.findViewById(R.id.account_phone);
		loginReg = (TextView) view.findViewById(R.id.account_login_reg);
		userHeadImg = (ImageView) view.findViewById(R.id.user_img_head);
		if(mLogin){
			loginReg.setVisibility(View.GONE);
    		userKickname.setVisibility(View.VISIBLE);
    		userPhone.setVisibility(View.VISIBLE);
    		userHeadImg.setEnabled(true);
			// Renders from an AccountInfo built from the stored id and type first, then asks the
			// server for fresh data, which calls updateAccountUI again on success.
			updateAccountUI(new AccountInfo(accountId, accountType));
			doGetAccount(accountId, accountType);
		} else {
			loginReg.setVisibility(View.VISIBLE);
    		userKickname.setVisibility(View.INVISIBLE);
    		userPhone.setVisibility(View.INVISIBLE);
    		userHeadImg.setEnabled(false);
		}
		
		mDeviceManagerRL = (RelativeLayout) view
				.findViewById(R.id.device_manager_rl);
		mDeviceManagerRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DeviceManagerActivity.class);
				startActivity(intent);
			}
		});

		mFamilyCircleRL = (RelativeLayout) view
				.findViewById(R.id.family_circle_rl);
		// Family circle opens only when the service is running and has a current user, because
		// that user's IMEI is passed as DEVICEID; otherwise the click does nothing.
		mFamilyCircleRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					MemberBean mCurrentUser = hds.getCurrentUser();
					if (mCurrentUser != null) {
						intent.putExtra("DEVICEID", mCurrentUser.getImei());
						intent.setClass(getActivity(), FamilyCircleList.class);
						startActivity(intent);
					}
				}
			}
		});

		mTipSetTxt = (TextView) view.findViewById(R.id.tip_set);
		mMessageCenterRL = (RelativeLayout) view
				.findViewById(R.id.message_center_rl);
		// Unlike the family circle row, the message center always opens; DEV_DID is added only
		// when a current device is known.
		mMessageCenterRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					MemberBean mCurrentDev = hds.getCurrentUser();
					if (null != mCurrentDev) {
						intent.putExtra("DEV_DID", mCurrentDev.getDid());
					}
				}
				intent.setClass(getActivity(), PushMsgListActivity.class);
				startActivity(intent);
			}
		});

		mMyWalletRL = (RelativeLayout) view.findViewById(R.id.my_wallet);
		mMyWalletRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WalletActivity.class);
				startActivity(intent);
			}
		});

		// Tapping the row opens the share sheet, while tapping the QR image inside it shows the
		// download code in a dialog.
		mAppQrcodeLayout = (RelativeLayout) view.findViewById(R.id.app_qrcode);
		mAppQrcodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		app_qrcode_img = (ImageView) view.findViewById(R.id.app_qrcode_img);
		app_qrcode_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQrcodeDialog();
			}
		});

		mVersionLayout = (RelativeLayout) view.findViewById(R.id.version_help);
		TextView mVersionSummaryTxt = (TextView) view
				.findViewById(R.id.version_help_summary);
		mVersionSummaryTxt.setText(getCurrentVersion());
		mVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The numeric versionCode, not the displayed versionName, is what the update check
				// sends.
				checkUpdate(getCurrentVersionCode());
			}
		});

		mLogoutLayout = (RelativeLayout) view.findViewById(R.id.account_exit);
		mLogoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogOutDialog();
			}
		});
		
		// Only these five rows depend on login; the wallet row, QR code and share stay enabled for
		// logged-out users.
		if(mLogin){
			mDeviceManagerRL.setEnabled(true);
			mMessageCenterRL.setEnabled(true);
			mVersionLayout.setEnabled(true);
			mLogoutLayout.setEnabled(true);
			mFamilyCircleRL.setEnabled(true);
		} else {
			mDeviceManagerRL.setEnabled(false);
			mMessageCenterRL.setEnabled(false);
			mVersionLayout.setEnabled(false);
			mLogoutLayout.setEnabled(false);
			mFamilyCircleRL.setEnabled(false);
		}

		// Created before checkUpdate can run, since that method posts messages 1 and 2 to this
		// handler.
		mHandler = new MyHandler(getActivity());

		registObserver();
		return view;
	}

	/**
	 * Looks for the avatar file named by getAccountHeadName in a Watch folder; if it exists, it is
	 * decoded and shown. If it is missing, the image is fetched from getHead() and
	 * downloadHeadImage shows it and caches it. A null head name leaves the image unchanged, and a
	 * file that fails to decode keeps the current image.
	 */
	private void showAccountHead(AccountInfo accountInfo, ImageView imageView) {
		String headName = accountInfo.getAccountHeadName();
		if (null != headName) {
			File fileHeadImg = new File("/sdcard/Watch", headName);
			HealthDayLog.i(TAG,
					"==showMemberHead==" + fileHeadImg.getPath());
			if (fileHeadImg.exists()) {
				HealthDayLog.i(TAG,
						"==showMemberHead=exists=");
				Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
				if (headBitmap != null) {
					imageView.setImageBitmap(headBitmap);
				}
			} else {
				downloadHeadImage(accountInfo.getHead());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onResume ====onResume==>");
		// Refreshes name, phone and avatar plus the unread badge each time the screen returns, but
		// only in the logged-in state.
		if (mLogin) {
			updateAccountUI(new AccountInfo(accountId, accountType));
			updateTip();
		}
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Unregisters the observer registered in onCreateView and cancels a pending account
		// request so its callback does not run after the fragment is gone.
		unRegistObserver();
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}

	/**
	 * While the service is already downloading an APK, this only brings its progress back and
	 * sends no request. Otherwise it posts the version code with fixed app, type and project
	 * fields. Message 1 is queued 800 ms ahead, and both success and failure send message 2.
	 */
	public void checkUpdate(final int verCode) {
		HealthDayService hds = HealthDayService.getInstance();
		if (hds != null && hds.isDownloadingApk) {
			hds.justShowProgress();
			return;
		}
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("num", String.valueOf(verCode));
			jsonObject.put("app", "android");
			jsonObject.put("type", "gc");
			jsonObject.put("project", "w01");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG,
					"==checkUpdate ==" + e.toString());
			return;
		}

		StringEntity se = null;
		try {
			// No charset is given here; every value in the JSON is built from digits and ASCII
			// literals.
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,
					"==checkUpdate ==" + e.toString());
			return;
		}

		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), "http://app.vendor.example/apk/editionupdate.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG,
									"==checkUpdate == onSuccess===="
											+ response);
							// Only the part from the first '[' is examined. A body containing [-1]
							// means no upgrade and shows a toast. A body like ["<url>"] containing
							// "http" has the bracket and quote pairs stripped, leaving the bare
							// URL for the dialog. A body with no '[' is ignored.
							if (response.contains("[")) {
								int indexStart = response.indexOf("[");
								response = response.substring(indexStart);
								if (response.contains("[-1]")) {
									showToast(R.string.latest_version_no_upgrade);
								} else if (response.contains("http")) {
									response = response.replace("[\"", "")
											.replace("\"]", "");
									showUpdataDialog(response);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"=checkUpdate=onFailure====");
						mHandler.sendEmptyMessage(2);
					}
				});
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer with the number filled
	 * in.
	 */
	public void showMyServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.my_service);
		builder.setMessage("是否拨打服务热线？");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:4000000000"));
						startActivity(intent);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void showQrcodeDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		ImageView imgView = new ImageView(getActivity());
		imgView.setImageResource(R.drawable.app_download_qrcode);
		// Padding is in raw pixels: 30 above and below the QR image.
		imgView.setPadding(0, 30, 0, 30);
		builer.setView(imgView);
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Runs from an HTTP callback, so the activity may already be gone; in that case no dialog is
	 * shown. Confirming passes the URL to the running service for download, and does nothing if
	 * the service is not running.
	 */
	public void showUpdataDialog(final String url) {
		Context mContext = getActivity();
		if (mContext != null) {
			AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
			builer.setTitle(R.string.version_upgrade);
			builer.setMessage(R.string.detect_new_version_upgrade);
			builer.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HealthDayService hds = HealthDayService
									.getInstance();
							if (hds != null) {
								hds.downloadNewApk(url);
							}
						}
					});
			// The cancel listener is empty because AlertDialog buttons dismiss the dialog by
			// themselves.
			builer.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}

	/**
	 * Returns the versionName shown on the version row, or "(unknown)" if the package cannot be
	 * found.
	 */
	private String getCurrentVersion() {
		String version = null;
		try {
			PackageManager pManager = getActivity().getPackageManager();
			PackageInfo packInfo = pManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "(unknown)";
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns 0 when the package lookup fails, and checkUpdate then sends "0" as the version
	 * number.
	 */
	public int getCurrentVersionCode() {
		int version = 0;
		try {
			PackageManager pManager = getActivity().getPackageManager();
			PackageInfo packInfo = pManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void showLogOutDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.account_exit);
		builder.setMessage(R.string.account_exit_summary);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The pending account request is cancelled before the application exit is triggered, so its
	 * callback is not delivered during shutdown.
	 */
	private void logout() {
		HealthDayService.checkChildProcess(getActivity(), "0");
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}

		HealthDayApplication.getInstance().AppExit(true);
	}

	public void downloadHeadImage(final String headPath) {
		String url = null;
		url = headPath;
		HealthDayLog.i(TAG,
				"downloadHeadImage===post==url=====" + url);
		// The whole response is kept in memory as bytes; it is used both for the cached file and
		// for the decoded bitmap.
		HttpUtil.get(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				HealthDayLog.i(TAG,
						"downloadHeadImage==onSuccess=====");
				// Saving needs external storage to be present, to have free space and to be
				// writable; if any check fails, the image is still shown but not cached.
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
					File sampleDir = Environment.getExternalStorageDirectory();
					if (sampleDir.canWrite()) {
						File sampleDir1 = new File(
								sampleDir.getAbsolutePath() + "/Watch");
						if (!sampleDir1.exists()) {
							sampleDir1.mkdirs();
						}
						// The name keeps its leading slash, so a path ending in "/img/a.png" gives
						// "/a.png", and File(parent, child) places it directly inside the Watch
						// folder.
						String headName = headPath.substring(headPath
								.lastIndexOf("/"));
						File fileHeadImg = new File(
								sampleDir1.getAbsolutePath(), headName);
						FileOutputStream oStream = null;
						try {
							oStream = new FileOutputStream(fileHeadImg);
							oStream.write(binaryData);
							oStream.flush();
							oStream.close();
						} catch (Exception e) {
							HealthDayLog
									.e(TAG,
											"==downloadHeadImage=="
													+ e.toString());
						} finally {
							// Closes the stream again on the failure path, where the close inside
							// the try was skipped; a second close on success is harmless.
							if (oStream != null) {
								try {
									oStream.close();
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// Decodes from the downloaded bytes rather than the saved file, so the avatar
				// appears even when saving was skipped or failed.
				Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length);
				userHeadImg.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				HealthDayLog.e(TAG,
						"==downloadHeadImage==onFailure==statusCode"
								+ statusCode);
			}
		});
	}

	/**
	 * Sends the get-user-info command with an empty body, encoded as UTF-8, to the app server. On
	 * status 0 the body is mapped onto AccountInfo, stamped with the account and type the request
	 * was made for, saved, and shown. Any other status goes to handleStatus.
	 */
	private void doGetAccount(final String account, final String type) {
		String jsonData = null;
		try {
			// 63: get account info request code
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetUerInfoReq);
			baseJson.put("body", "");
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "doGetAccount jsonData="
					+ jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		// The handle is stored so that onDestroy or logout can cancel this request.
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String response = new String(responseBody);
							JSONObject jsonObject = new JSONObject(response);
							HealthDayLog.i(TAG,
									"doGetAccount=" + response);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								JSONObject jsonBodyObject = jsonObject
										.getJSONObject("body");
								AccountInfo accountInfo = JSON.parseObject(
										jsonBodyObject.toString(),
										AccountInfo.class);
								accountInfo.setUsername(account);
								accountInfo.setType(type);
								accountInfo.saveAccountInfo();
								updateAccountUI(accountInfo);
								HealthDayLog.i(TAG,
										"JSON "+ accountInfo);
							} else {
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG,
									e.toString());
							// getString needs an attached fragment, so the toast is skipped if the
							// fragment was removed while the request ran.
							if(isAdded())
								showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						if(isAdded())
							showToast(getString(R.string.network_connect_error_txt));
					}
				});
	}

	/**
	 * An empty or null name shows the unset-name text. The phone line shows the stored accountId
	 * field, not the username inside accountInfo.
	 */
	public void updateAccountUI(AccountInfo accountInfo) {
		String kickName = accountInfo.getName();
		if (null != kickName && kickName.length() > 0) {
			userKickname.setText(kickName);
		} else {
			userKickname.setText(R.string.unset_kick_name);
		}
		userPhone.setText(accountId);
		showAccountHead(accountInfo, userHeadImg);
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// Builds the share sheet with the app title, link, text, image, comment and site, then
		// opens it over the current activity.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("守护云APP");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://app.vendor.example/app/gcdownload.php");
		// text是分享文本
		oks.setText("孝心从这里开始");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://203.0.113.10/apppic/gcy.png");
		// url是分享链接
		oks.setUrl("http://app.vendor.example/app/gcdownload.php");
		// comment是我对这条分享的评论
		oks.setComment("孝心从这里开始");
		// site是分享此内容的网站名称
		oks.setSite("守护云APP");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.vendor.example/app/gcdownload.php");

		// 启动分享GUI
		oks.show(getActivity());
	}
}
