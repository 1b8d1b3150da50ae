/*
 * Holds app-wide static settings: server addresses, coin costs, a welcome text, two parallel
 * province-name arrays, and helpers over the default SharedPreferences. Each endpoint URL is built
 * once, during class initialization, by joining server_base, the server path segment and a script
 * name. The load helpers each read one key and return a fixed default when it is absent. save and
 * saveLong write to the same store those helpers read, so a value must be written with the same
 * type its loader expects.
 */
package com.valretia.chatjim;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config {

    public static String email = "support@mail.example";
    public static String email_title = "چت جیم نسخه ۲۰";


    // Each address reads a Java system property first (chatjim.socket, chatjim.server,
    // chatjim.get_url, chatjim.upload), so a run here can point the app at a server on this
    // machine; on a device none is set and the addresses below are used.
    public static String socketid = setting("socket", "http://203.0.113.10:4000");

    /**
     * Same address as the default returned by loadPicLink, so a missing profile picture and an
     * unset stored link resolve to the same image.
     */
    public static String unFindImage = "http://media.example/profilepic/p22.jpg";
    public static int clss=0;

    public static String fackNodeId = "112";

    public static int limit = 10;

    public static String insta="example_channel";

    public static String tel_id="example_channel";

    public static String version="20";

    public static String market="bazar";

    public static String pvUserId="";

    public static String pvNodeId="";

    /**
     * Both server_base and server must stay declared above the endpoint lines. A static
     * initializer that reads a later static field by its simple name will not compile.
     */
    public static String server_base = setting("server", "http://203.0.113.10/");

    public static String server = "app/";
    public static String folder = "chatgym";

    public static String test = server_base + server + "test.php";
    public static String registerByPassword = server_base + server + "register_by_password.php";
    public static String setForgotPassword = server_base + server + "set_forgot_password.php";
    public static String setCodeForgotPassword = server_base + server + "set_code_forgot_password.php";
    public static String setNewPassword = server_base + server + "set_new_password.php";
    public static String getGuest = server_base + server + "get_guest.php";
    public static String set_info = server_base + server + "set_info.php";
    public static String set_pic1 = server_base + server + "set_pic1.php";
    public static String setName = server_base + server + "set_name.php";
    public static String setToken = server_base + server + "set_token.php";
    public static String sendRate = server_base + server + "send_rate.php";
    public static String getNearBy = server_base + server + "get_near_by.php";
    public static String send_exseption = server_base + server + "send_exseption.php";
    public static String checkShop = server_base + server + "check_shop.php";
    public static String sendFirstDircet = server_base + server + "send_first_direct2.php";
    public static String getLastPremiumUser = server_base + server + "get_last_premium_user.php";
    public static String getLastPremiumUserMyCity = server_base + server + "get_last_premium_user_my_city.php";
    public static String getConvertInfo = server_base + server + "get_convert_info.php";
    public static String setConvertInfo = server_base + server + "set_convert_info.php";
    public static String getPrice = server_base + server + "get_price.php";
    public static String buyEshterak = server_base + server + "buy_eshterak.php";
    public static String getPremiumInfo = server_base + server + "get_premium_info.php";
    public static String getFreeCoin = server_base + server + "get_free_coin.php";


    /**
     * Unlike the endpoints above, getUrl and upload hold complete addresses that do not depend on
     * server_base. Each one can be overridden on its own through its own property.
     */
    public static String getUrl = setting("get_url", "http://www.media.example/app/get_url.php");
    public static String upload = setting("upload", "http://media.example/app/upload_profile.php");

    /**
     * The property key is "chatjim." plus name, so setting("upload", x) reads chatjim.upload and
     * falls back to x. It runs during static initialization, so a property must be set before
     * Config is first used, or the default is kept.
     */
    public static String setting(String name, String address) {
        return System.getProperty("chatjim." + name, address);
    }

    /**
     * Coin costs are held as decimal strings; code that does arithmetic with them has to parse
     * them first.
     */
    public static String coinPremium = "0";
    public static String coinOnline = "2";
    public static String coinNearBy = "5";

    /**
     * The lines are joined with "\n", and the last line has no trailing newline.
     */
    public static String firstMessage = "سلام\n"
            + "کاربر عزیز به چت جیم خوش اومدی\n"
            + "تو چت جیم میتونی با چت کردنت امتیاز به دست بیاری و به زودی جایزه های زیادی رو برنده بشی\n"
            + "در صورت داشتن هر گونه سوال میتونید از همیجا سوالتون رو از ما بپرسید.";

    /**
     * This array is parallel to cityNames: both have 31 entries in the same order, and entries
     * ending in "..." are shortened forms. Indices 1, 12 and 13 share one short entry, and indices
     * 5 and 7 share another. A short name therefore cannot be mapped back to a single index, so
     * look up by index instead.
     */
    public static String[] shortCityNames = {"تهران", "خراسان...", "البرز", "فارس", "اصفهان",
            "آذربایجان...", "خوزستان", "آذربایجان...", "اردبیل", "ایلام", "بوشهر", "چهارمحال...",
            "خراسان...", "خراسان...", "زنجان", "سمنان",
            "سیستان...", "قزوین", "قم", "کردستان", "کرمان", "کرمانشاه",
            "کهگیلویه...", "گلستان", "گیلان", "لرستان", "مازندران",
            "مرکزی", "هرمزگان", "همدان", "یزد"};

    public static String[] cityNames = {"تهران", "خراسان رضوی", "البرز", "فارس", "اصفهان",
            "آذربایجان شرقی", "خوزستان", "آذربایجان غربی", "اردبیل", "ایلام", "بوشهر",
            "چهارمحال و بختیاری", "خراسان جنوبی", "خراسان شمالی", "زنجان", "سمنان",
            "سیستان و بلوچستان", "قزوین", "قم", "کردستان", "کرمان", "کرمانشاه",
            "کهگیلویه و بویراحمد", "گلستان", "گیلان", "لرستان", "مازندران",
            "مرکزی", "هرمزگان", "همدان", "یزد"};

    /**
     * commit writes synchronously, so the value is stored when save returns. The value is a
     * String, so it must be read back through one of the string loaders.
     */
    public static void save(Context context, String key, String data) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        editor.commit();

    }

    /**
     * Keys read with getLong (RULES, PERMISION, PERMISION2, NAZER, FIRSTMESSAGE) must be written
     * here. getLong on a value stored as a String throws ClassCastException, and getString on a
     * long does the same.
     */
    public static void saveLong(Context context, String key, long data) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, data);
        editor.commit();

    }

    /**
     * Most string loaders default to "0", so a stored "0" cannot be told apart from a key that was
     * never saved.
     */
    public static String loadPhone(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("PHONE", "0");

    }

    public static String loadId(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("ID", "0");

    }

    public static String loadUserName(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("USERNAME", "0");

    }

    public static String loadCity(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("CITY", "0");

    }

    /**
     * The default here is "1", not "0", so an unset CITY2 reads as "1".
     */
    public static String loadCity2(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("CITY2", "1");

    }


    public static String loadSex(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("SEX", "0");

    }

    /**
     * An unset AGE reads as "18", so callers cannot tell a saved 18 from a missing value.
     */
    public static String loadAge(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("AGE", "18");

    }

    /**
     * Like CITY2, an unset AGE2 defaults to "1".
     */
    public static String loadAge2(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("AGE2", "1");

    }

    public static String loadSetInfo(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("SETINFO", "0");

    }

    public static String loadScore(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("SCORE", "0");

    }

    /**
     * The default equals unFindImage, so callers receive a usable image URL even before a picture
     * link is saved.
     */
    public static String loadPicLink(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("PICLINK", "http://media.example/profilepic/p22.jpg");

    }

    public static String loadImgPath(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("IMGPATH", "0");

    }

    public static String loadUnicNumber(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("UNICNUMBER", "0");

    }

    /**
     * The long loaders return 0 when their key is absent and expect values written with saveLong.
     */
    public static long loadRules(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("RULES", 0);

    }


    public static long loadPermision(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("PERMISION", 0);

    }

    public static long loadPermision2(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("PERMISION2", 0);

    }

    public static long loadNazer(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("NAZER", 0);

    }

    public static long loadFirstMessage(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("FIRSTMESSAGE", 0);

    }

    public static String loadBio(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("BIO", "0");

    }

    public static String loadHint3(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("HINT3", "0");

    }

    public static String loadRateText(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("RATETEXT", "0");

    }



    public static String loadPermisionStorage(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("PERMISION_STORAGE", "0");

    }

    public static String loadPremium(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("PREMIUM", "0");

    }




}
