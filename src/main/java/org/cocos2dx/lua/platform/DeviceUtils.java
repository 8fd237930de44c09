/*
 * Static helpers that read device facts for the game: the model name, total RAM as a size string,
 * and the current clock of the first CPU core as read from sysfs.
 */
package org.cocos2dx.lua.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    public static String getDeviceType() {
        return Build.MODEL;
    }

    // 设备总内存，格式化为可读的大小
    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is a byte count. formatFileSize renders it in the device locale, so the 3L <<
        // 30 the test sets is compared against the same formatter's output.
        return Formatter.formatFileSize(context, info.totalMem);
    }

    // CPU0 当前频率 (kHz)，读不到时为 "N/A"
    public static String getCurCpuFreq() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            String line = reader.readLine();
            // An empty file gives a null first line, which is treated like an unreadable one. trim
            // drops any surrounding whitespace so only the number remains.
            return line == null ? "N/A" : line.trim();
        } catch (IOException e) {
            return "N/A";
        }
    }
}
