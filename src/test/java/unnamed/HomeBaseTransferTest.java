package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galririx.stubs.homebase.StandInHomeBase;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The home-base jobs over P2PService against the stand-in home base, which serves a temporary folder.
 */
@RunWith(com.galririx.GalririxTestRunner.class)
public class HomeBaseTransferTest {
	private static final String EMAIL = "owner@example.com";
	private static final String PASSWORD = "pass word 1";

	private static File folder;
	private static byte[] report;
	private static StandInHomeBase homeBase;

	@BeforeClass
	public static void startServers() throws Exception {
		folder = Files.createTempDirectory("homebase").toFile();
		new File(folder, "Trips").mkdir();
		Files.write(new File(folder, "Trips/packing.txt").toPath(), "tent, stove".getBytes(StandardCharsets.UTF_8));
		report = new byte[300 * 1024 + 17];
		new Random(7).nextBytes(report);
		Files.write(new File(folder, "report.bin").toPath(), report);
		homeBase = StandInHomeBase.start(folder, 0);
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
		ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 1 << 20, 1 << 19, 1 << 19);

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

	private LibraryItem find(List items, String name) {
		for (Object o : items) {
			if (((LibraryItem) o).getName().equals(name)) {
				return (LibraryItem) o;
			}
		}
		return null;
	}

	@Test
	public void discoveryFindsTheHomeBaseOnItsLocalAddress() throws Exception {
		assertEquals(ConnectionType.Local, discover().getConnType());
		assertEquals(ConnectionType.Local, DatabaseManager.getCurrentHomebase().getConnType());
	}

	@Test
	public void discoveryEndsWhenTheHomeBaseNeverAnswers() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			pickHomeBase(silent.getLocalPort());

			assertEquals(ConnectionType.None, discover().getConnType());
		}
	}

	@Test
	public void folderListingArrivesInTheDatabase() throws Exception {
		discover();
		Response r = new ScopeRequest(0).executeTaskSync();

		assertTrue(r.isSuccess());
		LibraryItem root = find(DatabaseManager.getRootFolders(), folder.getName());
		assertNotNull(root);
		LibraryItem trips = find(DatabaseManager.getChildren(root), "Trips");
		assertNotNull(find(DatabaseManager.getChildren(trips), "packing.txt"));
		assertTrue(AppPreferences.getHbSyncPosition() > 0);
	}

	@Test
	public void fileDownloadsIntact() throws Exception {
		discover();
		new ScopeRequest(0).executeTaskSync();
		LibraryItem item = find(DatabaseManager.getChildren(find(DatabaseManager.getRootFolders(), folder.getName())),
				"report.bin");

		FileDownloadTask r = (FileDownloadTask) new TransferInitRequest(item).executeTaskSync();
		assertTrue(r.isSuccess());
		// as BaseActivity does with a finished download: completion is checked there
		r.getTarget().finishTransfer();

		assertArrayEquals(report, Files.readAllBytes(item.getLocalFile().toPath()));
	}

	@Test
	public void uploadLandsInTheFolder() throws Exception {
		discover();
		new ScopeRequest(0).executeTaskSync();
		LibraryItem trips = find(DatabaseManager.getChildren(find(DatabaseManager.getRootFolders(), folder.getName())),
				"Trips");
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
		byte[] bytes = new byte[700 * 1024];
		new Random(3).nextBytes(bytes);
		Files.write(photo.toPath(), bytes);
		// as MainFolderActivity.uploadFile fills it
		LocalFileResource upload = new LocalFileResource();
		upload.setName(photo.getName());
		upload.setSize(photo.length());
		upload.setPath(photo.getPath());
		upload.setStartTime(trips.getKey());

		Response r = new UploadRequest(upload).executeTaskSync();

		assertTrue(r.isSuccess());
		assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "Trips/beach.jpg").toPath()));
	}

	@Test
	public void staleCredentialsGetIncorrectSignature() throws Exception {
		discover();
		// the password was changed elsewhere; this device still signs with the old one
		AppPreferences.setUserPassword("old password");

		Response r = new ScopeRequest(0).executeTaskSync();

		assertFalse(r.isSuccess());
		assertEquals(ServerErrorCode.incorrectSignature, r.errorCode);
	}
}
