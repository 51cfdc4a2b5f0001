/*
 * Tests AccessCodeManager in a fresh game folder. Generated codes verify to their role with
 * surrounding spaces ignored, and altered codes give NONE. The codes file never holds the plain
 * code, and revoking by short hash or letting a code expire makes it fail. A codes file that does
 * not parse leaves a reloaded class with only the built-in admin entry, and the file itself stays
 * untouched.
 */
package fr.drasator.custom.auth;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AccessCodeManagerTest {

    @BeforeAll
    static void game() throws Exception {
        GameDir.fresh();
    }

    @Test
    void generatedCodesVerifyToTheirRoleUntilRevokedOrExpired() throws Exception {
        // The last argument is a lifetime; 0 keeps these codes valid for the whole test, while the
        // 1 used below has lapsed after the 20 ms sleep.
        String user = AccessCodeManager.generate(AccessRole.USER, "friend", 0L);
        String admin = AccessCodeManager.generate(AccessRole.ADMIN, "owner", 0L);
        assertEquals(AccessRole.USER, AccessCodeManager.verify(user));
        assertEquals(AccessRole.ADMIN, AccessCodeManager.verify("  " + admin + " "));
        assertEquals(AccessRole.NONE, AccessCodeManager.verify(user + "x"));
        assertEquals(AccessRole.NONE, AccessCodeManager.verify(""));
        assertFalse(Files.readString(CustomPaths.codes()).contains(user), "plaintext is never stored");

        AccessCodeManager.Entry entry = AccessCodeManager.entries().stream()
                .filter(e -> e.label().equals("friend")).findFirst().orElseThrow();
        assertTrue(AccessCodeManager.revokeByShortHash(entry.shortHash()));
        assertEquals(AccessRole.NONE, AccessCodeManager.verify(user));

        String brief = AccessCodeManager.generate(AccessRole.ADMIN, "brief", 1L);
        Thread.sleep(20);
        assertEquals(AccessRole.NONE, AccessCodeManager.verify(brief));
    }

    @Test
    void aBrokenCodesFileFallsBackToTheBuiltInEntry() throws Exception {
        Files.createDirectories(CustomPaths.root());
        // The JSON lacks its closing bracket and brace, so it cannot parse.
        String broken = "{ \"codes\": [ {\"hash\": \"" + "c".repeat(64) + "\", \"role\": \"user\"}";
        Files.writeString(CustomPaths.codes(), broken);
        // Loading the class through a new class loader simulates a restart, so it reads the file
        // anew instead of reusing state already in memory. Results come back through reflection
        // because their types belong to that other loader.
        Class<?> restarted = GameDir.restarted(AccessCodeManager.class.getName());

        List<?> entries = (List<?>) GameDir.call(restarted, "entries");
        assertEquals(1, entries.size());
        Object builtin = entries.get(0);
        assertEquals("Official build code", builtin.getClass().getMethod("label").invoke(builtin));
        assertEquals("ADMIN", builtin.getClass().getMethod("role").invoke(builtin).toString());
        assertEquals(broken, Files.readString(CustomPaths.codes()), "the codes it holds stay on disk");
    }
}
