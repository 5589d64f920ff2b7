// Stand-in for the fleet server behind the app's MdvrApiService: a small working
// server on 127.0.0.1 (okhttp's MockWebServer with a Dispatcher) that answers every API method from
// the data file stubs/server/fleet-data.json (or the file named by -Dfleet.data), with every string
// field encrypted with the app's Encrypted, as the app's callers decrypt them.
package fleetserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * Built only by start, which reads the data file, installs a Dispatcher that forwards to dispatch,
 * and binds the port. Each request goes through dispatch, then answer and one helper; the helper's
 * reply map is encrypted as a whole and written as JSON. The tokens, versions, requestedVideos and
 * sessions collections are concurrent, so MockWebServer's per-connection threads can write them
 * while a test reads them.
 */
class FleetServer private constructor(private val data: FleetData) {
    private val server = MockWebServer()
    private val gson = Gson()

    /** Readable state for tests: user id -> decrypted fields last sent to updateToken / updateVersion. */
    val tokens: MutableMap<String, Map<String, String>> = ConcurrentHashMap()
    val versions: MutableMap<String, Map<String, String>> = ConcurrentHashMap()
    /** Ids of alerts whose video was requested through requestAlertVideo. */
    val requestedVideos: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Ids of users logged in through requestUserLogin and not yet logged out. */
    val sessions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The production base URL, e.g. http://127.0.0.1:port/ClientAuth/api/service/ */
    val baseUrl: String get() = url("ClientAuth/api/service/")

    fun url(path: String): String = "http://127.0.0.1:${server.port}/" + path.removePrefix("/")

    fun shutdown() = server.shutdown()

