/*
 * Robolectric tests for LoginInfo and SessionState. A record is built from a builder, may be
 * merged with a previous record, is written with toBytes and read back with fromBytes, and the
 * tests check which fields survive that round trip. setUp installs a session login config with
 * channel configs for GOOGLE and GUEST only, and the type-resolution test depends on that choice.
 * tearDown resets the session and the mutable state of the LoginType.UNKNOWN constant, so no test
 * sees another's leftovers.
 */
package com.netease.mpay.oversea.login.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.gameconfig.GameConfig;
import com.netease.mpay.oversea.gameconfig.PolicyLinks;
import com.netease.mpay.oversea.login.Serializer;
import com.netease.mpay.oversea.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoTest {
    @Before
    public void setUp() {
        GameConfig config = new GameConfig();
        // Only GOOGLE and GUEST get channel configs, so FACEBOOK and VK count as unsupported when
        // a login type is picked from the bind types.
        for (LoginType type : new LoginType[]{LoginType.GOOGLE, LoginType.GUEST}) {
            config.putChannelConfig(type, new GameConfig.LoginChannelConfig(type, true, null, null, null, false, null, 0, 0, new PolicyLinks()));
        }
        SessionManager.getInstance().getSession().setLoginConfig(config);
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().getSession().reset();
        // fromId(777) in unknownIdsRoundTrip leaves UNKNOWN carrying id 777, and enum constants
        // live as long as the JVM, so the id goes back to 0 and the bind ids are cleared here.
        LoginType.UNKNOWN.clearBindIds();
        LoginType.UNKNOWN.setTypeId(0);
        LoginType.UNKNOWN.clearBindIds();
    }

    /**
     * Each record gets the token "t-" plus its uid and a bind-id JSON whose key 3 lists "g1". The
     * bind types are copied into an ArrayList because List.of is immutable.
     */
    private static LoginInfo.Builder builder(String uid, LoginType type, LoginType... bindTypes) {
        return new LoginInfo.Builder(uid, "t-" + uid, "third", "acc", type, "{\"3\":[\"g1\"]}",
                new ArrayList<>(List.of(bindTypes)), true);
    }

    @Test
    public void builtMergedSavedAndReadBack() {
        LoginInfo previous = builder("u1", LoginType.GOOGLE, LoginType.GOOGLE).setNickname("old").build();
        // Without a previous record, loginAccounts is only the bit mask of the record's own login
        // type.
        assertEquals(LoginType.GOOGLE.bitMask, previous.loginAccounts);
        LoginInfo info = builder("u1", LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.FACEBOOK)
                .setPrevious(previous).setNickname("new").setAgeStatus(1).setHydra("h").build();
        // setPrevious ORs the previous record's mask into the new one, so GOOGLE from before and
        // FACEBOOK from now are both present.
        assertEquals(LoginType.GOOGLE.bitMask | LoginType.FACEBOOK.bitMask, info.loginAccounts);
        assertEquals(LoginType.FACEBOOK, info.loginType);

        LoginInfo read = LoginInfo.fromBytes(info.toBytes());
        assertEquals("u1", read.uid);
        assertEquals("t-u1", read.token);
        assertEquals("new", read.nickname);
        assertEquals(List.of(LoginType.GOOGLE, LoginType.FACEBOOK), read.bindTypes);
        assertEquals(info.loginAccounts, read.loginAccounts);
        assertTrue(read.isAgeVerified() && read.quickLoginEnable && read.hasCredentials());
        assertTrue(read.isCredentialsValid());
        // Key 3 is GOOGLE's type id (toIdArray maps GOOGLE to 3), and extractJsonArray returns the
        // raw array text stored under that key.
        assertEquals("[\"g1\"]", LoginInfo.extractJsonArray(3, read.bindIdList));
        // The stored form is a serialized String-to-String map, and key "4" holds the login type
        // id as a decimal string.
        HashMap<String, String> stored = Serializer.castMap(Serializer.deserialize(info.toBytes()), String.class, String.class);
        assertEquals(String.valueOf(LoginType.FACEBOOK.getTypeId()), stored.get("4"));
    }

    @Test
    public void loginTypeResolutionPrefersSupportedLinkedTypes() {
        // With UNKNOWN as the login type, the type comes from the bind types. FACEBOOK is listed
        // first but has no config, so the first configured one, GUEST, wins.
        LoginInfo linked = builder("u2", LoginType.UNKNOWN, LoginType.FACEBOOK, LoginType.GUEST, LoginType.GOOGLE).build();
        assertEquals(LoginType.GUEST, linked.loginType);
        // Once the mask is narrowed to GOOGLE, applyLoginType with true resolves resolvedType from
        // it.
        linked.loginAccounts = LoginType.GOOGLE.bitMask;
        LoginInfo.LoginTypeResolver.applyLoginType(linked, true);
        assertEquals(LoginType.GOOGLE, linked.resolvedType);

        // When no bind type is configured, the first one listed, FACEBOOK, is used anyway.
        LoginInfo unsupported = builder("u3", LoginType.UNKNOWN, LoginType.FACEBOOK, LoginType.VK).build();
        assertEquals(LoginType.FACEBOOK, unsupported.loginType);
        LoginInfo kept = builder("u4", LoginType.FACEBOOK).build();
        // An explicit login type is left unchanged by applyLoginType with false.
        LoginInfo.LoginTypeResolver.applyLoginType(kept, false);
        assertEquals(LoginType.FACEBOOK, kept.loginType);
    }

    @Test
    public void minorOnABlockedDeviceLosesItsTokenAndBadBytesReadAsNothing() {
        LoginInfo blocked = builder("u5", LoginType.GOOGLE, LoginType.GOOGLE).setDeviceStatus(1).setMinorStatus(101).build();
        LoginInfo read = LoginInfo.fromBytes(blocked.toBytes());
        assertNull(read.token);
        assertFalse(read.hasCredentials());
        assertTrue(LoginInfo.fromBytes(builder("u6", LoginType.GOOGLE).setDeviceStatus(1).build().toBytes()).hasCredentials());

        // Empty or foreign bytes make fromBytes return null instead of throwing.
        assertNull(LoginInfo.fromBytes(new byte[0]));
        assertNull(LoginInfo.fromBytes("not stored bytes".getBytes()));
        assertNull(SessionState.fromBytes(new byte[0]));
    }

    @Test
    public void unknownIdsRoundTrip() {
        LoginType unknown = LoginType.fromId(777);
        assertEquals(LoginType.UNKNOWN, unknown);
        // An unknown id maps to UNKNOWN, but the id stays on that constant, so toIdArray returns
        // 777 for it. A null list gives an empty array.
        assertArrayEquals(new int[]{777, 3}, LoginType.toIdArray(new ArrayList<>(List.of(unknown, LoginType.GOOGLE))));
        assertArrayEquals(new int[0], LoginType.toIdArray(null));
    }

    @Test
    public void sessionStateIsSavedAndLatchesItsLock() {
        SessionState state = new SessionState();
        state.setAccount("a1", true);
        state.autoLogin = true;
        // The lock latches: after true, a later setLocked(false) leaves it locked, and the latch
        // survives serialization.
        state.setLocked(true);
        state.setLocked(false);
        assertTrue(state.isLocked());
        SessionState read = SessionState.fromBytes(state.toBytes());
        assertTrue(read.matchesAccount("a1") && read.autoLogin && read.enabled && read.isLocked());
        assertFalse(read.matchesAccount("a2"));
    }
}
