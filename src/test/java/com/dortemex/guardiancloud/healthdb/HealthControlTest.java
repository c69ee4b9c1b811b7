package com.dortemex.guardiancloud.healthdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.bean.DataBp;
import com.dortemex.guardiancloud.bean.DataPe;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** DATA-1: the local store, through HealthControl as the app creates it, and the request envelope. */
@RunWith(RobolectricTestRunner.class)
public class HealthControlTest {

    private static final int DID = 7;

    private final HealthControl hc = HealthControl.getInstance();

    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.DECEMBER, 1, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static DataPe step(long count, long time) {
        DataPe pe = new DataPe();
        pe.stepcount = count;
        pe.datetime = time;
        pe.savetime = time;
        pe.did = DID;
        return pe;
    }

    private long[][] stepRows() {
        Cursor c = hc.getStepDataByURI("did=" + DID);
        // newest first from the query; oldest first here
        long[][] rows = new long[c.getCount()][];
        for (int i = rows.length - 1; c.moveToNext(); i--) {
            DataPe pe = new DataPe(c);
            rows[i] = new long[] {pe.stepcount, pe.hourstep, pe.daystep};
        }
        c.close();
        return rows;
    }

    @Test
    public void readingIsReadBackByTheChartQueryWithinExclusiveBounds() {
        DataBp bp = new DataBp();
        bp.sbp = 128;
        bp.dbp = 82;
        bp.datetime = at(9, 0);
        bp.did = DID;
        DataBp other = new DataBp();
        other.sbp = 150;
        other.datetime = at(9, 0);
        other.did = DID + 1;
        hc.addBloodp(DID, Arrays.asList(bp, other));

        Cursor c = hc.getDataByURI(DID, at(8, 0), at(10, 0), HealthSettings.Bloodp.CONTENT_URI);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(128, c.getInt(c.getColumnIndex("sbp")));
        assertEquals(82, c.getInt(c.getColumnIndex("dbp")));
        c.close();

        c = hc.getDataByURI(DID, at(9, 0), at(10, 0), HealthSettings.Bloodp.CONTENT_URI);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void newStepsSplitIntoHourSpansAndOnlyTheNewestRowCarriesTheDayTotal() {
        hc.addStepCount(DID, Arrays.asList(step(100, at(10, 5)), step(250, at(10, 40)), step(400, at(11, 10))),
                "datetime DESC");
        long[][] rows = stepRows();
        assertEquals(3, rows.length);
        assertEquals(0, rows[0][1]);
        assertEquals(-1, rows[0][2]);
        assertEquals(250, rows[1][1]);
        assertEquals(-1, rows[1][2]);
        assertEquals(150, rows[2][1]);
        assertEquals(400, rows[2][2]);

        // a later sync in the same hour takes over the stored row's span
        hc.addStepCount(DID, Arrays.asList(step(500, at(11, 30))), "datetime DESC");
        rows = stepRows();
        assertEquals(0, rows[2][1]);
        assertEquals(-1, rows[2][2]);
        assertEquals(250, rows[3][1]);
        assertEquals(500, rows[3][2]);
    }

    @Test
    public void historyStepsArrivingNewestFirstAreNotCountedTwice() {
        hc.addHistoryStepCount(DID, Arrays.asList(step(400, at(11, 10)), step(250, at(10, 40)), step(100, at(10, 5))),
                "datetime ASC");
        long sum = 0;
        for (long[] row : stepRows()) {
            sum += row[1];
        }
        assertEquals(400, sum);
    }

    @Test
    public void memberIsUpsertedOnDid() {
        MemberBean member = new MemberBean();
        member.setDid(DID);
        member.setImei("860000000000001");
        member.setName("奶奶");
        assertNotNull(hc.addMember(member));
        member.setName("外婆");
        assertNull(hc.addMember(member));

        Cursor c = hc.getMembersByDid(DID);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("外婆", new MemberBean(c).getName());
        c.close();
        assertTrue(hc.isDeviceExist("860000000000001"));
    }

    @Test
    public void chatFromTheServerIsStoredOnceButLocalDraftsAlways() {
        ChatMsgEntity msg = new ChatMsgEntity("m1", "u1", DID, at(12, 0), at(12, 0), ChatMsgEntity.MSG_TYPE_TXT, 0,
                "你好", "", ChatMsgEntity.SEND_SUCCESS, ChatMsgEntity.READ_NO);
        msg.setServerId(5L);
        assertTrue(hc.addChatMsg(msg));
        assertFalse(hc.addChatMsg(msg));

        ChatMsgEntity draft = new ChatMsgEntity("m2", "u1", DID, at(12, 1), at(12, 1), ChatMsgEntity.MSG_TYPE_TXT, 0,
                "在吗", "", ChatMsgEntity.SEND_ING, ChatMsgEntity.READ_OK);
        draft.setServerId(0L);
        assertTrue(hc.addChatMsg(draft));
        assertTrue(hc.addChatMsg(draft));

        Cursor c = hc.getChatMsgs(DID);
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void envelopeNamesCommandSessionAndAppType() throws Exception {
        HealthDayApplication.uid = 10026;
        HealthDayApplication.token = "t0k";
        JSONObject first = HealthDayApplication.getBaseJson(65);
        JSONObject second = HealthDayApplication.getBaseJson(68);
        assertEquals(65, first.getInt("cmd"));
        assertEquals(10026, first.getInt("user"));
        assertEquals(1, first.getInt("utype"));
        assertEquals("t0k", first.getString("token"));
        assertTrue(second.getInt("seqnum") > first.getInt("seqnum"));
    }
}
