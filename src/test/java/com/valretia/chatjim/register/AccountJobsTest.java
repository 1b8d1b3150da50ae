/*
 * Walks the account screens through AppDriver: registering, logging in with a wrong and a right
 * password, resetting a forgotten password, the profile stepper with its photo and name, guest
 * entry and the terms screen. setUp starts the process before each test. enter builds a
 * phone-and-password screen, fills it and presses Ok, and AppDriver.next then takes the next
 * screen the given activity started, so each step hands its activity to the next. Results are read
 * from Config's saved values, toasts, view visibility and AppDriver.serverLog, which also holds
 * the texted reset code.
 */
package com.valretia.chatjim.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.valretia.chatjim.AppDriver;
import com.valretia.chatjim.ChatUser;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.CropImage.TempActivity;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.TermsActivity;
import com.valretia.chatjim.profile.InfoActivity;
import com.valretia.chatjim.setting.MainActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final Random RANDOM = new Random();

    @Before
    public void setUp() {
        AppDriver.startProcess();
    }

    private static String freshPhone() {
        // "09" plus 100000000 to 999999999 is always eleven digits; for example, nextInt returning
        // 23 gives "09100000023", so each call makes a fresh, most likely unused account.
        return "09" + (100000000 + RANDOM.nextInt(900000000));
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Opens a phone + password screen (register or log in), fills it and presses Ok. */
    private static Activity enter(Class<? extends Activity> screen, String phone, String password) {
        // setup() runs the activity through to resumed before the fields are filled.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        type(activity, R.id.et_phone, phone);
        type(activity, R.id.et_password, password);
        click(activity, R.id.tv_ok);
        return activity;
    }

    private static void waitForToast(String text) {
        AppDriver.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newUserRegistersSetsUpProfilePhotoAndNameAndLandsOnTheScoreScreen() throws Exception {
        // Registering leads straight to the profile stepper in MainActivity.
        MainActivity stepper = AppDriver.next(enter(EnterNumberRegisterActivity.class, freshPhone(), "pass1"), MainActivity.class);
        // The sex step's views are awaited before they are clicked.
        AppDriver.waitFor("sex step", () -> stepper.findViewById(R.id.tv_woman) != null);
        click(stepper, R.id.tv_woman);
        // After the sex choice, three presses of rl_right lead to InfoActivity.
        for (int step = 0; step < 3; step++) {
            click(stepper, R.id.rl_right);
        }
        InfoActivity info = AppDriver.next(stepper, InfoActivity.class);

        // The user allows camera and storage, takes a photo and accepts the crop.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the photo opens TempActivity, and TempActivity starts the camera.
        click(info, R.id.iv_pro);
        TempActivity picker = AppDriver.next(info, TempActivity.class);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        // Nothing plays the camera here, so the test writes a 16x16 JPEG to the EXTRA_OUTPUT path
        // itself.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // The camera result makes TempActivity start the crop; the crop result hands back the same
        // uri through UCrop.EXTRA_OUTPUT_URI.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, photo));
        // The saved picture link contains /profilepic/ once the upload has gone through.
        AppDriver.waitFor("uploaded picture set", () -> Config.loadPicLink(info).contains("/profilepic/"));

        type(info, R.id.et_name, "سارا");
        click(info, R.id.tv_ok);
        // Saving the name leads to InsertNameActivity, whose score label must read the starting
        // score.
        InsertNameActivity home = AppDriver.next(info, InsertNameActivity.class);
        assertEquals("سارا", Config.loadUserName(home));
        TextView score = home.findViewById(R.id.tv_score);
        AppDriver.waitFor("score", () -> score.getText().toString().equals("امتیاز شما 0"));
    }

    /** The profile setup opened again to change only the sex; the first submit finds no server. */
    @Test
    public void profileEditKeepsTheSavedAgeAndCityAndAFailedSubmitCanBeSentAgain() throws Exception {
        // A registered user is made current, with a saved age and city that a sex-only edit must
        // keep.
        ChatUser.register("ویرایش").useInApp();
        Config.save(RuntimeEnvironment.getApplication(), "AGE", "30");
        Config.save(RuntimeEnvironment.getApplication(), "CITY", "5");
        MainActivity stepper = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(stepper, R.id.tv_woman);
        // Config.set_info is static, so its value is kept here and restored in finally for later
        // tests.
        String setInfo = Config.set_info;
        Config.set_info = "http://127.0.0.1:1/app/set_info.php"; // nothing listens there
        try {
            for (int step = 0; step < 3; step++) {
                click(stepper, R.id.rl_right);
            }
            AppDriver.waitForDialog("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.");
            // The error dialog must be the only one showing, not one for each press.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
        } finally {
            Config.set_info = setInfo;
        }
        // One more press, made after the URL is restored, sends the profile again and this time
        // finishes the stepper.
        click(stepper, R.id.rl_right);
        AppDriver.waitFor("the profile saved", stepper::isFinishing);
        // The woman choice is saved as sex "1".
        assertEquals("1", Config.loadSex(stepper));
        assertEquals("30", Config.loadAge(stepper));
        assertEquals("5", Config.loadCity(stepper));
    }

    @Test
    public void logInWithWrongThenRightPassword() {
        String phone = freshPhone();
        AppDriver.next(enter(EnterNumberRegisterActivity.class, phone, "pass1"), MainActivity.class);
        // The id is kept, then overwritten with "0", so the last assertion passes only if logging
        // in stores the same id again.
        String id = Config.loadId(RuntimeEnvironment.getApplication());
        Config.save(RuntimeEnvironment.getApplication(), "ID", "0");

        Activity login = enter(EnterNumberLogInActivity.class, phone, "pass2");
        waitForToast("پسورد یا شماره تلفن اشتباه است");
        // A wrong password shows the toast and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_password, "pass1");
        click(login, R.id.tv_ok);
        AppDriver.next(login, MainActivity.class);
        assertEquals(id, Config.loadId(login));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() {
        String phone = freshPhone();
        AppDriver.next(enter(EnterNumberRegisterActivity.class, phone, "pass1"), MainActivity.class);
        Activity login = enter(EnterNumberLogInActivity.class, phone, "pass2");
        // The forgot link becomes visible only after a failed login, so it is awaited.
        AppDriver.waitFor("forgot link", () -> login.findViewById(R.id.tv_forgot_pass).getVisibility() == View.VISIBLE);
        click(login, R.id.tv_forgot_pass);
        ForGotActivity forgot = AppDriver.next(login, ForGotActivity.class);
        click(forgot, R.id.tv_ok);
        VerificationCodeActivity verify = AppDriver.next(forgot, VerificationCodeActivity.class);

        // A mistyped code keeps the user here with a message.
        type(verify, R.id.et_code, "1");
        click(verify, R.id.tv_ok);
        waitForToast("کد وارد شده اشتباه است");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tv_wrong_code).getVisibility());
        assertNull(shadowOf(verify).getNextStartedActivity());

        // The code is read from the server log's SMS line for this phone; find fails if no such
        // line was logged.
        Matcher sms = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(AppDriver.serverLog());
        assertTrue(sms.find());
        type(verify, R.id.et_code, sms.group(1));
        click(verify, R.id.tv_ok);
        SetNewPasswordActivity reset = AppDriver.next(verify, SetNewPasswordActivity.class);
        // The reset screen comes with the phone already filled in.
        assertEquals(phone, ((TextView) reset.findViewById(R.id.et_phone)).getText().toString());
        type(reset, R.id.et_password, "newpass");
        click(reset, R.id.tv_ok);
        AppDriver.next(reset, MainActivity.class);

        // The new password now logs in.
        AppDriver.next(enter(EnterNumberLogInActivity.class, phone, "newpass"), MainActivity.class);
    }

    @Test
    public void invalidPhoneAndShortPasswordShowTheirMessageAndGoNowhere() {
        // A seven-digit number fails the phone check.
        Activity register = enter(EnterNumberRegisterActivity.class, "0912345", "pass1");
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_wrong_number).getVisibility());
        assertEquals("لطفا شماره موبایل خود را به درستی وارد نمایید", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_phone, freshPhone());
        // "abc" has three characters.
        type(register, R.id.et_password, "abc");
        click(register, R.id.tv_ok);
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_wrong_password).getVisibility());
        assertEquals("لطفا یک پسورد مناسب انتخاب کنید (حداقل ۴ کارکتر)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void guestEntersOnGoogleMarketWhenTheServerAllows() {
        // market is static; it is restored to "bazar" in finally, even if the test fails.
        Config.market = "google";
        try {
            Activity register = Robolectric.buildActivity(EnterNumberRegisterActivity.class).setup().get();
            // The guest button is awaited, as it becomes visible only after the screen has loaded.
            AppDriver.waitFor("guest button", () -> register.findViewById(R.id.tv_guest).getVisibility() == View.VISIBLE);
            click(register, R.id.tv_guest);
            InsertNameActivity home = AppDriver.next(register, InsertNameActivity.class);
            assertEquals("Test Account", Config.loadUserName(home));
            // The guest name is long enough, so InfoActivity is not opened on top.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            Config.market = "bazar";
        }
    }

    @Test
    public void termsOpen() {
        Activity register = Robolectric.buildActivity(EnterNumberRegisterActivity.class).setup().get();
        click(register, R.id.tv_therms);
        AppDriver.next(register, TermsActivity.class);
    }

    @Test
    public void shortNameOnTheScoreScreenOpensTheNameScreenWhichReturnsOnceSet() throws Exception {
        ChatUser.register("کاربر").useInApp();
        // A two-letter saved name makes the score screen open InfoActivity on top.
        Config.save(RuntimeEnvironment.getApplication(), "USERNAME", "ab");
        InsertNameActivity home = Robolectric.buildActivity(InsertNameActivity.class).setup().get();
        InfoActivity info = AppDriver.next(home, InfoActivity.class);
        shadowOf(info).setIsTaskRoot(false); // opened over the score screen, to edit

        type(info, R.id.et_name, "نام تازه");
        click(info, R.id.tv_ok);
        // Because it is not the task root, saving finishes InfoActivity and starts no other
        // screen.
        AppDriver.waitFor("name saved", info::isFinishing);
        assertEquals("نام تازه", Config.loadUserName(info));
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
