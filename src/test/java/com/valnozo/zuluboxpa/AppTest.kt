/*
 * Drives each screen under Robolectric against the in-memory ApiStub server, using real Retrofit
 * calls over HTTP. The helpers register users through the API, which also points RetrofitClient at
 * the stub through the zulubox.api property. They also seed the preferences the way LoginActivity
 * does, add packages straight into the stub, and pump the main looper until asynchronous callbacks
 * arrive. The assertions read views, toasts, started intents, the preferences or the requests that
 * the stub recorded. Each test registers its own users and emails instead of relying on fixed ids.
 */
package com.valnozo.zuluboxpa

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ApiStub

/** Each job through its screen, against the stand-in API. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Reads the same ZuluBoxPrefs file that the activities use.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("ZuluBoxPrefs", Context.MODE_PRIVATE)
    /**
     * The text of the newest toast, or null when none has been shown since the last reset.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()
    /**
     * A getter, so RetrofitClient is first touched only when a test uses the API, after register
     * has set the property.
     */
    private val api get() = RetrofitClient.apiService

    /** Points RetrofitClient at the stand-in API and registers a user there. */
    private fun register(nombre: String, email: String = "user${ApiStub.users.size}@mail.test"): Int {
        // This must run before RetrofitClient is first loaded: its baseUrl is read once when the
        // object initializes, so a later change to the property has no effect.
        System.setProperty("zulubox.api", ApiStub.url)
        return api.registrarUsuario(RegistroRequest(nombre, email, "clave1")).execute().body()!!.id!!
    }

    /** Registers a user and stores it as LoginActivity does. */
    private fun signIn(nombre: String = "Ana") = register(nombre).also {
        // Stores the same two keys, with the same names and types, that LoginActivity writes on
        // success.
        prefs.edit().putInt("user_id", it).putString("user_nombre", nombre).commit()
    }

    /**
     * Adds n packages straight into the stub, bypassing the app. The codes follow
     * PA<userId>-<index>, so user 4's first package is PA4-0, and each one has estado "recibido".
     */
    private fun recibir(userId: Int, n: Int) = repeat(n) { ApiStub.recibirPaquete(userId, "PA$userId-$it", "Caja", "recibido", "2026-12-01") }

    /** Runs the main looper, where Retrofit's callbacks arrive, until the condition holds. */
    private fun until(condition: () -> Boolean) {
        // Callbacks are delivered only when the main looper is idled, so sleeping alone would
        // never deliver them; the 10-second limit turns a lost reply into a failure.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * setup runs create, start and resume, so onCreate has already sent any request by the time
     * this returns.
     */
    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * nextStartedActivity removes the intent from the queue, so a second read gives null unless
     * another activity was started in between.
     */
    private val Activity.started get() = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * Types and clicks without waiting; callers wait for the reply themselves.
     */
    private fun login(email: String, password: String) = open<LoginActivity>().apply {
        type(R.id.etEmail, email)
        type(R.id.etPassword, password)
        click(R.id.btnLogin)
    }

    @Test
    fun signInStoresTheUserAndOpensTheDashboard() {
        val id = register("Luis Gómez", "luis@mail.test")
        // The spaces around the email check that LoginActivity trims it before sending.
        val activity = login(" luis@mail.test ", "clave1")
        // isFinishing turns true only in the success branch, so it shows that the reply was
        // handled.
        until { activity.isFinishing }
        assertEquals(ClienteDashboardActivity::class.java.name, activity.started)
        assertEquals(id, prefs.getInt("user_id", 0))
        assertEquals("Luis Gómez", prefs.getString("user_nombre", null))
    }

    @Test
    fun signInIsRefusedWithTheServersMessageOrForAnEmptyField() {
        register("Eva", "eva@mail.test")
        val activity = login("eva@mail.test", "otra")
        // Waits for the callback's toast; the stub answers a wrong password with this message.
        until { toast != null }
        assertEquals("Correo o contraseña incorrectos", toast)
        assertNull(activity.started)
        // A password of one space trims to empty, so the toast appears at once, with no request
        // and no waiting.
        login("eva@mail.test", " ")
        assertEquals("Completa todos los campos", toast)
    }

    @Test
    fun registroAndRecuperacionAcceptOnlyWhatTheyShould() {
        // The stub numbers ids from 1, so any registered id is positive.
        assertTrue(register("Rosa", "rosa@mail.test") > 0)
        // The same email a second time is refused, even with another password.
        assertEquals("error", api.registrarUsuario(RegistroRequest("Rosa", "rosa@mail.test", "x")).execute().body()!!.status)
        assertEquals("success", api.solicitarRecuperacion(RecuperarRequest("rosa@mail.test")).execute().body()!!.status)
        assertEquals("error", api.solicitarRecuperacion(RecuperarRequest("nadie@mail.test")).execute().body()!!.status)
    }

    @Test
    fun dashboardGreetsCountsShowsThreeRowsAndReloadsOnResume() {
        val id = signIn("Ana")
        // Five packages and one quote should give the counts 5 and 1, while the dashboard lists
        // only three rows.
        recibir(id, 5)
        api.enviarCotizacion(CotizacionRequest(id, "aereo", "Miami, USA", "Panamá", 1.0, 10.0, "Libros")).execute()
        // Set on the stub user directly, so the dashboard reply carries a non-null avatar.
        ApiStub.users.first { it.id == id }.avatar = "ana.png"
        // The controller is kept so that pause and resume can be driven later.
        val controller = Robolectric.buildActivity(ClienteDashboardActivity::class.java).setup()
        val activity = controller.get()
        // The count appears only once the reply has been handled, and the checks below depend on
        // that.
        until { activity.text(R.id.tvCountPaquetes) == "5" }
        assertEquals("Hola, Ana", activity.text(R.id.tvNombreUsuario))
        assertEquals("1", activity.text(R.id.tvCountCotizaciones))
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rvPaquetes).adapter!!.itemCount)
        assertNotNull(activity.findViewById<ImageView>(R.id.imgAvatarDashboard).drawable)

        recibir(id, 1)
        // After one more package, a count of 6 shows that the data is fetched again on resume.
        controller.pause().resume()
        until { activity.text(R.id.tvCountPaquetes) == "6" }
    }

    @Test
    fun aRowOrTheSearchCopiesTheCodeAndOpensTheTrackingPage() {
        val id = signIn()
        recibir(id, 1)
        val activity = open<ClienteDashboardActivity>()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        val rvPaquetes = activity.findViewById<RecyclerView>(R.id.rvPaquetes)
        // Row holders exist only after the reply sets an adapter and a layout pass runs, and
        // idling the looper allows both.
        until { rvPaquetes.findViewHolderForAdapterPosition(0) != null }
        rvPaquetes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // This user's only package has the tracking code PA<id>-0, which the row click copies to
        // the clipboard.
        assertEquals("PA$id-0", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(RastreoActivity::class.java.name, activity.started)

        // The surrounding spaces must be trimmed away before the code is copied, leaving PA777.
        activity.type(R.id.etBuscarTrackingApp, "  PA777 ")
        activity.click(R.id.btnBuscarTrackingApp)
        assertEquals("PA777", clipboard.primaryClip!!.getItemAt(0).text)
        // Builds the tracking screen from the very intent that the dashboard started, which also
        // removes that intent from the queue.
        val rastreo = Robolectric.buildActivity(RastreoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://app.example/rastreo.php", shadowOf(rastreo.findViewById<WebView>(R.id.webRastreo)).lastLoadedUrl)

        // A blank code and N/A give different toasts, and neither one starts the tracking page,
        // which the final null check confirms because the earlier intent was already taken.
        activity.type(R.id.etBuscarTrackingApp, " ")
        activity.click(R.id.btnBuscarTrackingApp)
        assertEquals("Ingresa un número de tracking", toast)
        // N/A is the text MisPaquetesActivity shows for a missing tracking code, and it must be
        // refused as a search.
        activity.type(R.id.etBuscarTrackingApp, "N/A")
        activity.click(R.id.btnBuscarTrackingApp)
        assertEquals("Número de tracking no válido", toast)
        assertNull(activity.started)
    }

    @Test
    fun cardsOpenTheirScreens() {
        // No user is signed in here; only navigation is checked, not data.
        val activity = open<ClienteDashboardActivity>()
        mapOf(
            R.id.cardCasillero to CasilleroActivity::class, R.id.cardCotizar to CotizarActivity::class,
            R.id.cardAuto to ImportarAutoActivity::class, R.id.cardPerfil to PerfilActivity::class,
            R.id.cardDeveloper to DeveloperActivity::class, R.id.tvEnviosRecientes to MisPaquetesActivity::class
        ).forEach { (id, screen) ->
            activity.click(id)
            // Each card's intent is taken from the queue by started, so each check sees only that
            // card's start.
            assertEquals(screen.java.name, activity.started)
        }
    }

    @Test
    fun salirClearsThePrefsAndStartsLoginInANewTask() {
        signIn()
        val activity = open<ClienteDashboardActivity>()
        activity.click(R.id.cardSalir)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The flags are compared exactly, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        // Every preference key must be cleared, not only user_id.
        assertTrue(prefs.all.isEmpty() && activity.isFinishing)
    }

    @Test
    fun misPaquetesListsEveryPackage() {
        // Five packages, all of which this screen lists, unlike the dashboard's three.
        recibir(signIn(), 5)
        val rvPaquetes = open<MisPaquetesActivity>().findViewById<RecyclerView>(R.id.rvMisPaquetes)
        until { rvPaquetes.findViewHolderForAdapterPosition(0) != null }
        assertEquals(5, rvPaquetes.adapter!!.itemCount)
        // Package estado "recibido" is shown upper-cased.
        assertEquals("RECIBIDO", rvPaquetes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvEstado).text)
    }

    @Test
    fun casilleroShowsTheNameOrTheServersRefusal() {
        signIn("Ana Ruiz")
        val activity = open<CasilleroActivity>()
        // Relies on tvNombreCasillero staying empty until the reply is shown.
        until { activity.text(R.id.tvNombreCasillero).isNotEmpty() }
        assertEquals("Nombre: Ana Ruiz", activity.text(R.id.tvNombreCasillero))

        // An id the stub never assigns, so the reply is "Usuario no encontrado".
        prefs.edit().putInt("user_id", 999999).commit()
        open<CasilleroActivity>()
        until { toast != null }
        assertEquals("Usuario no encontrado", toast)
    }

    @Test
    fun cotizarSendsTheQuoteAndCloses() {
        val id = signIn()
        val activity = open<CotizarActivity>()
        // With only valor filled, the peso check fires before any request is sent.
        activity.type(R.id.etValor, "40")
        activity.click(R.id.btnCalcular)
        assertEquals("Completa peso y valor", toast)
        // Reset so that the same toast text cannot be left over from the first click.
        ShadowToast.reset()
        // A lone dot is not a number, so it must be refused like an empty field.
        activity.type(R.id.etPeso, ".")
        activity.click(R.id.btnCalcular)
        assertEquals("Completa peso y valor", toast)

        // Index 1 of spTipo is expected to send tipo "maritimo".
        activity.findViewById<Spinner>(R.id.spTipo).setSelection(1)
        activity.type(R.id.etPeso, "2.5")
        activity.click(R.id.btnCalcular)
        until { activity.isFinishing }
        assertEquals("Enviado con éxito", toast)
        // single fails if the quote was recorded more than once or not at all.
        val cotizacion = ApiStub.users.first { it.id == id }.cotizaciones.single()
        assertEquals("maritimo", cotizacion["tipo"].asString)
        assertEquals("Miami, USA", cotizacion["origen"].asString)
        // A delta of 0.0 requires exactly 2.5 to reach the stub.
        assertEquals(2.5, cotizacion["peso"].asDouble, 0.0)
    }

    @Test
    fun importarAutoSendsTheRequestOrShowsWhyNot() {
        val id = signIn()
        val activity = open<ImportarAutoActivity>()
        activity.type(R.id.etMarca, "Toyota")
        activity.type(R.id.etModelo, "Corolla")
        activity.type(R.id.etAnio, "2020")
        activity.click(R.id.btnSolicitarAuto)
        // etUbicacion is still empty, so the request is refused without calling the server.
        assertEquals("Completa todos los campos", toast)

        activity.type(R.id.etUbicacion, "Miami")
        // With every field filled, an unknown user id moves the refusal to the server.
        prefs.edit().putInt("user_id", 999999).commit()
        // Reset so that the wait below waits for the server's toast, not the earlier local one.
        ShadowToast.reset()
        activity.click(R.id.btnSolicitarAuto)
        until { toast != null }
        assertEquals("Usuario no encontrado", toast)

        // Restores the real id; the same screen is reused, so the fields typed earlier are still
        // filled.
        prefs.edit().putInt("user_id", id).commit()
        activity.click(R.id.btnSolicitarAuto)
        until { activity.isFinishing }
        // single also shows that the refused attempt recorded nothing.
        assertEquals("Toyota", ApiStub.users.first { it.id == id }.autos.single()["marca"].asString)
    }

    @Test
    fun developerOpensTheSiteAndTheMail() {
        val activity = open<DeveloperActivity>()
        activity.click(R.id.btnWebProtech)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.developer.example", web.action to web.dataString)
        activity.click(R.id.btnEmailProtech)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "mailto:contact@developer.example", mail.action to mail.dataString)
        // From here on, an intent that no activity resolves makes startActivity throw, which the
        // mail button must catch and report with its toast.
        shadowOf(activity.application).checkActivities(true)
        activity.click(R.id.btnEmailProtech)
        assertEquals("No hay una app de correo instalada", toast)
        activity.click(R.id.btnVolverDeveloper)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun perfilSavesTheNewName() {
        val id = signIn("Ana")
        val activity = open<PerfilActivity>()
        // The field is prefilled from the user_nombre that signIn stored.
        assertEquals("Ana", activity.text(R.id.etNombrePerfil))
        activity.type(R.id.etNombrePerfil, " ")
        activity.click(R.id.btnGuardarPerfil)
        assertEquals("Completa todos los campos", toast)

        activity.type(R.id.etNombrePerfil, "Ana María")
        activity.click(R.id.btnGuardarPerfil)
        until { activity.isFinishing }
        assertEquals("Ana María", prefs.getString("user_nombre", null))
        // Reads the name back from the stub through obtenerCasillero, passing the id as text.
        assertEquals("Ana María", api.obtenerCasillero(CasilleroRequest(id.toString())).execute().body()!!.nombreCompleto)
    }
}
