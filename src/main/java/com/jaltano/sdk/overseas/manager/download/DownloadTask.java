/*
 * Downloads one file with a single range request and reports progress, completion, pause, cancel
 * and errors to a DownloadListener. startDownload first requests the file to learn its length. If
 * the target already exists with that length, the task completes at once; otherwise it sizes a
 * .tmp file and calls downloadRange. downloadRange resumes from the byte offset kept in a .cache
 * file, writes the body into the .tmp file at that offset and records the offset after each
 * buffer. Network callbacks mostly post message codes to this Handler, whose handleMessage calls
 * the listener, renames the .tmp file on completion and resets the flags.
 */
package com.jaltano.sdk.overseas.manager.download;

import android.os.Handler;
import android.os.Message;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.entity.FilePoint;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Response;

public final class DownloadTask extends Handler {

    /**
     * Taken from the first response's content length. OkHttp reports -1 when the length is
     * unknown; setLength then throws, and the task ends in the error path.
     */
    private long totalLength;   //任务总大小

    private DownloadHttpClient httpClient;   //OKHttp
    private FilePoint filePoint;            //下载路径
    private DownloadListener listener;  //下载回调

    /**
     * startWhat has the same value as progressWhat, so a start message would be handled by the
     * progress branch.
     */
    private final int progressWhat = 1 ;
    private final int startWhat = progressWhat;  //开始下载消息标志
    private final int completeWhat = 2;     //完成下载消息标志
    private final int pauseWhat = 3;      //暂停下载消息标志
    private final int cancelWhat = 4;   //取消下载消息标志
    private final int errorWhat = 5;    //错误消息标志

    private File tempFile;      //下载临时文件缓存
    /**
     * Both arrays have length 1, and only index 0 is used.
     */
    private long threadProgress[];      //文件下载进度缓存
    private File cacheFiles[];          //文件下载路径

    /**
     * Incremented in handleMessage: retryCount on cancel, pauseCount on pause and completeCount on
     * completion.
     */
    private int retryCount;     //重试次数记录
    private int pauseCount;     //暂停次数记录
    private int completeCount;      //完成次数记录

    /**
     * Set by startDownload and cleared by pause, reset and a range-request failure. While it is
     * true, startDownload returns without sending a request.
     */
    private boolean downloading = false;    //是否在下载
    private boolean paused;  //是否暂停
    private boolean cancelled;    //是否取消

    public DownloadTask(FilePoint point, DownloadListener listener) {
        this.filePoint = point;
        this.listener = listener;
        threadProgress = new long[1];
        cacheFiles = new File[1];
        httpClient = DownloadHttpClient.getInstance();
    }

