/*
 * Robolectric tests of NativeProxy's device, network, memory, signature, package, URL, embedded
 * web view, exit and restart calls. Each test sets up the shadowed system services, then checks
 * what NativeProxy reports or what intent, view or alarm it leaves behind. The exit and restart
 * calls end the process, so they run under a SecurityManager that turns System.exit into an
 * exception.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceJobsTest extends ProxyTestBase {
    @Test
    public void deviceFacts() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3 GiB. The expected string is made with the same formatter, so the test does not depend
        // on how the locale writes sizes.
        info.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        assertEquals(Build.MODEL, NativeProxy.getDeviceType());
        assertEquals(Formatter.formatFileSize(activity, 3L << 30), NativeProxy.getDeviceMemory());
        // The sysfs file may not exist where the test runs, so either a plain number or the
        // fallback is accepted.
        assertTrue(NativeProxy.getDeviceCpu().matches("\\d+|N/A"));
        assertEquals("none", NativeProxy.getDeviceId());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected and available, so a network is present and its type is
        // TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeProxy.hasNetwork());
        assertEquals(ConnectivityManager.TYPE_WIFI, NativeProxy.getCurNetworkType());

        // With no active network at all, hasNetwork turns false and the type falls to -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NativeProxy.hasNetwork());
        assertEquals(-1, NativeProxy.getCurNetworkType());
    }

    @Test
    public void usedMemoryIsTheHeapInKib() {
        // The heap size can change while the call runs, so the KiB value is checked against
        // samples taken just before and just after it.
        long before = Runtime.getRuntime().totalMemory() / 1024;
        int used = NativeProxy.getUsedMemory();
        long after = Runtime.getRuntime().totalMemory() / 1024;
        assertTrue(used >= Math.min(before, after) && used <= Math.max(before, after));
    }

    private static String md5(byte[] bytes) throws Exception {
        // The 16-byte digest is read as an unsigned number and zero-padded to 32 hex digits, so
        // leading zero bytes are kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    @Test
    public void platformShaderHashesEachSignatureInOrder() throws Exception {
        // With no signatures on the package, the result is the empty string.
        assertEquals("", NativeProxy.getPlatformShader());
        Signature a = new Signature(new byte[] {(byte) 0xA3, 1, 2});
        Signature b = new Signature(new byte[] {9, 8, 7, 6});
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("org.cocos2dx.lua").signatures =
                new Signature[] {a, b};
        // Each signature's MD5 as 32 hex digits, joined in array order, so two signatures give 64
        // characters.
        assertEquals(md5(a.toByteArray()) + md5(b.toByteArray()), NativeProxy.getPlatformShader());
    }

    @Test
    public void packageFacts() {
        assertTrue(NativeProxy.isPackageNameExist("org.cocos2dx.lua"));
        assertFalse(NativeProxy.isPackageNameExist("org.example.absent"));
        assertEquals("1.0", NativeProxy.getAppVersion());
    }

    @Test
    public void openUrlStartsAView() {
        NativeProxy.openURL("https://example.org/news");
        // The intent is recorded rather than launched, and getNextStartedActivity hands it back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/news"), started.getData());
    }

    @Test
    public void embedUrlIsCentredOnTheDecorViewUntilClosed() {
        NativeProxy.openEmbedUrl("https://example.org/page", 300, 200, 100, 60);
        // The layout is built by work queued on the main looper, so that work has to run before
        // anything can be inspected.
        idle();
        WebView wv = (WebView) NativeProxy.embedLayout.getChildAt(0);
        assertEquals("https://example.org/page", shadowOf(wv).getLastLoadedUrl());
        assertSame(activity.getWindow().getDecorView(), NativeProxy.embedLayout.getParent());
        // The expected padding fits the first number pair minus half the second: 300 − 100/2 = 250
        // and 200 − 60/2 = 170.
        assertEquals(250, NativeProxy.embedLayout.getPaddingLeft());
        assertEquals(170, NativeProxy.embedLayout.getPaddingTop());

        // A second open without a close adds a second WebView to the same layout, which stays
        // attached to the decor view.
        NativeProxy.openEmbedUrl("https://example.org/second", 300, 200, 100, 60);
        idle();
        assertEquals(2, NativeProxy.embedLayout.getChildCount());
        assertSame(activity.getWindow().getDecorView(), NativeProxy.embedLayout.getParent());

        // The layout is kept before closing because closing clears NativeProxy.embedLayout, and
        // the detach from the decor view still has to be checked.
        android.widget.LinearLayout layout = NativeProxy.embedLayout;
        NativeProxy.closeEmbedUrl();
        idle();
        assertNull(NativeProxy.embedLayout);
        assertNull(layout.getParent());
    }

    /** Runs a job that ends the process, with System.exit turned into an exception. */
    private static void assertExits(Runnable job) {
        // The old manager is saved so that finally can restore it even when the assertion fails.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the test runner working while the manager is
            // installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Only System.exit(0) passes. Another status gives a different message, and no exit at
            // all fails assertThrows.
            assertEquals("exit 0", assertThrows(SecurityException.class, job::run).getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void exitGameFinishesAndExits() {
        assertExits(NativeProxy::onExitGame);
        // After the exit is cut off, the activity must also be marked finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartSetsALaunchAlarmThenExits() {
        long now = System.currentTimeMillis();
        assertExits(NativeProxy::restartGameActivity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // An RTC alarm from 100 ms to just under 2 s after the time read before the call. The
        // upper bound leaves room for the call itself.
        assertTrue(alarm.triggerAtTime >= now + 100 && alarm.triggerAtTime < now + 2000);
        // The alarm's saved intent must name this activity's component, so firing it launches the
        // game again.
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(activity.getComponentName(), launch.getComponent());
    }
}
