package cn.yl.beijing.xijingid;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TIMESTAMP = "2022.02.08 17:22";
  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 10000;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fenvatec";
  public static final String ABN = "fenvatec";
  public static final String ABU = "https://oss-cn-beijing.aliyuncs.com";
  public static final String AVBN = "youlaiugc";
  public static final String AVBU = "https://oss-cn-shanghai.aliyuncs.com";

}
