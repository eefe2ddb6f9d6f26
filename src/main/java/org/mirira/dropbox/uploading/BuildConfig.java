package org.mirira.dropbox.uploading;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.mirira.dropbox.uploading";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.10";
  public static final String BCC_EMAIL_FOUR = "user1@mail.example";
  public static final String BCC_EMAIL_THREE = "user3@company.example";
  public static final String BCC_EMAIL_TWO = "user2@company.example";
  public static final String CC_EMAIL = "design@company.example";
  public static final String CC_EMAIL1 = "user2@company.example";
  public static final String CC_EMAIL2 = "user1@mail.example";
  public static final String EMAIL_ID = "support@company.example";
  public static final String EMAIL_PASSWORD = "YOUR_EMAIL_PASSWORD";
  public static final String UPLOAD_FAILED_RECEIVER_EMAIL_ID = "user2@company.example";
  public static final String ATTACHMENT_EMAIL_ID = "design@company.example";
  public static final String BCC_EMAIL_ONE = "design@company.example";
  public static final String EMAIL_SUBJECT = "DemoTeam Design Service Request";
}