    /**
     * Anything but POST gets 405. An exception from parsing, decrypting or answering becomes a 500
     * whose body is the exception text. A method answer does not know (null) becomes a 404;
     * otherwise the reply is 200 with JSON.
     */
    private fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method != "POST") return MockResponse().setResponseCode(405)
        // The query is dropped and empty segments removed. For example,
        // /ClientAuth/api/service/getDynamicList?x=1 gives getDynamicList as the method and
        // service as the prefix.
        val segments = request.path.substringBefore('?').split('/').filter { it.isNotEmpty() }
        val method = segments.lastOrNull() ?: ""
        // With one segment the index is -1, and with none it is -2; getOrNull gives null for both,
        // so the prefix is null rather than an exception.
        val prefix = segments.getOrNull(segments.size - 2)
        val reply: Map<String, Any>?
        try {
            reply = answer(method, prefix, body(request.body.readUtf8()))
        } catch (e: Exception) {
            return MockResponse().setResponseCode(500).setBody(e.toString())
        }
        if (reply == null) return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(encrypt(reply)))
    }

    /** The request's string fields, decrypted, under the names the app sent (read with [field]). */
    private fun body(text: String): Map<String, String> {
        // A blank body, or JSON that is not an object (an array, a bare string), gives an empty
        // map. Every field lookup is then null and answer finds no user.
        val json = if (text.isBlank()) null else JsonParser.parseString(text)
        if (json == null || !json.isJsonObject) return emptyMap()
        // Only primitive members are kept; nested objects and arrays are dropped. Numbers and
        // booleans are read as strings and go through decryptData like the rest. A decrypt that
        // throws ends in dispatch's 500.
        return json.asJsonObject.entrySet()
            .filter { it.value.isJsonPrimitive }
            .associate { it.key to Encrypted.decryptData(it.value.asString) }
    }

    /** A request field by name, in any case (the models' property names vary in case). */
    private fun Map<String, String>.field(name: String) = entries.firstOrNull { it.key.equals(name, true) }?.value

    /**
     * Map keys stay plain and only values are encrypted, recursively through maps and lists;
     * non-strings pass through unchanged. So {"status":"success","data":[{"lat":"1.5"}]} keeps all
     * three keys and encrypts only "success" and "1.5".
     */
    private fun encrypt(value: Any?): Any? = when (value) {
        is String -> Encrypted.encryptData(value)
        is Map<*, *> -> value.mapValues { encrypt(it.value) }
        is List<*> -> value.map { encrypt(it) }
        else -> value
    }

    /**
     * The user is looked up from userid for every method, even ones that need none. A missing or
     * unknown id gives null; the vehicle and alert lists are then empty, and those methods answer
     * failure with No Records found. A method not named here gives null.
     */
    private fun answer(method: String, prefix: String?, req: Map<String, String>): Map<String, Any>? {
        val user = data.users.firstOrNull { it.id == req.field("userid") }
        return when (method) {
            "requestClientLogin" -> clientLogin(req)
            "requestUserLogin" -> userLogin(prefix, req)
            "checkAppUpdate" -> {
                // A missing or non-numeric code gives null, and then a failure that still carries
                // forceupdate 0. With minVersionCode 5, code 3 gives forceupdate 1 and Update
                // required; code 5 or more gives 0.
                val code = req.field("appVersionCode")?.toIntOrNull()
                val force = if (code != null && code < data.minVersionCode) "1" else "0"
                if (code == null) reply(FAILURE, "Invalid version code", "forceupdate" to force)
                else reply(SUCCESS, if (force == "1") "Update required" else "App is up to date", "forceupdate" to force)
            }
            "updateToken" -> store(user, req, tokens, "Token updated")
            "updateVersion" -> store(user, req, versions, "Version updated")
            "logOut" ->
                if (user == null) reply(FAILURE, "Invalid user")
                else { sessions.remove(user.id); reply(SUCCESS, "Logged out") }
            "getDashboardDetail" -> dashboard(vehiclesOf(user))
            "getTMStatusDetails" -> tmStatus(vehiclesOf(user))
            "getVehicleStatusList" -> {
                // A missing listtype becomes "", which is neither "a" nor a known type, so it
                // fails. "M" lower-cases to "m" and selects Moving vehicles; "a" keeps every
                // vehicle.
                val type = req.field("listtype")?.lowercase() ?: ""
                val status = LIST_TYPES[type]
                // This return leaves answer at once, with an empty data list beside the failure.
                if (type != "a" && status == null) return reply(FAILURE, "Invalid list type", "data" to emptyList<Any>())
                // Status is compared ignoring case, so a vehicle stored as "moving" still counts
                // as Moving.
                val list = vehiclesOf(user).filter { type == "a" || it.status.equals(status, true) }
                // slno counts from 1 in the filtered list's order, which is the vehicles' order in
                // the data file.
                records(list.mapIndexed { i, v -> vehicleStatus(i + 1, v) })
            }
            "getDynamicList" -> records(vehiclesOf(user).map { dynamic(it) })
            "getAlertsDetail" -> records(alertsOf(user).sortedByDescending { time(it.datetime) }.map { alert(it) })
            "getAlertDataFCM" -> records(alertsOf(user).filter { it.id == req.field("alertId") }.map { alert(it) })
            "requestAlertVideo" -> requestVideo(req.field("alertTypeMasterId") ?: req.field("alerttypeid") ?: req.field("alertId"))
            "getTripsList" -> {
                // A missing or unparsable ignitionDate gives null, and the filter then drops every
                // trip. Trips of that vehicle starting strictly before the date are kept, newest
                // first, at most 10. The !! on a trip's start runs only after the vehicle and date
                // checks pass; a start that time cannot parse throws and gives a 500.
                val before = time(req.field("ignitionDate"))
                val trips = data.trips.filter { it.vehicle == req.field("VehicleNo") && before != null && time(it.start)!! < before }
                    .sortedByDescending { time(it.start) }.take(10).map { trip(it) }
                // Even with no trips, the empty list is sent under lastTenDataFromCurrentTime,
                // beside the failure status.
                if (trips.isEmpty()) reply(FAILURE, NO_RECORDS, "lastTenDataFromCurrentTime" to trips)
                else reply(SUCCESS, "Success", "lastTenDataFromCurrentTime" to trips)
            }
            "getTripHistroyDetails" -> {
                val from = time(req.field("ignitionStartDateTime"))
                val to = time(req.field("ignitionOffDateTime"))
                // Both bounds must parse, else no point matches. The range is inclusive, so points
                // exactly at either end are kept. A from later than to makes the range empty and
                // the reply a failure. Points come back oldest first.
                val points = data.points.filter { it.vehicle == req.field("VehicleNo") && from != null && to != null && time(it.time)!! in from..to }
                    .sortedBy { time(it.time) }.map { point(it) }
                if (points.isEmpty()) reply(FAILURE, NO_RECORDS, "historyData" to points)
                else reply(SUCCESS, "Success", "historyData" to points)
            }
            else -> null
        }
    }

    /**
     * The client name matches ignoring case, the password exactly. A failure still carries every
     * key the success reply has, with blank or default values. On success the url is this server's
     * address plus the client name, so the app's next calls carry that name as the segment
     * userLogin reads as prefix.
     */
    private fun clientLogin(req: Map<String, String>): Map<String, Any> {
        val c = data.clients.firstOrNull { it.name.equals(req.field("ClientName"), true) && it.password == req.field("Password") }
            ?: return reply(FAILURE, "Invalid client name or password", "url" to "", "passwordvalidation" to "0",
                "fcmenabled" to "0", "mdvrenabled" to "0", "languageid" to "", "mdvripaddress" to "NA")
        return reply(SUCCESS, "Success", "url" to url(c.name + "/"), "passwordvalidation" to c.passwordvalidation,
            "fcmenabled" to c.fcmenabled, "mdvrenabled" to c.mdvrenabled, "languageid" to c.languageid,
            "mdvripaddress" to c.mdvripaddress)
    }

    /** The client is the path segment before the method (the client's url); any other path checks every client. */
    private fun userLogin(prefix: String?, req: Map<String, String>): Map<String, Any> {
        // The prefix is compared ignoring case against client names. When it names none (for
        // example service, from baseUrl), client is null and the user may belong to any client.
        // With prefix Fleet1, only users of client Fleet1 match.
        val client = data.clients.firstOrNull { it.name.equals(prefix, true) }?.name
        val u = data.users.firstOrNull {
            (client == null || it.client.equals(client, true)) && it.username == req.field("username") && it.password == req.field("password")
        } ?: return reply(FAILURE, "Invalid username or password", "userid" to "", "isgroupenable" to "", "ctype" to "")
        // sessions is a set, so logging in twice leaves one entry, and one logOut removes it.
        sessions.add(u.id)
        return reply(SUCCESS, "Success", "userid" to u.id, "isgroupenable" to u.isgroupenable, "ctype" to u.ctype)
    }

    /**
     * The whole decrypted request map is kept, replacing what that user sent before. An unknown
     * user changes nothing.
     */
    private fun store(user: User?, req: Map<String, String>, into: MutableMap<String, Map<String, String>>, done: String) =
        if (user == null) reply(FAILURE, "Invalid user") else { into[user.id] = req; reply(SUCCESS, done) }

    /**
     * An unknown id gives failure with No Records found. An alert whose state is 1 fails. Any
     * other state succeeds and adds the id, after which videoState reports a 0 alert as 2.
     * Repeating the request keeps one entry and succeeds again.
     */
    private fun requestVideo(id: String?): Map<String, Any> {
        val a = data.alerts.firstOrNull { it.id == id } ?: return reply(FAILURE, NO_RECORDS)
        return when (videoState(a)) {
            "1" -> reply(FAILURE, "Video already available")
            else -> { requestedVideos.add(a.id); reply(SUCCESS, "Video requested") }
        }
    }

    /**
     * The client is compared ignoring case, vehicle numbers exactly. A user without a vehicles
     * list sees every vehicle of the client; an empty list sees none. Data file order is kept.
     */
    private fun vehiclesOf(user: User?): List<Vehicle> =
        if (user == null) emptyList()
        else data.vehicles.filter { it.client.equals(user.client, true) && (user.vehicles == null || it.no in user.vehicles) }

    /**
     * Alerts whose vehicle number is among the user's vehicles, in data file order.
     */
    private fun alertsOf(user: User?): List<Alert> {
        val nos = vehiclesOf(user).map { it.no }
        return data.alerts.filter { it.vehicle in nos }
    }

    /**
     * Only a 0 alert whose video was requested reads as 2; every other value comes back as stored.
     * The data itself never changes, so requests live only in requestedVideos.
     */
    private fun videoState(a: Alert) = if (a.video == "0" && a.id in requestedVideos) "2" else a.video

    /**
     * Each count matches status ignoring case. A status outside these six adds to total but to no
     * count, so the counts can sum to less than total. isactive counts vehicles whose active is
     * exactly "1". With no vehicles every count is "0" and the status is failure.
     */
    private fun dashboard(list: List<Vehicle>): Map<String, Any> {
        fun count(status: String) = list.count { it.status.equals(status, true) }.toString()
        return reply(if (list.isEmpty()) FAILURE else SUCCESS, if (list.isEmpty()) NO_RECORDS else "Success",
            "total" to list.size.toString(), "idle" to count("Idle"), "stopped" to count("Stopped"),
            "moving" to count("Moving"), "inactive" to count("Inactive"), "outofservice" to count("Out Of Service"),
            "notpolling" to count("Not Polling"), "isactive" to list.count { it.active == "1" }.toString())
    }

    /**
     * Every TM key starts at "0", so all keys appear even when no vehicle has that state.
     * associateWith gives an insertion-ordered map, so the keys follow TM_KEYS, then total and
     * notpolling. Example: states "On Route", "Queuing" and "x" give onroute 1, queing 1, statena
     * 1 and the rest 0.
     */
    private fun tmStatus(list: List<Vehicle>): Map<String, Any> {
        val counts = TM_KEYS.associateWith { "0" }.toMutableMap()
        list.groupBy { tmKey(it.tmstate) }.forEach { (k, v) -> counts[k] = v.size.toString() }
        return reply(if (list.isEmpty()) FAILURE else SUCCESS, if (list.isEmpty()) NO_RECORDS else "Success",
            *counts.toList().toTypedArray(), "total" to list.size.toString(),
            "notpolling" to list.count { it.status.equals("Not Polling", true) }.toString())
    }

    /**
     * Lower-cases the state, drops spaces and turns "queuing" into "queing". So "Left Site" gives
     * leftsite and "Queuing" gives queing. Anything not in TM_KEYS gives statena.
     */
    private fun tmKey(state: String): String {
        val key = state.lowercase().replace(" ", "").replace("queuing", "queing")
        return if (key in TM_KEYS) key else "statena"
    }

    /**
     * Latitude and longitude go through Double.toString, so 12.5 is sent as "12.5". The driver
     * fills both username and drivername, and the track time is reformatted by show.
     */
    private fun vehicleStatus(slno: Int, v: Vehicle) = mapOf(
        "slno" to slno.toString(), "datetime" to show(v.tracktime), "vehicleno" to v.no, "location" to v.location,
        "lat" to v.lat.toString(), "vehiclename" to v.name, "temperature" to v.temperature, "lon" to v.lng.toString(),
        "username" to v.driver, "drivername" to v.driver, "mobileno" to v.mobile, "vehiclestatus" to v.status,
        "acstatus" to v.acstatus, "speed" to v.speed, "ignition" to v.ignition, "isActive" to v.active,
        "fuellevel" to v.fuellevel, "duration" to v.duration, "mdvrunitno" to v.mdvrunitno)

    /**
     * currentDistance and previousDistance come from todaykm and yesterdaykm; the track time is
     * reformatted by show.
     */
    private fun dynamic(v: Vehicle) = mapOf(
        "vehiclestatus" to v.status, "gpsstatus" to v.gps, "vehicleno" to v.no, "vehiclename" to v.name,
        "mobileno" to v.mobile, "username" to v.driver, "tracktime" to show(v.tracktime), "currentDistance" to v.todaykm,
        "previousDistance" to v.yesterdaykm, "location" to v.location, "fuellevel" to v.fuellevel, "duration" to v.duration,
        "temperature" to v.temperature, "speed" to v.speed, "acstatus" to v.acstatus, "ignition" to v.ignition,
        "lat" to v.lat.toString(), "lon" to v.lng.toString(), "idletime" to v.idletime, "stoptime" to v.stoptime,
        "isActive" to v.active)

    /**
     * The vehicle is found by number among all vehicles. Alerts reach here through alertsOf, whose
     * vehicle numbers come from the data, so one is found; if numbers repeat, the first wins.
     */
    private fun alert(a: Alert): Map<String, String> {
        val v = data.vehicles.first { it.no == a.vehicle }
        val state = videoState(a)
        // videobaseurl is empty when the vehicle's unit is NA, else this server's videos/<unit>/
        // path. videofiles is sent only when the state is 1, so a requested (2) alert has none.
        return mapOf(
            "vehicleno" to v.no, "vehiclename" to v.name, "alerttype" to a.type, "username" to v.driver,
            "temperature" to v.temperature, "mobileno" to v.mobile, "alertdatetime" to show(a.datetime),
            "location" to a.location, "speed" to a.speed, "lat" to a.lat.toString(), "lon" to a.lng.toString(),
            "alerttypeid" to a.id, "duration" to a.duration, "videopresent" to state, "unitno" to v.mdvrunitno,
            "videobaseurl" to if (v.mdvrunitno == "NA") "" else url("videos/${v.mdvrunitno}/"), "acstatus" to v.acstatus,
            "videofiles" to if (state == "1") a.videofiles else "", "fuellevel" to v.fuellevel, "isActive" to v.active)
    }

    private fun trip(t: Trip): Map<String, String> {
        // Both times must parse, or !! throws and the request ends in a 500. Example: 10:00:00 to
        // 11:30:05 on the same day is 5405 s, shown as 01:30:05. Hours are not wrapped, so 90000 s
        // shows as 25:00:00.
        val seconds = (time(t.end)!!.time - time(t.start)!!.time) / 1000
        return mapOf(
            "ignitionstartdatetime" to show(t.start), "ignitionoffdatetime" to show(t.end), "travelleddist" to t.distance,
            "fromplace" to t.from, "toplace" to t.to,
            "tripduration" to "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60))
    }

    private fun point(p: Point) = mapOf(
        "lat" to p.lat.toString(), "lon" to p.lng.toString(), "speed" to p.speed, "time" to show(p.time),
        "direction" to p.direction)

    /**
     * An empty list still goes under data, with failure and No Records found.
     */
    private fun records(list: List<Map<String, String>>) =
        if (list.isEmpty()) reply(FAILURE, NO_RECORDS, "data" to list) else reply(SUCCESS, "Success", "data" to list)

    /**
     * linkedMapOf keeps insertion order, so Gson writes status, message, then the fields as
     * passed. A field named status or message would replace that value in its first place.
     */
    private fun reply(status: String, message: String, vararg fields: Pair<String, Any>): Map<String, Any> =
        linkedMapOf<String, Any>("status" to status, "message" to message, *fields)

    companion object {
        const val SUCCESS = "success"
        const val FAILURE = "failure"
        const val NO_RECORDS = "No Records found"
        // A relative path, so it resolves against the process's working directory.
        const val DEFAULT_DATA = "stubs/server/fleet-data.json"

        /** The dashboard's and the map screen's list types, lower-cased, to vehicle statuses ("a" is every vehicle). */
        private val LIST_TYPES = mapOf("m" to "Moving", "i" to "Idle", "s" to "Stopped", "ia" to "Inactive",
            "io" to "Out Of Service", "np" to "Not Polling")
        // tmKey maps each vehicle's tmstate onto one of these; statena takes any state that
        // matches none.
        private val TM_KEYS = listOf("queing", "plant", "loading", "onroute", "checkpoint", "paused", "onsite",
            "unloading", "leftsite", "idle", "workshop", "washing", "tminactive", "statena")

        /** Times in the data file and in requests; all taken as UTC, as the trips screen sends them. */
        private val PATTERNS = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss")

        // A new formatter is made per call, since SimpleDateFormat is not thread-safe and requests
        // run on several threads. Non-lenient parsing rejects out-of-range fields such as month 13
        // or hour 25 instead of rolling them over.
        private fun format(pattern: String) =
            SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }

        // Null gives null. The trimmed text is tried against each pattern in order, and a parse
        // counts only if it used the whole text; otherwise a pattern could accept a leading part
        // and ignore the rest. A time without seconds fails the first pattern and fits the second.
        // Text no pattern fits gives null.
        fun time(text: String?): Date? = text?.trim()?.let { t ->
            PATTERNS.firstNotNullOfOrNull { p ->
                val pos = ParsePosition(0)
                format(p).parse(t, pos)?.takeIf { pos.index == t.length }
            }
        }

        /** The replies' date form, as ViewTripsRouteAndAnimate parses trip times. */
        fun show(text: String): String = time(text)?.let { format("dd/MM/yyyy HH:mm:ss").format(it) } ?: text

        /** Loads [dataFile], else the file named by -Dfleet.data, else stubs/server/fleet-data.json, and serves it on 127.0.0.1 on a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(dataFile: String? = null): FleetServer {
            // The argument wins over the fleet.data property, which wins over the default. A
            // missing file throws here, before any server exists.
            val file = File(dataFile ?: System.getProperty("fleet.data") ?: DEFAULT_DATA)
            val fleet = FleetServer(Gson().fromJson(file.readText(), FleetData::class.java))
            // The dispatcher is set before the server starts, so the first request already goes to
            // dispatch.
            fleet.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = fleet.dispatch(request)
            }
            // Port 0 lets the system pick a free port, which url and baseUrl read back from the
            // server.
            fleet.server.start(InetAddress.getByName("127.0.0.1"), 0)
            return fleet
        }
    }
}

// The data file's records (every property defaulted, so Gson keeps the defaults of absent keys).
class FleetData(
    val minVersionCode: Int = 1, val clients: List<Client> = emptyList(), val users: List<User> = emptyList(),
    val vehicles: List<Vehicle> = emptyList(), val alerts: List<Alert> = emptyList(), val trips: List<Trip> = emptyList(),
    val points: List<Point> = emptyList())

/**
 * clientLogin returns these fields as they stand; mdvripaddress defaults to NA, as in its failure
 * reply.
 */
class Client(
    val name: String = "", val password: String = "", val languageid: String = "en", val fcmenabled: String = "0",
    val mdvrenabled: String = "0", val passwordvalidation: String = "0", val mdvripaddress: String = "NA")

/** vehicles: the vehicle numbers this user sees; absent means every vehicle of the client. */
class User(
    val id: String = "", val client: String = "", val username: String = "", val password: String = "",
    val isgroupenable: String = "0", val ctype: String = "", val vehicles: List<String>? = null)

/**
 * status is matched ignoring case by the list types and dashboard counts, and tmstate goes through
 * tmKey. lat and lng are sent through Double.toString. An mdvrunitno of NA leaves its alerts'
 * videobaseurl empty.
 */
class Vehicle(
    val no: String = "", val name: String = "", val client: String = "", val status: String = "", val tmstate: String = "",
    val lat: Double = 0.0, val lng: Double = 0.0, val driver: String = "", val mobile: String = "", val mdvrunitno: String = "NA",
    val location: String = "", val speed: String = "0", val ignition: String = "OFF", val acstatus: String = "OFF",
    val temperature: String = "NA", val fuellevel: String = "NA", val duration: String = "", val tracktime: String = "",
    val active: String = "1", val gps: String = "", val todaykm: String = "0", val yesterdaykm: String = "0",
    val idletime: String = "", val stoptime: String = "")

/** video: 0 none requested, 1 available (videofiles, "|"-separated), 2 requested. */
class Alert(
    val id: String = "", val vehicle: String = "", val type: String = "", val datetime: String = "", val location: String = "",
    val speed: String = "0", val lat: Double = 0.0, val lng: Double = 0.0, val duration: String = "", val video: String = "0",
    val videofiles: String = "")

/**
 * start and end must fit one of PATTERNS. Otherwise a trip list request for this vehicle, or the
 * duration of the trip, throws.
 */
class Trip(
    val vehicle: String = "", val start: String = "", val end: String = "", val distance: String = "",
    val from: String = "", val to: String = "")

/**
 * time must fit one of PATTERNS. Otherwise a history request for this vehicle with valid bounds
 * throws.
 */
class Point(
    val vehicle: String = "", val time: String = "", val lat: Double = 0.0, val lng: Double = 0.0, val speed: String = "0",
    val direction: String = "")
