package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galririx.stubs.homebase.StandInHomeBase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home base's error paths over P2PService against the stand-in home base, which serves a temporary folder:
 * one that never answers, and a signature made with stale credentials.
 */
@RunWith(com.galririx.GalririxTestRunner.class)
public class HomeBaseTransferTest {
	private static final String EMAIL = "owner@example.com";
	private static final String PASSWORD = "pass word 1";

	private static StandInHomeBase homeBase;

	@BeforeClass
	public static void startServers() throws Exception {
		// Port 0 is passed here; the port in use is read back with getPort when the record is
		// saved.
		homeBase = StandInHomeBase.start(Files.createTempDirectory("homebase").toFile(), 0);
	}

	@AfterClass
	public static void stopServers() {
		homeBase.stop();
	}

	/** Signed in (as OnboardingActivity.saveUserData keeps it) with the stand-in home base picked, on Wi-Fi. */
	@Before
	public void signInAndPickHomeBase() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		AppPreferences.setUserId("1001");
		AppPreferences.setUserEmail(EMAIL);
		AppPreferences.setUserPassword(PASSWORD);
		// the PC runs under the same account
		homeBase.addClient(EMAIL, AppPreferences.getAccountCredentials().password);

		pickHomeBase(homeBase.getPort());
	}

	/** The home base as the back end's getserver lists it, read and kept as ServersResponse and SelectHB do. */
	private void pickHomeBase(int localPort) throws Exception {
		HomeBaseServer server = new HomeBaseServer();
		// Only lip and lport hold an address; the external and relay fields are empty, with port
		// 0.
		server.readJson(new JSONObject().put("hname", "Study PC").put("uuid", homeBase.getUuid())
				.put("lip", "127.0.0.1").put("lport", localPort).put("eip", "").put("eport", 0)
				.put("rip", "").put("rport", 0).put("tcp", true).put("dbversion", homeBase.getDbVersion()));
		server.setOwned(true);
		server.setSelected(true);
		DatabaseManager.saveHomebase(server);
	}

	/** Discovery as FileInfoRequest and FolderShareRequest run it: pings the addresses getserver gave. */
	private HomeBaseServer discover() throws Exception {
		ClientHolder holder = (ClientHolder) new ConnectionDiscoveryTask(DatabaseManager.getCurrentHomebase())
				.executeTaskSync();
		return holder.getClient();
	}

	@Test
	public void discoveryEndsWhenTheHomeBaseNeverAnswers() throws Exception {
		// The socket listens with a backlog of 1 but never accepts or writes, so nothing ever
		// answers; try-with-resources closes it after the assertion.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			pickHomeBase(silent.getLocalPort());

			assertEquals(ConnectionType.None, discover().getConnType());
		}
	}

	@Test
	public void staleCredentialsGetIncorrectSignature() throws Exception {
		// Discovery runs while the credentials still match. Its result is ignored, and only the
		// later ScopeRequest meets the changed password.
		discover();
		// the password was changed elsewhere; this device still signs with the old one
		AppPreferences.setUserPassword("old password");

		Response r = new ScopeRequest(0).executeTaskSync();

		assertFalse(r.isSuccess());
		assertEquals(ServerErrorCode.incorrectSignature, r.errorCode);
	}
}
