/*
 * Keeps per-app debug log files in a log directory on external storage. createDebugLogFile turns a
 * download URL into a lowercase name and makes a fresh empty .log file. writeDebugLog appends
 * timestamped lines to the file named from a target path. Both return at once while isOpen is
 * false, and writes are dropped unless the file already exists, so the file must be created first.
 */
package pada.juidownloader.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pada.util.LogUtils;

public class LogFileUtils {

    private boolean isOpen = false;
    //日志文件路径
    private static String DEBUG_PATH = null;
    private static LogFileUtils instance = null;
    private static final String DEBUG_LOG_PATH = "/xutils/log/";

    /**
     * Makes the shared instance on the first call and returns that same instance after.
     */
    public static LogFileUtils getInstance() {
        if (instance == null) {
            instance = new LogFileUtils();
        }
        return instance;
    }

    /**
     * 创建日志文件<br/>
     **/
    public String createDebugLogFile(String url) {
        String path = null;
        if (!isOpen) {
            return path;
        } else {
            path = DEBUG_LOG_PATH;
            boolean created = false;
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            String appName = decodeUrl2FileName(url, ".apk");
            // Drops the trailing slash to get the directory, e.g. "/sdcard" + "/xutils/log/" gives
            // "/sdcard/xutils/log".
            String temp = (rootPath + path).substring(0, (rootPath + path).lastIndexOf("/"));
            File saveDir = new File(temp);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            String filepath = rootPath + path + appName + ".log";
            // The path is recorded before creation, so it is set even when createNewFile fails.
            DEBUG_PATH = filepath;
            File mFile = new File(filepath);
            // Deleting first makes each call start an empty log, since createNewFile returns false
            // for an existing file.
            if (mFile.exists()) {
                mFile.delete();
            }
            try {
                created = mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e("create xutils debug file error!");
            }
            if (created) {
                return filepath;
            } else {
                return null;
            }
        }
    }

    /***
     * 根据url解析出需要存储到本地的文件名
     *
     * @param url
     * @return
     */
    public static synchronized String decodeUrl2FileName(String url, String subName) {
        String result = "";
        if (null != url) {
            int start = url.indexOf("?");
            if (start > 0) {
                result = url.substring(url.lastIndexOf("/") + 1, start);
            } else {
                result = url.substring(url.lastIndexOf("/") + 1);
            }
        }
        int end = result.indexOf(subName);
        // The check is end > 0, so a name that starts with subName is kept whole.
        if (end > 0) {
            result = result.substring(0, end);
        }
        return result.toLowerCase();
    }

    /***
     * 根据目标路径解析出需要存储到本地的文件名
     *
     * @param target
     * @return
     */
    private String decodeTarget2FileName(String target) {
        String result = "";
        // For writes to reach the log, "/sdcard/dl/App.apk" must give the same name as the URL
        // did, here "app".
        result = target.substring(target.lastIndexOf("/") + 1);
        int end = result.indexOf(".apk");
        if (end > 0) {
            result = result.substring(0, end);
        }
        return result.toLowerCase();
    }

    /**
     * 写日志文件<br/>
     **/
    public synchronized void writeDebugLog(String msg, String target) {
        if (!isOpen) {
            return;
        }
        String appName = decodeTarget2FileName(target);
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        String filepath = rootPath + DEBUG_LOG_PATH + appName + ".log";
        //开辟一个缓冲区
        final StringBuffer sbf = new StringBuffer("");
        // Gives stamps such as "20240131235959: ".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date());
        sbf.append(date + ": ");
        sbf.append(msg);
        sbf.append("\r\n");
        File mFile = new File(filepath);
        // With no log file, the message is dropped.
        if (!mFile.exists()) {
            return;
        }
        final String filepath1 = filepath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileWriter fw = null;
                try {
                    // Opens in append mode on a new thread for each message.
                    fw = new FileWriter(filepath1, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(sbf.toString());
                    // Closing bw flushes its buffer into fw; fw is then closed again in finally.
                    bw.close();
                } catch (IOException e) {
                    LogUtils.e("write file error!");
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                            LogUtils.e("write file error!");
                        }
                    }
                }
            }
        }).start();
    }
}
