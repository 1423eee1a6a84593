/*
 * Copies the ad configuration files bundled as app assets into a folder under the app's external
 * files directory. initAdConfig decides whether a copy is needed and creates the folder.
 * configAdContent then streams each asset file across and compares how many were written with how
 * many were listed. Problems are logged or shown as a toast.
 */
package com.ea.Advertisement;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AdController {

    /**
     * Set by initAdConfig only when a copy is about to start; configAdContent and showHint rely on
     * it being set.
     */
    private static Context mContext;

    public static void initAdConfig(Context context) {
        try {
            File file = new File(getBase(context));
            if (file.exists()) {
                String[] list = file.list();
                // Two or fewer entries count as an incomplete copy, so the copy reruns and only
                // missing files are written.
                if (list != null && list.length > 2) {
                    showLog("Config is exists.");
                    return;
                }
            } else if (!file.mkdir()) {
                showLog("Ad config fail.");
                return;
            }
            mContext = context;
            String[] list = context.getAssets().list(getWanted());
            if (list.length == 0) {
                showHint("游戏异常，请联系客服！");
            } else {
                configAdContent(list);
            }
        } catch (Exception e) {
            // Also catches the exception raised when getExternalFilesDir returns null, and any
            // copy failure part way through.
            showLog("Ad config load fail " + e);
        }
    }

    /**
     * Any exception from open, read or write closes both streams and propagates to initAdConfig,
     * so files copied before it stay on disk.
     */
    private static void configAdContent(String[] list) throws Exception {
        int config = 0;    // 配置文件加载数量
        AssetManager assets = mContext.getAssets();
        int len;
        String wantFile;
        InputStream open;   // 配置文件输入流
        byte[] bytes;
        String configPath = getBase(mContext) + File.separator;
        for (String file : list) {
            wantFile = getWanted() + File.separator + file;
            open = assets.open(wantFile);  // 建立文件输入流
            try {
                File f = new File(configPath + file);    // 创建文件保存配置文件数据
                // createNewFile returns false for a file already present, so existing files are
                // neither overwritten nor counted.
                if (f.createNewFile()) {    // 判断文件不存在并且创建了，才进行输出
                    FileOutputStream fos = new FileOutputStream(f);   // 文件输出流
                    try {
                        bytes = new byte[1024 * 4];  // 定义内存字节数组
                        while (true) {
                            len = open.read(bytes);
                            if (len == -1)
                                break;   // 读取到末尾
                            fos.write(bytes, 0, len);   // 输出数据
                        }
                    } finally {
                        fos.close();
                    }
                    config += 1;
                }
            } finally {
                open.close();
            }
        }
        // Example: three assets with one already on disk give config 2, so the hint is shown
        // although every file is present.
        if (config != list.length) {
            showHint("加载有误，可以联系客服。");
        } else {
            showLog("Config loaded.");
        }
    }

    private static String getBase(Context context) {
        return context.getExternalFilesDir(getTarget()).getAbsolutePath();
    }

    private static String getTarget() {
        return "userdata";
    }

    private static String getWanted() {
        return  "mmadsdk/configs";
    }

    private static void showHint(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    private static void showLog(String msg) {
        Log.d("zyLog", msg);
    }

}
