/*
 * Handles the asynchronous HTTP response for the exit-ad image that ExitAdDialog requests. It
 * reads the body bytes on OkHttp's background thread, then decodes them into a bitmap on the
 * dialog's UI thread. The bitmap is stored in ExitAdDialog's static cachedAdBitmap, and the dialog
 * then shows the image in place of the quit text. A network failure or a non-success HTTP code is
 * only logged, so the dialog keeps its text.
 */
package com.jaltano.sdk.overseas.login.view;

import android.graphics.BitmapFactory;
import android.view.View;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class ExitAdCallback implements Callback {

    final ExitAdDialog dialog;

    ExitAdCallback(ExitAdDialog exitAdDialog) {
        dialog = exitAdDialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("Exit_AD Load Fail , Network Error , " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            try {
                // The bytes are read here on the callback thread, and only the decoding and view
                // updates are posted to the UI thread, because views may only be changed from it.
                final byte[] data = response.body().bytes();
                dialog.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ExitAdDialog.cachedAdBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // decodeByteArray returns null when the bytes are not a decodable
                            // image; the cache then stays null, so the next dialog requests the
                            // image again.
                            if (ExitAdDialog.cachedAdBitmap == null) {
                                return;
                            }
                            dialog.adImage.setImageBitmap(ExitAdDialog.cachedAdBitmap);
                            dialog.adImage.setVisibility(View.VISIBLE);
                            dialog.quitText.setVisibility(View.GONE);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            StatisticsReporter.getInstance().uploadErrorInfo(t);
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Log.d("Exit_AD Load Fail , Network Error , Code : " + response.code() + " , Msg : " + response.message());
            response.body().close();
        }
    }
}
