/*
 * Tests three local stores directly, without the UI: UserDao's SQLite table of saved users,
 * LocalDataStore's device id and its third-party account JSON. Before each test, setUp gives the
 * device a mounted external storage and the write permission, so SD-card copies can be written and
 * read back. The backend is started once for the class. The third-account test runs
 * BN_Platform.init first, and the preferences it clears are the init activity's.
 */
package com.jaltano.sdk.overseas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.database.user.UserDao;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.OverseasSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

/**
 * The local stores the login, account-switch and statistics jobs rest on: the saved users in
 * SQLite (listed for "select saved user", deleted), the device id that outlives cleared app data
 * through its SD-card copy, and the third-party account JSON kept in SharedPreferences and on the
 * SD card.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    /**
     * Set anew before each test; the DAO and the device-id checks take it as their context.
     */
    private Application app;

    @BeforeClass
    public static void backend() {
        // Started once for the class, before BN_Platform.init runs in the third-account test.
        TestBackend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a device with its shared storage mounted and writable by the app
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device-id and third-account tests both read their SD-card copies back, so this grant
        // and the mounted state are set before every test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a LoginInfo for insertUser. The password is derived from the name, so alice's plain
     * password is "alice-pw", as checked below. A null email, area code or phone leaves that field
     * unset.
     */
    private static LoginInfo user(String name, String email, String areaCode, String phone) {
        LoginInfo info = new LoginInfo();
        info.setUserName(name);
        info.setPassword(name + "-pw");
        info.setEmail(email);
        info.setArea_code(areaCode);
        info.setPhone(phone);
        return info;
    }

    @Test
    public void savedUsersAreListedNewestFirstAndDeleted() {
        UserDao dao = new UserDao(app);
        // Inserted in the order alice, bob, carol, each with an md5 string and a login type. Bob
        // is the only phone user, and carol claims "email" but has no address.
        dao.insertUser(user("alice", null, null, null), "md5-a", "userName");
        dao.insertUser(user("bob", null, "82", "1012345678"), "md5-b", "phone");
        dao.insertUser(user("carol", null, null, null), "md5-c", "email");

        // With an empty column and value, queryUsers lists every saved user, newest insert first:
        // carol, bob, alice.
        List<HashMap<String, Object>> users = dao.queryUsers("user", "", "");
        assertEquals(3, users.size());
        assertEquals("carol", users.get(0).get("userName"));
        // an "email" user without an email is listed (and kept) as a user-name user
        assertEquals("userName", users.get(0).get("loginType"));
        HashMap<String, Object> bob = users.get(1);
        assertEquals("phone", bob.get("loginType"));
        assertEquals("82", bob.get("areaCode"));
        assertEquals("1012345678", bob.get("tel"));
        HashMap<String, Object> alice = users.get(2);
        assertEquals("alice-pw", alice.get("normalPass"));
        assertEquals("md5-a", alice.get("md5Pass"));
        // values never given are empty, so a saved user is not logged in with the token "null"
        assertEquals("", alice.get("token"));
        assertEquals("", alice.get("email"));
        assertEquals("", alice.get("tel"));

        // Removes only bob, so alice moves from index 2 to index 1.
        dao.deleteUser("bob");
        users = dao.queryUsers("user", "", "");
        assertEquals(2, users.size());
        assertEquals("alice", users.get(1).get("userName"));
        // A query filtered on the userName column returns the matching row, and nothing once that
        // user is deleted.
        assertEquals("userName", dao.queryUsers("user", "userName", "carol").get(0).get("loginType"));
        assertTrue(dao.queryUsers("user", "userName", "bob").isEmpty());
    }

    @Test
    public void deviceIdIsKeptWhenAppDataIsCleared() {
        String id = LocalDataStore.getInstance().getDeviceId(app);
        assertEquals(36, id.length());
        // A second call must return the same id, not a fresh one.
        assertEquals(id, LocalDataStore.getInstance().getDeviceId(app));

        SharedPreferences sp = app.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        assertEquals(id, sp.getString("device_id", ""));
        // commit, unlike apply, writes synchronously, so the clear is done before the next
        // getDeviceId reads the preferences.
        sp.edit().clear().commit();
        // read back from the SD-card copy, and kept in SharedPreferences again
        assertEquals(id, LocalDataStore.getInstance().getDeviceId(app));
        assertEquals(id, sp.getString("device_id", ""));
    }

    @Test
    public void thirdAccountsAreKeptPerUidAndRestoredFromTheSdCard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs init with a callback that ignores its result. The preferences cleared at the end
        // are taken from the activity init keeps.
        BN_Platform.getInstance().init(activity, 0, false, (code, data) -> { });
        LocalDataStore store = LocalDataStore.getInstance();

        // The uid set here is the key each account is saved under. u9 gets the first account, its
        // ts and its role; u10 gets the second account.
        UserInfo.getInstance().setUid("u9");
        store.saveThirdAccount("google", "g_user", "pw1");
        // Adds one field to u9's google entry; it is read back below as the long 123.
        store.updateThirdAccountData("google", "ts", 123L);
        HashMap<String, Object> role = new HashMap<>();
        role.put("rn", "Hero");
        role.put("sn", "S1");
        // The role keys rn and sn come back as rolename and servername.
        store.saveRoleInfo("google", role);
        UserInfo.getInstance().setUid("u10");
        store.saveThirdAccount("google", "g_user2", "pw2");

        JSONObject google = store.getThirdAccount("google");
        assertNotNull(google);
        JSONObject u9 = google.getJSONObject("u9");
        assertEquals("g_user", u9.getString("username"));
        assertEquals("pw1", u9.getString("pwd"));
        assertEquals(123L, u9.getLong("ts"));
        assertEquals("Hero", u9.getString("rolename"));
        assertEquals("S1", u9.getString("servername"));
        assertEquals("g_user2", google.getJSONObject("u10").getString("username"));
        // The role was saved only while the uid was u9, so u10 has none.
        assertFalse(google.getJSONObject("u10").has("rolename"));
        // another game's accounts in the shared file stay when this app's are written back to it
        Path shared = Paths.get(Environment.getExternalStorageDirectory() + "/jaltano/os", Cryptography.md5("switchAccount"));
        JSONObject all = new JSONObject(new String(Files.readAllBytes(shared), StandardCharsets.UTF_8));
        all.put("2002", new JSONObject().put("google", new JSONObject().put("u1", new JSONObject().put("username", "other"))));
        Files.write(shared, all.toString().getBytes(StandardCharsets.UTF_8));
        // Reading a platform never saved answers null, and the file still holds the "2002" entry
        // afterwards.
        assertEquals(null, store.getThirdAccount("facebook"));
        assertTrue(new String(Files.readAllBytes(shared), StandardCharsets.UTF_8).contains("\"2002\""));

        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE);
        // With the preferences cleared, the accounts come back from the SD-card file. Afterwards
        // the preferences hold the JSON again, including u10's g_user2.
        sp.edit().clear().commit();
        assertEquals("Hero", store.getThirdAccount("google").getJSONObject("u9").getString("rolename"));
        assertTrue(sp.getString("third_account", "").contains("g_user2"));
    }
}
