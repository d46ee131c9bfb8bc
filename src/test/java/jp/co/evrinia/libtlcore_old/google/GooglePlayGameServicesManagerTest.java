/*
 * Covers the libtlcore_old.google Utils with the PlayGamesFixture shared from libtlcore.google:
 * sign-in with no account, the display name joined from the account's name parts, the id and
 * email, and saves synced with and taken from another device, including conflicts. Every sign-in
 * first signs out, so each test step starts from a disconnected manager, and settle() runs queued
 * work before checks.
 */
package jp.co.evrinia.libtlcore_old.google;

import static jp.co.evrinia.libtlcore.google.PlayGamesFixture.OTHER_PREFIX;
import static jp.co.evrinia.libtlcore.google.PlayGamesFixture.logged;
import static jp.co.evrinia.libtlcore.google.PlayGamesFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import com.google.android.gms.plus.Plus;

import jp.co.evrinia.libtlcore.google.PlayGamesFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old manager's jobs whose code differs from the new one's. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServicesManagerTest {

    private PlayGamesFixture fixture;

    @Before
    public void setUp() throws Exception {
        // Three name parts in the account's user data, so the name test can drop them one at a
        // time.
        fixture = new PlayGamesFixture(GooglePlayGameServicesUtils::saveData, GooglePlayGameServicesUtils::loadData,
                "given_name", "Ann", "middle_name", "Marie", "family_name", "Lee");
        GooglePlayGameServicesUtils.signOut();
        GooglePlayGameServicesUtils.setSaveSyncFrequency(1);
        settle();
    }

    /**
     * Signing out first makes the sign-in start from disconnected, so it reads the account's
     * current data.
     */
    private static void signInAgain() throws Exception {
        GooglePlayGameServicesUtils.signOut();
        GooglePlayGameServicesUtils.signIn();
        settle();
    }

    @Test
    public void aSignInWithNoAccountStartsTheResolutionAndASignOutIsReportedOnce() throws Exception {
        AccountManager.get(fixture.activity).removeAccountExplicitly(fixture.account);
        signInAgain();
        // With no account, the sign-in starts the resolution and reports no connect callback at
        // all.
        assertEquals(200001, shadowOf(fixture.activity).getNextStartedActivityForResult().requestCode);
        assertEquals(0, logged("nativeConnectCallback"));

        AccountManager.get(fixture.activity).addAccountExplicitly(fixture.account, null, null);
        signInAgain();
        // Read first, so only the report from the sign-out below is counted.
        int reported = logged("nativeDisconnectCallback");
        GooglePlayGameServicesUtils.signOut();
        settle();
        assertEquals(reported + 1, logged("nativeDisconnectCallback"));
    }

    @Test
    public void theNameIsAssembledFromThePartsThePersonHas() throws Exception {
        assertEquals("", GooglePlayGameServicesUtils.getName());
        signInAgain();
        // Present parts are joined with single spaces: all three give "Ann Marie Lee", without the
        // middle part "Ann Lee", and with only the family part "Lee".
        assertEquals("Ann Marie Lee", GooglePlayGameServicesUtils.getName());

        AccountManager accounts = AccountManager.get(fixture.activity);
        // Setting the user data to null removes that part, and the name is checked only after a
        // fresh sign-in.
        accounts.setUserData(fixture.account, "middle_name", null);
        signInAgain();
        assertEquals("Ann Lee", GooglePlayGameServicesUtils.getName());

        accounts.setUserData(fixture.account, "given_name", null);
        signInAgain();
        assertEquals("Lee", GooglePlayGameServicesUtils.getName());
    }

    @Test
    public void idAndEmailComeFromTheSignedInAccount() throws Exception {
        assertEquals("", GooglePlayGameServicesUtils.getId());
        assertEquals("", GooglePlayGameServicesUtils.getEmail());
        signInAgain();
        // The id matches the current person seen through a second client on the same account, and
        // the email is the account's name.
        assertEquals(Plus.PeopleApi.getCurrentPerson(fixture.otherDevice()).getId(), GooglePlayGameServicesUtils.getId());
        assertEquals("ann@example.com", GooglePlayGameServicesUtils.getEmail());
    }

    @Test
    public void savesLoadsAndTakesDataSavedByAnotherDevice() throws Exception {
        signInAgain();
        fixture.save("old", "mine", true);
        // With sync allowed and frequency 1, the stored form reaches the cloud straight away.
        assertEquals(fixture.local("old"), fixture.cloud("old"));
        assertEquals("mine", fixture.load("old"));

        fixture.saveFromOtherDevice("old", OTHER_PREFIX, "theirs");
        GooglePlayGameServicesUtils.syncData("old");
        settle();
        assertEquals("theirs", fixture.load("old"));
        assertEquals(1, logged("nativeDataChangedExternallyCallback"));
    }

    @Test
    public void aConflictKeepsTheLatestSnapshotUnlessBothPrefixesMatch() throws Exception {
        signInAgain();
        // A different prefix on the conflicting snapshot makes its data win; the same prefix keeps
        // the newer local save and writes it back to the cloud.
        fixture.saveAfterOtherDevice("other", OTHER_PREFIX, "theirs");
        assertEquals("theirs", fixture.load("other"));

        fixture.saveAfterOtherDevice("same", fixture.prefix(), "theirs");
        assertEquals("newer", fixture.load("same"));
        assertEquals(fixture.local("same"), fixture.cloud("same"));
    }
}
