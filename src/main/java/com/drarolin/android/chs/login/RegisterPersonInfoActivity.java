/*
 * Collects a new user's name, gender, industry and optional avatar, uploads the avatar and then
 * the profile to the server, and moves on to UserConfirmActivity. Clicks go through onClick.
 * Picking an avatar runs ActionSheet, then camera or gallery, then onActivityResult, then crop,
 * then uploadImageStream, whose server reply sets touxiangdizhi. The save button checks the three
 * fields and runs UpMemberDataRunnable, which sends touxiangdizhi along, so an avatar counts only
 * if its upload finished first. Both network calls report back through handler, which closes the
 * shared progressDialog and acts on the message code.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.LogUtil;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.ActionSheet;
import com.drarolin.android.chs.view.CircleImageView;
import com.drarolin.android.chs.view.MyAlertDialogView;
import com.soundcloud.android.crop.Crop;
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
 * 注册用户基本信息
 */
public class RegisterPersonInfoActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.iv_regist_save_touxiang)
    private CircleImageView iv_regist_save_touxiang;
    @ViewInject(R.id.tv_register_hangye)
    private TextView tv_register_hangye;
    @ViewInject(R.id.rl_register_hangye)
    private RelativeLayout rl_register_hangye;
    @ViewInject(R.id.tv_register_gender)
    private TextView tv_register_gender;
    @ViewInject(R.id.rl_login_login)
    private RelativeLayout rl_login_login;
    @ViewInject(R.id.rl_register_gender)
    private RelativeLayout rl_register_gender;
    @ViewInject(R.id.et_save_name)
    private EditText et_save_name;
    @ViewInject(R.id.top_submit)
    private RelativeLayout top_submit;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    /**
     * Gender options, rebuilt on each tap of the gender row.
     */
    private List<String> xingbie;
    private MyAlertDialogView myAlertDialogView;
    /**
     * File URI on external storage, named after cellPhone. The camera writes to it and the gallery
     * path overwrites it with a recompressed JPEG. It is set in onOtherButtonClick and read in
     * onActivityResult, so it must be set before either result arrives.
     */
    private Uri imageUri;
    /**
     * Request codes 0 and 1 tell camera and gallery results apart in onActivityResult; the crop
     * step reports with its own code.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    /**
     * Cache file that receives the square cropped image; it is the file uploaded and later decoded
     * into the avatar view.
     */
    private Uri avatar_destination;
    private ToastUtil toastUtil;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private String cellPhone;
    /**
     * Message codes handled by handler: 0 is the avatar upload reply, 1 is any network error, 3 is
     * the profile update reply.
     */
    private final int CONNCT_OK = 0;
    private final int CONNCT_ERROR = 1;
    private final int CONNCT_UPDATA_OK = 3;
    private String name = "";
    private String gender = "";
    /**
     * Gender code sent to the server; stays SECRECY until a save maps the chosen label.
     */
    private String gender_en = "SECRECY";
    private String hangye = "";
    /**
     * Server-side avatar address taken from a successful upload reply; stays empty if there was
     * none and is sent as facePhoto on save.
     */
    private String touxiangdizhi = "";
    /**
     * Shared by the upload and save flows; handler closes whichever one is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread, so messages posted from network callbacks are handled there,
     * where views and toasts can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
            // Every message ends the pending operation, so the dialog closes before branching,
            // errors included.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            switch (what) {
                case CONNCT_OK:
                    String imageData = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(imageData);
                        String code = jsonObject.getString("code");
                        JSONObject res = jsonObject.getJSONObject("res");
                        // Upload reply: on code "0" the res.data string becomes the avatar address
                        // and the cropped file is shown; otherwise res.msg is shown as a toast. A
                        // malformed reply only prints the JSONException.
                        if (TextUtils.equals("0", code)) {
                            String data = res.getString("data");
                            touxiangdizhi = data;
                            Bitmap bitmap = BitmapFactory.decodeFile(avatar_destination.getPath());
                            iv_regist_save_touxiang.setImageBitmap(bitmap);
                        } else {
                            String msg1 = res.getString("msg");
                            toastUtil.ToastForClient(msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case CONNCT_UPDATA_OK:
                    String updataMember = (String) msg.obj;
                    // Profile reply is parsed with Gson. Code "0" goes on to confirmation, any
                    // other code shows res.msg, and a null parse result does nothing.
                    CommonBean updataMemberBean = gson.fromJson(updataMember, CommonBean.class);
                    if (null != updataMemberBean) {
                        if (TextUtils.equals("0", updataMemberBean.code)) {
                            Intent intent = new Intent(mContext, UserConfirmActivity.class);
                            startActivity(intent);
                        } else {
                            toastUtil.ToastForClient(updataMemberBean.res.msg);
                        }
                    }
                    break;
            }
        }
    };
    private SPUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_person_info);
        toastUtil = ToastUtil.getInstance(RegisterPersonInfoActivity.this);
        threadPoolProxy = ThreadManager.getInstance();
        // The phone number names the image files and selects the per-user preference store.
        cellPhone = HSGlobal.getInstance().getCellPhone();
        spUtil = SPUtil.make(mContext, HSGlobal.getInstance().getCellPhone());
        initView();
    }

    private void initView() {
        // Fills the @ViewInject fields, so it must run before any view field is used.
        x.view().inject(RegisterPersonInfoActivity.this);
        top_title.setText("注册信息");
        top_submit.setVisibility(View.VISIBLE);
        // The top-right button acts as skip.
        top_right.setText("跳过");

        top_back.setOnClickListener(this);
        top_submit.setOnClickListener(this);
        iv_regist_save_touxiang.setOnClickListener(this);
        rl_register_gender.setOnClickListener(this);
        rl_register_hangye.setOnClickListener(this);
        rl_login_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:  // 返回
                // Back keeps the entered values locally and closes without contacting the server.
                saveInfoToLocal();
                finish();
                break;
            case R.id.top_submit:  // 跳过
                // Skip also saves locally and goes to confirmation without sending the profile.
                saveInfoToLocal();
                Intent intent1 = new Intent(mContext, UserConfirmActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_login_login:  // 保存
                // Fields are checked in order: name, gender, industry. The first empty one shows a
                // toast and returns, so no request is sent.
                name = et_save_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toastUtil.ToastForClient("请填写姓名");
                    return;
                }
                gender = tv_register_gender.getText().toString().trim();
                if (TextUtils.isEmpty(gender)) {
                    toastUtil.ToastForClient("请选择性别");
                    return;
                }
                // Maps the shown label to the server code: the first option label gives MALE, the
                // second gives FEMALE, and anything else, including the third, gives SECRECY.
                if (TextUtils.equals("男", gender)) {
                    gender_en = "MALE";
                } else if (TextUtils.equals("女", gender)) {
                    gender_en = "FEMALE";
                } else {
                    gender_en = "SECRECY";
                }
                hangye = tv_register_hangye.getText().toString().trim();
                if (TextUtils.isEmpty(hangye)) {
                    toastUtil.ToastForClient("请选择行业");
                    return;
                }
                // One dialog instance is reused across saves; the upload flow replaces it with a
                // new one.
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(RegisterPersonInfoActivity.this);
                }
                progressDialog.setMessage("处理数据中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The request runs on the thread pool, and its result returns through handler as
                // CONNCT_UPDATA_OK or CONNCT_ERROR.
                threadPoolProxy.excute(new UpMemberDataRunnable());
                break;
            case R.id.rl_register_gender:
                xingbie = new ArrayList<>();
                xingbie.add("男");
                xingbie.add("女");
                xingbie.add("保密");
                myAlertDialogView = new MyAlertDialogView(mContext);
                myAlertDialogView.getMyDaialogTitleTextView().setText("请选择性别");
                showDialog(xingbie, myAlertDialogView, tv_register_gender);
                break;
            case R.id.rl_register_hangye:
                myAlertDialogView = new MyAlertDialogView(mContext);
                myAlertDialogView.getMyDaialogTitleTextView().setText("请选择行业");
                List<String> mDatas_hangye = ConstansUtil.mDatas_hangye;
                showDialog(mDatas_hangye, myAlertDialogView, tv_register_hangye);
                break;
            case R.id.iv_regist_save_touxiang:
                // The sheet takes its look from the current theme, so the theme is set just before
                // building it.
                setTheme(R.style.ActionSheetStyleIOS7);
                // Button index 0 is the camera and index 1 is the gallery; the choice arrives in
                // onOtherButtonClick.
                ActionSheet.createBuilder(RegisterPersonInfoActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                break;
        }
    }

    /**
     * Shows a list dialog that writes the chosen item's text into textView and closes itself; the
     * save branch later reads that text back as the selected value.
     */
    private void showDialog(List<String> datas, MyAlertDialogView myAlertDialogView, final TextView textView) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        myAlertDialogView.setData(datas);
        myAlertDialogView.setOnMyAlertDialogClickListener(new MyAlertDialogView.MyAlertDialogItemClickListener() {
            @Override
            public void onItemClickListener(int position, String content) {
                textView.setText(content);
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
    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
        // Makes sure the folder for imageUri exists; a failed mkdirs is only logged.
        File folder = new File(Environment.getExternalStorageDirectory(), "/luobo/");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                LogUtil.logE("Problem creating Image folder");
            }
        }
        // Both sources use the same path, so a new pick overwrites the previous capture.
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/luobo/" + cellPhone + "upLoad_touxiang.jpg");
        // Index 0 launches the camera, which writes to imageUri; any other index opens the
        // gallery.
        if (0 == i) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, SELECT_FILE);
        }
    }

    /**
     * Selects Image Files
     *
     * @return intent to Select Image Files
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the avatar as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Camera output is cropped to a square, capped at the configured maximum size,
                    // into the cache file; the crop screen reports back with Crop.REQUEST_CROP.
                    avatar_destination = Uri.fromFile(new File(getCacheDir(), cellPhone + "cropped"));
                    Crop.of(imageUri, avatar_destination).withMaxSize(ConstansUtil.IMAGE_MAX_WIDTH, ConstansUtil.IMAGE_MAX_height).asSquare().start(RegisterPersonInfoActivity.this);
                    break;
                case SELECT_FILE:
                    Uri selectedImageUri = data.getData();
                    String selectedImagePath;

                    //用来打开文件的描述符
                    AssetFileDescriptor parcelFileDescriptor = null;

                    Bitmap image = null;

                    //根据uri打开图片文件
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        selectedImagePath = getPath(selectedImageUri);
                        image = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        try {
                            parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                            long size = parcelFileDescriptor.getLength();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Downsamples by file size. A 1,000,000-byte file gives 5, which
                            // BitmapFactory rounds down to the power of two 4. Files under 200,000
                            // bytes give 0, which is treated as 1, meaning full size.
                            options.inSampleSize = (int) (size / 200000L);
                            image = BitmapFactory.decodeFileDescriptor(
                                    parcelFileDescriptor.getFileDescriptor(), null, options);
                            // Closed early on success; the finally block closes it again and
                            // ignores any exception from that.
                            parcelFileDescriptor.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (parcelFileDescriptor != null) {
                                try {
                                    parcelFileDescriptor.close();
                                } catch (IOException e) {

                                }
                            }
                        }
                    }
                    // The picked image is first recompressed into imageUri's file so the crop step
                    // reads a local file; if decoding or saving fails, nothing more happens.
                    if (image != null) {
                        if (saveBmpToLocation(image, imageUri.getPath())) {
                            avatar_destination = Uri.fromFile(new File(getCacheDir(), cellPhone + "cropped"));
                            // Unlike the camera path, no maximum size is set here; the
                            // downsampling above is what limits the size.
                            Crop.of(imageUri, avatar_destination).asSquare().start(RegisterPersonInfoActivity.this);
                        }
                    }
                    break;
                case Crop.REQUEST_CROP:
                    // Cropping finished; upload the cropped file.
                    uploadImageStream();
                    break;
            }
        }
    }

    /**
     * Turns a content URI into a file path using the media store DATA column. With no cursor the
     * URI's own path is used, and a null URI gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * Writes bmp as JPEG at quality 30 to fileUrl. It returns false if opening or writing throws,
     * and true otherwise. The stream is closed whenever it was opened.
     */
    public static boolean saveBmpToLocation(Bitmap bmp, String fileUrl) {
        FileOutputStream fileOutputStream = null;
        boolean flag = false;
        try {
            fileOutputStream = new FileOutputStream(fileUrl);
            bmp.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
            flag = true;
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }


    /**
     * Uploads the cropped image file to server as multi-part
     */
    public void uploadImageStream() {
        // A new dialog each time; the save flow then reuses this same instance.
        progressDialog = new ProgressDialog(RegisterPersonInfoActivity.this);
        progressDialog.setMessage("头像设置中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveFile;
                Map<String, String> params = new HashMap<>();
                // memberId is read from HSGlobal when the request is built.
                params.put("memberId", HSGlobal.getInstance().getUserID());
                params.put("fileName", "touxiang");
                OkHttpUtils.post()
                        .params(params)
                        .addFile("uploadFile", "touxiang",
                                new File(avatar_destination.getPath()))
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // Any failure becomes CONNCT_ERROR; a response string is passed on
                                // unparsed so it is read on the main thread.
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
     * 创建跟新用户资料线程
     */
    private class  UpMemberDataRunnable implements Runnable {
        @Override
        public void run() {
            // Reads the fields set by the save click when it runs, so facePhoto is empty unless an
            // avatar upload already succeeded.
            String url = UrlConstantUtil.URL_updateMemberInfo;
            Map<String, String> params = new HashMap<>();
            params.put("id", HSGlobal.getInstance().getUserID());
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
     * Stores name, gender label and industry under fixed keys in the per-phone store. Empty values
     * are skipped, so values saved earlier are kept.
     */
    private void saveInfoToLocal() {
        name = et_save_name.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            spUtil.setStringData("xingming", name);
        }
        gender = tv_register_gender.getText().toString().trim();
        if (!TextUtils.isEmpty(gender)) {
            spUtil.setStringData("xingbie", gender);
        }
        hangye = tv_register_hangye.getText().toString().trim();
        if (!TextUtils.isEmpty(hangye)) {
            spUtil.setStringData("hangye", hangye);
        }
    }
}
