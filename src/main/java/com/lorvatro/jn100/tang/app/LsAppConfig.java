/*
 * Holds app-wide constants and mutable static settings, and resolves the API server and web base
 * addresses from appState, which picks one of several environments.
 */
package com.lorvatro.jn100.tang.app;

public class LsAppConfig {
  public final static boolean DeBug = false;// 开发的时候调试用，其它时候改为false
  public final static boolean EMCError = false;
  public final static boolean TestEMC = false;
  public static final String APP_ROOT_FOLDER = "lorvatroTang";// app在启动储存子卡的根目录
  /**
   * Read on every getServicerAddress call; values other than 0, 1 and 2 fall to the default
   * branch.
   */
  public static int appState = 2;// 0为厦ii网络：1为项目部，2为正式环境
  public final static boolean showDebug = false;
  public static String LOG_FILE = "tang_log.txt";
  /**
   * Both stay zero unless code outside this class assigns them.
   */
  public static int    SCREEN_WIDTH  = 0;
  public static int    SCREEN_HEIGHT = 0;
  public static       String URL_FEEDBACK  = "http://203.0.113.1:8001/feedback";
  public static       String URL_AGREEMENT = "http://203.0.113.1:8001/Agreement";
  public static       String URL_ABOUTUS   = "http://203.0.113.1:8001/aboutUs";


  public static String getServicerAddress() {
    // An empty string selects the API server address.
    return getServicerAddress("");
  }

  public static String getServicerAddress(String str) {
    String serverAddress;
    String addressWeb = "";

    switch (appState) {
      case 0://厦门测试网络
        serverAddress = "http://192.168.100.161:8000";
        addressWeb = "http://192.168.100.95:8080/lswap/";
        break;
      case 1://项目部
        serverAddress = "http://192.168.100.95:8080";
        addressWeb = "http://192.168.100.95:8080/lswap/";
        break;
      case 2://正式
        // Only this branch reads the system property tang.server, and it falls back to the
        // built-in default when the property is unset.
        serverAddress = System.getProperty("tang.server", "http://api.example");// 可由系统属性tang.server指向本机的服务
        addressWeb = "http://203.0.113.2/lswap/";
        break;
      default:
        serverAddress = "http://192.168.100.191:8080";
        addressWeb = "http://192.168.100.191:8080/lswap/";
        break;
    }
    // Only the exact string "web" returns the web address; any other string returns the server
    // address, and a null argument throws NullPointerException.
    if (str.equals("web")) {
      return addressWeb;
    }
    return serverAddress;
  }
}
