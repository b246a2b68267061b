/*
 * Builds a device profile once at construction: ROM, model, Android ID, app label and version, a
 * persisted random UUID, a first-start flag and a local IPv4 address. It also sets up an SLS log
 * client and a dedicated handler thread, and starts an asynchronous gid lookup whose callback
 * fills deviceInfo.gid later. recordEvent stamps an event's time and posts an EventRunnable on
 * that thread after a delay. buildEventLog combines buildCommonParams with per-event fields into a
 * LogGroup, and buildCommonParams refreshes phone identifiers, network type and MAC on each call;
 * uploadLog sends such a group.
 */
package com.gh.accelerator.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.ClientConfig;
import com.aliyun.sls.android.sdk.Credentials;
import com.aliyun.sls.android.sdk.JsonRequest;
import com.aliyun.sls.android.sdk.LogConfig;
import com.aliyun.sls.android.sdk.LogService;
import com.aliyun.sls.android.sdk.SdkException;
import com.blankj.utilcode.util.NetworkUtils.NetworkType;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.gh.accelerator.NativeHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFactory {
  /**
   * First IPv4 address found by the constructor. It stays empty when INTERNET is not granted, when
   * none is found or when enumeration throws; buildEventLog then uses " no ip " as the source.
   */
  public String ip = "";
  public LogClient logClient;
  public DeviceInfo deviceInfo;
  public Handler handler;
  /**
   * Maps an event id to the clock time of its latest recordEvent call. Entries are only added or
   * overwritten here, never removed, so once an id is recorded isNotRecorded stays false for it.
   */
  public HashMap<Integer, Long> eventTimes = new HashMap<>();
  /**
   * Created lazily by getInstance.
   */
  public static EventFactory sInstance;

  public EventFactory() {
    deviceInfo = new DeviceInfo();
    deviceInfo.os = "android";

    // romVersion joins the enum constant name and its version with no separator; a null version
    // appends the literal text "null".
    RomType romType = RomDetector.detect(null);
    deviceInfo.manufacturer = romType.getManufacturer();
    String version = romType.version;
    deviceInfo.romVersion = romType.name() + (version == null ? "null" : version);
    String model = Build.MODEL;
    if (model == null) {
      model = "";
    }
    deviceInfo.model = model;
    deviceInfo.androidVersion = Build.VERSION.RELEASE;
    String androidId = Settings.Secure.getString(Utils.getApp().getContentResolver(), "android_id");
    // A null Android ID and one fixed value are both stored as an empty string.
    if ("9774d56d682e549c".equals(androidId) || androidId == null) {
      androidId = "";
    }
    deviceInfo.androidId = androidId;
    PackageManager pm = Utils.getApp().getPackageManager();
    String packageName = Utils.getApp().getPackageName();
    ApplicationInfo ai = Utils.getApp().getApplicationInfo();
    deviceInfo.packageName = packageName;
    deviceInfo.appName = ai.loadLabel(pm).toString();
    try {
      PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      deviceInfo.versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.warn(e.toString());
      e.printStackTrace();
      // Without package info the version is reported as "0.0.0".
      deviceInfo.versionName = "0.0.0";
    }
    deviceInfo.pluginVersion = "2.0.5";
    Prefs prefs = Prefs.get("UaccSettingPrefs");
    // The flag defaults to true and is written false right away, so only the first construction
    // for this app's data reports "true". The value captured before the write is the one reported.
    boolean firstStart = prefs.getBoolean("firstStart", true);
    if (firstStart) prefs.putBoolean("firstStart", false);
    deviceInfo.firstStart = Boolean.toString(firstStart);

    String uuid = prefs.getString("uuid", "");
    if (ZipUtils.isEmptyText(uuid)) {
      // Removing hyphens turns the 36-character UUID into 32 hex characters; the result is
      // persisted so later runs reuse it.
      uuid = UUID.randomUUID().toString().trim().replaceAll("[-]*", "");
      prefs.prefs.edit().putString("uuid", uuid).apply();
    }
    deviceInfo.uuid = uuid;

    if (PermissionUtils.isGranted(Manifest.permission.INTERNET)) {
      try {
        // Addresses of all active non-loopback interfaces; the first IPv4 one wins
        LinkedList<InetAddress> inetAddresses = new LinkedList<>();
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
          en.hasMoreElements(); ) {
          NetworkInterface intf = en.nextElement();
          if (intf.isUp() && !intf.isLoopback()) {
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
              enumIpAddr.hasMoreElements(); ) {
              // addFirst reverses the enumeration order, so the address enumerated last is checked
              // first by the loop below.
              inetAddresses.addFirst(enumIpAddr.nextElement());
            }
          }
        }
        for (InetAddress inetAddress : inetAddresses) {
          if (!inetAddress.isLoopbackAddress()) {
            String inetAddressStr = inetAddress.getHostAddress();
            // Text containing ':' is an IPv6 literal, so only IPv4 text is accepted; if none
            // qualifies, ip stays empty.
            if (inetAddressStr.indexOf(':') < 0) {
              ip = inetAddressStr;
              break;
            }
          }
        }
      } catch (SocketException ex) {
        ex.printStackTrace();
      }
    }

    // SLS SDK
    Credentials ac = new Credentials("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
    String LOG_DOMAN = "cn-qingdao.log.aliyuncs.com";
    LogConfig.debug = false;
    ClientConfig config = new ClientConfig();
    // Requests time out after 15 seconds, are retried up to 5 times, at most 2 run at once, and
    // both mobile and Wi-Fi are allowed.
    config.connectTimeout = 15 * 1000;
    config.socketTimeout = 15 * 1000;
    config.maxRetryTimes = 5;
    config.maxConcurrency = 2;
    config.loggingEnabled = true;
    config.networkPolicy = ClientConfig.NetworkPolicy.WWAN_OR_WIFI;

    logClient = new LogClient(Utils.getApp(), LOG_DOMAN, ac, config);
    LogService.getInstance().start();
    // Handler
    HandlerThread thread = new HandlerThread("StatisticsThread");
    thread.start();
    // Event runnables posted via recordEvent run on this background thread, not on the caller's
    // thread.
    handler = new UiHandler(this, thread.getLooper());
    // Load Gid
    if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      GidManager gidManager = GidManager.getInstance();
      gidManager.context = Utils.getApp();
      // The callback handler is set on the shared manager before the fetch task is queued.
      gidManager.callbackHandler = gidManager.new CallbackHandler();
      DialogCallback callback = new DialogCallback() {
        @Override public void onSuccess(String gid) {
          Log.info("gid = " + gid);
          // Events built before this callback completes carry the earlier gid value in their meta
          // JSON.
          deviceInfo.gid = gid;
        }

        @Override public void onFailure(String error) {
          Log.warn(error);
        }
      };
      gidManager.executor.execute(new GidFetchTask(gidManager, callback));
    }
  }

  /**
   * Maps an event id to its "event" name plus extra fields on top of the common parameters; ids 0
   * and 9 add first_start, 1 adds mode and scale, 7 and 17 add a fixed "true". Any other id, for
   * example 12, falls to default and yields a log with common fields but no "event" key.
   */
  public static LogGroup buildEventLog(EventFactory ef, int event, String[] args)
    throws JSONException {
    // The topic is fixed and the source is the device IP or " no ip ".
    LogGroup logGroup = new LogGroup("sls android", TextUtils.isEmpty(ef.ip) ? " no ip " : ef.ip);
    LogItem logBuilder = ef.buildCommonParams();
    switch (event) {
      case 0:
        logBuilder.putContent("event", "plugin_activation");
        logBuilder.putContent("first_start", ef.deviceInfo.firstStart);
        break;
      case 9:
        logBuilder.putContent("event", "game_activation");
        logBuilder.putContent("first_start", ef.deviceInfo.firstStart);
        break;
      case 1:
        logBuilder.putContent("event", "plugin_speedup");
        logBuilder.putContent("mode", String.valueOf(NativeHelper.getInstance().getAccMode()));
        // Reports the scale currently applied by MotionController as text.
        logBuilder.putContent("speed_multiple",
          String.valueOf(MotionController.Holder.INSTANCE.appliedScale));
        break;
      case 2:
        logBuilder.putContent("event", "plugin_check_alive");
        break;
      case 3:
        logBuilder.putContent("event", "plugin_check_alive_1m");
        break;
      case 4:
        logBuilder.putContent("event", "plugin_check_alive_2m");
        break;
      case 5:
        logBuilder.putContent("event", "plugin_check_alive_3m");
        break;
      case 6:
        logBuilder.putContent("event", "plugin_check_alive_4m");
        break;
      case 7:
        logBuilder.putContent("event", "floating_window");
        logBuilder.putContent("display_floating_window", "true");
        break;
      case 8:
        logBuilder.putContent("event", "click_floating_window");
        break;
      case 16:
        logBuilder.putContent("event", "game_exit");
        break;
      case 17:
        logBuilder.putContent("event", "native_hooked_status");
        logBuilder.putContent("status", "true");
        break;
      default:
    }
    logGroup.logs.add(logBuilder);
    return logGroup;
  }

  /**
   * Sends one LogGroup to the fixed project and logstore. The failure callback only logs the
   * message, and success is ignored.
   */
  public final void uploadLog(LogGroup logGroup) {
    JsonRequest request =
      new JsonRequest("plugin-statistics", "universal_accelerator", logGroup);

    Callback<JsonRequest, CastValue> callback = new Callback<JsonRequest, CastValue>() {

      @Override public void onFailure(JsonRequest req, SdkException ex) {
        Log.warn("Upload Log onFailure, exception ==> " + ex.getMessage());
      }

      @Override public void onSuccess(JsonRequest req, CastValue response) {
      }
    };
    // The callback is stored under this request before send is called, so the entry already exists
    // when the request goes out.
    logClient.listeners.put(request, callback);
    logClient.client.send(request, logClient.listener);
  }

  /**
   * Recomputes deviceId, imei, network and mac on every call and writes them into the shared
   * deviceInfo. It then serializes 13 profile fields as a JSON string under "meta" and adds game
   * name, package and a seconds timestamp.
   */
  public LogItem buildCommonParams() throws JSONException {
    LogItem builder = new LogItem();
    JSONObject json = new JSONObject();

    DeviceInfo di = deviceInfo;
    // Without READ_PHONE_STATE, both deviceId and imei become empty strings.
    if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String deviceIdStr = "";
        TelephonyManager telephonyManager = ZipUtils.getTelephonyManager();
        // Fallback order is getDeviceId, then getImei on API 26 and later, then getMeid, and
        // finally an empty string; Android 10 and later always get an empty deviceId.
        deviceIdStr = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceIdStr)) {
          if (sdkVersion >= Build.VERSION_CODES.O) {
            deviceIdStr = telephonyManager.getImei();
            if (TextUtils.isEmpty(deviceIdStr)) {
              deviceIdStr = telephonyManager.getMeid();
              if (TextUtils.isEmpty(deviceIdStr)) {
                deviceIdStr = "";
              }
            }
          } else {
            deviceIdStr = "";
          }
        }
        di.deviceId = deviceIdStr;
      } else {
        di.deviceId = "";
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        TelephonyManager telephonyManager = ZipUtils.getTelephonyManager();
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 26 and later, the IMEIs of slots 0 and 1 are merged by combineImei.
        if (sdkVersion >= Build.VERSION_CODES.O) {
          String imei0 = telephonyManager.getImei(0);
          String imei1 = telephonyManager.getImei(1);
          di.imei = ZipUtils.combineImei(imei0, imei1);
        } else if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) { // below 21
          String deviceId = telephonyManager.getDeviceId();
          // Below API 21, only a device id of at least 15 characters is kept; for example a
          // 14-character value becomes "".
          if (deviceId == null || deviceId.length() < 15) {
            deviceId = "";
          }
          di.imei = deviceId;
        } else {
          // From API 21 to 25, the radio property is read first via reflection; get is static, so
          // passing the Class as the receiver is ignored.
          String devIDShort = "";
          try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Any reflection failure leaves devIDShort empty, which selects the telephony
            // fallback.
            devIDShort = (String) (get.invoke(c, "ril.gsm.imei", ""));
          } catch (Exception e) {
            // Property unavailable; fall back to the telephony manager below
          }
          if (!TextUtils.isEmpty(devIDShort)) {
            String[] imeiArray = devIDShort.split(",");
            // Exactly two comma-separated parts are combined; any other count keeps only the first
            // part, so "A,B,C" yields "A" and "A" yields "A".
            if (imeiArray.length != 2) {
              di.imei = imeiArray[0];
            } else {
              String imei0 = imeiArray[0];
              String imei1 = imeiArray[1];
              di.imei = ZipUtils.combineImei(imei0, imei1);
            }
          } else {
            String imei0 = telephonyManager.getDeviceId();
            String imei1;
            try {
              //noinspection JavaReflectionMemberAccess
              Method method =
                telephonyManager.getClass().getMethod("getDeviceId", int.class);
              // Slot 1 is read through a reflective getDeviceId(int); any reflection failure
              // leaves it empty.
              imei1 = (String) method.invoke(telephonyManager, 1);
            } catch (NoSuchMethodException e) {
              e.printStackTrace();
              imei1 = "";
            } catch (IllegalAccessException e) {
              e.printStackTrace();
              imei1 = "";
            } catch (InvocationTargetException e) {
              e.printStackTrace();
              imei1 = "";
            }
            // Values shorter than 15 characters are cleared, while null values pass unchanged to
            // combineImei.
            if (imei0 != null && imei0.length() < 15) imei0 = "";
            if (imei1 != null && imei1.length() < 15) imei1 = "";
            di.imei = ZipUtils.combineImei(imei0, imei1);
          }
        }
      } else {
        di.imei = "";
      }
    } else {
      di.deviceId = "";
      di.imei = "";
    }
    String network = "";
    if (PermissionUtils.isGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
      ConnectivityManager connectivityManager =
        (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ethernetInfo;
      NetworkInfo.State state;
      // Ethernet that is connected or connecting is reported ahead of the active network.
      boolean ethernetConnected = connectivityManager != null
        && (ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)) != null
        && (state = ethernetInfo.getState()) != null
        && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING);
      NetworkType networkTypeNew;
      if (ethernetConnected) {
        networkTypeNew = NetworkType.NETWORK_ETHERNET;
      } else {
        // Only reached when ethernet is neither connected nor connecting.
        ConnectivityManager activeManager =
          (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        if (activeManager == null) {
          info = null;
        } else {
          info = activeManager.getActiveNetworkInfo();
        }
        if (info != null && info.isAvailable()) {
          // No available active network maps to NETWORK_NO.
          if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkTypeNew = NetworkType.NETWORK_WIFI;
          } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile network: classify by telephony subtype
            switch (info.getSubtype()) {
              case TelephonyManager.NETWORK_TYPE_GPRS:
              case TelephonyManager.NETWORK_TYPE_EDGE:
              case TelephonyManager.NETWORK_TYPE_CDMA:
              case TelephonyManager.NETWORK_TYPE_1xRTT:
              case TelephonyManager.NETWORK_TYPE_IDEN:
              case TelephonyManager.NETWORK_TYPE_GSM:
                networkTypeNew = NetworkType.NETWORK_2G;
                break;
              case TelephonyManager.NETWORK_TYPE_UMTS:
              case TelephonyManager.NETWORK_TYPE_EVDO_0:
              case TelephonyManager.NETWORK_TYPE_EVDO_A:
              case TelephonyManager.NETWORK_TYPE_HSDPA:
              case TelephonyManager.NETWORK_TYPE_HSUPA:
              case TelephonyManager.NETWORK_TYPE_HSPA:
              case TelephonyManager.NETWORK_TYPE_EVDO_B:
              case TelephonyManager.NETWORK_TYPE_EHRPD:
              case TelephonyManager.NETWORK_TYPE_HSPAP:
              case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                networkTypeNew = NetworkType.NETWORK_3G;
                break;
              case TelephonyManager.NETWORK_TYPE_LTE:
              case TelephonyManager.NETWORK_TYPE_IWLAN:
                networkTypeNew = NetworkType.NETWORK_4G;
                break;
              default:
                // For subtypes the switch does not list, the subtype name decides: TD-SCDMA, WCDMA
                // or CDMA2000, compared case-insensitively, count as 3G, and anything else is
                // UNKNOWN.
                String subtypeName = info.getSubtypeName();
                if (!subtypeName.equalsIgnoreCase("TD-SCDMA")
                  && !subtypeName.equalsIgnoreCase("WCDMA")
                  && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                  networkTypeNew = NetworkType.NETWORK_UNKNOWN;
                  break;
                }
                networkTypeNew = NetworkType.NETWORK_3G;
                break;
            }
          } else {
            networkTypeNew = NetworkType.NETWORK_UNKNOWN;
          }
        } else {
          networkTypeNew = NetworkType.NETWORK_NO;
        }
      }
      // Converts the classified type to the upload label; without ACCESS_NETWORK_STATE the label
      // is "UNKNOWN".
      switch (networkTypeNew) {
        case NETWORK_ETHERNET:
          network = "ETHERNET";
          break;
        case NETWORK_WIFI:
          network = "WIFI";
          break;
        case NETWORK_4G:
          network = "4G";
          break;
        case NETWORK_3G:
          network = "3G";
          break;
        case NETWORK_2G:
          network = "2G";
          break;
        case NETWORK_UNKNOWN:
          network = "UNKNOWN";
          break;
        case NETWORK_NO:
          network = "NO";
          break;
      }
    } else {
      network = "UNKNOWN";
    }
    di.network = network;
    if (PermissionUtils.isGranted(Manifest.permission.INTERNET) && PermissionUtils.isGranted(
      Manifest.permission.ACCESS_WIFI_STATE)) {
      String macAddress = ZipUtils.getMacAddress((String[]) null);
      // When the first event finds no MAC and Wi-Fi is off, Wi-Fi is briefly switched on, the MAC
      // is read again, and Wi-Fi is switched off.
      if (macAddress.equals("") && di.mac == null) {
        WifiManager wifiManager =
          (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
          ZipUtils.setWifiEnabled(true);
          macAddress = ZipUtils.getMacAddress((String[]) null);
          ZipUtils.setWifiEnabled(false);
        }
      }

      // An empty result is stored as "", which is not null, so later calls skip the Wi-Fi toggle.
      di.mac = macAddress;
    } else {
      di.mac = "";
    }

    json.put("plugin_version", di.pluginVersion);
    json.put("manufacturer", di.manufacturer);
    json.put("android_version", di.androidVersion);
    json.put("android_id", di.androidId);
    json.put("gid", di.gid);
    json.put("model", di.model);
    json.put("rom", di.romVersion);
    json.put("os", di.os);
    json.put("network", di.network);
    json.put("mac", di.mac);
    json.put("imei", di.imei);
    json.put("device_id", di.deviceId);
    json.put("uuid", di.uuid);
    // The profile goes in as a single JSON string field, not as separate log keys.
    builder.putContent("meta", json.toString());
    builder.putContent("game_name", deviceInfo.appName);
    builder.putContent("game_package", deviceInfo.packageName);
    // Milliseconds are divided by 1000 and narrowed to int, so 12345678 ms becomes "12345".
    builder.putContent("timestamp",
      String.valueOf(
        Long.valueOf(UnscaleTimeUtils.getInstance().getCurrentTime() / 1000).intValue()));

    return builder;
  }

  public void recordEvent(int eventId, int delay) {
    // The time is stored when the event is scheduled, not when the runnable runs. Repeating an id
    // overwrites its time and posts another runnable.
    eventTimes.put(eventId, UnscaleTimeUtils.getInstance().getCurrentTime());
    // The delay is in milliseconds, and each event is posted with an empty argument array.
    handler.postDelayed(new EventRunnable(this, eventId, new String[] {}), delay);
  }

  /**
   * The first call runs the whole constructor on the calling thread, including interface
   * enumeration, SLS setup and the gid fetch.
   */
  public static EventFactory getInstance() {
    if (sInstance == null) {
      sInstance = new EventFactory();
    }
    return sInstance;
  }

  /**
   * True only if recordEvent has never been called for this id on this instance.
   */
  public boolean isNotRecorded(int eventId) {
    return !eventTimes.containsKey(eventId);
  }
}
