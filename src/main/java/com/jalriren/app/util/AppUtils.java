/*
 * Static helpers that choose the app's language, decide whether ads are shown, and reach the ad
 * code and shop screen through reflection by class name. languageCode is the shared state:
 * setLocale or applyLocale writes it, isChinese reads it, and shouldShowAds and the address
 * parsing in MapUtils depend on that answer. Each ad helper looks up AdUtil.getInstance, invokes
 * it with a null target as a static method, then calls one method on the object it returns. Any
 * exception is caught, so a missing class or method makes a helper return false, null or nothing
 * instead of throwing.
 */
package com.jalriren.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalriren.app.CommonApp;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 应用内工具类
 */
public class AppUtils {

    /** 当前语言代码 */
    public static String languageCode;

    /**
     * 是否显示广告
     */
    public static boolean shouldShowAds() {
        // Example: a build without "mito" whose languageCode is "en", on a device where Play
        // services report SUCCESS, shows ads; the same device with languageCode "zh" does not.
        return isMitoBuild() || (!isChinese() && isPlayServicesAvailable(CommonApp.app));
    }

    /**
     * 判断包名是否含有指定标识
     */
    public static boolean isMitoBuild() {
        // Lowercases a fixed package string and searches it for "mito"; no runtime value enters
        // the result.
        return "com.jalriren.app".toLowerCase().contains("mito");
    }

    /**
     * 设置语言区域
     */
    public static void setLocale(Context context, Locale locale) {
        // In a "mito" build any locale other than English is replaced by English and pushed into
        // the resources; English, and every locale in other builds, only sets languageCode and
        // leaves the configuration untouched.
        if (isMitoBuild() && !Locale.ENGLISH.equals(locale)) {
            applyLocale(context, Locale.ENGLISH);
        } else {
            languageCode = locale.getLanguage();
        }
    }

    /**
     * 加载开屏广告
     */
    public static void showOpenAd(ViewGroup viewGroup) {
        // A null container returns before any class lookup.
        if (null == viewGroup) return;

        // 加载广告（反射形式）
        try {
            Class<?> cls = Class.forName("com.jalriren.app.util.AdUtil");

            // 获取实例对象
            Method m = cls.getMethod("getInstance");
            // Invoking with a null target works only for a static method; an instance method would
            // throw, and the catch below logs it.
            Object obj = m.invoke(null, new Object[]{});

            // 加载广告
            m = cls.getMethod("showOpenAppAd", ViewGroup.class);
            m.invoke(obj, viewGroup);
        } catch (Exception e) {
            Logger2.error("广告：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告
     */
    public static boolean initAds(Context context) {
        try {
            // 类加载器
            Class<?> cls = Class.forName("com.jalriren.app.util.AdUtil");

            // 获取实例对象
            Method m = cls.getMethod("getInstance");
            Object obj = m.invoke(null, new Object[]{});

            // 初始化广告
            m = cls.getMethod("initInfoStream", Context.class);
            Object result = m.invoke(obj, context);
            // Any return that is not a Boolean, including null, counts as false.
            return result instanceof Boolean ? (boolean)result : false;
        } catch (Exception e) {
            Logger2.error("广告：" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否为商店Fragment
     */
    public static boolean isShopFragment(Fragment fragment) {
        // Compares the exact class name, so a subclass of ShopFragment does not match.
        return fragment != null && TextUtils.equals(fragment.getClass().getName(), "com.jalriren.app.ui.activity.fragment.ShopFragment");
    }

    /**
     * 是否可以Fragment返回操作
     */
    public static boolean canFragmentGoBack(Fragment fragment) {
        if (isShopFragment(fragment)) {
            try {
                Class<?> cls = Class.forName("com.jalriren.app.ui.activity.fragment.ShopFragment");

                // 调用isCanBack
                Method m = cls.getMethod("isCanBack");
                Object result = m.invoke(fragment);
                // A reflection failure falls through to the final false, the same answer as for
                // any other fragment.
                return result instanceof Boolean ? (boolean)result : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 中文语言
     */
    public static boolean isChinese() {
        // Locale.CHINA.getLanguage() is "zh"; before setLocale or applyLocale has run,
        // languageCode is null and this returns false.
        return TextUtils.equals(languageCode, Locale.CHINA.getLanguage());
    }

    /**
     * 产生主页Fragment
     */
    public static Fragment createMainFragment() {
        try {
            boolean isMito = AppUtils.isMitoBuild();
            Class<?> cls;

            // isMito is tested first, so initAds runs only for other builds; a failed or false
            // init sends the user to the shop screen instead of the ad screen.
            if (!isMito && initAds(CommonApp.app)) {
                cls = Class.forName("com.jalriren.app.ui.activity.fragment.AdFragment");
            } else {
                cls = Class.forName("com.jalriren.app.ui.activity.fragment.ShopFragment");
            }

            // 通过空构造器创建实例
            return (Fragment) cls.newInstance();
        } catch (Exception e) {
            // newInstance needs a public no-argument constructor; its failure, like a missing
            // class, ends with null returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 恢复广告
     */
    public static void resumeAds() {
        try {
            Class<?> cls = Class.forName("com.jalriren.app.util.AdUtil");

            // 获取实例对象
            Method m = cls.getMethod("getInstance");
            Object obj = m.invoke(null, new Object[]{});

            // 恢复广告
            m = cls.getMethod("onResume");
            m.invoke(obj, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁广告
     */
    public static void destroyAd() {
        try {
            // 类加载器
            Class<?> cls = Class.forName("com.jalriren.app.util.AdUtil");

            // 获取实例对象
            Method m = cls.getMethod("getInstance");
            Object obj = m.invoke(null, new Object[]{});

            // 销毁广告
            m = cls.getMethod("destroyOpenAppAd");
            m.invoke(obj, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否安装了谷歌服务
     */
    public static boolean isPlayServicesAvailable(Context ctx) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Only SUCCESS counts; any other status, such as an update being required, returns false.
        return ConnectionResult.SUCCESS == availability.isGooglePlayServicesAvailable(ctx);
    }

    /**
     * 应用语言区域
     */
    private static void applyLocale(Context ctx, Locale locale) {
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // From Android N the locale is set through setLocale; older versions write the locale
        // field and, from API 17, also set the layout direction so right-to-left languages mirror
        // the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLayoutDirection(locale);
            }
        }
        // Pushes the changed configuration into these resources, so later string lookups through
        // them use the new locale.
        resources.updateConfiguration(config, metrics);

        // Set after the update, so isChinese matches the locale just applied.
        languageCode = locale.getLanguage();
    }
}