    /**
     * synchronized together with the downloading check, so two concurrent calls cannot both send
     * the first request.
     */
    public final synchronized void startDownload() {
        try {
            if(downloading){
                return;
            }
            downloading = true;
            DownloadTask task = this;
            httpClient.download(filePoint.getUrl(), new okhttp3.Callback(){

                @Override
                public final void onResponse(final Call call, final Response response) throws IOException {
                    if (response.code() != 200) {
                        closeQuietly(response.body());
                        task.reset();
                        Log.d("下载失败 , 请求服务器失败");
                        task.sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_request_fail"));
                    } else {
                        // The body is closed right after its length is read, so this first request
                        // is used only to learn the size.
                        task.totalLength = response.body().contentLength();
                        closeQuietly(response.body());
                        File file = new File(task.filePoint.getFilePath(), task.filePoint.getFileName());
                        // A file of matching length counts as already downloaded. onComplete is
                        // called here directly, not posted through handleMessage.
                        if (file.exists() && file.length() == task.totalLength) {
                            Log.d("下载成功 , 文件已下载过 直接调用安装");
                            task.reset();
                            task.listener.onComplete();
                        } else {
                            try {
                                task.tempFile = new File(task.filePoint.getFilePath(), task.filePoint.getFileName() + ".tmp");
                                if (!task.tempFile.getParentFile().exists()) {
                                    task.tempFile.getParentFile().mkdirs();
                                }

                                // The .tmp file is sized to the full length so the range write can
                                // seek to its offset. try-with-resources closes the file before
                                // downloadRange opens it again.
                                try (RandomAccessFile cacheRaf = new RandomAccessFile(task.tempFile, "rw")) {
                                    cacheRaf.setLength(task.totalLength);
                                }
                                // With a single block, the range is the whole file. Example:
                                // totalLength 1000 gives startPos 0 and endPos 999.
                                long blockLen = task.totalLength / (long)1;

                                for(int i = 0; i <= 1 - 1; ++i) { //此处默认单线程下载
                                    long startPos = blockLen * (long)i;
                                    long endPos = i == 1 - 1 ? task.totalLength - 1L : startPos + blockLen - 1L;
                                    task.downloadRange(startPos, endPos, i);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                task.reset();
                                Log.d("下载失败 , 下载异常");
                                task.sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_download_error"));
                            }

                        }
                    }
                }

                @Override
                public final void onFailure(Call call, IOException e) {
                    task.reset();
                    Log.d("下载失败 , 获取下载文件失败");
                    task.sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_get_download_file_error"));
                }
            });
        }catch (Throwable e){
            // Catches exceptions thrown while the request is being issued, as opposed to failures
            // the callback reports.
            e.printStackTrace();
            reset();
            Log.d("下载失败 , 下载异常");
            sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_download_error"));
        }
    }

    /**
     * The cache file name and array slot are always index 0 ("thread0_<name>.cache"), whatever
     * threadId is passed.
     */
    public final void downloadRange(long startPos, long endPos, final int threadId) throws IOException {
        long startIndex;
        //单线程下载, 始终使用第 0 个缓存位置
        File cacheFile = new File(this.filePoint.getFilePath(), "thread0_" + this.filePoint.getFileName() + ".cache");
        cacheFiles[0] = cacheFile;
        // Mode "rwd" creates the file when it is missing and writes each change to storage
        // synchronously.
        final RandomAccessFile cacheRaf = new RandomAccessFile(cacheFile, "rwd");
        if (cacheFile.exists()) {
            // The cache starts with the decimal offset reached by the last written buffer. An
            // empty file (readLine returns null) or unreadable text fails to parse, and the
            // download restarts from startPos.
            String startIndexStr = cacheRaf.readLine();
            try {
                startIndex = (long)Integer.parseInt(startIndexStr);
            }catch (Throwable e){
                e.printStackTrace();
                startIndex = startPos;
            }
        } else {
            startIndex = startPos;
        }

        final long startOffset = startIndex;
        final DownloadTask task = this;
        this.httpClient.download(this.filePoint.getUrl(), startIndex, endPos, new okhttp3.Callback() {
            @Override
            public final void onFailure(Call call, IOException ex) {
                closeQuietly(cacheRaf);
                task.downloading = false;
                Log.d("下载失败 , 线程下载文件失败");
                task.sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_thread_download_fail"));
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                // Only 206 Partial Content is accepted. A server that ignores the Range header and
                // answers 200 is treated as an error.
                if (response.code() != 206) {
                    closeQuietly(cacheRaf, response.body());
                    task.reset();
                    Log.d("下载失败 , 服务器不支持断点续传功能 , code : " + response.code());
                    task.sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_download_error"));
                } else {
                    final byte[] buffer = new byte[4096];
                    int len = 0;
                    int readTotal = 0;
                    //通过返回的数据流,把要下载的东西,写到一个随机文件RandomAccessFile; 但同时要记录已下载的数据大小每次循环累加.
                    //每次有点数据都通知到task.threadProgress当前进度是多少,然后再通过progress每条线程的进度.得到总的文件进度.
                    //然后调用UI接口,view去更新; 并且每次都把已经下载的文件大小写到缓存文件,以防断点续传需要用
                    final InputStream is = response.body().byteStream();
                    RandomAccessFile outFile = null;

                    try {
                        outFile = new RandomAccessFile(task.tempFile, "rw");
                        outFile.seek(startOffset);
                        // Cancel and pause are checked between buffers, so they take effect once
                        // the next read returns.
                        while ((len = is.read(buffer)) > 0) {
                            if (task.cancelled) {
                                closeQuietly(cacheRaf, is, response.body());
                                // A cancel deletes the cache file, so the resume offset is
                                // discarded. A pause keeps it, so the next start resumes from the
                                // saved offset.
                                deleteFiles(cacheFile);
                                task.sendCode(cancelWhat);
                                // A return here still runs the finally block, which closes outFile
                                // and the rest.
                                return;
                            }
                            if (task.paused) {
                                closeQuietly(cacheRaf, is, response.body());
                                task.sendCode(pauseWhat);
                                return;
                            }
                            readTotal += len;
                            // Example: resuming at 4096, after two full 4096-byte buffers
                            // readTotal is 8192 and writeLen is 12288. "12288" is then written at
                            // the start of the cache.
                            final long writeLen = startOffset + (long) readTotal;
                            final String writeLenStr = "" + writeLen;
                            cacheRaf.seek(0L);
                            cacheRaf.write(writeLenStr.getBytes("UTF-8"));
                            outFile.write(buffer, 0, len);
                            // Counts bytes from startPos. With startPos 0 this equals writeLen,
                            // including bytes downloaded before a resume.
                            task.threadProgress[0] = writeLen - startPos;
                            task.sendCode(progressWhat);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        Log.d("[DownloadTask] 读取流文件失败 , " + ex.getMessage());
                        task.reset();
                        task.sendCodeWithMessage(errorWhat, UIManager.getText("bn_os_no_network") + " , " + UIManager.getText("bn_os_download_fail"));
                        return;
                    } finally {
                        closeQuietly(cacheRaf, outFile, is, response.body());
                        Log.d("[DownloadTask] 关闭输入流");
                    }

                    //完成下载之后，删除缓存文件。
                    deleteFiles(cacheFile);
                    task.sendCode(completeWhat);
                }
            }
        });
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if(listener == null){
            return;
        }
        String obj;

        switch (msg.what){
            //更新进度回调
            case progressWhat:
                int totalProgress = 0;
                int length = this.threadProgress.length;
                for(int i=0; i<length;++i){
                    totalProgress = (int)(totalProgress+this.threadProgress[i]);
                }
                // Example: 250 of 1000 bytes gives 25.0, a percentage from 0 to 100.
                float rate = (float)totalProgress/(float)this.totalLength * 100.0f;
                listener.onProgress(rate);
                break;

            //下载完成回调
            case completeWhat:
                completeCount++;
                // The .tmp file is moved to the final name before onComplete, so the listener sees
                // the finished file.
                tempFile.renameTo( new File(filePoint.getFilePath() , filePoint.getFileName()) );
                reset();
                listener.onComplete();
                break;

            //暂停下载回调
            case pauseWhat:
                pauseCount++;
                reset();
                listener.onPause();
                break;

            //取消下载回调
            case cancelWhat:
                retryCount++;
                reset();
                // Cancel also clears progress, so a restart reports from zero.
                this.threadProgress = new long[1];
                listener.onCancel();
                break;

            //下载失败回调
            case errorWhat:
                // Error messages carry localized text from UIManager. A missing obj is passed to
                // the listener as "".
                if(msg.obj != null){
                    obj = msg.obj.toString();
                }else{
                    obj = "";
                }
                listener.onError(obj);
                break;
        }
    }

    private void sendCode(int code){
        Message msg = new Message();
        msg.what = code;
        sendMessage(msg);
    }

    private void sendCodeWithMessage(int code , String message){
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;
        sendMessage(msg);
    }

    /**
     * 关闭IO
     */
    private static void closeQuietly(Closeable... ios) {
        // Closes each non-null argument in order. The first close that throws stops the rest from
        // closing and is only printed. Nulling entries clears only the varargs array.
        try {
            for (Closeable io : ios) {
                if (io != null) {
                    io.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            for (int i = 0; i < ios.length; ++i) {
                ios[i] = null;
            }
        }
    }

    /**
     * 暂停下载
     */
    public final void pause() {
        // Only sets flags: a running read loop sees paused at its next buffer and posts pauseWhat.
        this.paused = true;
        this.downloading = false;
    }

    /**
     * 取消下载
     */
    public final void cancel() {
        // When no download is running, this deletes the cache files and calls onCancel directly.
        // While a download runs, the read loop sees cancelled and posts cancelWhat instead.
        // tempFile is null until the first response, and deleteFiles skips nulls.
        this.cancelled = true;
        deleteFiles(this.tempFile);
        if (!this.downloading && this.listener != null) {
            deleteFiles(this.cacheFiles);
            reset();
            this.listener.onCancel();
        }
    }

    /**
     * 重置参数
     */
    private void reset() {
        // Called on every end state (complete, pause, cancel and the error paths except a
        // range-request failure), so startDownload can run again afterwards.
        this.paused = false;
        this.cancelled = false;
        this.downloading = false;
    }

    /**
     * 删除文件
     */
    private static void deleteFiles(File... files) {
        // Null entries are skipped, and the result of delete is not checked.
        File[] fileList = files;
        int count = files.length;
        for(int index = 0; index < count; ++index) {
            File file = fileList[index];
            if (file != null) {
                file.delete();
            }
        }

    }

    public final boolean isDownloading() {
        // Read without synchronization, while startDownload sets the flag under the task's lock.
        return this.downloading;
    }
}
