/*
 * Checks that fetchCurrentUser returns null when no user is stored, and that a user saved through
 * the database comes back with its fields read by key.
 */
package com.pelrotro.wfpshop.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.pelrotro.wfpshop.storage.DataObjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void storedUserComesBackAsTheCurrentUser() {
        Common common = (Common) RuntimeEnvironment.getApplication();
        // A fresh application has no stored user, so the result is null rather than an empty user.
        assertNull(common.fetchCurrentUser());

        common.getDB().open().saveUser(new DataObjects.DataObject_User("7", "Amina", "Yusuf",
                "+252611000001", "amina@example.org", "4", "", "token", "HH-1"));

        // Only some fields are read back here; the blank and token arguments passed to the
        // constructor are not checked.
        DataObjects.DataObject_User user = common.fetchCurrentUser();
        assertEquals("7", user.getValue(DataObjects.KEY_USERID));
        assertEquals("Amina", user.getValue(DataObjects.KEY_USERFIRSTNAME));
        assertEquals("+252611000001", user.getValue(DataObjects.KEY_USERPHONE));
        assertEquals("4", user.getValue(DataObjects.KEY_USER_ROLE_GROUP_ID));
        assertEquals("HH-1", user.getValue(DataObjects.KEY_USER_HOUSEHOLD_UUID));
    }
}
