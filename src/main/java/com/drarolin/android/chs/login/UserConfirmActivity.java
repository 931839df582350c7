/*
 * Collects a user's name, ID number, company, position and up to three document photos, then
 * submits them to the server as one record. Each photo goes through its own chain before submit: a
 * row tap stores the slot in mFlags and opens an action sheet. onOtherButtonClick then starts the
 * camera or a picker, onActivityResult crops the image into avatar_destination, and
 * uploadImageStream posts it. The handler stores the server's returned path in the matching path
 * field. Submit validates the form and posts every field with those paths on a pool thread; the
 * handler then records the new auth state and either opens HomeActivity or returns a result.
 * Network callbacks reach the UI only as handler messages, and a single mFlags, imageUri and
 * avatar_destination serve all three slots.
 */
package com.drarolin.android.chs.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.bean.UserBaseInfoBean;
import com.drarolin.android.chs.image.ImageActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.LogUtil;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.ActionSheet;
import com.drarolin.android.chs.view.MyAlertDialogView;
import com.drarolin.android.chs.utils.JsonUtil;
import com.soundcloud.android.crop.Crop;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One instance handles both view taps and action-sheet buttons, so every button press is routed
 * through onClick or onOtherButtonClick below.
 */
public class UserConfirmActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	@ViewInject(R.id.top_back)
	private RelativeLayout top_back;

	@ViewInject(R.id.top_title)
	private TextView top_title;

	@ViewInject(R.id.top_right)
	private TextView top_right;

	@ViewInject(R.id.tv_confirm_checkshow1)
	private TextView tv_confirm_checkshow1;

	@ViewInject(R.id.tv_confirm_checkshow2)
	private TextView tv_confirm_checkshow2;
	@ViewInject(R.id.tv_confirm_checkshow3)
	private TextView tv_confirm_checkshow3;
	@ViewInject(R.id.rl_confirm_zhiwei)
	private RelativeLayout rl_confirm_zhiwei;
	// 职位
	@ViewInject(R.id.tv_confirm_zhiwei)
	private TextView tv_confirm_zhiwei;
	@ViewInject(R.id.et_confirm_name)
	private EditText et_confirm_name;
	@ViewInject(R.id.et_confirm_shenfenzheng)
	private EditText et_confirm_shenfenzheng;
	@ViewInject(R.id.et_confirm_company_name)
	private EditText et_confirm_company_name;
	@ViewInject(R.id.rl_confirm_upload_shenfenzheng)
	private RelativeLayout rl_confirm_upload_shenfenzheng;
	@ViewInject(R.id.rl_confirm_upload_yingyezhizhao)
	private RelativeLayout rl_confirm_upload_yingyezhizhao;
	@ViewInject(R.id.rl_confirm_upload_shouquanzhengshu)
	private RelativeLayout rl_confirm_upload_shouquanzhengshu;
	@ViewInject(R.id.iv_confirm_upload_shenfenzheng)
	private ImageView iv_confirm_upload_shenfenzheng;
	@ViewInject(R.id.iv__confirm_upload_yingyezhizhao)
	private ImageView iv__confirm_upload_yingyezhizhao;
	@ViewInject(R.id.iv__confirm_upload_shouquanzhengshu)
	private ImageView iv__confirm_upload_shouquanzhengshu;
	@ViewInject(R.id.rl_confirm_submit)
	private RelativeLayout rl_confirm_submit;
	// 提交按钮供跳过使用
	@ViewInject(R.id.top_submit)
	private RelativeLayout top_submit;
	private ToastUtil toastUtil;
	private String cellPhone;
	private ProgressDialog progressDialog;
	/**
	 * Request codes for the camera and picker results; the crop result arrives under
	 * Crop.REQUEST_CROP instead.
	 */
	private final int REQUEST_CAMERA = 0;
	private final int SELECT_FILE = 1;
	private Uri imageUri = null;
	/**
	 * Message.what codes for the handler; they share values with the request codes without
	 * clashing, since messages and activity results are separate channels.
	 */
	private final int CONNCT_OK = 0;
	private final int CONNCT_ERROR = 1;
	private final int CONNCT_UPDATA_OK = 3;
	// 用来判断点击的是三个上传图片中的哪一个
	private int mFlags = 0;
	// 用来记录上传个人认证资料后服务器返回的图片位置，这些路径在提交个人认证资料时使用
	private String path_shenfenzheng = "";
	/**
	 * Submit needs the ID-card path plus at least one of this path or the authorization path; all
	 * three are sent as they stand, empty strings included.
	 */
	private String path_yingyezhizhao = "";
	private String path_shouquanzhengming = "";
	/**
	 * Filled from the form only when submit passes validation, then read by
	 * UpMemberAccreditationRunnable and, for the result intent, by the handler.
	 */
	private String name = "";
	private String shenfenzheng = "";
	private String gongsimingcheng = "";
	private String zhiwei = "";
	// 剪切保存图片URI
	private Uri avatar_destination;
	/**
	 * Runs both network calls off the main thread.
	 */
	private ThreadManager.ThreadPoolProxy threadPoolProxy;
	// 该参数只在跳转至用户认证页面且未进行过提交保存时为true,在此情况下提交成功后，要将注册用的身份证信息带回用户中心
	private boolean flag_isFromUserCneter = false;
	/**
	 * Captured once here and sent as the record id on submit.
	 */
	private String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_confirm);
		toastUtil = ToastUtil.getInstance(this);
		threadPoolProxy = ThreadManager.getInstance();
		cellPhone = HSGlobal.getInstance().getCellPhone();
		userID = HSGlobal.getInstance().getUserID();
		// initView must run first, since it injects the view fields that initData writes into.
		initView();
		initData();
	}

	private void initData() {
		// Without a base_info extra the form starts empty with the skip button shown; with one,
		// the form is prefilled and a successful submit returns a result instead of opening
		// HomeActivity.
		UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) getIntent().getSerializableExtra("base_info");
		if (userBaseInfoBean == null) {
			top_submit.setVisibility(View.VISIBLE);
		} else {
			top_submit.setVisibility(View.GONE);
			flag_isFromUserCneter = true;
			UserBaseInfoBean.Data data = userBaseInfoBean.res.data;
			et_confirm_name.setText(data.realName);
			et_confirm_shenfenzheng.setText(data.idCard);
			et_confirm_company_name.setText(data.company);
			tv_confirm_zhiwei.setText(data.position);

			String idCardPhoto = data.idCardPhoto;
			if (!TextUtils.isEmpty(idCardPhoto)) {
				// Reusing the stored server path lets submit pass the photo checks without
				// uploading this photo again.
				path_shenfenzheng = idCardPhoto;
				ImageOptions imageOptions = new ImageOptions.Builder().build();
				// The preview is loaded from URL_getImage with the stored path appended.
				x.image().bind(iv_confirm_upload_shenfenzheng, UrlConstantUtil.URL_getImage + idCardPhoto, imageOptions);
				iv_confirm_upload_shenfenzheng.setVisibility(View.VISIBLE);
			}

			String qyyyzzPhoto = data.qyyyzzPhoto;
			if (!TextUtils.isEmpty(qyyyzzPhoto)) {
				path_yingyezhizhao = qyyyzzPhoto;
				ImageOptions imageOptions = new ImageOptions.Builder().build();
				x.image().bind(iv__confirm_upload_yingyezhizhao, UrlConstantUtil.URL_getImage + qyyyzzPhoto, imageOptions);
				iv__confirm_upload_yingyezhizhao.setVisibility(View.VISIBLE);
			}

			String qyrzsqPhoto = data.qyrzsqPhoto;
			if (!TextUtils.isEmpty(qyrzsqPhoto)) {
				path_shouquanzhengming = qyrzsqPhoto;
				ImageOptions imageOptions = new ImageOptions.Builder().build();
				x.image().bind(iv__confirm_upload_shouquanzhengshu, UrlConstantUtil.URL_getImage + qyrzsqPhoto, imageOptions);
				iv__confirm_upload_shouquanzhengshu.setVisibility(View.VISIBLE);
			}

			// Only read when base_info is present, and turns the form read-only: edits disabled,
			// rows unclickable, submit hidden.
			boolean showConfirmInfo = getIntent().getBooleanExtra("showConfirmInfo", false);
			if (showConfirmInfo) {
				top_title.setText("认证信息");
				et_confirm_name.setEnabled(false);
				et_confirm_shenfenzheng.setEnabled(false);
				et_confirm_company_name.setEnabled(false);

				// These calls must come after initView, because setOnClickListener marks a view
				// clickable again; in the other order the rows would stay tappable.
				rl_confirm_zhiwei.setClickable(false);
				rl_confirm_upload_shenfenzheng.setClickable(false);
				rl_confirm_upload_yingyezhizhao.setClickable(false);
				rl_confirm_upload_shouquanzhengshu.setClickable(false);
				rl_confirm_submit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created on the main thread, so messages posted from network callbacks are handled on the
	 * main looper, where views and dialogs may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// Every message closes the open progress dialog first, whichever request it came from
			// and whether it succeeded.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Gson gson = new Gson();
			CommonBean updataMemberBean;
			switch (what) {
			case CONNCT_OK:// 上传图片
				String imageData = (String) msg.obj;
				try {
					// The body is expected as {code, res:{data or msg}}, with code "0" meaning
					// success; a missing key throws JSONException, which is only logged, so the
					// user sees no toast.
					JSONObject jsonObject = new JSONObject(imageData);
					String code = jsonObject.getString("code");
					JSONObject res = jsonObject.getJSONObject("res");
					if (TextUtils.equals("0", code)) {
						String data = res.getString("data");
						// The preview comes from the local cropped file, not from the server;
						// mFlags, set when the row was tapped, picks which path field and image
						// view get the result.
						Bitmap bitmap = BitmapFactory.decodeFile(avatar_destination.getPath());
						switch (mFlags) {
						case 0:
							path_shenfenzheng = data;
							iv_confirm_upload_shenfenzheng.setVisibility(View.VISIBLE);
							iv_confirm_upload_shenfenzheng.setImageBitmap(bitmap);
							break;

						case 1:
							path_yingyezhizhao = data;
							iv__confirm_upload_yingyezhizhao.setVisibility(View.VISIBLE);
							iv__confirm_upload_yingyezhizhao.setImageBitmap(bitmap);
							break;
						case 2:
							path_shouquanzhengming = data;
							iv__confirm_upload_shouquanzhengshu.setVisibility(View.VISIBLE);
							iv__confirm_upload_shouquanzhengshu.setImageBitmap(bitmap);
							break;

						default:
							break;
						}
					} else {
						String errorMsg = res.getString("msg");
						toastUtil.ToastForClient(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.logE("解析上传图片数据异常：" + e.getMessage());
				}
				break;
			case CONNCT_ERROR:
				toastUtil.ToastForClient("网络连接失败");
				break;
			case CONNCT_UPDATA_OK:
				String updataMember = (String) msg.obj;
				// A null bean here is handled as a failure in the else branch.
				updataMemberBean = JsonUtil.fromJson(gson, updataMember, CommonBean.class);
				if (updataMemberBean != null && TextUtils.equals("0", updataMemberBean.code)) {
					// The new auth value is kept both in memory and in preferences keyed by the
					// phone number, so it outlasts this process.
					HSGlobal.getInstance().setIsAuth("3");
					SPUtil spUtil = SPUtil.make(mContext, cellPhone);
					spUtil.setStringData("isAuth", "3");
					if (!flag_isFromUserCneter) {
						Intent intent = new Intent(mContext, HomeActivity.class);
						// NEW_TASK together with CLEAR_TASK empties the back stack, leaving
						// HomeActivity as its only screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}else{
						// The caller gets the submitted name and company back with RESULT_OK.
						flag_isFromUserCneter = false;
						Intent intent = new Intent();
						intent.putExtra("userName", name);
						intent.putExtra("company", gongsimingcheng);
						setResult(RESULT_OK, intent);
					}
					// Both branches close this screen after a successful submit.
					finish();
				} else {
					// An empty body, one that is no JSON or one without res reads as a failed request.
					toastUtil.ToastForClient(updataMemberBean != null && updataMemberBean.res != null ? updataMemberBean.res.msg : "网络连接失败");
				}
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		// Until this injection runs, every @ViewInject field is null.
		x.view().inject(this);
		top_title.setText("用户认证");
		top_right.setText("跳过");
		top_back.setOnClickListener(this);
		top_submit.setOnClickListener(this);
		rl_confirm_zhiwei.setOnClickListener(this);
		tv_confirm_checkshow1.setOnClickListener(this);
		tv_confirm_checkshow2.setOnClickListener(this);
		tv_confirm_checkshow3.setOnClickListener(this);

		rl_confirm_upload_shenfenzheng.setOnClickListener(this);
		rl_confirm_upload_yingyezhizhao.setOnClickListener(this);
		rl_confirm_upload_shouquanzhengshu.setOnClickListener(this);
		rl_confirm_submit.setOnClickListener(this);
		// Shown by default; initData hides it again when base_info is present.
		top_submit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_confirm_zhiwei:
			// Picking an entry from the dialog writes it into tv_confirm_zhiwei, which submit
			// later reads as the position.
			List<String> mDatas_zhiwei = ConstansUtil.mDatas_zhiwei;
			final MyAlertDialogView myAlertDialogView1 = new MyAlertDialogView(mContext);
			myAlertDialogView1.getMyDaialogTitleTextView().setText("请选择职位");
			showDialog(mDatas_zhiwei, myAlertDialogView1);
			break;
		case R.id.top_back:
			finish();
			break;
		// Skips the form without submitting and opens HomeActivity as the root of a fresh task.
		case R.id.top_submit:
			Intent intent2 = new Intent(this, HomeActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2);
            finish();
			break;
		case R.id.tv_confirm_checkshow1:
			intent = new Intent(this, ImageActivity.class);
			// The three links pass image_type 0, 1 and 2, the same numbering that mFlags uses for
			// the upload rows.
			intent.putExtra("image_type", 0);
			startActivity(intent);
			break;
		case R.id.tv_confirm_checkshow2:
			intent = new Intent(this, ImageActivity.class);
			intent.putExtra("image_type", 1);
			startActivity(intent);
			break;
		case R.id.tv_confirm_checkshow3:
			intent = new Intent(this, ImageActivity.class);
			intent.putExtra("image_type", 2);
			startActivity(intent);
			break;
		case R.id.rl_confirm_upload_shenfenzheng:
			// mFlags has to be set before the sheet opens, because the upload file name and the
			// path slot filled by the handler both read it later.
			mFlags = 0;
			// The theme is applied before the sheet is built so that the sheet takes this style.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从相册选择")
					.setCancelableOnTouchOutside(true)
					.setListener(this).show();
			break;

		case R.id.rl_confirm_upload_yingyezhizhao:
			mFlags = 1;
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从相册选择")
					.setCancelableOnTouchOutside(true)
					.setListener(this).show();
			break;

		case R.id.rl_confirm_upload_shouquanzhengshu:
			mFlags = 2;
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从相册选择")
					.setCancelableOnTouchOutside(true)
					.setListener(this).show();
			break;

		case R.id.rl_confirm_submit:
			// Checks run in this order, and the first one that fails shows a toast and returns;
			// values that pass are kept in fields for the submit runnable.
			name = et_confirm_name.getText().toString().trim();
			// Both bounds are inclusive: lengths 4 and 10 from getLength pass, while 3 and 11
			// fail.
			if (!(getLength(name)>=4 && getLength(name)<=10)) {
				toastUtil.ToastForClient("姓名有效长度为4~10个字符");
				return;
			}
			shenfenzheng = et_confirm_shenfenzheng.getText().toString().trim();
			if (TextUtils.isEmpty(shenfenzheng)) {
				toastUtil.ToastForClient("请输入身份证");
				return;
			}
			// The pattern needs 18 characters: a leading 1-9 and five digits, a four-digit year
			// starting 1-9, month 01-12, a two-character day part, three digits, then a digit or
			// an uppercase X; a lowercase x fails.
			if (!shenfenzheng.matches("(^[1-9]\\d{5}[1-9]\\d{3}(" + "(0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}" + "([0-9]|X)$)")) {
				toastUtil.ToastForClient("请正确输入身份证号码");
				return;
			}
			gongsimingcheng = et_confirm_company_name.getText().toString().trim();
			// Inclusive range, so company names of 4 through 128 getLength units pass.
			if (!(getLength(gongsimingcheng)>=4 && getLength(gongsimingcheng)<=128)) {
				toastUtil.ToastForClient("公司有效长度为4~128个字符");
				return;
			}
			zhiwei = tv_confirm_zhiwei.getText().toString().trim();
			if (TextUtils.isEmpty(zhiwei)) {
				toastUtil.ToastForClient("请选择职位");
				return;
			}

			// The checks use server paths, so a photo counts only once its upload has succeeded or
			// it was prefilled from base_info.
			if (TextUtils.isEmpty(path_shenfenzheng)) {
				toastUtil.ToastForClient("请上传身份证照");
				return;
			}

			// Either the licence photo or the authorization photo is enough, but at least one is
			// required.
			if (TextUtils.isEmpty(path_yingyezhizhao) && TextUtils.isEmpty(path_shouquanzhengming)) {
				toastUtil.ToastForClient("两种认证方式请任选一种");
				return;
			}

			// The dialog is reused when one exists; uploadImageStream always creates a new one and
			// stores it here instead.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage("处理数据中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The runnable reads the fields assigned above, so it must be queued only after
			// validation completes.
			threadPoolProxy.excute(new UpMemberAccreditationRunnable());
			break;
		default:
			break;
		}

	}

	private void showDialog(List<String> mDatas, MyAlertDialogView myAlertDialogView) {
		// Declared final so the item listener can dismiss it after writing the selection.
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		myAlertDialogView.setData(mDatas);
		myAlertDialogView.setOnMyAlertDialogClickListener(new MyAlertDialogView.MyAlertDialogItemClickListener() {

			@Override
			public void onItemClickListener(int position, String content) {
				tv_confirm_zhiwei.setText(content);
				alertDialog.dismiss();
			}
		});
		// Zero spacing lets the custom view fill the dialog.
		alertDialog.setView(myAlertDialogView, 0, 0, 0, 0);
		alertDialog.show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The document photo stays in the app's own storage, out of other apps' reach.
		File folder = new File(getExternalFilesDir(null), "/luobo/");
		// A failed mkdirs is only logged, and the later write into this folder then fails instead.
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				LogUtil.logE("Problem creating Image folder");
			}
		}

		// One fixed file, named from the phone number, is reused for every slot and both sources:
		// the camera writes here through EXTRA_OUTPUT, and a picked image is re-saved here before
		// cropping.
		imageUri = Uri.parse("file://" + getExternalFilesDir(null) + "/luobo/"
				+ cellPhone + "upLoad_touxiang.jpg");
		// Index 0 is the first extra button, the camera; any other index opens the picker.
		if (index == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, SELECT_FILE);
		}
	}

	/**
	 * 选择图片
	 */
	public static Intent getPhotoPickIntent() {
		// Any app that handles ACTION_GET_CONTENT for images may answer, returning a content URI
		// in the result data.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, including a cancelled crop, so in that case nothing gets
		// uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// The crop output goes to a cache file named from the phone number and overwritten
				// on each run; camera shots get a size cap, while picked images are only squared.
				avatar_destination = Uri.fromFile(new File(getCacheDir(), cellPhone + "cropped"));
				Crop.of(imageUri, avatar_destination).withMaxSize(ConstansUtil.IMAGE_MAX_WIDTH, ConstansUtil.IMAGE_MAX_height).asSquare().start(this);
				break;
			case SELECT_FILE:
				Uri selectedImageUri = data.getData();
				Bitmap image = null;
				// Before KitKat the URI is resolved to a file path through MediaStore; from then
				// on the image is read through the content resolver.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					String selectedImagePath = getPath(selectedImageUri);
					image = BitmapFactory.decodeFile(selectedImagePath);
				} else {
					AssetFileDescriptor parcelFileDescriptor = null;
					try {
						parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
						final long FILESIZE_LIMIT = 200 * 1000;
						long sourceImageSize = parcelFileDescriptor.getLength();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Integer division by 200000: a 1000000-byte file gives 5, which the
						// decoder rounds down to a power of two, 4; files under 200000 bytes give
						// 0, which BitmapFactory treats as 1.
						options.inSampleSize = (int) (sourceImageSize / FILESIZE_LIMIT);
						image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							// Closing happens in finally on every path, and an error while closing
							// is ignored.
							if (parcelFileDescriptor != null) parcelFileDescriptor.close();
						} catch (IOException e) {
						}
					}
				}
				if (image != null) {
					// The decoded bitmap is re-encoded into imageUri so that the crop reads a
					// local file; if the save fails, nothing more happens and no toast is shown.
					boolean saved = saveBmpToLocation(image, imageUri.getPath());
					if (saved) {
						avatar_destination = Uri.fromFile(new File(getCacheDir(), cellPhone + "cropped"));
						Crop.of(imageUri, avatar_destination).asSquare().start(this);
					}
				} else {
					toastUtil.ToastForClient("图片读取失败");
				}
				break;
			// Only a completed crop starts the upload of avatar_destination.
			case Crop.REQUEST_CROP:
				uploadImageStream();
				break;
			default:
				break;
			}
		}
	}

	public String getPath(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] projection = {MediaStore.Images.Media.DATA};
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here;
			// without a cursor, the URI's own path is used.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else {
				path = uri.getPath();
			}
		}
		return path;
	}

	/**
	 * Writes the bitmap as JPEG at quality 30 of 100 and returns what compress reports; any
	 * exception yields false, and the stream is closed either way.
	 */
	public static boolean saveBmpToLocation(Bitmap bmp, String fileUrl) {
		boolean writeSuccess = true;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(fileUrl);
			writeSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);

		} catch (Exception e) {
			e.printStackTrace();
			writeSuccess = false;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return writeSuccess;
	}

	public void uploadImageStream() {
		// A new dialog replaces the field each time, and the handler dismisses whichever dialog
		// the field refers to when the reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("上传图片中...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		threadPoolProxy.excute(new Runnable() {
			@Override
			public void run() {
				String url = UrlConstantUtil.URL_saveFile;
				Map<String, String> params = new HashMap<String, String>();
				// The member id is read from HSGlobal at call time; the slot name from
				// getImageName serves both as a form field and as the part's file name.
				params.put("memberId", HSGlobal.getInstance().getUserID());
				params.put("fileName", getImageName());
				OkHttpUtils.post().params(params).addFile("uploadFile", getImageName(), new File(avatar_destination.getPath()))
						.url(url).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// A network failure becomes a "connection failed" toast, while any
						// response body, success or not, is parsed under CONNCT_OK.
						handler.sendEmptyMessage(CONNCT_ERROR);
					}

					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.what = CONNCT_OK;
						message.obj = response;
						handler.sendMessage(message);
					}
				});

			}
		});

	}

	/**
	 * Maps slots 0, 1 and 2 to the names sent to the server; any other value gives an empty name.
	 */
	private String getImageName() {
		String name = "";
		switch (mFlags) {
		case 0:
			name = "shenfenzheng";
			break;
		case 1:
			name = "yingyezhizhao";
			break;
		case 2:
			name = "shouquanzhengshu";
			break;
		default:
			break;
		}
		return name;
	}

	// 上传个人认证资料
	private class UpMemberAccreditationRunnable implements Runnable {

		@Override
		public void run() {
			// Sends every form value along with the three server paths; the authorization path
			// goes as qyrzsqPhoto and the licence path as qyyyzzPhoto, matching the keys that
			// initData reads back.
			String url = UrlConstantUtil.URL_updateMemberInfo;
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", userID);
			params.put("realName", name);
			params.put("idCard", shenfenzheng);
			params.put("company", gongsimingcheng);
			params.put("position", zhiwei);
			params.put("idCardPhoto", path_shenfenzheng);
			params.put("qyrzsqPhoto", path_shouquanzhengming);
			params.put("qyyyzzPhoto", path_yingyezhizhao);
			OkHttpUtils.post().params(params).url(url).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					// Both callbacks report only through the handler, which closes the submit
					// dialog before showing the outcome.
					handler.sendEmptyMessage(CONNCT_ERROR);
					return;
				}

				@Override
				public void onResponse(String response) {
					Message message = new Message();
					message.what = CONNCT_UPDATA_OK;
					message.obj = response;
					handler.sendMessage(message);
				}
			});
		}

	}

}
