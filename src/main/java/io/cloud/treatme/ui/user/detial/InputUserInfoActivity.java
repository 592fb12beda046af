/*
 * Shows the signed-in user's profile and lets each row be edited through a text, two-field, date
 * or pick-list dialog. Every edit is posted to "user/perfectPersonalInfo" through NetworkCore, and
 * the reply comes back to the shared handler. Nickname, name, company, signature and address are
 * shown only after success: the pending text waits in tempStr and its target view in tempTv.
 * Gender, birthday, vocation, career and education update their view at once. The head image runs
 * through a chain of activity results (camera or gallery, then a system crop into fileName, then
 * an upload), while interests live in the static listInterest, which onResume renders.
 */
package io.cloud.treatme.ui.user.detial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.DateSetDialog;
import io.cloud.treatme.ui.dialog.InputTowTxtDialog;
import io.cloud.treatme.ui.dialog.InputTxtDialog;
import io.cloud.treatme.ui.dialog.ItemSelectDialog;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.FileOperate;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;
import io.cloud.treatme.utils.TimeFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The label arrays and id arrays read below are not declared in this class; each label array is
 * used in parallel with its id array, matched by position.
 */
public class InputUserInfoActivity extends BaseActivity implements StaticInfo {

    private ImageView ivHead;

    private TextView tvnNickName, tvName, tvBorthday, tvGender, tvAddress, tvConpany, tvSign;
    private TextView tvVocation, tvCareer, tvEducation, tvInterest;
    /**
     * tempStr and tempTv hold a single pending edit; a second text edit started before the first
     * reply arrives replaces both.
     */
    private String tempStr;
    private TextView tempTv;
    UserProfileBean userProfile = null;
    /**
     * Static, so the selection outlives this activity and is shared with InputInterestActivity,
     * which receives this same list when the interest row is clicked.
     */
    public static ArrayList<Integer> listInterest = new ArrayList<Integer>();

