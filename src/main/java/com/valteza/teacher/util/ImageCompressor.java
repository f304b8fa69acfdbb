/*
 * Shrinks a list of images off the main thread and hands the updated entries back through
 * OnCompressListener. compressImages starts a CompressTask, which shows a progress dialog and then
 * decodes each entry's file at half width and height. It writes each one as a JPEG into
 * AppConfig.UPLOAD_IMAGE_DIR, points the entry at the new file and appends it to compressedList.
 * On the main thread the task then passes that list to the callback and dismisses the dialog.
 * compressedList and progressDialog are instance fields shared by every task the instance starts.
 */
package com.valteza.teacher.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.UploadCallbackEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩
 */
public class ImageCompressor {
    /**
     * Only ever appended to, so it keeps entries from every task this instance has run.
     */
    private List<UploadCallbackEntity> compressedList = new ArrayList<>();
    private ProgressDialog progressDialog;

    public interface OnCompressListener {
        void onCompressed(List<UploadCallbackEntity> uploadList);
    }

    /**
     * 保存图片到本地
     */
    public static String saveBitmap(Bitmap bmp, int count) {
        File fileDir = new File(AppConfig.UPLOAD_IMAGE_DIR);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }

        String saveFilePath = null;
        try {
            // The millisecond timestamp plus count tells apart images saved in the same loop, e.g.
            // "1700_0.jpg" and "1700_1.jpg" for count 0 and 1.
            saveFilePath = fileDir.getPath() + "/" + System.currentTimeMillis() + "_" + count + ".jpg";
            FileOutputStream fos = new FileOutputStream(saveFilePath);
            // Quality 90 of 100 applies on top of the halved resolution.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveFilePath;
    }

    /**
     * 以1/2采样率解码图片，返回压缩后的bitmap
     */
    public static Bitmap decodeSampledBitmap(String srcPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves each side, so a 4000x3000 photo decodes as 2000x1500; an
        // unreadable file yields null.
        opts.inJustDecodeBounds = false;
        // 压缩为原来的1/2
        opts.inSampleSize = 2;

        return BitmapFactory.decodeFile(srcPath, opts);
    }

    /**
     * 压缩图片
     * @param uploadList 需要压缩的照片文件列表
     * @param callback 回调
     */
    public void compressImages(Context context, List<UploadCallbackEntity> uploadList, OnCompressListener callback) {
        new CompressTask(context, uploadList, callback).execute();
    }

    /**
     * 压缩图片线程异步
     */
    class CompressTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        private List<UploadCallbackEntity> uploadList;
        private OnCompressListener callback;

        CompressTask(Context context, List<UploadCallbackEntity> uploadList, OnCompressListener callback){
            this.context = context;
            this.uploadList = uploadList;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, null, "正在压缩图片...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            for (int i = 0; i < uploadList.size(); i++) {
                Bitmap bitmap = ImageCompressor.decodeSampledBitmap(uploadList.get(i).getFilePath());
                String newPath = ImageCompressor.saveBitmap(bitmap, i);
                // The caller's entities are changed in place, so the caller's own list also holds
                // the compressed paths.
                uploadList.get(i).setFilePath(newPath);
                compressedList.add(uploadList.get(i));
            }
            // The result is unused; the callback reads compressedList instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            // The callback runs before the dialog is dismissed.
            callback.onCompressed(compressedList);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
