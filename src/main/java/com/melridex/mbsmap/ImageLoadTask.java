/*
 * Downloads one bitmap off the UI thread through MBSImageDownloader and, back on the UI thread,
 * shows it in an ImageView only if that view still belongs to this task.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask {

    private MBSImageDownloader downloader;
    private WeakReference imageViewRef;
    String url;


    public ImageLoadTask(MBSImageDownloader imageDownloader, ImageView pImageView) {
        url = null;
        downloader = imageDownloader;
        imageViewRef = new WeakReference(pImageView);
        // Tagging the view with this task lets onPostExecute tell whether a newer task has since
        // claimed the same view.
        pImageView.setTag(this);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        url = ((String[])params)[0];
        return downloader.downloadBitmap(url);
    }

    @Override
    protected final void onPostExecute(Object param) {
        Bitmap bitmap = (Bitmap)param;
        // The task leaves the downloader's pending set even when it was cancelled or got no
        // bitmap.
        if(downloader.pendingTasks != null) {
            downloader.pendingTasks.remove(this);
        }
        if(isCancelled())
            bitmap = null;
        if(bitmap != null && imageViewRef != null) {
            ImageView imageView = (ImageView)imageViewRef.get();
            if(imageView != null) {
                // The tag is compared with this task by string form, so only the latest task
                // started for the view sets its image.
                String s = imageView.getTag().toString();
                if(s != null && toString().equals(s)) {
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                    if(downloader.marker != null) {
                        Marker marker = downloader.marker;
                    }
                }
            }
        }
    }


}
