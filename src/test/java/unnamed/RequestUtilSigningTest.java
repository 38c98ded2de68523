package unnamed;

import static org.junit.Assert.assertEquals;

import com.galririx.GalririxTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Every back-end request is signed as Base64(HMAC-SHA1), keyed with Base64(MD5(password)) when it
 * carries one; the back end checks the same values. Expected values computed independently with
 * Python's hashlib, hmac and base64.
 */
@RunWith(GalririxTestRunner.class)
public class RequestUtilSigningTest {

    @Test
    public void md5IsBase64OfTheDigestWithoutLineBreak() {
        assertEquals("Xr4ilOzQ4PCOq3aQ0qbuaQ==", RequestUtil.md5("secret"));
    }

    @Test
    public void signatureIsBase64OfHmacSha1WithoutLineBreak() throws Exception {
        assertEquals("w7/TprbUSbWZvWn8/37+TlS+WZo=",
                RequestUtil.signHmacBase64("cid=Android-1.0&email=alice%40example.com", "CLIENT_SIGNING_KEY"));
    }
}
