/*
 * Static bridge between a cocos2d-x game's Lua scripts and Android. Lua calls these static
 * methods, and results flow back through one retained Lua function id, which defaultCallback
 * invokes on the GL thread with a JSON string holding event, ret and param. setActivity must run
 * first, because most methods use the shared _activity for system services, package lookups or
 * posting work to the UI thread. Beyond that, the methods query network, memory and device data,
 * embed WebViews over the game, schedule local notifications through alarms and restart the app.
 * The SDK methods post their calls to the main looper, and the static callback objects turn SDK
 * outcomes into "init", "login" and "logout" events for Lua.
 */
package org.cocos2dx.lua.platform;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.myths.MythsSDKApi;
import com.myths.MythsSDKConfig;
import com.myths.interfaces.InitCallBack;
import com.myths.interfaces.LoginCallBack;
import com.myths.interfaces.PayCallBack;
import com.myths.localbeans.GameRoleBean;
import com.myths.localbeans.UserInfo;

import java.security.MessageDigest;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class NativeProxy {
    /**
     * Id of the Lua handler, where 0 means none is set. A nonzero id is retained by
     * registerScriptHandler(int) and released only by unregisterScriptHandler.
     */
    private static int _luaFunctionId = 0;
    /**
     * Shared activity behind almost every method. Some methods return early while it is null.
     */
    public static AppActivity _activity = null;
    private static ProgressDialog dialog;
    /***********************嵌入网页**********************************/
    public static LinearLayout embedLayout;

    /**
     * Request-code counter for notification alarms. registerLocalNotification increments it before
     * use, so starting from 0, n registrations use codes 1 to n, which is exactly the range
     * unregisterAllLocalNotifications walks.
     */
    public static int count;

    public static void setActivity(AppActivity activity) {
        _activity = activity;
    }

    /**
     * Retains the id through the bridge so it stays callable from Java later. Passing 0 only
     * clears the field.
     */
    public static void registerScriptHandler(int scriptHandler) {
        Log.v("cocos2d-x", "jv-NativeProxy:  registerScriptHandler");
        _luaFunctionId = scriptHandler;
        if (_luaFunctionId != 0) {
            Cocos2dxLuaJavaBridge.retainLuaFunction(_luaFunctionId);
        }
    }

    /**
     * The no-argument overload only logs and changes no state.
     */
    public static void registerScriptHandler(){
        Log.v("cocos2d-x", "jv-NativeProxy:  registerScriptHandler222");
    }

    public static int getScriptHandler() {
        return _luaFunctionId;
    }

    /**
     * Releases before zeroing so the bridge's reference is dropped. A second call sees 0 and does
     * nothing.
     */
    public static void unregisterScriptHandler() {
        Log.v("cocos2d-x", "jv-NativeProxy:  unregisterScriptHandler");
        if (_luaFunctionId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaFunctionId);
        }
        _luaFunctionId = 0;
    }

    /**
     * Runs on the GL thread, where the Lua engine runs. Example: ("login", 0, "") sends
     * {"event":"login","ret":0,"param":""}. Because param is put as a string, a JSON param such as
     * the login payload arrives as an escaped string inside the outer object, so Lua has to decode
     * it a second time.
     */
    public static void defaultCallback(final String event,
                                    final int ret,
                                    final String param) {
        if (_activity == null) {
            return;
        }
        _activity.runOnGLThread(new Runnable() {
            public void run() {
                Log.v("cocos2d-x", "callback running..");
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", event);
                    json.put("ret", ret);
                    json.put("param", param);
                    Log.v("cocos2d-x", json.toString());

                    // The id is read when the runnable executes, not when it is posted. An event
                    // queued just before unregisterScriptHandler is therefore only logged.
                    if (_luaFunctionId != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaFunctionId, json.toString());
                    } else {
                        Log.v("cocos2d-x", "no lua callback found");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

  /**
   * Returns true only when an active network exists and reports itself available. It also returns
   * false while no activity is set.
   */
  public static boolean hasNetwork(){
        if(_activity==null)return false;
        ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null){
            return info.isAvailable();
        }
        return false;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, for example TYPE_MOBILE
     * (0) or TYPE_WIFI (1).
     */
    public static  int getCurNetworkType(){
        ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives -1.
        int type = info != null ? info.getType() : -1;
        Log.i("status", "statuswifi = " + type);
        return type;
    }

    /**
     * Reports the heap the JVM has currently allocated, not the part of it in use, in KB by
     * integer division. For example, 8,388,608 bytes gives 8192.
     */
    public static int getUsedMemory() {
        long totalHeapMemory = Runtime.getRuntime().totalMemory();
        Log.v("cocos2d-x", "totalMemory:" + totalHeapMemory);
        return (int)(totalHeapMemory / 1024);
    }

    public static void download(final String url) {
        if (_activity == null) {
            return;
        }
        // The downloader is created and shown on the UI thread, since it works with views.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Downloader d = new Downloader(_activity, url);
                d.showDownloadDialog();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void openEmbedUrl(final String url, final int cx, final int cy, final int width, final int height) {
        Log.v("cocos2d-x", "jv-NativeProxy:  openEmbedUrl:");

        if (_activity == null) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                // The layout is kept until closeEmbedUrl sets it to null. Each call adds one more
                // WebView to it; the layout joins the decor view only once.
                if (embedLayout == null) {
                    embedLayout = new LinearLayout(_activity);
                }

                // Screen pixel size, needed to turn the centre position into right and bottom
                // padding.
                DisplayMetrics dm = new DisplayMetrics();
                _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                WebView wv = new WebView(_activity);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.setWebViewClient(new WebViewClient(){
                  @Override
                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
                      //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                      view.loadUrl(url);
                      return true;
                  }
                });

                wv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                embedLayout.addView(wv);
                // The padding centres the content at (cx, cy). Example: on a 1080x1920 screen with
                // cx=540, cy=960, width=600, height=400, the padding is left 240, top 760, right
                // 240, bottom 760. Odd sizes lose a pixel to integer division. The padding is
                // recomputed on every call, so a later call moves all WebViews already in the
                // layout.
                embedLayout
                        .setPadding(cx - width / 2, cy - height / 2, dm.widthPixels - cx - width / 2, dm.heightPixels - cy
                                - height / 2);
                wv.loadUrl(url);
                // The decor view is the window's root, so the layout is drawn over the whole game
                // view.
                ViewGroup content = (ViewGroup) _activity.getWindow().getDecorView();
                if (embedLayout.getParent() == null) {
                    content.addView(embedLayout);
                }
            }
        });
    }

    /**
     * Removes the whole layout at once, which takes every WebView added since the last close with
     * it.
     */
    public static void closeEmbedUrl() {
        if (_activity == null) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if (embedLayout != null) {
                    ViewGroup content = (ViewGroup) _activity.getWindow().getDecorView();
                    content.removeView(embedLayout);
                    embedLayout = null;
                }
            }
        });
    }

    // 获取设备型号
    public static String getDeviceType() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceType:");
        return DeviceUtils.getDeviceType();
    }

    // 获取设备总内存
    public static String getDeviceMemory() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceMemory:");
        // Total memory is read through the activity's context.
        return DeviceUtils.getTotalMemory(_activity);
    }

    // 获取CPU频率
    public static String getDeviceCpu() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCpu:");
        return DeviceUtils.getCurCpuFreq();
    }

    // 获取设备ID
    public static String getDeviceId() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceId:");
        return "none";
    }

    public static void onExitGame() {
        Log.d("cocos2d-x", "NativeProxy onExitGame");
        if (_activity == null) {
        	try {
        		throw new Exception("cocos2d-x context is null");
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
        // Finishing the activity and then exiting the process both run on the UI thread, so Lua's
        // call returns before the process ends.
        _activity.runOnUiThread(new Runnable() {
			public void run() {
				_activity.finish();
				System.exit(0);	
			}
        });
		
    }

    /**
     * Lowercase hex of the MD5 digest, high nibble first. The MD5 digest is 16 bytes long, so
     * the result is always 32 chars, or "" if hashing throws.
     */
    private static final String getSignatureMd5(byte[] signature) {
        // Maps a 4-bit value (0 to 15) to its lowercase hex digit.
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String str = "";
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(signature);
            byte[] md = mdTemp.digest();

            int j = md.length;
            char hexStr[] = new char[j * 2];
            int k = 0;

            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // A byte widens to a sign-extended int, so the mask is needed after the shift.
                // Example: (byte)0xA3 is -93; >>>4 yields a large positive int, & 0x0F keeps 0xA,
                // which gives 'a', and the low nibble 3 gives '3', so the output is "a3".
                hexStr[k++] = hexDigits[b >>> 4 & 0x0F];
                hexStr[k++] = hexDigits[b & 0x0F];
            }
            str = new String(hexStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns null for a null or empty name, an unknown package or a null PackageInfo. Otherwise
     * it returns the package's signature array.
     */
    private static Signature[] getRawSignatures(Context context, String pkgName) {
        PackageManager pkgMgr = context.getPackageManager();
        PackageInfo info;

        if ((pkgName == null) || (pkgName.length() == 0)) {
            return null;
        }

        try {
            info = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (info == null) {
            return null;
        }
        return info.signatures;
    }

    /**
     * Concatenates the 32-char MD5 hex of each signature in array order. One signature gives 32
     * chars, two give 64, and none gives "".
     */
    public static String getPlatformShader() {
        String retStr = "";
        String pkgName = _activity.getPackageName();
        Signature[] sigs = getRawSignatures(_activity, pkgName);

        if ((sigs == null) || (sigs.length == 0)) {
            return retStr;
        } else {
            for (Signature sig : sigs) {
                retStr += getSignatureMd5(sig.toByteArray());
            }
        }
        return retStr;
    }

    /**
     * Schedules the app's launch intent 100 ms ahead through AlarmManager, then exits the process.
     * The alarm outlives the process and starts the app again.
     */
    public static void restartGameActivity() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent restartIntent = null;
                PackageManager packageManager = _activity.getPackageManager();
                if (packageManager == null) {
                    return;
                }

                restartIntent = packageManager.getLaunchIntentForPackage(_activity.getPackageName());
                if (restartIntent == null) {
                    return;
                }

                // CLEAR_TOP makes the relaunch start from the launch activity rather than stacking
                // on top of old activities.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_CANCEL_CURRENT drops any pending intent already held under this request
                // code before creating the new one.
                PendingIntent intent = PendingIntent.getActivity(_activity, 22334411, restartIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                System.exit(0);
            }
        });
    }

    /**
     * The "id" extra gets count before the increment and the request code gets it after. Example:
     * with count 0, the extra is 0, the request code is 1 and count becomes 1. A delay of 3600
     * fires about 3,600,000 ms from now. The distinct request codes keep each alarm's
     * PendingIntent separate, since the intents otherwise differ only in their extras.
     */
    public static void registerLocalNotification(int delay, String msg) {
        AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(_activity, AlarmReceiver.class);
        intent.putExtra("msg", msg);
        intent.putExtra("id", count);
        PendingIntent sender = PendingIntent.getBroadcast(_activity, ++count, intent, 0);
        // delay is in seconds, turned into milliseconds in long so that long delays don't wrap.
        long firstime = Calendar.getInstance().getTimeInMillis() + delay * 1000L;
        am.set(AlarmManager.RTC, firstime, sender);
    }

    public static void unregisterAllLocalNotifications() {
        // Cancels the alarms under every request code handed out so far, then restarts numbering
        // at 1 and clears notifications already posted.
        AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= count; i++) {
            // PendingIntent matching ignores extras, so a bare intent to the same receiver with
            // the same request code finds each alarm registered earlier.
            am.cancel(PendingIntent.getBroadcast(_activity, i, new Intent(_activity, AlarmReceiver.class), 0));
        }
        count = 1;
        NotificationManager nm = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Returns true only when the package manager finds the package. A failed lookup prints the
     * stack trace and returns false.
     */
    public static boolean isPackageNameExist(String packageName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = _activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void openURL(final String uri) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        });
    }

    /**
     * Returns the manifest versionName, or "" when the lookup throws.
     */
    public static String getAppVersion() {
        String appVersion = "";
        PackageInfo packageInfo = null;

        try {
            packageInfo = _activity
                    .getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo!=null){
            appVersion = packageInfo.versionName;
        }
        Log.v("cocos2d-x", "jv-NativeProxy:  getAppVersion:"+appVersion);
        return appVersion;
    }

    public static String getPackageName() {
        String packageName = _activity.getPackageName();

        Log.v("cocos2d-x", "jv-NativeProxy:  getPackageName:"+packageName);
        return packageName;
    }


    /**
     * The config is modified before init is posted, so init sees the floating widget turned off.
     * Init runs on the main looper, and its result reaches Lua through initCallBack as an "init"
     * event.
     */
    public static void initSdk() {
        MythsSDKConfig config = new MythsSDKConfig();
        config.isShowFloat = false;
        MythsSDKApi.modifySdkConfig(config);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MythsSDKApi.initSDK(_activity, initCallBack);
            }
        });
    }

    public static void openAccountCenter() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MythsSDKApi.openAccountCenter(_activity);
            }
        });
    }

    public static void test() {
        System.out.println("================test");
    }


    /**
     * Exactly "1" selects silent auto login; any other value opens the login screen. Both report
     * through loginCallBack.
     */
    public static void login(String autologin) {
        Handler handler = new Handler(Looper.getMainLooper());
        System.out.println("================loginlogin"+autologin);
        if(autologin.equals("1")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("================loginlogin111");
                    MythsSDKApi.autoLogin(_activity, loginCallBack);
                }
            });
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("================loginlogin222");
                    MythsSDKApi.openLogin(_activity, loginCallBack);
                }
            });
        }
    }

    /**
     * Only sends a "logout" event with ret 1 to Lua; no SDK call is made.
     */
    public static void logout() {
        System.out.println("================logout");
        defaultCallback("logout", 1, "");
    }

    /**
     * dataStr is only printed. playerLevel and vipLevel must be decimal integers, or
     * Integer.parseInt throws NumberFormatException back to the caller. sceneValue "1" submits
     * type 0, "0" submits type 1, "2" submits type 2, and any other value submits nothing.
     */
    public static void updateInfo(String ingot, String playerId, String factionName, String vipLevel, String serverName, String playerLevel, String serverId, String playerName, String campId, String roleSex, String careerId, String experience, String coin, String payment, String roleCTime, String sceneValue) {
        String dataStr = "{\"ingot\":\""+ingot+"\",\"playerId\":\""+playerId+"\",\"factionName\":\""+factionName+"\",\"vipLevel\":\""+vipLevel+"\",\"serverName\":\""+serverName+"\",\"playerLevel\":\""+playerLevel+"\",\"serverId\":\""+serverId+"\",\"playerName\":\""+playerName+"\",\"campId\":\""+campId+"\",\"roleSex\":\""+roleSex+"\",\"careerId\":\""+careerId+"\",\"experience\":\""+experience+"\",\"coin\":\""+coin+"\",\"payment\":\""+payment+"\",\"roleCTime\":\""+roleCTime+"\",\"sceneValue\":\""+sceneValue+"\"}";
        System.out.println("================updateInfo"+dataStr);
        GameRoleBean gameRoleBean = new GameRoleBean();
        gameRoleBean.setGameZoneId(serverId);
        gameRoleBean.setRoleId(playerId);
        gameRoleBean.setRoleName(playerName);
        gameRoleBean.setLevel(Integer.parseInt(playerLevel));
        gameRoleBean.setCreateRoleTime(roleCTime);
        gameRoleBean.setVipLevel(Integer.parseInt(vipLevel));
        if(sceneValue.equals("1")){
            MythsSDKApi.submitRoleData(0, gameRoleBean);
        }else if(sceneValue.equals("0")){
            MythsSDKApi.submitRoleData(1, gameRoleBean);
        }else if(sceneValue.equals("2")){
            MythsSDKApi.submitRoleData(2, gameRoleBean);
        }
    }

    /**
     * level, vipLevel and gameCoin must parse as ints. Parsing happens on the calling thread
     * before anything is posted, so a bad value throws before the payment screen is started. The
     * result goes to payCallBack.
     */
    public static void pay(String gameOrderId, String productName, String price, String productDesc, String extras, String zoneId, String roleId, String roleName, String level, String vipLevel, String productId, String gameCoin) throws RemoteException {
        GameRoleBean gameRoleBean = new GameRoleBean();
        gameRoleBean.setGameZoneId(zoneId);
        gameRoleBean.setRoleId(roleId);
        gameRoleBean.setRoleName(roleName);
        gameRoleBean.setLevel(Integer.parseInt(level));
        gameRoleBean.setVipLevel(Integer.parseInt(vipLevel));
        gameRoleBean.setGameExt(extras);
        gameRoleBean.setGameCoin(Integer.parseInt(gameCoin));
        gameRoleBean.setProductId(productId);
        gameRoleBean.setGameOrderId(gameOrderId);
        System.out.println("================paypay1");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("================paypay2");
                MythsSDKApi.startPay(_activity, gameRoleBean, payCallBack);
            }
        });

    }

    public static void exit() {
        System.out.println("================exit");
    }

    public static boolean hasExitBoxFun() {
        return false;
    }

    /**
     * Success sends "init" with ret 1 and failure sends ret 0; the error text is not passed on.
     * doSwitch sends the same "logout" event as logout().
     */
    public static  InitCallBack initCallBack = new InitCallBack() {
        @Override
        public void initSuccess(boolean b) {
            defaultCallback("init", 1, "");
        }

        @Override
        public void initFail(String error) {
            defaultCallback("init", 0, "");
        }

        @Override
        public void doSwitch(){
            logout();
        }
    };

    /**
     * On success, param carries the JSON text {"sessionid":"...","accountid":"..."} built by
     * string concatenation. Failure sends "login" with ret 0 and an empty param.
     */
    public static  LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void loginSuccess(String sessionId, UserInfo userInfo) {
            System.out.println("================loginlogin2"+sessionId);
            System.out.println("================loginlogin3"+userInfo.getUserId());
            defaultCallback("login", 1, "{\"sessionid\":\""+sessionId+"\",\"accountid\":\""+userInfo.getUserId()+"\"}");
        }

        @Override
        public void loginFail(String error) {
            defaultCallback("login", 0, "");
        }
    };

    public static PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void payFinish() {
        }

        @Override
        public void payFail(String error) {
        }

    };
}
