/*
 * Lets the user pick up to nine images from the camera or the gallery, shrink each into a JPEG
 * file, show them in a grid, add an optional caption and upload them together in one request. The
 * chooser dialog starts the camera or the picker with startActivityForResult. onActivityResult
 * passes the resulting path to saveImgae, which decodes a downscaled bitmap, writes it into
 * fileCamera and appends a bean to listImg. FlowPhotoAdapter draws listImg and removes entries
 * when their delete icon is tapped. The confirm handler checks the caption, builds the form params
 * and hands every stored path to NetworkCore.uploadFileArray.
 */
package io.cloud.treatme.ui.user.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.BitmapFileUtils;
import io.cloud.treatme.utils.FileOperate;
import io.cloud.treatme.utils.NetworkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddPhotoActivity extends BaseActivity {
    private GridView gridview;
    private ArrayList<AddPhotoBean> listImg;
    private FlowPhotoAdapter adapter;
    private EditText etContent;
    private TextView tvRemain;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final byte PHOTO_FLAG = 1;
    public static final byte CAMERA_FLAG = 2;
    public static final byte CUT_FLAG = 3;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Millisecond timestamp taken just before each camera or gallery launch and built into the
     * target file name, so each capture gets its own file; it is static, so every instance shares
     * it.
     */
    public static long tackPhotoTime = 0;
    /**
     * Target file for the next image; each launch replaces it, and saveImgae writes its result
     * into it, so it must not change between launching a picker and handling that picker's result.
     */
    private File fileCamera = null;
    private Uri outputFileUri = null;
    /**
     * Set in onResume and cleared in onPause; passed to doShowMesage with network replies that may
     * arrive while the screen is paused.
     */
    private boolean isActivityRunning = true;

    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_add_photo);
        gridview = (GridView) findViewById(R.id.add_photo_linear);
        etContent = (EditText) findViewById(R.id.add_photo_content_et);
        tvRemain = (TextView) findViewById(R.id.add_photo_remain_txt_tv);

    }

    @Override
    protected void setupData() {
        // Later callbacks depend on this list and adapter, so setupData must run before any add or
        // confirm click.
        listImg = new ArrayList<>();
        adapter = new FlowPhotoAdapter();
        gridview.setAdapter(adapter);
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remaining characters out of 64
                int len = 64 - s.length();
                tvRemain.setText("" + len);
            }
        });
    }

    /**
     * An empty caption skips the character check. No upload is sent while the grid is empty.
     * Otherwise the user id, the album type and the caption (only if present) go out with every
     * stored file path in one uploadFileArray call.
     */
    public void onclickAddPhotoConfirm(View v) {
        String content = etContent.getText().toString();
        String regex = "^[\u3e00-\u9fa5A-Za-z0-9_!！，。,.;；*？?]+$";
        if (!content.isEmpty() && !content.matches(regex)) {
            doShowToastLong("输入内容含有非法字符！");
        } else if (listImg.isEmpty()) {
            doShowToastLong("图片不能为空！");
        } else {
            CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
            params.add(new BasicNameValuePair("id", "" + userInfo.id));
            params.add(new BasicNameValuePair("photoAlbumType", "SelfAlbum"));
            if (!content.isEmpty())
                params.add(new BasicNameValuePair("content", content));
            ArrayList<String> list = new ArrayList<>();
            for (AddPhotoBean bean : listImg) {
                list.add(bean.path);
            }
            // Created before the request is sent and dismissed in both the success and the failure
            // callback.
            final ProgressNetowrk progress = new ProgressNetowrk(mContext, 0);
            NetworkCore.uploadFileArray(list, UPLOAD_IMG_URI, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    doLogMsg(responseInfo.result);
                    progress.dismiss();
                    BaseJsonBean base = JSON.parseObject(responseInfo.result, BaseJsonBean.class);
                    // When the reply does not parse, nothing is shown and the screen stays open.
                    if (base != null) {
                        if (TextUtils.equals(base.status, "success")) {
                            // On success, tapping the dialog closes this screen; any other status
                            // shows the server's msg text.
                            new MessageDialog(mContext, 0).setViewInfoString(0, "图册上传成功！", 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else
                            doShowMesage(base.msg, isActivityRunning);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    progress.dismiss();
                    doShowMesage(s, isActivityRunning);
                }
            });

        }
    }

    public void onclickAddPhotoBtn(View v) {
        // At nine entries a toast appears instead of the chooser; in the chooser, item 0 opens the
        // camera and item 1 opens the gallery.
        if (listImg.size() >= 9)
            doShowToastLong("最多只能传9张图片！");
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("选择图片");
            builder.setItems(new String[]{"拍照", "从相册选取"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0)
                        openSystemCamera();
                    else
                        openSystemPhoto();
                }
            }).show();
        }
    }


    public void onclickAddPhotoBack(View v) {
        finish();
    }

    /**
     * The gallery returns a Uri for the chosen image, but a new fileCamera is still created here
     * because saveImgae writes its shrunken copy to that file and leaves the picked original as it
     * is.
     */
    private void openSystemPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        tackPhotoTime = System.currentTimeMillis();
        fileCamera = FileOperate.mkdirSdcardFile("take_photo", "takeHeadCamera" + tackPhotoTime + ".jpg");
        intent.putExtra("output", Uri.fromFile(fileCamera));
        startActivityForResult(intent, PHOTO_FLAG);
    }

    /**
     * The camera app is asked, through EXTRA_OUTPUT, to write the full-size photo straight into
     * fileCamera, so the returned Intent is not read in the camera case.
     */
    private void openSystemCamera() {
        tackPhotoTime = System.currentTimeMillis();
        fileCamera = FileOperate.mkdirSdcardFile("take_photo", "takeHeadCamera" + tackPhotoTime + ".jpg");
        outputFileUri = Uri.fromFile(fileCamera);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CAMERA_FLAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In the gallery case the returned content Uri is turned into a file path by
        // BitmapFileUtils; in the camera case the path is the file the camera was asked to fill.
        switch (requestCode) {
            case PHOTO_FLAG:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    saveImgae(BitmapFileUtils.getRealPathFromURI(mContext, selectedImage));
                }
                break;
            case CAMERA_FLAG:
                saveImgae(fileCamera.getAbsolutePath());
                break;
        }
    }

    /**
     * Decodes in two passes. With inJustDecodeBounds set, the first pass fills only outWidth and
     * outHeight, and getSampleSize turns these into inSampleSize; the second pass decodes the
     * scaled-down pixels. Example: with inSampleSize 4, a 4000x3000 image decodes to 1000x750. A
     * null bitmap adds nothing.
     */
    private void saveImgae(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);
        // Must be cleared before the second decode; otherwise that pass would again return no
        // pixels.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int size = BitmapFileUtils.getSampleSize(newOpts, w, h);
        newOpts.inSampleSize = size;
        Bitmap bitmap = BitmapFactory.decodeFile(path,
                newOpts);
        if (bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(fileCamera);
                // The image is saved as JPEG at quality 80. The bean is added only after this
                // write succeeds, and a failed write shows a toast and returns.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                doShowToastLong("图片保存失败，请重试！");
                return;
            }
            AddPhotoBean bean = new AddPhotoBean();
            // The path that gets uploaded is this recompressed copy, not the picked original.
            bean.path = fileCamera.getAbsolutePath();
            bean.bmp = bitmap;
            listImg.add(bean);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The bitmap is handed over through the static LookPhotoActivity.bmp field instead of the
     * Intent, so it is set before the activity starts; LookPhotoActivity clears it in onDestroy.
     */
    public View.OnClickListener onclickLookImg(final Bitmap bmp) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookPhotoActivity.bmp = bmp;
                doStartOter(LookPhotoActivity.class);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

    /**
     * One selected image: the path of the recompressed file, which is sent on upload, and the
     * decoded bitmap, which is shown in the grid.
     */
    private class AddPhotoBean {
        private String path;
        private Bitmap bmp;
    }

    private class FlowPhotoAdapter extends BaseAdapter {
        private AbsListView.LayoutParams params;

        public FlowPhotoAdapter() {
            // Square cells with a side of screenWidth / 4.5; a 1080-pixel-wide screen gives
            // 240-pixel cells.
            params = new AbsListView.LayoutParams((int) (screenWidth / 4.5f), (int) (screenWidth / 4.5f));
        }

        @Override
        public int getCount() {
            return listImg.size();
        }

        @Override
        public Object getItem(int position) {
            return listImg.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call. Its delete icon, thumbnail background and
            // preview click are all bound to the bean at position.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_img_add, null);
            ImageView iv = (ImageView) view.findViewById(R.id.item_img_add_iv);
            ImageView ivClosed = (ImageView) view.findViewById(R.id.item_img_add_delete_iv);
            ivClosed.setOnClickListener(onclickDelete(listImg.get(position)));
            iv.setBackgroundDrawable(new BitmapDrawable(listImg.get(position).bmp));
            view.setOnClickListener(onclickLookImg(listImg.get(position).bmp));
            view.setLayoutParams(params);
            return view;
        }

        /**
         * ArrayList.remove(Object) finds the captured bean by equality, which for this class means
         * the same object, so the right entry is removed even after earlier entries have shifted.
         */
        private View.OnClickListener onclickDelete(final AddPhotoBean bean) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listImg.remove(bean);
                    notifyDataSetChanged();
                }
            };
        }
    }
}
