/*
 * Checks the login flow of AuthorizationManager. A generated code grants its role and a wrong one
 * grants NONE. The granted role is stored in the auth file as a lowercase name without the code,
 * survives a simulated restart, and becomes "none" on logout. A stored role loads as NONE once
 * every code, the built-in one included, has been revoked.
 */
package fr.drasator.custom.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthorizationManagerTest {

    @BeforeAll
    static void game() throws Exception {
        GameDir.fresh();
    }

    private static String storedRole() throws Exception {
        return JsonParser.parseString(Files.readString(CustomPaths.auth())).getAsJsonObject().get("role").getAsString();
    }

    @Test
    void aCodeUnlocksAndIsRememberedAWrongOneDoesNotAndLogoutLocks() throws Exception {
        String code = AccessCodeManager.generate(AccessRole.USER, "friend", 0L);

        // Both tests share one game folder and run in no set order, so this test starts logged
        // out.
        AuthorizationManager.logout();
        assertEquals(AccessRole.NONE, AuthorizationManager.submitCode("not-" + code));
        assertEquals(AccessRole.NONE, AuthorizationManager.role());

        assertEquals(AccessRole.USER, AuthorizationManager.submitCode(code));
        assertEquals(AccessRole.USER, AuthorizationManager.role());
        assertEquals("user", storedRole());
        assertFalse(Files.readString(CustomPaths.auth()).contains(code));
        Class<?> restarted = GameDir.restarted(AuthorizationManager.class.getName());
        assertEquals("USER", GameDir.call(restarted, "role").toString());

        AuthorizationManager.logout();
        assertEquals(AccessRole.NONE, AuthorizationManager.role());
        assertEquals("none", storedRole());
    }

    @Test
    void aStoredRoleWhoseCodeWasRevokedLoadsLocked() throws Exception {
        String code = AccessCodeManager.generate(AccessRole.USER, "lent", 0L);
        assertEquals(AccessRole.USER, AuthorizationManager.submitCode(code));
        for (AccessCodeManager.Entry e : AccessCodeManager.entries()) {
            AccessCodeManager.revokeByShortHash(e.shortHash()); // the built-in entry too: no usable code is left
        }

        // With no code left to back it, the restarted class reports NONE.
        Class<?> restarted = GameDir.restarted(AuthorizationManager.class.getName());
        assertEquals("NONE", GameDir.call(restarted, "role").toString());
    }
}
