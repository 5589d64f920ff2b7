/*
 * Robolectric tests for live video: the list of vehicles with video, the eight-cell channel grid
 * of one vehicle, and one channel watched full screen. They follow the screens through RealPlay
 * player objects, reading viewing, recording, sound and snapshot state. The grid's players come
 * from VideoAdapter.mRealPlay1 and the single screen's from a private field. Control taps are
 * checked through the toast they show. The main looper is advanced to drive loading, the recording
 * countdown and its automatic stop. The list tests also cover the no-video notice, the server's
 * failure replies, the server being down, an offline refresh and logout.
 */
package com.syrivan.fmsmdvr

import adapter.VideoAdapter
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.babelstar.gviewer.NetClient
import com.google.android.material.navigation.NavigationView
import com.syrivan.fmsmdvr.services.SessionManager
import net.babelstar.common.play.RealPlay
import net.babelstar.common.play.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Live video: the vehicle list, the channel grid of one vehicle and one channel watched alone. */
class LiveVideoTest : AppTest() {

    /**
     * Casts, so it only suits views that are TextViews.
     */
    private fun text(view: View) = (view as TextView).text.toString()

    /** Taps [id] and returns the toast it shows (null when none). */
    private fun tap(screen: android.app.Activity, id: Int): String? {
        // Resetting first makes the return value this tap's toast only, or null when the tap shows
        // none.
        ShadowToast.reset()
        screen.findViewById<View>(id).performClick()
        return toast()
    }

    private fun rows(list: LiveVideoList): RecyclerView {
        val rows = list.findViewById<RecyclerView>(R.id.video_list)
        // Waits for the first row to be bound too, not just counted, so callers can read its
        // views.
        waitUntil { rows.adapter!!.itemCount > 0 && rows.findViewHolderForAdapterPosition(0) != null }
        return rows
    }

    /** LiveVideo's intent as LiveVideoList sends it for asha.k's moving vehicle. */
    private fun liveVideoIntent() = Intent(app, LiveVideo::class.java)
        .putExtra("vehicleNo", "NF-01-AB-1101").putExtra("mdvrunitno", "MDVR1101")

    /**
     * The language is set after sign-in and before launch, so the grid is built with it.
     */
    private fun liveVideo(language: String? = null): LiveVideo {
        signIn()
        if (language != null) SessionManager(app).languageId = language
        return launch(LiveVideo::class.java, liveVideoIntent())
    }

    private fun grid(live: LiveVideo): Pair<RecyclerView, VideoAdapter> {
        val grid = live.findViewById<RecyclerView>(R.id.recyclerview_video)
        val adapter = grid.adapter as VideoAdapter
        // The first player's creation marks the grid as bound and playing.
        waitUntil { adapter.mRealPlay1[0] != null }
        return grid to adapter
    }

    @Test
    fun listLoadsMovingVehiclesAndTapOpensLiveVideo() {
        signIn()
        val list = launch(LiveVideoList::class.java)
        val rows = rows(list)
        // Only one vehicle qualifies for this user.
        assertEquals(1, rows.adapter!!.itemCount)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("NF-01-AB-1101", text(row.findViewById(R.id.txt_vehicle_number_video_list)))
        // The no-video notice stays hidden while the list has a vehicle with a unit.
        assertEquals(View.GONE, list.findViewById<View>(R.id.txt_novideo).visibility)

        row.performClick()
        val next = started(list)
        assertEquals(LiveVideo::class.java.name, next.component!!.className)
        assertEquals("NF-01-AB-1101", next.getStringExtra("vehicleNo"))
        // The MDVR unit number goes along so the next screen can address the device.
        assertEquals("MDVR1101", next.getStringExtra("mdvrunitno"))
    }

