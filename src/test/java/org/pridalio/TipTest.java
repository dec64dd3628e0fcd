/*
 * Drives Tip through Robolectric launches and checks its button handlers, dialogs, preference
 * flags, started intents and the files it unpacks or copies. Each test may launch Tip several
 * times, and later launches see the preferences and files that earlier ones left. The setup and
 * teardown pair records which fixed paths on the machine running the tests did not exist, so that
 * teardown removes them again. Helpers find buttons by label, press dialog buttons while idling
 * the main looper, and poll for the result dialog of the cache copy, which runs off the main
 * thread.
 */
package org.pridalio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;

import com.prime31.UnityPlayerNativeActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipTest {

	/**
	 * Absolute paths go straight to the machine running the tests, not into Robolectric's sandbox;
	 * tests read the unpacked entry of each archive back from here.
	 */
	private static final String WWW = "/data/data/com.tictocgames.pugrun/www/placeholder.txt";
	private static final String SSS = "/sdcard/sss/placeholder.txt";
	/** What a launch unpacks on the host's own fixed paths, deepest first: the tests unpack both files afresh and remove what was not there before. */
	private static final String[] UNPACKED = {WWW, "/data/data/com.tictocgames.pugrun/www", "/data/data/com.tictocgames.pugrun",
			"/data/data", "/data", SSS, "/sdcard/sss", "/sdcard"};
	/**
	 * Relative to the external storage directory; the expected bytes come from the asset file of
	 * the same name under the working directory.
	 */
	private static final String OBB = "Android/obb/com.xxx.xxx/main.10.com.xxx.xxx.obb";

	/**
	 * JUnit makes a new instance per test, so this list starts empty for every test.
	 */
	private final List<File> unpacked = new ArrayList<>();

	@Before
	public void noteUnpackedPaths() {
		// Deleting first makes every launch unpack afresh; launches skip entries that already
		// exist, so an old file would fail the byte comparison.
		new File(WWW).delete();
		new File(SSS).delete();
		for (String path : UNPACKED) {
			// The paths are recorded deepest first, so teardown deletes a file before its folder;
			// for example, if /data exists but /data/data does not, every path except /data is
			// recorded.
			if (!new File(path).exists()) unpacked.add(new File(path));
		}
	}

	@After
	public void removeUnpacked() {
		// Results are ignored, so a recorded folder that has gained other content is kept.
		for (File file : unpacked) file.delete();
	}

	@Test
	public void launchShowsAButtonForEachHandler() {
		Tip tip = launch();
		for (String label : new String[] {"Играть", "Особенности", "Группа", "Поиск", "Скрыть"}) {
			// The button helper throws when a label is missing, so this checks both presence and a
			// handler.
			assertTrue(label, button(tip, label).hasOnClickListeners());
		}
		// Fresh preferences hold no "o_mode", so the launch keeps Tip open.
		assertFalse(tip.isFinishing());
	}

	@Test
	public void launchUnpacksBothArchivesAndSkipsEntriesThatExist() throws Exception {
		launch();
		assertArrayEquals(entry("www.dll", "www/placeholder.txt"), Files.readAllBytes(new File(WWW).toPath()));
		assertArrayEquals(entry("sss.dll", "sss/placeholder.txt"), Files.readAllBytes(new File(SSS).toPath()));

		write(new File(SSS), "kept");
		launch();
		// The second launch finds the entry present and leaves the rewritten content alone.
		assertEquals("kept", read(new File(SSS)));
	}

	@Test
	public void cacheInstallToastsWithoutStorageOrAndroidFolder() {
		launch();
		// Robolectric's default storage state is not mounted, giving this toast.
		assertEquals("Карта не доступна", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		// Mounted storage without an "Android" folder gives the second toast.
		assertEquals("Директория не найдена", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cacheInstallCopiesTheObbAndSaysWhetherItIsThere() throws Exception {
		File storage = mountedStorage();
		File obbFolder = new File(storage, "Android/obb");
		// Creating only "Android" and putting a plain file where the "obb" folder goes makes the
		// copy fail.
		obbFolder.getParentFile().mkdir();
		write(obbFolder, "a file where the obb folder goes");
		launch();
		assertEquals("КЭШ НЕ УСТАНОВЛЕН!", awaitCacheDialog());

		obbFolder.delete();
		// Counting the dialogs first makes the next index point at the first dialog this launch
		// shows, which must be the progress dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		launch();
		assertTrue(ShadowDialog.getShownDialogs().get(dialogs) instanceof ProgressDialog);
		assertEquals("КЭШ УСТАНОВЛЕН!", awaitCacheDialog());
		assertArrayEquals(Files.readAllBytes(new File("assets/com.xxx.xxx/main.10.com.xxx.xxx.obb").toPath()),
				Files.readAllBytes(new File(storage, OBB).toPath()));
	}

	@Test
	public void cacheInstallEmptiesAGameFolderWithoutItsObbAndLeavesOneWithIt() throws Exception {
		File storage = mountedStorage();
		File stale = new File(storage, "Android/obb/com.xxx.xxx/old.obb");
		stale.getParentFile().mkdirs();
		write(stale, "old");
		// The game folder exists without its obb file, so the launch empties it before copying.
		launch();
		assertEquals("Старый кэш удалён", ShadowToast.getTextOfLatestToast());
		assertFalse(stale.exists());
		assertEquals("КЭШ УСТАНОВЛЕН!", awaitCacheDialog());

		File obb = new File(storage, OBB);
		write(obb, "kept");
		int dialogs = ShadowDialog.getShownDialogs().size();
		launch();
		// With the obb in place the launch shows no dialog at all and leaves the file as it was.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("kept", read(obb));
	}

	@Test
	public void startRunsTheGameAndFinishes() {
		Tip tip = launch();
		button(tip, "Играть").performClick();
		assertGameStarted(tip);
	}

	@Test
	public void modFeaturesDialogListsThem() {
		Tip tip = launch();
		button(tip, "Особенности").performClick();
		assertEquals(tip.INFO, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void searchYesOpensTheModsPageAndNoOnlyCloses() {
		Tip tip = launch();
		// Checked first, so a stray intent from the "Нет" path would already fail here rather than
		// confuse the page check.
		assertNoOnlyCloses(tip, "Поиск");

		button(tip, "Поиск").performClick();
		press("Да");
		assertPageOpened(tip);
	}

	@Test
	public void groupYesUnblocksHidingAndOpensThePageNoOnlyCloses() {
		Tip tip = launch();
		SharedPreferences prefs = tip.getSharedPreferences("show_info", Context.MODE_PRIVATE);
		assertNoOnlyCloses(tip, "Группа");
		assertFalse(prefs.contains("block"));

		button(tip, "Группа").performClick();
		press("Да");
		// The default is true, so reading false proves "Да" wrote the flag.
		assertFalse(prefs.getBoolean("block", true));
		assertPageOpened(tip);
	}

	@Test
	public void hideIsBlockedUntilTheGroupPageThenTheGameStartsStraightAway() {
		Tip tip = launch();
		SharedPreferences prefs = tip.getSharedPreferences("show_info", Context.MODE_PRIVATE);
		button(tip, "Скрыть").performClick();
		assertEquals("СКРЫТИЕ ЗАБЛОКИРОВАНО!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press("Хорошо");
		// A blocked hide must not write the flag.
		assertFalse(prefs.contains("o_mode"));

		button(tip, "Группа").performClick();
		press("Да");
		assertPageOpened(tip);
		button(tip, "Скрыть").performClick();
		assertFalse(prefs.getBoolean("o_mode", true));
		assertEquals("Данная заставка больше\nне будет появляться!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press("Хорошо");
		assertGameStarted(tip);

		// With "o_mode" stored as false, a new launch starts the game and finishes without a
		// click.
		assertGameStarted(launch());
	}

	private static Tip launch() {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(Tip.class).setup().get();
	}

	private static Button button(Tip tip, String label) {
		ViewGroup screen = (ViewGroup) ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			Button button = (Button) screen.getChildAt(i);
			// contentEquals compares the label with whatever CharSequence getText returns, needing
			// an exact match.
			if (label.contentEquals(button.getText())) return button;
		}
		throw new AssertionError("no button " + label);
	}

	/** Clicks the button of the latest dialog that bears this label. */
	private static void press(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive and negative buttons are searched; a neutral one is never pressed.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			Button button = dialog.getButton(which);
			if (label.contentEquals(button.getText())) {
				button.performClick();
				// The platform's AlertDialog posts the click listener and the dismissal to the
				// main looper, so idling runs them before callers check their effects.
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		fail("no dialog button " + label);
	}

	/** Opens the dialog of this button and presses its "Нет": the dialog closes and nothing starts. */
	private static void assertNoOnlyCloses(Tip tip, String label) {
		button(tip, label).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		press("Нет");
		assertFalse(ask.isShowing());
		// getNextStartedActivity takes intents off a queue, so null also shows that no earlier
		// click started anything.
		assertNull(shadowOf(tip).getNextStartedActivity());
	}

	private static void assertPageOpened(Tip tip) {
		// This takes the intent off the queue, so a later game check sees only the next start.
		Intent page = shadowOf(tip).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("www.mods.example", page.getDataString());
	}

	private static void assertGameStarted(Tip tip) {
		Intent game = shadowOf(tip).getNextStartedActivity();
		// Only the class name of the component is compared.
		assertEquals(UnityPlayerNativeActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(tip.isFinishing());
	}

	private static File mountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Under Robolectric this is a temporary folder on the machine running the tests.
		return Environment.getExternalStorageDirectory();
	}

	/** Idles the main looper while the copy runs on its own thread, until the dialog that tells its result shows. */
	private static String awaitCacheDialog() throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds plus idling; the progress dialog is
		// skipped because it is also an AlertDialog and stays latest while the copy runs.
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (!(dialog instanceof ProgressDialog) && dialog.isShowing()) return shadowOf(dialog).getTitle().toString();
			Thread.sleep(10);
		}
		throw new AssertionError("the cache install told no result");
	}

	private static byte[] entry(String archive, String name) throws Exception {
		// Archives are read from a path relative to the working directory, the same files a launch
		// unpacks from.
		try (ZipFile zip = new ZipFile("assets/bin/Data/Managed/" + archive); InputStream in = zip.getInputStream(zip.getEntry(name))) {
			return in.readAllBytes();
		}
	}

	private static void write(File file, String text) throws Exception {
		// Creates or truncates the file; its parent folder must already exist.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
