/*
 * Lets the signed-in member view and edit profile details (avatar, real name, gender, industry)
 * and open the verification details screen. initData fills the views from the launching Intent's
 * extras and uses the isAuth extra to either enable editing and the save button or lock the form.
 * An avatar is taken with the camera or picked from the gallery, written to a fixed file on
 * external storage, cropped square into the cache directory, then uploaded. The server path the
 * upload returns is kept in touxiangdizhi and sent with the next save. Network calls run on the
 * ThreadManager pool and report back by posting Message codes to the shared handler, which
 * dismisses any showing progress dialog before acting. A successful save returns the edited values
 * to the caller under the same extra keys the screen was started with, then finishes.
 */
package com.drarolin.android.chs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.bean.UserBaseInfoBean;
import com.drarolin.android.chs.login.UserConfirmActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.LogUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.ActionSheet;
import com.drarolin.android.chs.view.CircleImageView;
import com.drarolin.android.chs.view.MyAlertDialogView;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own click listener for the header and row views, and as the listener for the avatar
 * source action sheet.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    private static final int IMAGE_MAX = 2 * 1024 * 1024;
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_submit)
    private RelativeLayout top_submit;
    @ViewInject(R.id.rl_user_detail_confirm)
    private RelativeLayout rl_user_detail_confirm;
    private ToastUtil toastUtil;
    private ProgressDialog progressDialog;
    /**
     * Request codes for startActivityForResult; onActivityResult matches them alongside the Crop
     * library's own request code.
     */
    private final int REQUEST_CAMERA = 0;   //拍照
    private final int SELECT_FILE = 1;      //相册
    /**
     * Message.what codes posted to handler: upload finished, any network failure, verification
     * info received, and profile update received. Their values only need to differ from each
     * other.
     */
    private final int CONNCT_OK = 0;
    private final int CONNCT_ERROR = 1;
    private final int CONNCT_USER_INFO_OK = 2;
    private final int CONNCT_UPDATA_OK = 3;
    /**
     * Fixed file on external storage, set in onOtherButtonClick. The camera writes to it, gallery
     * images are re-saved into it, and it is the crop source in both cases.
     */
    private Uri imageUri;               //拍照之后图片的url
    private String cellPhone;
    @ViewInject(R.id.ci_image_touxiang)
    private CircleImageView ci_image_touxiang;
    /**
     * Its path is the file that gets uploaded and is later decoded for the preview.
     */
    private Uri avatar_destination;    //裁剪后的url
    private String touxiangdizhi = "";//从服务器返回的头像服务器上地址,上传到服务器地址
    private String memberId = "";
    @ViewInject(R.id.et_save_name)
    private EditText et_save_name;
    /**
     * Snapshot of the form taken when save is tapped; UpMemberDataRunnable and the success result
     * both read these fields.
     */
    private String name = "";
    private String gender = "";
    private String gender_en = "";
    private String hangye = "";
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    @ViewInject(R.id.rl_user_detail_photo)
    private RelativeLayout rl_user_detail_photo;
    @ViewInject(R.id.rl_user_detail_gender)
    private RelativeLayout rl_user_detail_gender;
    @ViewInject(R.id.rl_user_detail_hangye)
    private RelativeLayout rl_user_detail_hangye;
    @ViewInject(R.id.tv_register_gender)
    private TextView tv_register_gender;
    @ViewInject(R.id.tv_register_hangye)
    private TextView tv_register_hangye;
    private MyAlertDialogView myAlertDialogView;
    private UserBaseInfoBean userBaseInfoBean;
    private static final int REQUEST_USER_RECONFIRM = 11;
    /**
     * Values passed in by the caller; bean_isAuth decides whether the form is editable and whether
     * verification info can be opened.
     */
    private String bean_facePhoto = "";
    private String bean_realName = "";
    private String bean_sex = "";
    private String bean_industry = "";
    private String bean_isAuth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();

        //初始化数据
        cellPhone = HSGlobal.getInstance().getCellPhone();
        memberId = HSGlobal.getInstance().getUserID();
        // initView must run first, because it injects the view fields that initData writes into.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userBaseInfoBean = (UserBaseInfoBean) intent.getSerializableExtra("base_info");
            bean_facePhoto = intent.getStringExtra("path_touxiang");
            bean_realName = intent.getStringExtra("xingming");
            bean_sex = intent.getStringExtra("xingbie");
            bean_industry = intent.getStringExtra("hangye");
            bean_isAuth = intent.getStringExtra("isAuth");
            //提交按钮只在认证状态为0或2时可见
            if (TextUtils.equals("0",bean_isAuth)||TextUtils.equals("2",bean_isAuth)){
                top_submit.setVisibility(View.VISIBLE);
                rl_user_detail_photo.setClickable(true);
                rl_user_detail_gender.setClickable(true);
                rl_user_detail_hangye.setClickable(true);
            }else {
                // Any other value, including a missing extra, also locks the name field and the
                // photo, gender and industry rows.
                top_submit.setVisibility(View.GONE);
                et_save_name.setEnabled(false);
                rl_user_detail_photo.setClickable(false);
                rl_user_detail_gender.setClickable(false);
                rl_user_detail_hangye.setClickable(false);
            }

            // Both Glide caches are off, so the avatar is fetched from the server each time the
            // screen opens.
            if (!TextUtils.isEmpty(bean_facePhoto)) {
                // Seeding touxiangdizhi means a save without a new photo resends the current
                // avatar path.
                touxiangdizhi = bean_facePhoto;
                RequestManager req = Glide.with(this);
                req.load(UrlConstantUtil.URL_getImage + bean_facePhoto)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用磁盘缓存
                        .skipMemoryCache(true).into(ci_image_touxiang);//不使用内存缓存
            } else {
                ci_image_touxiang.setImageResource(R.mipmap.avatar);
            }
            et_save_name.setText(bean_realName);
            // Server values MALE and FEMALE map to their labels. Anything else, null included,
            // shows the undisclosed label, which saving turns into SECRECY.
            if (TextUtils.equals("MALE", bean_sex)) {
                tv_register_gender.setText("男");
            } else if (TextUtils.equals("FEMALE", bean_sex)) {
                tv_register_gender.setText("女");
            } else {
                tv_register_gender.setText("保密");
            }
            tv_register_hangye.setText(bean_industry);
        }
    }

    private void initView() {
        x.view().inject(this);
        x.view().inject(this);
        top_title.setText("用户资料");
        top_right.setText("保存");
        top_back.setOnClickListener(this);
        top_submit.setOnClickListener(this);

        rl_user_detail_photo.setOnClickListener(this);
        rl_user_detail_gender.setOnClickListener(this);
        rl_user_detail_hangye.setOnClickListener(this);
        rl_user_detail_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.top_back:
                finish();
                break;
            //保存
            case R.id.top_submit:
                // The form is read back from the views at tap time. Gender comes from the label
                // text, so the labels must match those in initData and in the gender dialog.
                name = et_save_name.getText().toString().trim();
                gender = tv_register_gender.getText().toString().trim();
                // For example, the label 女 sends FEMALE; any label other than the two listed, such
                // as 保密, sends SECRECY.
                if (TextUtils.equals("男", gender)) {
                    gender_en = "MALE";
                } else if (TextUtils.equals("女", gender)) {
                    gender_en = "FEMALE";
                } else {
                    gender_en = "SECRECY";
                }
                hangye = tv_register_hangye.getText().toString().trim();

                //连接服务器，上传信息
                if (progressDialog == null) {
                    // One dialog is reused across taps until uploadImageStream replaces it with a
                    // new one.
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("处理用户信息中...");
                progressDialog.show();
                // The fields above must be set before this runs, because the runnable reads them
                // when it builds the request.
                threadPoolProxy.excute(new UpMemberDataRunnable());
                break;
            //上传头像
            case R.id.rl_user_detail_photo:
                setTheme(R.style.ActionSheetStyleIOS7);
                // The choice arrives in onOtherButtonClick: index 0 is the camera and index 1 is
                // the gallery.
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
                break;
            //性别
            case R.id.rl_user_detail_gender:
                //性别
                List<String> xingbie = new ArrayList<String>();
                xingbie.add("男");
                xingbie.add("女");
                xingbie.add("保密");

                // A new dialog view is made on each tap. showBaseDialog receives the TextView that
                // save later reads the choice from.
                myAlertDialogView = new MyAlertDialogView(mContext);
                myAlertDialogView.getMyDaialogTitleTextView().setText("请选择性别");
                showBaseDialog(xingbie, myAlertDialogView, tv_register_gender);
                break;
            //行业
            case R.id.rl_user_detail_hangye:
                //行业
                myAlertDialogView = new MyAlertDialogView(mContext);
                myAlertDialogView.getMyDaialogTitleTextView().setText("请选择行业");
                List<String> mDatas_hangye = ConstansUtil.mDatas_hangye;
                showBaseDialog(mDatas_hangye, myAlertDialogView, tv_register_hangye);
                break;
            //认证信息
            case R.id.rl_user_detail_confirm:
                // Only isAuth "0" is refused. Other values, including a missing one, fetch the
                // record and open the confirmation screen on success.
                if (TextUtils.equals("0", bean_isAuth)) {
                    toastUtil.ToastForClient("当前用户暂未认证，无法查看");
                } else {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                    }
                    progressDialog.setMessage("数据验证中...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    getUserBaseInfo();
                }
                break;
        }
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Prepares the shared image path, then starts the camera for index 0 or the gallery for any
     * other index. A failed mkdirs is only logged.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        //创建图片存储目录
        File imageStorageDir = new File(Environment.getExternalStorageDirectory(), "/luobo/");
        if (!imageStorageDir.exists()) {
            if (!imageStorageDir.mkdirs()) {
                LogUtil.logE("Problem creating Image folder");
            }
        }
        // The name depends on cellPhone, so each number reuses one file and a new photo overwrites
        // the last. For example, cellPhone 123 gives /luobo/123upLoad_touxiang.jpg under external
        // storage.
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/luobo/" + cellPhone + "upLoad_touxiang.jpg");
        switch (index) {
            case 0:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to imageUri, and onActivityResult then crops
                // from that same file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
                break;
            default:
                Intent photoPickerIntent = getPhotoPickIntent();
                startActivityForResult(photoPickerIntent, SELECT_FILE);
                break;
        }
    }

    //打开系统图库
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which leaves the current avatar and imageUri
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /** 接收系统拍照的结果 */
                case REQUEST_CAMERA:
                    // Output goes to the cache directory, and withMaxSize caps the cropped result
                    // to the ConstansUtil limits.
                    avatar_destination = Uri.fromFile(new File(getCacheDir(), cellPhone + "cropped"));
                    Crop.of(imageUri, avatar_destination).withMaxSize(ConstansUtil.IMAGE_MAX_WIDTH, ConstansUtil.IMAGE_MAX_height).asSquare().start(this);
                    break;
                /** 从相册里面选择图片之后的Url */
                case SELECT_FILE:
                    Uri selectedImageUri = data.getData();
                    String selectedImagePath;
                    Bitmap myBitmap;
                    // Before KitKat, the MediaStore file path is resolved and decoded directly.
                    // Later versions open the content Uri through the ContentResolver instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        selectedImagePath = getPath(selectedImageUri);
                        myBitmap = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        AssetFileDescriptor image = null;//打开媒体文件
                        try {
                            image = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                            long len = image.getLength();//获取大小
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Downsamples by file size. A 1,000,000 byte file gives 5, which the
                            // decoder rounds down to 4, so the image is a quarter of the width and
                            // height. Files under 200,000 bytes give 0 and decode at full size.
                            options.inSampleSize = (int) (len / 200000L);
                            myBitmap = BitmapFactory.decodeFileDescriptor(image.getFileDescriptor(), null, options);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Any read error leaves myBitmap null, so no crop starts.
                            myBitmap = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            myBitmap = null;
                        } finally {
                            // The descriptor is closed whether or not decoding succeeded.
                            if (image != null) {
                                try {
                                    image.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                    if (myBitmap != null) {
                        // Re-encodes the picked image as JPEG into the same imageUri file the
                        // camera uses, so both sources crop from one place. If the write fails,
                        // nothing further happens.
                        if (saveBmpToLocation(myBitmap, imageUri.getPath())) {
                            //裁剪后的URI
                            avatar_destination = Uri.fromFile(new File(getCacheDir(), cellPhone + "cropped"));
                            // Unlike the camera branch, no max size is set here, because the image
                            // was already downsampled above.
                            Crop.of(imageUri, avatar_destination).asSquare().start(this);
                        }
                    }
                    break;
                /**
                 * 图片裁剪返回
                 */
                case Crop.REQUEST_CROP:
                    //通过Uri拿到图片
                    File file = new File(avatar_destination.getPath());
                    // Only the cropped file's size in bytes is logged here; uploadImageStream
                    // reads the same file through avatar_destination.
                    Log.e("tag", "上传文件的大小:" + file.length());
                    //上传头像到服务器
                    uploadImageStream();
                    break;
            }
        }
    }

    //获取地址
    public String getPath(Uri uri) {
        // A null Uri yields a null path.
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Queries only the DATA column, which holds the image's file path.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Returns the first row's DATA value. Without a cursor, the Uri's own path is used.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    //保存bitmap到本地地址
    public static boolean saveBmpToLocation(Bitmap bmp, String fileUrl) {
        FileOutputStream out = null;
        try {
            // Overwrites any existing file at fileUrl.
            out = new FileOutputStream(fileUrl);
            // 格式为 JPEG
            bmp.compress(Bitmap.CompressFormat.JPEG, 30, out);
            // Quality 30 trades detail for a small file. True is returned once compress returns
            // without throwing.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught.
        return false;
    }

    //上传头像到服务器
    public void uploadImageStream() {
        // A fresh dialog replaces the shared field, and handler dismisses it when the result
        // arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("头像设置中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveFile;
                Map<String, String> params = new HashMap<>();
                // Multipart post: memberId and a fixed fileName as form fields, with the cropped
                // file under the uploadFile part.
                params.put("memberId", memberId);
                params.put("fileName", "touxiang");

                OkHttpUtils.post()
                        .params(params)
                        .addFile("uploadFile", "touxiang", new File(avatar_destination.getPath()))
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // Failures post CONNCT_ERROR, the same code the other requests
                                // use, so the user sees one generic network message.
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String response) {
                                // The raw body goes to handler for parsing, which keeps view
                                // updates out of this callback.
                                Message message = new Message();
                                message.what = CONNCT_OK;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    //更新个人信息到服务器
    private class UpMemberDataRunnable implements Runnable {
        @Override
        public void run() {
            // Sends the snapshot taken in onClick. touxiangdizhi holds either the path from the
            // extras or the one returned by the latest upload.
            String url = UrlConstantUtil.URL_updateMemberInfo;
            Map<String, String> params = new HashMap<>();
            params.put("id", memberId);
            params.put("facePhoto", touxiangdizhi);
            params.put("realName", name);
            params.put("sex", gender_en);
            params.put("industry", hangye);
            OkHttpUtils.post().params(params).url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    handler.sendEmptyMessage(CONNCT_ERROR);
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

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. All four request outcomes arrive here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Dismisses the shared dialog first, whatever the outcome.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Gson gson = new Gson();
            switch (what) {
                case CONNCT_OK:
                    String image_response = (String) msg.obj;
                    try {
                        // Expects code and res at the top level. A missing key throws
                        // JSONException, which is only logged, so the avatar stays unchanged.
                        JSONObject jsonObject = new JSONObject(image_response);
                        String code = jsonObject.getString("code");
                        JSONObject res = jsonObject.getJSONObject("res");
                        // On code "0", res.data becomes the facePhoto value for the next save. The
                        // preview is decoded from the local cropped file rather than downloaded.
                        if (TextUtils.equals("0", code)) {
                            String data = res.getString("data");
                            touxiangdizhi = data;

                            Bitmap bitmap = BitmapFactory.decodeFile(avatar_destination.getPath());
                            ci_image_touxiang.setImageBitmap(bitmap);
                        } else {
                            String msg1 = res.getString("msg");
                            toastUtil.ToastForClient(msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logE("解析上传头像返回数据失败：" + e.getMessage());
                    }
                    break;
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case CONNCT_USER_INFO_OK:
                    String userInfo = (String) msg.obj;
                    // A null parse result falls through to the generic verification failure toast.
                    UserBaseInfoBean userBaseInfoBean_http = gson.fromJson(userInfo, UserBaseInfoBean.class);
                    if (userBaseInfoBean_http != null) {
                        // Only code "0" opens UserConfirmActivity in view mode with the fetched
                        // record; any other code shows the server's res.msg.
                        if (TextUtils.equals(userBaseInfoBean_http.code, "0")) {
                            userBaseInfoBean = userBaseInfoBean_http;
                            Intent intent = new Intent(mContext, UserConfirmActivity.class);
                            intent.putExtra("base_info", userBaseInfoBean);
                            intent.putExtra("showConfirmInfo",true);
                            startActivity(intent);
                        } else {
                            toastUtil.ToastForClient(userBaseInfoBean_http.res.msg);
                        }
                    } else {
                        toastUtil.ToastForClient("验证数据失败");
                    }
                    break;
                case CONNCT_UPDATA_OK:
                    String updataMember = (String) msg.obj;
                    CommonBean updataMemberBean = gson.fromJson(updataMember, CommonBean.class);
                    if (updataMemberBean != null) {
                        // On success, returns the saved values under the same extra keys initData
                        // reads, with gender as MALE, FEMALE or SECRECY, then closes.
                        if (TextUtils.equals("0", updataMemberBean.code)) {
                            Intent intent = new Intent();
                            intent.putExtra("path_touxiang", touxiangdizhi);
                            intent.putExtra("xingming", name);
                            intent.putExtra("xingbie", gender_en);
                            intent.putExtra("hangye", hangye);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            toastUtil.ToastForClient(updataMemberBean.res.msg);
                        }
                    }
                    break;
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls are paired, with each onResume matched by onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 获取用户认证信息
     */
    private void getUserBaseInfo() {
        // Runs UserBaseInfoRunnable on the pool; its result comes back as CONNCT_USER_INFO_OK or
        // CONNCT_ERROR.
        ThreadManager.getInstance().excute(new UserBaseInfoRunnable());
    }

    private class UserBaseInfoRunnable implements Runnable {
        @Override
        public void run() {
            String url = UrlConstantUtil.URL_queryMemberInfoById;
            Log.e("tag", "memberId的值<>" + memberId);
            // Posts only the member id; handler parses the response as UserBaseInfoBean.
            OkHttpUtils.post().url(url).addParams("id", memberId).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    handler.sendEmptyMessage(CONNCT_ERROR);
                }

                @Override
                public void onResponse(String response) {
                    Message message = new Message();
                    message.what = CONNCT_USER_INFO_OK;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            });
        }
    }
}
