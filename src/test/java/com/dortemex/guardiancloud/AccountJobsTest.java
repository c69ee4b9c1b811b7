package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Watch;

/** ACC-1, ACC-5, ACC-8 and the home sync, from the app's start with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Backend backend;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() {
        backend = StandIns.backend();
        AppStatics.fresh();
    }

    private void firstBoot(String answer) {
        app.launch(WelcomeActivity.class, null);
        app.apply("swipe:boot_viewpager");
        app.apply("swipe:boot_viewpager");
        app.apply("tap:btn_boot");
        app.apply(answer);
    }

    private void waitFor(Class<?> screen) {
        for (int i = 0; i < 60 && !screen.isInstance(app.current()); i++) {
            app.apply("wait:100");
        }
        if (!screen.isInstance(app.current())) {
            app.print("waiting for " + screen.getSimpleName());
        }
        assertEquals(screen, app.current().getClass());
    }

    @Test
    public void firstBootDeniedClosesTheApp() {
        firstBoot("deny");
        assertTrue(app.current() == null || app.current().isFinishing());
    }

    @Test
    public void registerBindAndSeeTheWearersReadings() throws Exception {
        firstBoot("grant");
        waitFor(com.dortemex.guardiancloud.activity.LoginActivity.class);
        app.apply("tap:register_txt");
        app.apply("type:phone_edit=13800000002");
        app.apply("tap:verifycode_retrieve_btn");
        for (int i = 0; i < 50 && backend.verifyCode("13800000002") == null; i++) {
            app.apply("wait:100");
        }
        app.apply("type:verifycode_et=" + backend.verifyCode("13800000002"));
        app.apply("type:psw_edit=abc123");
        app.apply("wait:1000"); // the app ignores a second tap within 800 ms
        app.apply("tap:register_btn");
        waitFor(com.dortemex.guardiancloud.activity.StartBindActivity.class);

        Watch watch = new Watch(backend.httpPort, "865000000000002");
        watch.hello();
        watch.sendAll();
        app.apply("tap:boot_already_btn");
        app.apply("tap:imei_input_btn");
        app.apply("type:imei_edit=865000000000002");
        app.apply("tap:page_input_imei_btn");
        waitFor(com.dortemex.guardiancloud.activity.InputWearerInfoActivity.class);

        app.apply("type:wearer_name_edit=奶奶");
        app.apply("tap:page_input_wearer_btn");
        waitFor(HomeActivity.class);
        TextView steps = app.current().findViewById(R.id.step_value);
        for (int i = 0; i < 80 && steps.getText().toString().startsWith("-"); i++) {
            app.apply("wait:100");
        }
        assertEquals("奶奶", ((TextView) app.current().findViewById(R.id.member_name)).getText().toString());
        assertTrue(steps.getText().toString().matches("\\d+"));
    }
}
