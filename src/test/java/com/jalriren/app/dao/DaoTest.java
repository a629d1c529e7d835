package com.jalriren.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.ui.entity.SystemContactsEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The DAOs are process singletons: each test's application gets its own. */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> dao : new Class<?>[]{ChatMessageDao.class, OldUserDao.class, RemindDao.class, LocationDao.class}) {
            Field instance = dao.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private MessageEntity message(String msgId, String group, String time) {
        MessageEntity m = new MessageEntity(msgId, group, "watch", "http://x/" + msgId, null, "voice", 0, 0, 5, 0, time);
        m.setNotification(1);
        return m;
    }

    @Test
    public void chatMessagesAreDeduplicatedPagedAndCountedUnread() {
        ImPrefs.putString(context, ImPrefs.KEY_ACCOUNT, "8613800000000");
        ChatMessageDao dao = ChatMessageDao.getInstance(context);
        assertTrue(dao.insertMessage(message("m1", "g1", "2024-01-01 10:00:00")));
        assertFalse(dao.insertMessage(message("m1", "g1", "2024-01-01 10:00:00")));
        dao.insertMessage(message("m2", "g1", "2024-01-01 10:01:00"));
        dao.insertMessage(message("m3", "g1", "2024-01-01 10:02:00"));
        dao.insertMessage(message("m4", "g2", "2024-01-01 10:03:00"));

        List<MessageEntity> page1 = dao.queryMessages("g1", 2, 1, "8613800000000");
        assertEquals(2, page1.size());
        assertEquals("m3", page1.get(0).getMsgId());
        assertEquals("2024-01-01 10:02:00", page1.get(0).getMsgTime());
        assertEquals("m1", dao.queryMessages("g1", 2, 2, "8613800000000").get(0).getMsgId());

        assertEquals(3, dao.countUnreadNotifications("g1", "8613800000000"));
        dao.clearNotifications("g1", "8613800000000");
        assertEquals(0, dao.countUnreadNotifications("g1", "8613800000000"));
        assertEquals(1, dao.countUnreadNotifications("g2", "8613800000000"));
    }

    @Test
    public void watchRecordIsReadBackByImei() {
        OldUserDao dao = OldUserDao.getInstance(context);
        OldPersonInfo in = new OldPersonInfo(0, "860000000000001", "860000000000001", "Grandpa", "1",
                "1950-02-03", "http://x/head.png", "13900000000", 0);
        dao.insertUser(in);
        OldPersonInfo out = dao.queryByImei("860000000000001");
        assertEquals("860000000000001", out.getUsername());
        assertEquals("Grandpa", out.getNickname());
        assertEquals("1", out.getSex());
        assertEquals("1950-02-03", out.getBirthday());
        assertEquals("http://x/head.png", out.getHeaderUrl());
        assertEquals("13900000000", out.getMobile());
        assertNull(dao.queryByImei("other"));
    }

    private RemindEntity remind(String msgId, String time) {
        RemindEntity r = new RemindEntity();
        r.setMsgId(msgId);
        r.setUserId("u");
        r.setImei("i");
        r.setTime(time);
        r.setAction("1");
        return r;
    }

    @Test
    public void remindsAreInsertedReplacedUpdatedAndDeleted() {
        RemindDao dao = RemindDao.getInstance(context);
        dao.insertRemind(remind("r1", "08:00"));
        dao.saveOrReplace(remind("r2", "09:00"));
        dao.saveOrReplace(remind("r2", "09:30"));
        List<RemindEntity> all = dao.queryReminds("u", "i");
        assertEquals(2, all.size());
        assertEquals("09:30", all.get(0).getTime());

        RemindEntity r1 = remind("r1", "07:00");
        r1.setAction("0");
        dao.updateRemind(r1);
        assertEquals("0", dao.queryReminds("u", "i").get(1).getAction());

        assertTrue(dao.deleteRemind(r1));
        assertEquals(1, dao.queryReminds("u", "i").size());
    }

    @Test
    public void positionsKeepTheirAddressAndOnlyTheNewest300() throws Exception {
        LocationDao dao = LocationDao.getInstance(context);
        for (int i = 0; i < 305; i++) {
            PositionEntity p = new PositionEntity();
            p.setX(39.9 + i / 1000.0);
            p.setY(116.4);
            p.setAddress("street " + i);
            dao.saveLocation(p);
        }
        PositionEntity last = new PositionEntity();
        last.setX(39.9 + 304 / 1000.0);
        last.setY(116.4);
        assertEquals("street 304", dao.queryAddress(last));

        dao.trimOldRecords();
        PositionEntity first = new PositionEntity();
        first.setX(39.9);
        first.setY(116.4);
        long end = System.currentTimeMillis() + 5000;
        while (!dao.queryAddress(first).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("", dao.queryAddress(first));
        PositionEntity kept = new PositionEntity();
        kept.setX(39.9 + 5 / 1000.0);
        kept.setY(116.4);
        assertEquals("street 5", dao.queryAddress(kept));
    }

    /** The phone's contacts provider: two contacts, the first with two numbers. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                if (!selection.contains("_id > 1")) {
                    c.addRow(new Object[]{"Alice", 1, 1});
                }
                c.addRow(new Object[]{"Bob", 1, 2});
            } else if (selection.endsWith("=1")) {
                c.addRow(new Object[]{"111", "Alice", 2});
                c.addRow(new Object[]{"112", "Alice", 1});
            } else if (selection.endsWith("=2")) {
                c.addRow(new Object[]{"222", "Bob", 2});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void phoneContactsAreReadWithEachNumber() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        ArrayList<SystemContactsEntity> all = ContactsDao.getInstance().readContacts(context);
        assertEquals(3, all.size());
        assertEquals("Alice", all.get(1).getName());
        assertEquals("112", all.get(1).getPhone());
        ArrayList<SystemContactsEntity> after = ContactsDao.getInstance().readContactsAfter(context, 1);
        assertEquals(1, after.size());
        assertEquals("222", after.get(0).getPhone());
        assertEquals(2, after.get(0).getType());
    }
}