    @Test
    fun listShowsNoVideoNoticeAndReportsFailures() {
        // kenji.t's moving mixer has no MDVR unit ("NA"): the notice shows.
        signIn("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234")
        val mixers = launch(LiveVideoList::class.java)
        rows(mixers)
        // The notice shows even though the list still has a row.
        assertEquals(View.VISIBLE, mixers.findViewById<View>(R.id.txt_novideo).visibility)

        // No vehicles: the server's "No Records found" is shown localized.
        signIn(user = "guest.n", userPassword = "Guest@12345")
        ShadowToast.reset()
        launch(LiveVideoList::class.java)
        waitUntil { toast() != null }
        assertEquals(app.getString(R.string.No_Records_found), toast())
        // The loading dialog closes on a failure reply, not only on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Server down: the generic server error, and the loading dialog closes.
        server.shutdown()
        ShadowToast.reset()
        val list = launch(LiveVideoList::class.java)
        waitUntil { toast() != null }
        assertEquals(app.getString(R.string.server_error), toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // No connection: a swipe to refresh says so, and its spinner stops.
        refreshOffline(list, list.findViewById(R.id.swipe_to_refresh_live_video_list))
    }

    @Test
    fun logoutFinishesTheListAndClearsTheTask() {
        // Push on (northfleet): the server confirms the logout; push off (harbourmix): it is local.
        for (who in listOf(listOf("northfleet", "Nf#2024pass", "asha.k", "Asha@12345"), listOf("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234"))) {
            signIn(who[0], who[1], who[2], who[3])
            val list = launch(LiveVideoList::class.java)
            list.findViewById<NavigationView>(R.id.nav_view_video).menu.performIdentifierAction(R.id.nav_logout, 0)
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val next = started(list)
            assertEquals(UserLogin::class.java.name, next.component!!.className)
            // In both push modes logout clears the task and finishes the list.
            assertTrue(who[0], next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertTrue(who[0], list.isFinishing)
        }
    }

    @Test
    fun liveVideoPlaysEveryChannelAndItsControlsWork() {
        val live = liveVideo()
        assertEquals(live.getString(R.string.Live_video_for) + " ( NF-01-AB-1101 )", text(live.findViewById(R.id.text_title)))
        // The screen sets the directory server's address and port on NetClient before playing.
        assertEquals("127.0.0.1", NetClient.getDirSvrAddress())
        assertEquals(6605, NetClient.getDirSvrPort())
        val (grid, adapter) = grid(live)
        // The grid has eight cells, one player per cell.
        assertEquals(8, adapter.itemCount)
        var players: List<RealPlay> = adapter.mRealPlay1.filterNotNull()
        // The device id comes from the intent's unit number; channels count from 0 while names
        // count from "ch1".
        assertEquals(listOf("MDVR1101", 0, "ch1"), players[0].let { listOf(it.devId, it.channel, it.channelName) })
        assertTrue(players.all { it.isViewing })

        // Before play begins the controls say there is no video.
        val noVideo = live.getString(R.string.No_video)
        // The latest dialog at this point is the loading dialog.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // While loading, play/stop, record and capture each answer with the No_video text and
        // leave every player unchanged.
        for (id in listOf(R.id.btn_strt_stop, R.id.btn_save_video, R.id.btn_capture)) assertEquals(noVideo, tap(live, id))
        assertTrue(players.none { it.isRecording || it.snapshotCount > 0 } && players.all { it.isViewing })

        waitUntil { !loading.isShowing }
        // One capture tap takes a snapshot on every player.
        assertEquals(live.getString(R.string.snap_storage), tap(live, R.id.btn_capture))
        assertTrue(players.all { it.snapshotCount == 1 })

        // Record: a countdown, stopped by a second tap.
        val timer = live.findViewById<TextView>(R.id.txt_timer)
        tap(live, R.id.btn_save_video)
        assertTrue(players.all { it.isRecording })
        idle(2_000)
        assertEquals(View.VISIBLE, timer.visibility)
        // The timer counts down; after 2 s it reads below its start, and the range allows for tick
        // timing.
        assertTrue(timer.text.toString().toInt() in 85..89)
        // A second tap stops recording on every player and reports where it was stored.
        assertEquals(live.getString(R.string.record_storage), tap(live, R.id.btn_save_video))
        assertTrue(players.none { it.isRecording })
        assertEquals(View.GONE, timer.visibility)

        // ... or by running out, after which a tap records again.
        tap(live, R.id.btn_save_video)
        // 92 s outlasts the countdown, which stops recording and hides the timer by itself.
        idle(92_000)
        assertTrue(players.none { it.isRecording })
        assertEquals(View.GONE, timer.visibility)
        tap(live, R.id.btn_save_video)
        assertTrue(players.all { it.isRecording })
        // Stops this recording so the pause and play checks start from a clean state.
        tap(live, R.id.btn_save_video)

        // Pause stops every channel; play starts them again.
        tap(live, R.id.btn_strt_stop)
        assertTrue(players.none { it.isViewing })
        tap(live, R.id.btn_strt_stop)
        // Play creates new RealPlay instances rather than restarting the old ones, so the test
        // waits for a replacement that is viewing.
        waitUntil { adapter.mRealPlay1[0] !== players[0] && adapter.mRealPlay1[0]!!.isViewing }
        // The old references are stale after play and must be refreshed.
        players = adapter.mRealPlay1.filterNotNull()

        // A double tap on a channel opens it alone.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<VideoView>(R.id.video_view).performDoubleClick()
        val watch = started(live)
        assertEquals(WatchLiveVideo::class.java.name, watch.component!!.className)
        // The channel position goes as a string, "1" for the second cell.
        assertEquals("1", watch.getStringExtra("position"))
        assertEquals("MDVR1101", watch.getStringExtra("mdvrUnitNo"))
    }

    @Test
    fun scrolledAwayPlayersStopAndLeavingEndsTheCountdown() {
        signIn()
        // Kept as a controller so the activity can be destroyed mid-recording below.
        val screen = Robolectric.buildActivity(LiveVideo::class.java, liveVideoIntent()).setup()
        val (grid, adapter) = grid(screen.get())
        waitUntil { adapter.checkVideoStatus() }
        // Scrolled away and back, the first channel is bound anew and its old player stops.
        val first = adapter.mRealPlay1[0]!!
        // Scrolling to the last cell lets the first cell's view be recycled; coming back binds
        // position 0 with a new player.
        grid.scrollToPosition(7)
        idle(100)
        grid.scrollToPosition(0)
        waitUntil { adapter.mRealPlay1[0] !== first }
        // The replaced player must stop viewing, not keep streaming off screen.
        assertFalse(first.isViewing)

        // Leaving while recording: the countdown ends with the screen.
        tap(screen.get(), R.id.btn_save_video)
        idle(2_000)
        screen.pause().stop().destroy()
        val timer = screen.get().findViewById<TextView>(R.id.txt_timer)
        val left = timer.text.toString()
        idle(5_000)
        // After destroy the timer text stays frozen, showing the countdown stopped with the
        // screen.
        assertEquals(left, timer.text.toString())
    }

    @Test
    fun japaneseShowsFourChannels() {
        val (_, adapter) = grid(liveVideo("ja"))
        // With language "ja" the grid lists four channels instead of eight.
        assertEquals(listOf("ch1", "ch2", "ch3", "ch4"), adapter.chanelList.map { it.chanelName })
        // Every channel entry carries the device id and a channel count of 4.
        assertTrue(adapter.chanelList.all { it.deviceId == "MDVR1101" && it.numberOfChanel == 4 })
    }

    @Test
    fun watchLiveVideoPlaysOneChannel() {
        signIn()
        // As LiveVideo sends it for the third channel.
        val intent = Intent(app, WatchLiveVideo::class.java).putExtra("position", "2").putExtra("mdvrUnitNo", "MDVR1101")
        val watch = launch(WatchLiveVideo::class.java, intent)
        // The player is read from a private field by reflection, because the screen exposes no
        // accessor for it.
        val player = WatchLiveVideo::class.java.getDeclaredField("mRealPlay").apply { isAccessible = true }.get(watch) as RealPlay
        // Position "2" becomes channel 2, named "ch3".
        assertEquals(listOf("MDVR1101", 2, "ch3"), listOf(player.devId, player.channel, player.channelName))
        assertTrue(player.isViewing)
        assertEquals(watch.getString(R.string.live_video), text(watch.findViewById(R.id.text_title)))

        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        for (id in listOf(R.id.btn_strt_stop_watchlive, R.id.btn_sound_watchlive, R.id.btn_save_video_watchlive,
                R.id.btn_capture_watchlive)) assertEquals("No video", tap(watch, id))
        // No control taken during loading changed the player: still viewing, silent, not
        // recording, no snapshot.
        assertTrue(player.isViewing && !player.isSoundPlaying && !player.isRecording && player.snapshotCount == 0)
        waitUntil { !loading.isShowing }

        // Sound toggles on and off on the same player.
        tap(watch, R.id.btn_sound_watchlive)
        assertTrue(player.isSoundPlaying)
        tap(watch, R.id.btn_sound_watchlive)
        assertFalse(player.isSoundPlaying)

        // Unlike the grid, pausing and playing here acts on the same player object.
        tap(watch, R.id.btn_strt_stop_watchlive)
        assertFalse(player.isViewing)
        tap(watch, R.id.btn_strt_stop_watchlive)
        assertTrue(player.isViewing)

        val timer = watch.findViewById<TextView>(R.id.txt_timer_watchlivevideo)
        tap(watch, R.id.btn_save_video_watchlive)
        assertTrue(player.isRecording)
        idle(2_000)
        assertTrue(timer.text.toString().toInt() in 85..89)
        assertEquals(watch.getString(R.string.record_storage), tap(watch, R.id.btn_save_video_watchlive))
        assertFalse(player.isRecording)
        assertEquals(View.GONE, timer.visibility)

        tap(watch, R.id.btn_save_video_watchlive)
        // Reset after the tap, so the toast read later is the one shown when the countdown runs
        // out.
        ShadowToast.reset()
        idle(91_000)
        assertFalse(player.isRecording)
        assertEquals(View.GONE, timer.visibility)
        // Running out of time shows the same storage message as stopping by hand.
        assertEquals(watch.getString(R.string.record_storage), toast())
        tap(watch, R.id.btn_save_video_watchlive)
        assertTrue(player.isRecording)

        assertEquals(watch.getString(R.string.snap_storage), tap(watch, R.id.btn_capture_watchlive))
        // One capture tap gives exactly one snapshot.
        assertEquals(1, player.snapshotCount)
    }
}
