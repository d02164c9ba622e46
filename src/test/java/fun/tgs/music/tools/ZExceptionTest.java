/*
 * Checks ZException.check on zaycev.net replies: a normal reply passes, and an error object or an
 * empty reply throws with a code and a message.
 */
package fun.tgs.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** zaycev.net answers: an error reply throws with its code, which decides the re-login. */
public class ZExceptionTest {

    @Test
    public void errorRepliesThrowAndOthersPass() throws ZException {
        ZException.check("{\"tracks\":[{\"id\":1,\"track\":\"T\",\"artistName\":\"A\"}]}");
        // The code and text come from the reply's error object; an empty reply gives code 0 with
        // "Empty response".
        assertError(4, "token expired", "{\"error\":{\"code\":4,\"text\":\"token expired\"}}");
        assertError(0, "Empty response", "");
    }

    private static void assertError(int code, String text, String reply) {
        try {
            ZException.check(reply);
            // fail throws an AssertionError, which the ZException catch does not catch, so a
            // missing exception fails the test.
            fail("no exception for " + reply);
        } catch (ZException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(text, e.getMessage());
        }
    }
}
