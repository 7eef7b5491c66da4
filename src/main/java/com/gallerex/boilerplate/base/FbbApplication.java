/*
 * Application class that sets up process-wide state at start and exposes it through static fields
 * and getters. onCreate stores the application context, installs a crash handler that records the
 * exception and exits, and posts any exception saved by an earlier run. It then fills device
 * details (API-level flags, screen metrics, total RAM and a performance tier derived from it) and
 * starts user registration and app-version sync with listeners that only log. attachBaseContext
 * installs MultiDex before onCreate. AppVersionType maps each app variant to an API identifier key
 * and header. Other static helpers track a profile-cache flag with a synced-at time in shared
 * preferences and hold pending update details.
 */
package com.gallerex.boilerplate.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gallerex.boilerplate.media.FileIconLoader;
import com.gallerex.boilerplate.utils.ExceptionManager;
import com.gallerex.boilerplate.utils.FbbUtils;
import com.gallerex.boilerplate.utils.UserRegistrationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FbbApplication extends Application {

	  private static final String APP_ID = "Sticker_Maker_SS_Textickers";
	  private static final String BASE_64_ENCODED_PUBLIC_KEY = "";

	/**
	 * Null until initializeDeviceDetails reaches the tier choice.
	 */
	public static PhonePerformanceType currentPhonePerformanceType;

	/**
	 * Set in onCreate; null before then, which makes getDeviceScreenInfo throw if called earlier.
	 */
	private static Context sharedApplicationContext;
	public static DisplayMetrics deviceScreenInfo;
    public static boolean isAndroidJellyBean4_3OrGreater = false;
	public static boolean isAndroidLollipop5_0OrGreater = false;
	/**
	 * Total RAM in MB; stays 512 if initializeDeviceDetails fails before the memory query.
	 */
	public static int amountOfRam = 512;
	/**
	 * Set to false by initializeDeviceDetails on devices below KitKat.
	 */
	public static boolean isMlTtFontsSupportedByDevice = true;
	public static boolean isAndroidNougat7_0OrGreater = false;

	/**
	 * Held in memory only, so it is false again after a process restart while the stored synced-at
	 * time survives.
	 */
	static boolean isLatestProfileDataInCache = false;

	/**
	 * Shared-preferences key for the time of the last profile-data sync.
	 */
	private static String LATEST_PROFILE_DATA_LAST_SYNCED_AT = "LATEST_PROFILE_DATA_LAST_SYNCED_AT";

    public static AppVersionType getAppVersionType(){
      return AppVersionType.SS_LOVE;
    }

    public enum PhonePerformanceType {
        NORMAL,GOOD,VERY_GOOD,EXCELLENT,DOUBLE_EXCELLENT
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static boolean isRrmVersion() { return false; }


	public static boolean shallShowRemoveAdsButtonIfNeeded() {
		return false;
	}

    public static String getBase64EncodedPublicKey() { return BASE_64_ENCODED_PUBLIC_KEY; }
    public static boolean isEnglishBasedVersionOnly() { return true;}

	public static  PhonePerformanceType getCurrentPhonePerformanceType(){
        return currentPhonePerformanceType;
    }

	public static  Context getSharedApplicationContext(){
        return sharedApplicationContext;
    }
	/**
	 * Reads the metrics lazily if initializeDeviceDetails has not set them yet.
	 */
	public static  DisplayMetrics getDeviceScreenInfo(){
        if(deviceScreenInfo == null){
            deviceScreenInfo = sharedApplicationContext.getResources().getDisplayMetrics();
        }
        return deviceScreenInfo;
    }

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored first because the crash handler and the helpers below read it.
		sharedApplicationContext = getApplicationContext();


		FbbUtils.log("============ " + getAppId() + " Started "+ "====  (" + isRrmVersion() + ")  ============= ");

		// Applies to every thread. After logging it calls System.exit(0), so the previous default
		// handler is never called and the process ends with status 0.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					log("onUncaughtException in thread : \n" + ex + " \n\n :: \n\n" + ex.getMessage());
					ExceptionManager.setLatestUnCaughtExceptionDetails(getApplicationContext(), ex, thread.getName());

					// Reads back the details just saved so the text log holds them as JSON
					// indented by 4. If nothing was saved, the plain stack trace is logged; if the
					// saved text is not valid JSON, nothing is written.
					String exceptionJsonStr = FbbUtils.getStringFromSharedPreferences(sharedApplicationContext, ExceptionManager.LAST_EXCEPTION_SHARED_PREFS, null);
					if (!TextUtils.isEmpty(exceptionJsonStr)) {
						try {
							FbbUtils.logToTextFile("MyApplication", "onUncaughtException :" + ex + " |\n\n\n| " + new JSONObject(exceptionJsonStr).toString(4));
						} catch (JSONException ignored) {
						}
					} else {
						FbbUtils.logToTextFile("MyApplication", "onUncaughtException :" + ex + " |\n\n\n| " + Log.getStackTraceString(ex));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				System.exit(0);
			}
		});

		try {
			// Kept in its own try so a failed post does not stop the rest of startup.
			ExceptionManager.postLastSavedExceptionToServerAndClear(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			initializeDeviceDetails();
            FileIconLoader.initialize(sharedApplicationContext);

		} catch (Exception e) {
            e.printStackTrace();
			ExceptionManager.processCaughtException(sharedApplicationContext, e, "At initialize fbb application");
		}

		// Both callbacks only log the outcome, so startup never waits on or reacts to the result.
		UserRegistrationManager.getInstance(sharedApplicationContext).registerUserIfNotYetRegistered(new UserRegistrationManager.RegisterUserListener() {
            @Override
            public void onUserRegistrationSuccessful() {
                log("registerUserIfNotYetRegistered onUserRegistrationSuccessful");
            }

            @Override
            public void onUserRegistrationFailed(String errorMessage) {
                log("registerUserIfNotYetRegistered onUserRegistrationFailed : " + errorMessage);
            }
        });
		UserRegistrationManager.getInstance(sharedApplicationContext).checkAndSyncCurrentAppVersionWithServer(new UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener() {
          @Override
          public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
              log("checkAndSyncCurrentAppVersionWithServer onUpdateUserRegistrationCurrentAppVersionSuccessful");
          }

          @Override
          public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMessage) {
              log("checkAndSyncCurrentAppVersionWithServer onUpdateUserRegistrationCurrentAppVersionFailed : " + errorMessage);
          }
      });

		initializeFacebookSdk();
	}

  /**
   * App variants; getAppVersionType returns SS_LOVE for this build.
   */
  public enum AppVersionType {
	  GLOBAL,
	  MALAYALAM,
	  SNEHA,
	  YATHI,
	  WASTICKERAPPS_CREATOR,
	  CUSTOM_STICKER_APPS,
	  CUSTOM_STICKER_APPS_2,

	  CREAR_STICKERS_PARA_WHATSAPP,
	  ACHU,
	  SS_LOVE,
	  SS_PHOTO_STICKER,
	  SS_TEXT_STICKER,
	  SS_COUPLE,
	  SS_FUNNY_STICKER,
	  SS_Cartoon,
	  SS_Studio_Sticker,
	  SS_Cute,
	  SS_Meme_Stickers,
	  SS_Islamic,
	  SS_PicStickers,
	  SS_Textickers,
	  ;


	  /**
	   * Each constant has its own key except CUSTOM_STICKER_APPS, which maps to null. The null
	   * after the switch is reached only by a constant with no case, and callers cannot tell it
	   * apart from CUSTOM_STICKER_APPS.
	   */
	  public String getApiIdentifierKey() {
		  switch (this) {
			  case GLOBAL:
				  return "_isGlobalVersion";
			  case MALAYALAM:
				  return "_isMalayalamVersion";
			  case CUSTOM_STICKER_APPS:
				  return null;
			  case CUSTOM_STICKER_APPS_2:
                  return "_isCustomStickerApps2Version";
              case SNEHA:
				  return "_isSnehaVersion";
			  case YATHI:
				  return "_isYathiVersion";
			  case WASTICKERAPPS_CREATOR:
				  return "_isWAStickerAppsCreatorVersion";
			  case ACHU:
				  return "_isAchuVersion";
			  case CREAR_STICKERS_PARA_WHATSAPP:
				  return "_isCrearStickerParaWhatsAppVersion";
			  case SS_LOVE:
				  return "_isSsLoveVersion";
			  case SS_PHOTO_STICKER:
				  return "_IsSsPhotoVersion";
			  case SS_TEXT_STICKER:
				  return "_IsSsTextVersion";
			  case SS_COUPLE:
				  return "_IsSsCoupleVersion";
			  case SS_FUNNY_STICKER:
				  return "_IsSsFunnyVersion";
			  case SS_Cartoon:
				  return "IsSsCartoon";
			  case SS_Studio_Sticker:
				  return "_IsSsStudioSticker";
			  case SS_Cute:
				  return "_IsSsCute";
			  case SS_Meme_Stickers:
				  return "IsSsMemeStickers";
			  case SS_Islamic:
				  return "_IsSsIslamic";
			  case SS_PicStickers:
				  return "_IsSsPicStickers";
			  case SS_Textickers:
				  return "_IsSsTextickers";
		  }

		  return null;
	  }

	  /**
	   * Same coverage as getApiIdentifierKey: null for CUSTOM_STICKER_APPS and for any constant
	   * without a case.
	   */
	  public String getApiIdentifierHeader() {
		  switch (this) {
			  case GLOBAL:
				  return "X-Is-Global-Version";
			  case MALAYALAM:
				  return "X-Is-Malayalam-Version";
			  case CUSTOM_STICKER_APPS:
				  return null;
			case CUSTOM_STICKER_APPS_2:
				return "X-Is-CustomStickerApps-2-Version";
			  case SNEHA:
				  return "X-Is-Sneha-Version";
              case ACHU:
				  return "X-Is-Achu-Version";
			  case YATHI:
				  return "X-Is-Yathi-Version";
			  case WASTICKERAPPS_CREATOR:
				  return "X-Is-WAStickerAppsCreator-Version";
			  case CREAR_STICKERS_PARA_WHATSAPP:
				  return "X-Is-CrearStickerParaWhatsApp-Version";
			  case SS_LOVE:
				  return "X-Is-SS-Love-Version";
			  case SS_PHOTO_STICKER:
				  return "X-Is-SS-Photo-Version";
			  case SS_TEXT_STICKER:
				  return "X-Is-SS-Text-Version";
			  case SS_COUPLE:
				  return "X-Is-SS-Couple-Version";
			  case SS_FUNNY_STICKER:
				  return "X-Is-SS-Funny-Version";
			  case SS_Cartoon:
				  return "X-Is-SS-Cartoon-Version";
			  case SS_Studio_Sticker:
				  return "X-Is-SS-Studio-Version";
			  case SS_Cute:
				  return "X-Is-SS-Cute";
			  case SS_Meme_Stickers:
				  return "X-Is-SS-MemeStickers-Version";
			  case SS_Islamic:
				  return "X-Is-SS-Islamic";
			  case SS_PicStickers:
				  return "X-Is-SS-PicStickers-Version";
			  case SS_Textickers:
				  return "X-Is-SS-Textickers-Version";
		  }

		  return null;
	  }
  }

	private void initializeFacebookSdk(){
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so that classes in secondary dex files can be loaded
		// before onCreate runs.
		MultiDex.install(this);
	}

  /**
   * Any exception is reported and ends the method. Fields set before the failure keep their new
   * values and later ones keep their defaults.
   */
  protected void initializeDeviceDetails(){
      try {
		  isAndroidJellyBean4_3OrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
          ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
          ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
          actManager.getMemoryInfo(memInfo);
		  deviceScreenInfo = sharedApplicationContext.getResources().getDisplayMetrics();

          // Total RAM in MB
          amountOfRam = (int) (memInfo.totalMem / 1024 / 1024);

		  isAndroidJellyBean4_3OrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
		  isAndroidLollipop5_0OrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		  isAndroidNougat7_0OrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;


		  // Thresholds in MB, checked from the highest down. For example, 2000 MB gives EXCELLENT.
		  // Below 1300, any Lollipop or later device is GOOD whatever its RAM, while older devices
		  // need more than 760: 700 MB on KitKat gives NORMAL.
		  if(amountOfRam >= 2400) {
			  currentPhonePerformanceType = PhonePerformanceType.DOUBLE_EXCELLENT;
          }else if(amountOfRam >= 1800) {
			  currentPhonePerformanceType = PhonePerformanceType.EXCELLENT;
          }else if(amountOfRam >= 1300) {
			  currentPhonePerformanceType = PhonePerformanceType.VERY_GOOD;
		  }else if(isAndroidLollipop5_0OrGreater || amountOfRam > 760) {
			  currentPhonePerformanceType = PhonePerformanceType.GOOD;
		  }else {
			  currentPhonePerformanceType = PhonePerformanceType.NORMAL;
          }

		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			  isMlTtFontsSupportedByDevice = true;
		  }else {
			  isMlTtFontsSupportedByDevice = false;
		  }
      }catch (Exception e){
          ExceptionManager.processCaughtException(sharedApplicationContext,e ,"In app oncreate initi dev details");
      }
  }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static void log(String data) {
		FbbUtils.log(FbbApplication.class.getSimpleName(), data);
	}

	public static boolean arePermissionsAlreadyGranted(Context context) {
		// Below Marshmallow, permissions are granted at install time, so no runtime check is done.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			log("permission no need to ask");
			return true;
		} else {
			int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
			int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// Both read and write external-storage permissions must be granted; one alone returns
			// false.
			if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
				log("permission already greanted before");
				return true;
			} else {
				return false;
			}
		}
	}


	public static boolean isLatestProfileDataInCache() {
		return isLatestProfileDataInCache;
	}

	/**
	 * Sets the in-memory flag and stores the current timestamp under the synced-at key.
	 */
	public static void setAsLatestProfileDataCacheAvailable(Context context) {
		isLatestProfileDataInCache = true;
		FbbUtils.saveToSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, FbbUtils.getCurrentTimestamp());
	}
	/**
	 * Resets only the stored time to 0; the in-memory flag is left as it is.
	 */
	public static void resetSyncLatestProfileDataTimeout(Context context) {
		FbbUtils.saveToSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, 0);
	}
	/**
	 * Returns 0 both after a reset and when no sync time was ever saved.
	 */
	public static long getLatestProfileDataLastSyncedAt(Context context) {
		return FbbUtils.getLongFromSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, 0L);
	}
	/**
	 * Clears only the in-memory flag; the stored sync time is kept.
	 */
	public static void setAsLatestProfileDataCacheExpired() {
		isLatestProfileDataInCache = false;
	}


	/**
	 * Holds update details only while they report a version change; null otherwise.
	 */
	static JSONObject newUpdateAvailableAppVersionDetails = null;

	/**
	 * A null argument, or one whose hasVersionChanged is missing or false, clears the stored
	 * details. If hasVersionChanged is present but not a boolean, getBoolean throws JSONException
	 * and the previous value stays.
	 */
	public static void setNewUpdateAvailableForAppDetails(JSONObject newUpdateAvailableForAppDetails) {

		try {
			if(newUpdateAvailableForAppDetails != null && newUpdateAvailableForAppDetails.has("hasVersionChanged")
					&& newUpdateAvailableForAppDetails.getBoolean("hasVersionChanged")
					) {
				FbbApplication.newUpdateAvailableAppVersionDetails = newUpdateAvailableForAppDetails;
			}else{
				FbbApplication.newUpdateAvailableAppVersionDetails = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getNewUpdateAvailableForAppDetails() {
		return newUpdateAvailableAppVersionDetails;
}
}
