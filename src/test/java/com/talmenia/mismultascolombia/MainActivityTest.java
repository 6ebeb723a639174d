/*
 * Drives MainActivity under Robolectric and checks it through shadows: the latest dialog, the
 * browser's URL and client, the latest toast, and log entries under TAG. launch() brings the
 * activity up to resumed and then drains the main looper, so work the activity posts, such as the
 * stub ad load, has already run. The terms answer sits in the "Accept" preferences under the
 * "Accept" key, so accept() must run before launch() for the activity to read it.
 */
package com.talmenia.mismultascolombia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String TAG = "MisMultasColombia";
	/**
	 * Page the activity must load into the browser once the terms were accepted.
	 */
	private static final String SIMIT = "https://www2.simit.org.co/Simit/verificar/contenido_verificar_pago_linea.jsp";

	private Context pvclsContext;

	@Before
	public void setUp() {
		pvclsContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() takes the activity through create, start and resume; idle() then runs anything
	 * posted meanwhile, such as the stub's ad load, before the test looks.
	 */
	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> lcclsController = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return lcclsController;
	}

	private SharedPreferences acceptPreferences() {
		return pvclsContext.getSharedPreferences("Accept", Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes synchronously, so the value is in place when launch() makes the activity
	 * read it.
	 */
	private void accept(boolean vlbooAccept) {
		acceptPreferences().edit().putBoolean("Accept", vlbooAccept).commit();
	}

	private AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The dialog dismisses itself through a posted message, so the looper is drained before
	 * isShowing or isFinishing is checked.
	 */
	private void click(AlertDialog vlobjDialog, int vlintButton) {
		vlobjDialog.getButton(vlintButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the activity's own answer: true means it consumed the key.
	 */
	private boolean pressKey(MainActivity vlobjActivity, int vlintKeyCode) {
		return vlobjActivity.onKeyDown(vlintKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, vlintKeyCode));
	}

	/**
	 * Messages keep log order, so comparing indexOf results, which find first occurrences, tells
	 * which step ran first.
	 */
	private List<String> trace() {
		List<String> lclstResp = new ArrayList<>();
		for (ShadowLog.LogItem lcclsItem : ShadowLog.getLogsForTag(TAG)) {
			lclstResp.add(lcclsItem.msg);
		}
		return lclstResp;
	}

	@Test
	public void launchShowsFullScreenBrowserInScrollingLayout() {
		MainActivity lcobjActivity = launch().get();

		assertTrue((lcobjActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		WebView lcobjBrowser = lcobjActivity.findViewById(100);
		LinearLayout lcobjLayout = (LinearLayout) lcobjBrowser.getParent();
		assertEquals(LinearLayout.VERTICAL, lcobjLayout.getOrientation());
		assertTrue(lcobjLayout.getParent() instanceof ScrollView);

		WebSettings lcclsSettings = lcobjBrowser.getSettings();
		assertTrue(lcclsSettings.getJavaScriptEnabled());
		assertTrue(lcclsSettings.supportZoom());
		assertTrue(lcclsSettings.getBuiltInZoomControls());
		assertTrue(lcclsSettings.getLoadWithOverviewMode());
		assertTrue(lcclsSettings.getUseWideViewPort());
		assertEquals(WebSettings.LOAD_NO_CACHE, lcclsSettings.getCacheMode());
		assertFalse(lcclsSettings.getSaveFormData());

		// The screen's metrics were read.
		assertEquals(pvclsContext.getResources().getDisplayMetrics().widthPixels, lcobjActivity.dpToPixelsW(1));
	}

	@Test
	public void interstitialIsShownOnceLoaded() {
		launch();

		List<String> lclstTrace = trace();
		// The stub's show() calls onAdClosed at once, so a close logged after the load shows the
		// activity showed the ad once it had loaded.
		int lcintLoaded = lclstTrace.indexOf("onAdLoaded.");
		assertTrue(lcintLoaded >= 0);
		assertTrue(lclstTrace.indexOf("onAdClosed.") > lcintLoaded);
	}

	@Test
	public void acceptingConditionsStoresItAndStopsAsking() {
		ActivityController<MainActivity> lcclsController = launch();

		// With no stored answer, launching asks for the terms.
		AlertDialog lcobjDialog = latestDialog();
		assertTrue(lcobjDialog.isShowing());
		assertEquals("Condiciones del servicio", shadowOf(lcobjDialog).getTitle().toString());
		assertFalse(shadowOf(lcobjDialog).isCancelable());
		ScrollView lcobjView = (ScrollView) shadowOf(lcobjDialog).getView();
		String lcstrText = ((TextView) lcobjView.getChildAt(0)).getText().toString();
		assertTrue(lcstrText.startsWith("LIMITACIÓN DE RESPONSABILIDAD Y GARANTÍA"));
		assertTrue(lcstrText.endsWith("Acepta la recepción de correos con novedades del producto."));

		click(lcobjDialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(lcobjDialog.isShowing());
		assertTrue(acceptPreferences().getBoolean("Accept", false));

		// Clearing the shadow's record makes a null afterwards prove the resume opened no dialog.
		ShadowAlertDialog.reset();
		lcclsController.pause().resume();
		assertNull(latestDialog());
	}

	@Test
	public void storedRefusalAsksAgainAndNoClosesTheApp() {
		// A stored false is not taken as an answer: the terms are asked again.
		accept(false);
		MainActivity lcobjActivity = launch().get();

		AlertDialog lcobjDialog = latestDialog();
		assertEquals("Condiciones del servicio", shadowOf(lcobjDialog).getTitle().toString());

		// No finishes the activity; the default of true in the read below proves false is still
		// stored rather than removed.
		click(lcobjDialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(lcobjActivity.isFinishing());
		assertFalse(acceptPreferences().getBoolean("Accept", true));
	}

	@Test
	public void resumeHidesBrowserUntilSimitPageHasLoaded() {
		accept(true);
		WebView lcobjBrowser = launch().get().findViewById(100);

		// The page is requested on launch and the browser stays hidden until it reports the page
		// finished.
		assertEquals(SIMIT, shadowOf(lcobjBrowser).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, lcobjBrowser.getVisibility());

		// Robolectric's WebView loads nothing, so the activity's own client is called by hand.
		shadowOf(lcobjBrowser).getWebViewClient().onPageFinished(lcobjBrowser, SIMIT);
		assertEquals(View.VISIBLE, lcobjBrowser.getVisibility());
	}

	@Test
	public void backAsksBeforeClosingTheApp() {
		accept(true);
		MainActivity lcobjActivity = launch().get();

		assertTrue(pressKey(lcobjActivity, KeyEvent.KEYCODE_BACK));
		// The exit dialog comes after a 100 ms delay: none at 99 ms, one exactly at 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertNull(latestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

		AlertDialog lcobjDialog = latestDialog();
		assertEquals("Salir del aplicativo?", shadowOf(lcobjDialog).getMessage().toString());
		click(lcobjDialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(lcobjActivity.isFinishing());

		pressKey(lcobjActivity, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(lcobjActivity.isFinishing());
	}

	@Test
	public void otherKeysGoToActivity() {
		accept(true);
		MainActivity lcobjActivity = launch().get();

		// false hands the key on, and no exit dialog follows within the same 100 ms.
		assertFalse(pressKey(lcobjActivity, KeyEvent.KEYCODE_A));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(latestDialog());
	}

	// The default screen is 320x470.
	@Test
	public void screenHelpersScaleAndTruncate() {
		// 320 x 0.333 = 106.56 and 470 x 0.333 = 156.51, truncated to 106 and 156; the bigger
		// side, 470, also gives 156.
		MainActivity lcobjActivity = launch().get();

		assertEquals(106, lcobjActivity.dpToPixelsW(0.333));
		assertEquals(156, lcobjActivity.dpToPixelsH(0.333));
		assertEquals(156, lcobjActivity.dpToPixelsRelativeBigger(0.333));
	}

	@Test
	@Config(qualifiers = "w470dp-h320dp")
	public void biggerSideIsTheWidthOnAWideScreen() {
		// Here the width, 470, is the bigger side: 470 x 0.333 = 156.51, truncated to 156.
		assertEquals(156, launch().get().dpToPixelsRelativeBigger(0.333));
	}

	@Test
	public void stepsAreTracedAndPauseCommitsState() {
		launch().pause().stop().destroy();

		List<String> lclstTrace = trace();
		assertTrue(lclstTrace.indexOf("OnCreate") >= 0);
		assertTrue(lclstTrace.indexOf("onResume.") > lclstTrace.indexOf("OnCreate"));
		assertTrue(lclstTrace.indexOf("onPause.") > lclstTrace.indexOf("onResume."));
		assertTrue(lclstTrace.indexOf("OnDestroy.") > lclstTrace.indexOf("onPause."));
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag(TAG).get(lclstTrace.indexOf("OnCreate")).type);
		// Checked on disk rather than through getSharedPreferences, so the saved state must really
		// have been written out.
		assertTrue(new File(pvclsContext.getDataDir(), "shared_prefs/State.xml").exists());
	}

	@Test
	public void errorIsTracedAndToasted() {
		// A string under the boolean key makes the activity's read throw ClassCastException.
		acceptPreferences().edit().putString("Accept", "Si").commit();
		launch();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error LoadAccept - java.lang.ClassCastException"));
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		// The same text is traced with a "MessageBox. " prefix, so the toast and the log entry
		// come from one message.
		assertTrue(trace().contains("MessageBox. " + ShadowToast.getTextOfLatestToast()));
		// An unreadable answer counts as none, so the conditions are asked again.
		assertEquals("Condiciones del servicio", shadowOf(latestDialog()).getTitle().toString());
	}
}
