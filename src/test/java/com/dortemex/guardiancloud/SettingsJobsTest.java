package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Watch;

/** Device settings jobs (issue 7) from the app's start, with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static int n;
    private Backend backend;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() throws Exception {
        backend = StandIns.backend();
        // a fresh app per test: the service of an earlier test in this JVM must not stand in for this one's
        AppStatics.fresh();
    }

    @org.junit.After
    public void letRepliesArrive() {
        app.apply("wait:1000"); // the settings re-read after a push must land in this test, not the next
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    private void waitText(int id, String text) {
        for (int i = 0; i < 60 && !text.equals(text(id)); i++) {
            app.apply("wait:100");
        }
        assertEquals(text, text(id));
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private static String phone(int i) {
        return String.format("139000000%02d", i);
    }

    /** First boot, register, bind a fresh watch and reach Home. */
    private void home() throws Exception {
        String phone = phone(n), imei = String.format("8660000000000%02d", n++);
        StandIns.register(app, phone);
        new Watch(backend.httpPort, imei).hello();
        app.apply("tap:boot_already_btn");
        app.apply("tap:imei_input_btn");
        StandIns.bind(app, imei, "爷爷");
        app.apply("wait:500");
    }

    /** Home, then the "Mine" tab. */
    private void mine() throws Exception {
        home();
        app.apply("tap:home_health_mine");
        waitFor(HealthMonitorActivity.class);
    }

    private void settingsPane(int position) throws Exception {
        mine();
        app.apply("tap:device_manager_rl");
        waitFor(DeviceManagerActivity.class);
        assertEquals("爷爷", text(R.id.wearer_name));
        pane(position);
    }

    /** From the wearer's device screen, the settings with that pane open. */
    private void pane(int position) {
        app.apply("tap:device_set");
        waitFor(DeviceSettingsActivity.class);
        android.view.ViewGroup pane = app.current().findViewById(R.id.right_content);
        for (int i = 0; i < 60 && pane.getChildCount() == 0; i++) {
            app.apply("wait:100"); // the first pane opens once the settings are loaded (cmd 68)
        }
        ListView menu = app.current().findViewById(R.id.left_menu_settings);
        menu.performItemClick(null, position, position);
        app.apply("wait:300");
    }

    /** SET-1, SET-3, SET-13: the SOS numbers go to the watch, which confirms by push; the pane shows them. */
    @Test
    public void sosNumbersConfirmedByTheWatch() throws Exception {
        settingsPane(9);
        app.apply("tap:emergency_phone_layout");
        app.apply("type:phone_one_edit=13811112222");
        app.apply("type:help_sms_edit=救命");
        app.apply("tap:button1");
        waitToast(str(R.string.emergency_phone) + str(R.string.set_success));
        app.apply("wait:500");
        assertTrue(text(R.id.emergency_phone_summary).contains("13811112222"));
    }

    private void waitToast(String text) {
        for (int i = 0; i < 150 && !ShadowToast.showedToast(text); i++) {
            app.apply("wait:100");
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }

    private String str(int id) {
        return app.app().getString(id);
    }

    /** SET-4: the heart-rate timer is sent (cmd 201), the watch confirms by push 19 and the pane shows it. */
    @Test
    public void heartRateTimerConfirmedByTheWatch() throws Exception {
        settingsPane(0);
        app.apply("tap:hr_timer_layout");
        app.apply("type:time_interval_edit=30");
        app.apply("tap:button1");
        waitToast(str(R.string.timer_hr_pref_title) + str(R.string.set_success));
        app.apply("wait:500");
        assertTrue(text(R.id.hr_timer_summary).contains("30"));
    }

    /** SET-2: unbinding (cmd 27) removes the wearer from the device list. */
    @Test
    public void unbindRemovesTheWatch() throws Exception {
        mine();
        app.apply("tap:device_manager_rl");
        waitFor(DeviceManagerActivity.class);
        app.apply("tap:device_delete");
        app.apply("tap:button1");
        ListView list = app.current().findViewById(R.id.health_listview);
        for (int i = 0; i < 40 && list.getCount() > 0; i++) {
            app.apply("wait:100");
        }
        assertEquals(0, list.getCount());
    }

    /** SET-17 to SET-20: the "Mine" page shows the account (cmd 63), checks the version, shares the app and logs out. */
    @Test
    public void minePageAccountVersionShareAndLogout() throws Exception {
        mine();
        waitText(R.id.account_phone, phone(n - 1));
        app.apply("tap:version_help");
        waitToast(str(R.string.latest_version_no_upgrade));
        app.apply("tap:app_qrcode");
        assertEquals(HealthMonitorActivity.class, app.current().getClass()); // the system's share chooser is not run here
        app.apply("tap:account_exit");
        app.apply("tap:button1");
        assertTrue(app.current() == null || app.current().isFinishing());
    }

    /** SET-16: a bound family member picked for the white list (cmd 102) is listed once the watch confirms (push 42). */
    @Test
    public void whiteListAddsAPickedMember() throws Exception {
        settingsPane(12);
        app.apply("wait:500");
        app.apply("tap:btn_add");
        ListView members = (ListView) app.find("tv_name").getParent().getParent();
        members.performItemClick(null, 0, 0);
        app.apply("tap:button1");
        ListView contacts = app.current().findViewById(R.id.lv_contacts);
        for (int i = 0; i < 40 && contacts.getCount() == 0; i++) {
            app.apply("wait:100");
        }
        assertEquals(1, contacts.getCount());
        contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, 0, 0);
        synchronized (backend) { // removed, and left before the reply comes: the reply finds the screen gone
            app.apply("tap:button1");
            app.apply("back");
        }
        Class<?> left = app.current().getClass();
        app.apply("wait:1500");
        assertEquals(left, app.current().getClass());
    }

    /** SET-14: a member set as leave-message contact of slot 1 (cmd 207) shows there once the watch confirms (push 42). */
    @Test
    public void leaveMessageContactInSlotOne() throws Exception {
        settingsPane(10);
        app.apply("wait:500");
        app.apply("tap:chat_one_layout");
        ListView members = (ListView) app.find("tv_name").getParent().getParent();
        members.performItemClick(null, 0, 0);
        app.apply("tap:button1");
        waitText(R.id.chat_one_text, phone(n - 1));
    }

    private void waitContains(int id, String part) {
        for (int i = 0; i < 40 && !text(id).contains(part); i++) {
            app.apply("wait:100");
        }
        assertTrue(text(id), text(id).contains(part));
    }

    /** SET-5: the daily step goal (cmd 231) is kept at once and shown. */
    @Test
    public void stepGoal() throws Exception {
        settingsPane(1);
        app.apply("tap:pe_daily_goal_layout");
        app.apply("type:step_goal_edit=12000");
        app.apply("tap:button1");
        waitContains(R.id.pe_daily_goal_summary, "12000");
    }

    /** SET-6: with no fence saved every slot reads "not set"; the locate timer is confirmed by push 18. */
    @Test
    public void positionSlotsAndLocateTimer() throws Exception {
        settingsPane(2);
        waitText(R.id.pos_fence_summary_1, str(R.string.not_set));
        app.apply("tap:pos_timer_layout");
        app.apply("type:time_interval_edit=15");
        app.apply("tap:button1");
        waitToast(str(R.string.timer_locate_pref_title) + str(R.string.set_success));
        waitContains(R.id.pos_timer_summary, "15");
    }

    /** SET-12: the sedentary window switched on (cmd 205) is confirmed by push 12. */
    @Test
    public void sedentaryReminderOn() throws Exception {
        settingsPane(8);
        app.apply("tap:sed_timer_layout");
        app.apply("tap:sleep_detect_enable_chk");
        app.apply("tap:button1");
        waitToast(str(R.string.sedentary_reminder) + str(R.string.set_success));
    }

    /** SET-15: the listen-in number (cmd 210) is shown once set. */
    @Test
    public void listenNumber() throws Exception {
        settingsPane(11);
        app.apply("tap:listen_phone_layout");
        app.apply("type:listen_phone_edit=13700000000");
        app.apply("tap:button1");
        waitContains(R.id.listen_phone_summary, "13700000000");
    }

    /** SET-7: the sleep window (cmd 204) is confirmed by push 17. */
    @Test
    public void sleepWindow() throws Exception {
        settingsPane(3);
        app.apply("tap:sl_timer_layout");
        app.apply("tap:button1");
        waitToast(str(R.string.sleep_detect_timer_set_ok) + str(R.string.set_success));
    }

    /** SET-10: the temperature range (cmd 112) is kept at once and shown with one decimal. */
    @Test
    public void temperatureRange() throws Exception {
        settingsPane(6);
        app.apply("tap:te_range_layout");
        ((android.widget.SeekBar) app.find("upper_limit_sb")).setProgress(((android.widget.SeekBar) app.find("upper_limit_sb")).getMax());
        app.apply("tap:button1");
        waitContains(R.id.te_range_summary, "42.0");
        app.apply("back");
        pane(6); // reopened: the range as the server keeps it (sent scaled by 1.000001)
        waitText(R.id.te_range_summary, "36.0 ~ 42.0 ℃");
    }

    /** SET-8: the blood pressure range (cmd 110) is kept at once and shown. */
    @Test
    public void bloodPressureRange() throws Exception { // SET-8
        settingsPane(4);
        app.apply("tap:bp_range_layout");
        ((android.widget.Spinner) app.find("systolic_up_sp")).setSelection(160 - 30);
        app.apply("tap:button1");
        waitContains(R.id.bp_range_summary, "160 mmHg");
    }

    /** SET-9: the glucose range (cmd 111 within 109) is kept at once and shown with one decimal. */
    @Test
    public void glucoseRange() throws Exception { // SET-9
        settingsPane(5);
        app.apply("tap:bg_range_layout");
        android.widget.SeekBar upper = (android.widget.SeekBar) app.find("upper_limit_sb");
        upper.setProgress(upper.getMax());
        app.apply("tap:button1");
        waitContains(R.id.bg_range_summary, "12.0");
    }

    /** SET-11: slot 1 gets a name, a number and a cropped photo (uploaded); the watch confirms (push 13), the server keeps them. */
    @Test
    public void speedDialWithPhoto() throws Exception { // SET-11
        settingsPane(7);
        app.apply("type:et_name1=女儿");
        app.apply("type:et_phone1=13622223333");
        app.apply("tap:iv_head1");
        android.app.AlertDialog from = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        from.getListView().performItemClick(null, 0, 0); // gallery
        app.settle();
        java.io.File photo = new java.io.File(app.app().getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(180, 180, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.apply("pick:" + photo); // the gallery, then the crop writes it out
        app.apply("pick:" + photo);
        waitToast(str(R.string.upload_successfully));
        app.apply("tap:btn_save");
        waitToast(str(R.string.speed_dial) + str(R.string.set_success));
        app.apply("wait:500");
        com.dortemex.guardiancloud.bean.WSettings kept = ((DeviceSettingsActivity) app.current()).mWSettings;
        assertEquals("女儿", kept.getNickname1());
        assertEquals("13622223333", kept.getSdNum1());
        assertTrue(kept.getHead1(), kept.getHead1().contains("/files/"));
    }

    /** Home, then the manager's reminder tab. */
    private android.widget.ListView reminders() throws Exception {
        home();
        app.apply("tap:home_health_manager");
        waitFor(HealthMonitorActivity.class);
        app.apply("tap:radiobtn_tab_program");
        app.apply("wait:500");
        return (android.widget.ListView) app.find("watch_todolist_listview").findViewById(android.R.id.list);
    }

    private void waitCount(android.widget.ListView list, int count) {
        for (int i = 0; i < 150 && list.getCount() != count; i++) {
            app.apply("wait:100");
        }
        assertEquals(count, list.getCount());
    }

    private static boolean stored(long todoId) {
        android.database.Cursor c = com.dortemex.guardiancloud.healthdb.HealthControl.getInstance().queryTodoByID(todoId);
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /** SET-23: a daily text reminder added (cmd 111, push 9) is listed; a long press deletes it (cmd 112, push 20). */
    @Test
    public void reminderListedThenDeleted() throws Exception { // SET-23
        android.widget.ListView list = reminders();
        app.apply("tap:program_add_txt");
        waitFor(com.dortemex.guardiancloud.watch.TodoEditActivity.class);
        app.apply("type:watch_todo_edit_edittext=量血压");
        app.apply("tap:custom_actionbar_menu_1");
        waitFor(HealthMonitorActivity.class);
        waitCount(list, 1);
        app.apply("wait:1000"); // a second sync (the list's onResume) may still be on its way and would rewrite the rows after the check
        for (int i = 0; i < 150 && !stored(list.getItemIdAtPosition(0)); i++) { // a sync rewrites the rows: press the stored one
            app.apply("wait:100");
        }
        android.view.View row = list.getChildAt(0);
        assertEquals("量血压", ((TextView) row.findViewById(R.id.todolist_task_message)).getText().toString());
        assertEquals("每天", ((TextView) row.findViewById(R.id.todolist_task_type)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getItemIdAtPosition(0));
        app.apply("tap:button1");
        waitToast(str(R.string.delete_success));
        waitCount(list, 0);
    }

    /** SET-24: a reminder with a recorded voice: the recording is uploaded (filetype 3) before cmd 111; the row plays it back. */
    @Test
    public void voiceReminderRecordedUploadedAndPlayed() throws Exception { // SET-24
        android.widget.ListView list = reminders();
        app.apply("tap:program_add_txt");
        waitFor(com.dortemex.guardiancloud.watch.TodoEditActivity.class);
        app.apply("type:watch_todo_edit_edittext=吃药");
        android.view.View hold = app.find("btn_rcd");
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.apply("wait:2000");
        assertTrue(text(R.id.tv_second), Integer.parseInt(text(R.id.tv_second)) < 30); // counts down from 30, once a second
        byte[] voice = "#!AMR\n\u3c48\u77e5".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.lang.reflect.Field field = com.dortemex.guardiancloud.watch.TodoEditActivity.class.getDeclaredField("mAudioRecoderUtils");
        field.setAccessible(true);
        Object recorder = field.get(app.current());
        java.lang.reflect.Field path = recorder.getClass().getDeclaredField("filePath");
        path.setAccessible(true);
        java.nio.file.Files.write(java.nio.file.Paths.get((String) path.get(recorder)), voice); // what the microphone gave
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        android.widget.CheckBox listen = (android.widget.CheckBox) app.find("cb_file");
        listen.setChecked(true);
        app.apply("wait:1500");
        assertTrue(!listen.isChecked()); // the recording played to its end before saving
        app.apply("tap:custom_actionbar_menu_1");
        waitToast(str(R.string.upload_successfully));
        waitFor(HealthMonitorActivity.class);
        waitCount(list, 1);
        android.widget.CheckBox play = list.getChildAt(0).findViewById(R.id.cb_file);
        assertEquals(android.view.View.VISIBLE, play.getVisibility());
        String url = (String) play.getTag();
        java.io.File local = new java.io.File(new com.dortemex.guardiancloud.watch.AudioRecoderUtils().FolderPath,
                url.substring(url.lastIndexOf('/') + 1));
        play.setChecked(true);
        for (int i = 0; i < 40 && !local.exists(); i++) {
            app.apply("wait:100");
        }
        org.junit.Assert.assertArrayEquals(voice, java.nio.file.Files.readAllBytes(local.toPath()));
    }

    private String rowText(android.widget.ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.todolist_task_message)).getText().toString();
    }

    /** The editor refuses an empty text and a one-time reminder in the past; a row opened again is edited in place (its remindid); "delete all" empties the list. */
    @Test
    public void reminderEditorRefusesEmptyAndPastEditsInPlaceAndAllAreDeleted() throws Exception {
        android.widget.ListView list = reminders();
        app.apply("tap:program_add_txt");
        waitFor(com.dortemex.guardiancloud.watch.TodoEditActivity.class);
        app.apply("tap:custom_actionbar_menu_1");
        assertTrue(ShadowToast.showedToast(str(R.string.input_todo_title)));
        app.apply("type:watch_todo_edit_edittext=散步");
        app.apply("tap:watch_todo_edit_radiobtn_once");
        app.apply("tap:watch_todo_edit_date_item");
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(); // the dialog hands the date on through the looper
        app.apply("tap:custom_actionbar_menu_1");
        assertTrue(ShadowToast.showedToast(str(R.string.time_be_overdue)));
        app.apply("tap:watch_todo_edit_radiobtn_everyday"); // a daily one may start on a past day
        app.apply("tap:custom_actionbar_menu_1");
        waitFor(HealthMonitorActivity.class);
        waitCount(list, 1);
        app.apply("wait:1000"); // the re-read after the push gives the row its new local id
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitFor(com.dortemex.guardiancloud.watch.TodoEditActivity.class);
        assertEquals("散步", text(R.id.watch_todo_edit_edittext));
        app.apply("type:watch_todo_edit_edittext=慢跑");
        app.apply("tap:custom_actionbar_menu_1");
        waitFor(HealthMonitorActivity.class);
        for (int i = 0; i < 40 && !"慢跑".equals(rowText(list)); i++) {
            app.apply("wait:100");
        }
        assertEquals("慢跑", rowText(list));
        assertEquals(1, list.getCount());
        app.apply("tap:program_delall_txt"); // cmd 113, push 11
        waitToast(str(R.string.delete_success));
        waitCount(list, 0);
    }
}