    /**
     * Handles the reply to every profile post; a negative msg.what or a reply that
     * checkTokenTimeout flags is ignored, otherwise the body is parsed as BaseJsonBean.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doLogMsg("更新用户资料：" + msg.obj);
            if (msg.what >= 0 && !checkTokenTimeout(msg.obj)) {
                BaseJsonBean base = JSON.parseObject(msg.obj + "", BaseJsonBean.class);
                if (base != null) {
                    // On a "fail" status the server message is shown and tempTv is left as is, so
                    // the view keeps its old text until another reply clears it.
                    if (TextUtils.equals(base.status, "fail")) {
                        doShowMesage(base.msg, true);
                    } else if (tempTv != null) {
                        // 网络更新单个用户资料成功
                        tempTv.setText(tempStr);
                        // Clearing the target means a later successful reply for an edit that
                        // never set tempTv (gender, vocation and the like) rewrites no view.
                        tempTv = null;
                    }
                }
            }
        }
    };

    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_input_user_info);
        doSetTitle(R.id.input_title_include, R.string.user_info);

        ivHead = (ImageView) findViewById(R.id.input_user_head_iv);

        tvnNickName = ((TextView) findViewById(R.id.input_user_nickname_tv));
        tvName = (TextView) findViewById(R.id.input_user_name_tv);
        tvBorthday = (TextView) findViewById(R.id.input_user_borthday_tv);
        tvGender = ((TextView) findViewById(R.id.input_user_gender_tv));
        tvConpany = (TextView) findViewById(R.id.input_user_info_company_tv);
        tvSign = ((TextView) findViewById(R.id.input_user_info_sign_tv));
        tvAddress = (TextView) findViewById(R.id.input_user_info_address_tv);
        tvVocation = (TextView) findViewById(R.id.input_user_info_vocation_tv);
        tvCareer = ((TextView) findViewById(R.id.input_user_info_career_tv));
        tvEducation = (TextView) findViewById(R.id.input_user_info_education_tv);
        tvInterest = (TextView) findViewById(R.id.input_user_interest_tv);
    }

    @Override
    protected void setupData() {
        // The profile comes from the "user_profile" extra put by startInputUserActivity; if it is
        // absent or userInfo is null, no row is filled and the views keep their layout text.
        userProfile = (UserProfileBean) getIntent().getSerializableExtra(
                "user_profile");
        if (userProfile != null) {
            if (userInfo != null) {
                // 姓名
                if(TextUtils.isEmpty(userProfile.firstName)){
                	tvName.setText(R.string.not_input);
                }else{
                	// Only firstName is tested for emptiness, and the two parts are joined with no
                	// separator, e.g. "ab" and "cd" show as "abcd".
                	tvName.setText(userProfile.firstName + userProfile.lastName);
                }
                // 昵称
                if(TextUtils.isEmpty(userInfo.nickname)){
                	tvnNickName.setText(R.string.not_input);
                }else{
                	tvnNickName.setText(userInfo.nickname);
                }
                // The nickname is read from userInfo, while every other field comes from
                // userProfile.
                displayImg(ivHead, userProfile.portraitUrl);

                // 家庭住址
                if (TextUtils.equals(userProfile.detailAddress, "")
                        || TextUtils.equals(userProfile.detailAddress, null)) {
                    tvAddress.setText(getString(R.string.not_input));
                } else {
                    tvAddress.setText(userProfile.detailAddress);
                }
                // An id of 0 means not chosen; otherwise the id's position in the id array picks
                // the label at the same position, e.g. an industryId equal to vocationId[3] shows
                // vocationArray[3].
                tvVocation.setText(userProfile.industryId == 0 ? getString(R.string.not_choose) : vocationArray[StaticMethod.getIndexArray(vocationId, userProfile.industryId)]);
                // Career labels are looked up in the flattened list of all child arrays, so
                // careerId must line up with the children concatenated in order 0 to 6.
                tvCareer.setText(userProfile.occupationId == 0 ? getString(R.string.not_choose) : getAllCareerArray().get(StaticMethod.getIndexArray(careerId, userProfile.occupationId)));
                //性别
                if (TextUtils.equals(userProfile.gender, "Male")) {
                    tvGender.setText("男");
                } else if (TextUtils.equals(userProfile.gender, "Female")) {
                    tvGender.setText("女");
                } else {
                    tvGender.setText(getString(R.string.not_choose));
                }
                //生日
                if (TextUtils.equals(StaticMethod.getMonthDate(userProfile.birthday), "")
                        || TextUtils.equals(StaticMethod.getMonthDate(userProfile.birthday), null)) {
                    tvBorthday.setText(getString(R.string.not_input));
                } else {
                    tvBorthday.setText(StaticMethod.getDateYYMMDD(userProfile.birthday));
                }
                // 公司名称
                if (TextUtils.equals(userProfile.company, "") || TextUtils.equals(userProfile.company, null)) {
                    tvConpany.setText(getString(R.string.not_input));
                } else {
                    tvConpany.setText(userProfile.company);
                }
                // 学历
                if (userProfile.qualificationId == 0) {
                    tvEducation.setText(getString(R.string.not_choose));
                } else {
                    tvEducation.setText(educationArray[StaticMethod.getIndexArray(educationId, userProfile.qualificationId)]);
                }
                // 个性签名
                if (TextUtils.equals(userProfile.userSignature, "") || TextUtils.equals(userProfile.userSignature, null)) {
                    tvSign.setText(getString(R.string.not_input));
                } else {
                    tvSign.setText(userProfile.userSignature);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        // 兴趣爱好
        if (!listInterest.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i : listInterest) {
                sb.append(interestArray[StaticMethod.getIndexArray(interestId, i)]);
                sb.append(";");
            }
            // Drops the trailing ";" added after the last label.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            tvInterest.setText(sb.toString());
        } else {
            tvInterest.setText(getString(R.string.not_choose));
        }
    }

    /**
     * Sends one field plus the user id; request code 1 and the user id go to NetworkCore, and the
     * reply lands in handler.
     */
    private void networkUpdataUser(String key, String value) {
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(key, value));
        params.add(new BasicNameValuePair("id", userInfo.id + ""));
        NetworkCore.doPost("user/perfectPersonalInfo", params, handler, 1, userInfo.id);
    }

    /**
     * The dialog opens with the current view text; userInfo.nickname is changed locally before the
     * server replies, while the view waits for success.
     */
    public void onclickNicknameLinear(View v) {
        InputTxtDialog input = new InputTxtDialog(mContext, 0);
        input.setViewString(R.string.edit_nickname, tvnNickName.getText().toString(), new InputTxtDialog.InputCompleteListener() {
            @Override
            public void inputConplete(final String msg) {
                tempStr = msg;
                tempTv = tvnNickName;
                userInfo.nickname = msg;
                networkUpdataUser("nickname", msg);
            }
        });
    }

    /**
     * Item 0 opens the camera; any other item opens the gallery.
     */
    public void onclickHeadLinear(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("选择图片");
        builder.setItems(new String[]{"拍照", "从相册选取"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openSystemCamera();
                } else {
                    openSystemPhoto();
                }
            }
        }).show();
    }

    public void onclickNameLinear(View v) {
        InputTowTxtDialog input = new InputTowTxtDialog(mContext, 0);
        // First and last name go in one request, so the handler either shows both together or
        // shows neither.
        input.setViewString(userProfile.firstName, userProfile.lastName, new InputTowTxtDialog.InputTwoCompleteListener() {
            @Override
            public void inputConplete(final String firstName, final String lastName) {
                tempTv = tvName;
                tempStr = firstName + lastName;
                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("firstName", firstName));
                params.add(new BasicNameValuePair("lastName", lastName));
                params.add(new BasicNameValuePair("id", userInfo.id + ""));
                NetworkCore.doPost("user/perfectPersonalInfo", params,
                        handler, 1, userInfo.id);
            }
        });
    }

    /**
     * The picker starts at the stored birthday, or at the current date when none is stored.
     */
    public void onclickBorthdayLinear(View v) {
        final Calendar cal = Calendar.getInstance();
        DateSetDialog date = new DateSetDialog(mContext, 0);
        if (userInfo.birthday != null) {
            cal.setTime(userInfo.birthday);
        }
        date.setTimeDate(cal, new DateSetDialog.TimeSelectListener() {
            @Override
            public void setTime(int year, int month, int dayOfMonth) {
                // The view and the local userInfo (through doUpdataUser) change before the request
                // is sent, and nothing is rolled back if the handler later reports failure.
                tvBorthday.setText(TimeFormatUtils.formatYYMMDD(year, month, dayOfMonth));

                // Only year, month and day are replaced, so the time of day left in cal is kept;
                // the month value from the dialog is stored as Calendar.MONTH unchanged.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = new Date(cal.getTimeInMillis());
                userInfo.birthday = date;
                doUpdataUser(userInfo);
                // The birthday is sent as epoch milliseconds in decimal text.
                networkUpdataUser("birthday", date.getTime() + "");
            }
        });
    }

    /**
     * 点击 修改性别
     *
     * @param v
     */
    public void onclickGenderLinear(View v) {
        String[] genderArray = {"男", "女"};
        ItemSelectDialog select = new ItemSelectDialog(mContext, 0);
        select.setViewData(R.string.edit_gender, genderArray, new ItemSelectDialog.SelectStrListener() {
            @Override
            public void selectStr(String str) {
                tvGender.setText(str);
                // Only two choices exist, so anything other than "男" is sent as "Female".
                if (str.equals("男")) {
                    networkUpdataUser("gender", "Male");
                } else {
                    networkUpdataUser("gender", "Female");
                }
            }
        });
    }

    /**
     * 点击 修改行业
     *
     * @param v
     */
    public void onclickVocationLinear(View v) {
        ItemSelectDialog select = new ItemSelectDialog(mContext, 0);
        select.setViewData(R.string.edit_vocation, vocationArray, new ItemSelectDialog.SelectStrListener() {
            @Override
            public void selectStr(String str) {
                tvVocation.setText(str);
                // The chosen label is mapped back to its position in vocationArray, and the id at
                // that position in vocationId is sent.
                int id = vocationId[StaticMethod.getIndexArray(vocationArray, str)];
                networkUpdataUser("industryId", id + "");
            }
        });
    }

    /**
     * 点击 修改职务
     *
     * @param v
     */
    public void onclickCareerLinear(View v) {
        ItemSelectDialog select = new ItemSelectDialog(mContext, 0);
        select.setViewData(R.string.edit_career, careerArrayParent, new ItemSelectDialog.SelectStrListener() {
            @Override
            public void selectStr(String str) {
                // Career is chosen in two steps: the parent dialog picks a group, then a child
                // dialog lists that group's labels, all sharing one listener.
                ItemSelectDialog selectChild = new ItemSelectDialog(mContext, 0);
                ItemSelectDialog.SelectStrListener listener = new ItemSelectDialog.SelectStrListener() {
                    @Override
                    public void selectStr(String str) {
                        tvCareer.setText(str);
                        // indexOf searches the flattened children, e.g. if child list 0 has 5
                        // entries, the second entry of list 1 is at index 6 and sends careerId[6];
                        // for a label present in two groups, the first position found is used.
                        int id = careerId[getAllCareerArray().indexOf(str)];
                        networkUpdataUser("occupationId", "" + id);
                    }
                };
                // Only positions 0 to 6 open a child dialog; any other result shows nothing more.
                switch (StaticMethod.getIndexArray(careerArrayParent, str)) {
                    case 0:
                        selectChild.setViewData(careerArrayParent[0], careerArrayChlid0, listener);
                        break;
                    case 1:
                        selectChild.setViewData(careerArrayParent[1], careerArrayChlid1, listener);
                        break;
                    case 2:
                        selectChild.setViewData(careerArrayParent[2], careerArrayChlid2, listener);
                        break;
                    case 3:
                        selectChild.setViewData(careerArrayParent[3], careerArrayChlid3, listener);
                        break;
                    case 4:
                        selectChild.setViewData(careerArrayParent[4], careerArrayChlid4, listener);
                        break;
                    case 5:
                        selectChild.setViewData(careerArrayParent[5], careerArrayChlid5, listener);
                        break;
                    case 6:
                        selectChild.setViewData(careerArrayParent[6], careerArrayChlid6, listener);
                        break;
                }
            }
        });
    }

    /**
     * Builds a new list on every call by appending the seven child arrays in a fixed order; that
     * order defines the indexes used with careerId.
     */
    private ArrayList<String> getAllCareerArray() {
        ArrayList<String> list = new ArrayList<String>();
        addArray(list, careerArrayChlid0);
        addArray(list, careerArrayChlid1);
        addArray(list, careerArrayChlid2);
        addArray(list, careerArrayChlid3);
        addArray(list, careerArrayChlid4);
        addArray(list, careerArrayChlid5);
        addArray(list, careerArrayChlid6);
        return list;
    }

    private void addArray(ArrayList<String> list, String[] array) {
        for (String str : array) {
            list.add(str);
        }
    }

    /**
     * 点击 修改学历
     *
     * @param v
     */
    public void onclickEducationBgLinear(View v) {
        ItemSelectDialog select = new ItemSelectDialog(mContext, 0);
        select.setViewData(R.string.edit_education, educationArray, new ItemSelectDialog.SelectStrListener() {
            @Override
            public void selectStr(String str) {
                tvEducation.setText(str);
                int id = educationId[StaticMethod.getIndexArray(educationArray, str)];
                networkUpdataUser("qualificationId", "" + id);
            }
        });
    }

    public void onclickCompanyLinear(View v) {
        InputTxtDialog input = new InputTxtDialog(mContext, 0);
        input.setViewString(R.string.edit_company_name, tvConpany.getText().toString(), new InputTxtDialog.InputCompleteListener() {
            @Override
            public void inputConplete(final String msg) {
                tempStr = msg;
                tempTv = tvConpany;
                networkUpdataUser("company", msg);
            }
        });
    }

    public void onclickSignLinear(View v) {
        InputTxtDialog input = new InputTxtDialog(mContext, 0);
        input.setViewString(R.string.edit_sign, tvSign.getText().toString(), new InputTxtDialog.InputCompleteListener() {
            @Override
            public void inputConplete(final String msg) {
                tempStr = msg;
                tempTv = tvSign;
                networkUpdataUser("userSignature", msg);
            }
        });
    }

    /**
     * 点击 修改兴趣
     *
     * @param v
     */
    public void onclickInsterLinear(View v) {
        // The shared static list is passed along; the changes made there are picked up in
        // onResume.
        InputInterestActivity.startInputActivity(mContext, listInterest);
    }

    /**
     * 点击 修改地址
     *
     * @param v
     */
    public void onclickAddressLinear(View v) {
        InputTxtDialog input = new InputTxtDialog(mContext, 0);
        input.setViewString(R.string.edit_address, tvAddress.getText().toString(), new InputTxtDialog.InputCompleteListener() {
            @Override
            public void inputConplete(final String msg) {
                tempStr = msg;
                tempTv = tvAddress;
                networkUpdataUser("detailAddress", msg);
            }
        });
    }

    /**
     * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
     */
    public static final byte PHOTO_FLAG = 1, //解析相册返回图片
            CAMERA_FLAG = 2,
            CUT_FLAG = 3;
    private File fileCamera = null;
    private String fileName = "";
    /**
     * Timestamp used in the file name, so each capture or pick gets a fresh file under
     * "take_photo".
     */
    public static long tackPhotoTime = 0;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private Uri outputFileUri = null;
    private ProgressNetowrk progress = null;

    private Bitmap bitmapSend = null;

    /**
     * 获取手机相册
     */
    private void openSystemPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        tackPhotoTime = System.currentTimeMillis();
        // The gallery path also prepares a file, because the crop step writes its output to
        // fileName.
        fileCamera = FileOperate.mkdirSdcardFile("take_photo", "takeHeadCamera" + tackPhotoTime + ".jpg");
        fileName = fileCamera.getPath();
        startActivityForResult(i, PHOTO_FLAG);
    }

    /**
     * 打开系统相机
     */
    private void openSystemCamera() {
        tackPhotoTime = System.currentTimeMillis();
        fileCamera = FileOperate.mkdirSdcardFile("take_photo", "takeHeadCamera" + tackPhotoTime + ".jpg");
        fileName = fileCamera.getPath();
        LogUtils.logFile("打开照相机并且存储:" + fileName);
        // The camera writes straight to this file, so its result intent may carry no data; the
        // camera branch tests resultCode instead of data.
        outputFileUri = Uri.fromFile(fileCamera);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(i, CAMERA_FLAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_FLAG: //接收 相册返回照片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    startPhotoZoom(selectedImage);
                }
                break;
            case CAMERA_FLAG: //接收 照相机返回照片
                // A cancelled capture ends the flow without a crop.
                if (resultCode != RESULT_OK) break; // 取消了拍照
                // A failure to open the crop, whether a NullPointerException or OutOfMemoryError,
                // is reported to the user instead of crashing.
                try {
                    startPhotoZoom(outputFileUri);
                } catch (NullPointerException e) {
                    takePhotoError();
                    e.printStackTrace();
                } catch (OutOfMemoryError oom) {
                    takePhotoError();
                    oom.printStackTrace();
                }
                break;
            case CUT_FLAG: //接收 裁剪返回照片
                if (data != null) {
                    // The cropped image is read back from fileName, not from data, so it relies on
                    // openSystemPhoto or openSystemCamera having set fileName earlier in this
                    // instance.
                    bitmapSend = BitmapFactory.decodeFile(fileName);
                    ivHead.setImageBitmap(bitmapSend);
                    LogUtils.logUser("裁剪图片：" + fileName);
                    CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", userInfo.id + ""));
                    params.add(new BasicNameValuePair("photoAlbumType", "Common"));
                    // The head view has already changed before this upload; on success the file is
                    // deleted (fileCamera points at the same path as fileName), while on failure
                    // it is kept and only logged.
                    NetworkCore.uploadFile(new File(fileName), UPLOAD_IMG_URI, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            LogUtils.logUser("更新头像成功：" + response.toString());
                            if (fileCamera != null) {
                                fileCamera.delete();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtils.logUser("更新头像失败：" + s + "," + e.getMessage());
                        }
                    });
                }
                break;
        }
    }

    /**
     * 拍照出错
     */
    public void takePhotoError() {
        // The message call gets isActivityRunning, which onPause sets to false.
        doShowMesage("拍照出错，未获取到图片", isActivityRunning);
    }

    //裁剪相片
    public void startPhotoZoom(Uri uri) {
        // Asks for a square 1:1 crop scaled to 300 by 300 pixels, saved as JPEG to fileName; the
        // result returns as CUT_FLAG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, CUT_FLAG);
    }

    /**
     * Does nothing when user is null, so the screen never opens without a profile.
     */
    public static void startInputUserActivity(Context mActivity, UserProfileBean user) {
        if (user != null) {
            Intent intent = new Intent(mActivity, InputUserInfoActivity.class);
            intent.putExtra("user_profile", user);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Set to true in onResume and false in onPause; takePhotoError passes it along.
     */
    private boolean isActivityRunning = true;

    @Override
    public void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

}
