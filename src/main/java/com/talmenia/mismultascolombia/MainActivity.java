/*
 * Shows a remote web page full screen in a zoomable WebView, asks the user to accept terms of
 * service before using it, and shows an interstitial ad as soon as one loads. onCreate builds the
 * view tree (outer LinearLayout > ScrollView > LinearLayout > WebView) and starts the ad request.
 * onResume then reads the stored acceptance flag, shows the terms dialog when it is false, and
 * reloads the page with the WebView hidden until loading finishes. The Back key is caught and sent
 * through a delayed confirmation dialog. Errors caught in the lifecycle and helper methods are
 * reported through MessageBox as a long toast.
 */
package com.talmenia.mismultascolombia;

import Library.Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	// Constantes
	private static final String TAG = "MisMultasColombia";
	
	// Variables para mantener el estado y otras miscelaneas.
	private DisplayMetrics pvclsMetrics = new DisplayMetrics();
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it,
	 * such as onQuitAPK, run on the UI thread where dialogs may be shown.
	 */
	private Handler pvclsHandler = new Handler();
	
	// Ads.
	private AdRequest.Builder pvclsAdRequest = null;
	/**
	 * Stays null until onCreate reaches the ad setup; the ad listener reads this field when
	 * loading completes.
	 */
	private InterstitialAd pvclsInterstitial = null;
	
	// Objetos de la interfaz grafica.
	private WebView pvobjBrowser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Eventos
		super.onCreate(savedInstanceState);
	
		// A failure at any step skips all later steps, including the ad setup, and is reported as
		// a toast. The screen metrics fetched first feed dpToPixelsW, dpToPixelsH and
		// dpToPixelsRelativeBigger.
		try {
			// Remover barra de estado.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Pedir el tamaño de la pantalla.			
			getWindowManager().getDefaultDisplay().getMetrics(pvclsMetrics);
			
			// Board para contener todos los objetos.
			LinearLayout lcobjlinearLayout = new LinearLayout(this);

			lcobjlinearLayout.setVerticalScrollBarEnabled(true);
			lcobjlinearLayout.setHorizontalScrollBarEnabled(true);
			lcobjlinearLayout.setOrientation(LinearLayout.VERTICAL);
			lcobjlinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			// Browser
			pvobjBrowser = new WebView(this);
			pvobjBrowser.setId(100);

			WebSettings lcclsSettings = pvobjBrowser.getSettings();
			
			lcclsSettings.setLightTouchEnabled(true);
			lcclsSettings.setJavaScriptEnabled(true);
			lcclsSettings.setPluginState(WebSettings.PluginState.ON);
			// With caching off, each loadUrl from onResume fetches the page from the network
			// again.
			lcclsSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			lcclsSettings.setAppCacheEnabled(false);
			lcclsSettings.setSaveFormData(false);
			lcclsSettings.setSupportZoom(true);
			// Overview mode with a wide viewport lays the page out at its full width and zooms out
			// to fit the screen; with the zoom settings below, the user can pinch to enlarge it.
			lcclsSettings.setLoadWithOverviewMode(true);
            lcclsSettings.setUseWideViewPort(true);
			lcclsSettings.setBuiltInZoomControls(true);			
			pvobjBrowser.setWebViewClient(new WebViewClient(){				
                    @Override
                    public void onPageFinished(WebView view, String url){
                    	// onResume hides the browser before each load; making it visible here
                    	// keeps a partly loaded page off screen.
                    	pvobjBrowser.setVisibility(View.VISIBLE);
                    }
                } );
			pvobjBrowser.setWebChromeClient(new WebChromeClient());
			lcobjlinearLayout.addView(pvobjBrowser);

			// Scroll principal.  
	        ScrollView lcobjScrollView = new ScrollView(this);  
	        
	        // A ScrollView takes a single child, so the WebView is wrapped in the inner vertical
	        // LinearLayout.
	        lcobjScrollView.addView(lcobjlinearLayout);
	        
			// Mostrar la pantalla.
			LinearLayout lcobjScreenLayout = new LinearLayout(this);
			
			lcobjScreenLayout.setOrientation(LinearLayout.VERTICAL);
			// MATCH_PARENT on both axes makes the scroll view fill the whole screen layout.
			lcobjScreenLayout.addView(lcobjScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			setContentView(lcobjScreenLayout);
			
			// Inicializar la publicidad.
			pvclsInterstitial = new InterstitialAd(this); 
			pvclsInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			
			pvclsAdRequest = new AdRequest.Builder();
			// Emulators receive test ads instead of live ones.
			pvclsAdRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			
			pvclsInterstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					Log.v(TAG, "onAdLoaded.");
					
					// The interstitial is shown the moment loading completes, with no user action;
					// isLoaded guards the call to show.
					if( pvclsInterstitial.isLoaded() ){
					  pvclsInterstitial.show();
					}					
				}
				
				public void onAdClosed(){
					Log.v(TAG, "onAdClosed.");
				}
			});
			
			// One ad is requested per onCreate; nothing in onAdClosed requests another.
			pvclsInterstitial.loadAd(pvclsAdRequest.build());					
	        					
			// Trace.
			Files.DEBUG(TAG, "OnCreate");
		} catch (Exception er) {
			MessageBox("Error onCreate - " + er.getMessage());
		}
	}
 
	@Override
	public void onDestroy() {
		// Eventos.
		try {	
			// Trace y dispose.
			Files.DEBUG(TAG, "OnDestroy.");
			// The WebView is released before super.onDestroy so its resources are freed while the
			// activity still exists.
			pvobjBrowser.destroy();
		} catch (Exception er) {
			MessageBox("Error onDestroy - " + er.getMessage());
		}
		
		super.onDestroy();
	}
 
	@Override
	public void onPause() {
		// Eventos.
		super.onPause();
		
		// super.onPause runs first, then the state save; a failure in SaveState only shows a
		// toast.
		try {
			// Trace.			
			Files.DEBUG(TAG, "onPause.");
			
			// Salvar el estado.
			SaveState();			
		} catch (Exception er) {
			MessageBox("Error onPause - " + er.getMessage());
		}
	}
 
	@Override
	public void onResume() {
		// Eventos.
		try {
			// LoadAccept reads false on first run and after the user declined, so the terms dialog
			// appears on each resume until Yes is stored. The dialog does not block, so the code
			// below still runs and the page loads behind it.
			if( !LoadAccept() )
			  Continue();
			
			// Eventos.
			super.onResume();
			
			// Trace.
			Files.DEBUG(TAG, "onResume.");
			
			// Hidden until onPageFinished in the WebViewClient shows it again; the page is
			// reloaded on every resume, not only the first.
			pvobjBrowser.setVisibility(View.INVISIBLE);
			pvobjBrowser.loadUrl( "https://www2.simit.org.co/Simit/verificar/contenido_verificar_pago_linea.jsp");
		} catch (Exception er) {
			MessageBox("Error onResume - " + er.getMessage());
		}		
	}
 
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean lcbooResp = false;
        
    	// Any key other than Back keeps the default handling.
    	if( keyCode != KeyEvent.KEYCODE_BACK ){
    		lcbooResp = super.onKeyDown(keyCode, event);
    	} else {
    		// Returning true consumes Back, so the activity is not closed directly; the
    		// confirmation dialog is posted to run 100 ms later on the handler's thread.
    		pvclsHandler.postDelayed(onQuitAPK, 100);
    		lcbooResp = true;
    	}
    	
        return lcbooResp;
    }
	
    // Pregunta si se desea salir de la aplicacion.
    final Runnable onQuitAPK = new Runnable(){
    	// Builds a Yes/No dialog where only the positive button finishes the activity; the
    	// negative button just lets the dialog close.
    	public void run() {    		
    		try {
    			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    			    @Override
    			    public void onClick(DialogInterface dialog, int which) {
    			        switch (which){
    			        case DialogInterface.BUTTON_POSITIVE:
    			        	finish();
    			            break;

    			        case DialogInterface.BUTTON_NEGATIVE:
    			            //No button clicked
    			            break;
    			        }
    			    }
    			};

    			AlertDialog.Builder lcobjAlert = new AlertDialog.Builder(MainActivity.this);
    			
    			lcobjAlert.setTitle("Salir");
    			lcobjAlert.setMessage("Salir del aplicativo?");
    			lcobjAlert.setPositiveButton("Sí", dialogClickListener);
    			lcobjAlert.setNegativeButton("No", dialogClickListener);
    			// Back and touches outside cannot dismiss it, so the user must pick a button.
    			lcobjAlert.setCancelable(false);

    			lcobjAlert.show();
    	    } catch( Exception er ){
    	    	MessageBox("Error onQuitAPK - " + er.getMessage() );    			
    	    }
    	}
    };	
		
	/**
	 * The argument is a fraction of the screen width in pixels: with widthPixels 1080 and 0.25 the
	 * result is 270. The cast truncates toward zero, and before onCreate fills the metrics the
	 * result is 0.
	 */
	public int dpToPixelsW(double dpPercent){
		return (int)(pvclsMetrics.widthPixels * dpPercent);
	}
	
	
	/**
	 * Same as dpToPixelsW but scaled by the screen height: 1920 × 0.1 gives 192.
	 */
	public int dpToPixelsH(double dpPercent){
		return (int)(pvclsMetrics.heightPixels * dpPercent);
	}

	
	/**
	 * Scales by whichever dimension is larger, so the result does not change with orientation: for
	 * 1080×1920 or 1920×1080, 0.05 gives 96. When width equals height the height branch runs,
	 * giving the same value.
	 */
	public int dpToPixelsRelativeBigger(double dpPercent){
		int lcintResp = 0;
		
		if( pvclsMetrics.widthPixels > pvclsMetrics.heightPixels ){
			lcintResp = (int)(pvclsMetrics.widthPixels * dpPercent);
		} else {
			lcintResp = (int)(pvclsMetrics.heightPixels * dpPercent);
		}
		
		return lcintResp;
	}
	
	/**
	 * Shows the terms dialog, which cannot be cancelled and so must be answered. Yes stores true
	 * so later resumes skip it; No stores false and finishes the activity.
	 */
	private void Continue(){
		String lcstrTexto = "";
		
		try {
			lcstrTexto += "LIMITACIÓN DE RESPONSABILIDAD Y GARANTÍA";
			lcstrTexto += "\r\n\r\nEL DESARROLLADOR PROPORCIONA EL SERVICIO Y EL CONTENIDO INCLUIDO EN EL MISMO PARA SU USO 'COMO ES' Y 'SEGÚN DISPONIBILIDAD'. NO pueden ser personalizados para satisfacer las necesidades de cada usuario. RECHAZA TODAS LAS GARANTÍAS Y REPRESENTACIONES, EXPRESAS O IMPLÍCITAS, CON RESPECTO AL SERVICIO, INCLUYENDO, SIN LIMITACIÓN, LAS GARANTÍAS DE COMERCIALIZACIÓN E IDONEIDAD PARA UN PROPÓSITO PARTICULAR, características, calidad, NO INFRACCIÓN, TÍTULO, COMPATIBILIDAD, rendimiento, seguridad O EXACTITUD.";
			lcstrTexto += "\r\n\r\nAdemás y sin excepción a la cláusula anterior, el desarrollador renuncia a cualquier garantía por la cantidad de camaras en el sistema y las exactitud en la posición de las mismas.";
			lcstrTexto += "\r\n\r\nUsted reconoce y acepta que usted asume toda la responsabilidad única y exclusiva para el uso del servicio y que el uso del servicio es bajo su propio riesgo. Usted reconoce que deben observar todas las leyes de tránsito, mientras use del Servicio.";
			lcstrTexto += "\r\n\r\nLA INFORMACIÓN SUMINISTRADA POR EL SERVICIO NO ESTÁ PENSADA PARA REEMPLAZAR LA INFORMACIÓN PRESENTADA EN EL CAMINO. EN CASO DE QUE LA INFORMACIÓN PRESENTADA EN EL CAMINO (semáforos, señales, ETC.) Indique lo contrario QUE EL SERVICIO, USTED NO DEBE CONFIAR EN EL SERVICIO.";
			lcstrTexto += "\r\n\r\nEl desarrollador hace esfuerzos para ofrecerle una alta calidad y un servicio satisfactorio. Sin embargo, no se garantiza que el servicio funcionará de manera ininterrumpida o sin errores, o que siempre estará disponible o libre de todos los componentes dañinos, o que es seguro, protegido del acceso no autorizado a las computadoras de el desarrollador, inmune a daños y perjuicios, libre de fallas, errores o fallas, incluyendo, pero no limitado a fallas de hardware, fallos de software y fallos de software de comunicación, propiedad de el desarrollador o cualquiera de sus colaboradores.";
			lcstrTexto += "\r\n\r\nEl desarrollador, NO SE HARÁ RESPONSABLE DE NINGÚN DAÑO DIRECTO, INDIRECTO, INCIDENTAL O CONSECUENTE, O CUALQUIER OTRO DAÑO Y PÉRDIDA (INCLUYENDO LA PÉRDIDA DE DATOS) costos, gastos y pagos, ya sea en agravio, CONTRACTUAL O DE CUALQUIER OTRA FORMA DE RESPONSABILIDAD, DERIVADOS DE O EN CONEXION CON EL USO, O DE LA IMPOSIBILIDAD DE USO DEL SERVICIO O DE CUALQUIER FALLO, ERROR, o deterioro en las FUNCION DEL SERVICIO, O POR CUALQUIER TIPO DE ERROR, O error cometido por el desarrollador o persona que actúe en SU NOMBRE, O DE SU CONFIANZA EN EL CONTENIDO DEL SERVICIO, INCLUYENDO, SIN LIMITACIÓN, EL CONTENIDO SON ORIGINARIOS DE TERCEROS, O POR CUALQUIER TIPO DE COMUNICACIÓN CON EL SERVICIO, O CON OTROS USUARIOS EN O A TRAVÉS DEL SERVICIO O DE CUALQUIER negación o cancelación de su cuenta de usuario o de la retención, supresión, COMUNICACIÓN Y CUALQUIER OTRO USO O LA PÉRDIDA DE SU CONTENIDO EN EL SERVICIO. EN CUALQUIER CASO, SU ÚNICA SE LIMITA A corregir tales errores, o mal funcionamiento, y a la luz de las circunstancias pertinentes.";
			lcstrTexto += "\r\n\r\nLa aplicación del usuario puede consumir datos de internet.";
			lcstrTexto += "\r\n\r\nEsta aplicación utiliza un servicio externo para realizar la consulta de las multas de un usuario. El desarrollador, NO es responsable por la disponibilidad del servicio.";
			lcstrTexto += "\r\n\r\nAcepta la recepción de correos con novedades del producto.";
			
			// Mostrar la informacion.
			ScrollView lcobjView = new ScrollView( getApplicationContext() );
			
			// The scroll and text views are built with the application context, while the dialog
			// builder takes the activity, which the dialog needs for its window.
			TextView lcobjText = new TextView( getApplicationContext() );			
			
			lcobjText.setText(lcstrTexto);
			lcobjText.setTextColor(Color.BLACK);
			// With a single argument, setTextSize is in scaled pixels (sp).
			lcobjText.setTextSize(13);

			lcobjView.addView(lcobjText);
			
			new AlertDialog.Builder(this)
				.setTitle("Condiciones del servicio")
				.setCancelable(false)
				.setView(lcobjView)			
			
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) {
			        	SaveAccept( true );
			        	
						// cancel closes the dialog after the flag is stored; the page load already
						// started in onResume goes on.
						dialog.cancel();
			        }
			    })
			    
			    .setNegativeButton("No", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) {
			        	// Storing false keeps the dialog showing on the next launch; finish then
			        	// closes the activity.
			        	SaveAccept( false );
			        	
			        	finish();
			        }
			    })
			    
			    .show();			
		} catch (Exception er) {
			MessageBox("Error Continue - " + er.getMessage());
		}
	}
	
	// Cargar el estado.
	private boolean LoadAccept(){
		boolean lcbooResp = false;
		
		try {
			// Uses the same file name and key as SaveAccept. A missing key defaults to false, and
			// any exception also returns false, so the terms are shown again.
			SharedPreferences lcclsSharedPreferences = getSharedPreferences("Accept", Context.MODE_PRIVATE);
			
			lcbooResp = lcclsSharedPreferences.getBoolean("Accept",false);
		} catch ( Exception er){
			MessageBox("Error LoadAccept - " + er.toString() );
		}
		
		return lcbooResp;
	}
	
	// Message.
	private void MessageBox( String vlstrMessage ){
		Files.DEBUG(TAG,"MessageBox. " + vlstrMessage );
		
		// The toast is built with the activity context on the calling thread; every caller here
		// runs on the UI thread.
		Toast.makeText(this, vlstrMessage, Toast.LENGTH_LONG).show();
	}
	
	// Salvar el estado.
	private void SaveAccept(boolean vlbooAccept){
		try {
			SharedPreferences lcclsSharedPreferences = getSharedPreferences("Accept", Context.MODE_PRIVATE);
			SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
			
			lcclsSharedPreferencesEditor.putBoolean("Accept", vlbooAccept);
			// commit writes synchronously on the UI thread, before the dialog is cancelled or the
			// activity finishes.
			lcclsSharedPreferencesEditor.commit();
		} catch ( Exception er){
			MessageBox("Error SaveAccept - " + er.toString() );
		}
	}	
	
	// Salvar el estado.
	private void SaveState(){
		try {
			SharedPreferences lcclsSharedPreferences = getSharedPreferences("State", Context.MODE_PRIVATE);
			SharedPreferences.Editor lcclsSharedPreferencesEditor = lcclsSharedPreferences.edit();
						
			lcclsSharedPreferencesEditor.commit();
		} catch ( Exception er){
			MessageBox("Error SaveState - " + er.toString() );
		}
	}
}
