/*
 * Names every application preference and hands out a typed entry for it over the shared
 * preferences store opened by the superclass. Each accessor only picks a key and a type. Reading
 * and writing happen on the returned BooleanEntry, StringEntry, IntEntry or LongEntry. Because
 * entries keep no cached value, two entries for the same key see each other's committed writes.
 */
package com.elnobex.core.prefs;

import android.content.Context;

public class PreferencesDatastore extends SharedPreferencesDatastore {

    public PreferencesDatastore(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Each call builds a new entry object; holding on to one is no different from calling again.
     */
    public BooleanEntry firstStart() {
        return buildBoolean("firstStart");
    }

    public BooleanEntry isAuthenticated() {
        return buildBoolean("isAuthenticated");
    }

    public StringEntry userId() {
        return buildString("userId");
    }

    public StringEntry lastLoggedUserEmail() {
        return buildString("lastLoggedUserEmail");
    }

    public StringEntry userEmail() {
        return buildString("userEmail");
    }

    public StringEntry deviceId() {
        return buildString("deviceId");
    }

    public StringEntry logoutUrl() {
        return buildString("logoutUrl");
    }

    public StringEntry sessionId() {
        return buildString("sessionId");
    }

    /**
     * The stored key is "gender", not the method name, so renaming the method keeps old data while
     * changing the string loses it; the same holds for age, state, prov, birthday and usertype.
     */
    public StringEntry userGender() {
        return buildString("gender");
    }

    public StringEntry userAge() {
        return buildString("age");
    }

    public StringEntry userState() {
        return buildString("state");
    }

    public StringEntry userProv() {
        return buildString("prov");
    }

    /**
     * Name kept as it stands; the key it reads is "birthday".
     */
    public StringEntry userBirhtday() {
        return buildString("birthday");
    }

    public StringEntry userType() {
        return buildString("usertype");
    }

    public BooleanEntry homeChanged() {
        return buildBoolean("homeChanged");
    }

    public StringEntry homeSection() {
        return buildString("homeSection");
    }

    /**
     * Member and club favourites come in name/id pairs stored under separate keys, so each half
     * must be written on its own.
     */
    public StringEntry favoriteMemberName1() {
        return buildString("favoriteMemberName1");
    }

    public StringEntry favoriteMember1() {
        return buildString("favoriteMember1");
    }

    public StringEntry favoriteMemberName2() {
        return buildString("favoriteMemberName2");
    }

    public StringEntry favoriteMember2() {
        return buildString("favoriteMember2");
    }

    public StringEntry favoriteClubName1() {
        return buildString("favoriteClubName1");
    }

    public StringEntry favoriteClub1() {
        return buildString("favoriteClub1");
    }

    public StringEntry favoriteClubName2() {
        return buildString("favoriteClubName2");
    }

    public StringEntry favoriteClub2() {
        return buildString("favoriteClub2");
    }

    /**
     * Key is "tutorialShown" without the is prefix.
     */
    public BooleanEntry isTutorialShown() {
        return buildBoolean("tutorialShown");
    }

    /**
     * Only int entry here; it reads 0 until first written.
     */
    public IntEntry homeSwipes() {
        return buildInt("homeSwipes");
    }

    public BooleanEntry enableTrackLog() {
        return buildBoolean("enableTrackLog");
    }

    public BooleanEntry advEnabled() {
        return buildBoolean("advEnabled");
    }

    public BooleanEntry advStartInProgress() {
        return buildBoolean("advStartInProgress");
    }

    /**
     * Only long entry here; it reads 0 until first written.
     */
    public LongEntry advLastStartSession() {
        return buildLong("advLastStartSession");
    }

    public BooleanEntry connected() {
        return buildBoolean("connected");
    }

    /**
     * The builders share mPrefs from the superclass, so every entry points at the same default
     * preferences file.
     */
    private BooleanEntry buildBoolean(String key) {
        return new BooleanEntry(key, mPrefs);
    }

    private StringEntry buildString(String key) {
        return new StringEntry(key, mPrefs);
    }

    private IntEntry buildInt(String key) {
        return new IntEntry(key, mPrefs);
    }

    private LongEntry buildLong(String key) {
        return new LongEntry(key, mPrefs);
    }

}
