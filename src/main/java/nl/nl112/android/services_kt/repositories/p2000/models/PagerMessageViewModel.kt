/*
 * Extension members turn a stored pager message into display values: distance to a location,
 * service and priority labels, address lines, and a notification id that maps back to the row id.
 * Priority labels are read from the trimmed prio code. The service label comes from the dienst
 * code, but certain cap codes override it with a helicopter label. The address builders skip any
 * part that is null, empty or the literal text "null".
 */
package nl.nl112.android.services_kt.repositories.p2000.models

import android.location.Location
import java.util.Locale

/**
 * A pager (P2000) message as stored locally. dienst holds the raw code, e.g. "BRA".
 */
data class PagerMessageViewModel(val id: Long, val pmeId: Long, val message: String, val strippedMessage: String?,
    val dienst: String, val prio: String?, val region: String?, val straat: String?, val zip: String?,
    val latitude: Double?, val longitude: Double?, val capCodes: List<Long>, val timeStampEpochSeconds: Long,
    var isRead: Boolean = false) {
    /**
     * Computed on each read from id, so it follows any copy made with a different id.
     */
    val notificationId: Long get() = getNotificationId()
}

fun PagerMessageViewModel.getDistance(location: Location): Float? {
    val thisLatitude = latitude
    val thisLongitude = longitude

    // Both coordinates must be present, otherwise there is no distance. distanceBetween writes the
    // result in meters into result[0].
    if (thisLatitude != null && thisLongitude != null) {
        val result = FloatArray(1)

        Location.distanceBetween(
            location.latitude, location.longitude,
            thisLatitude, thisLongitude,
            result
        )

        return result[0]
    } else {
        return null
    }
}

val PagerMessageViewModel.dienstAndPrio: String get() {
    return "${getDienst()} $prioMet"
}

val PagerMessageViewModel.prioMet: String get() {
    val localPrio = prio ?: return "Met Gepaste Spoed"

    // Codes starting with "B" but not "BR" give "Besteld Vervoer". Otherwise the last digit
    // decides. For example, " A1 " trims to "A1", which ends in 1, so the result is "Met Spoed". A
    // null prio, or no match, gives "Met Gepaste Spoed".
    return if (localPrio.trim { it <= ' ' }.uppercase(Locale.getDefault()).startsWith("B")
        && !localPrio.trim { it <= ' ' }.uppercase(Locale.getDefault()).startsWith("BR")) {
        "Besteld Vervoer"
    } else if (localPrio.trim { it <= ' ' }.endsWith("1")) {
        "Met Spoed"
    } else if (localPrio.trim { it <= ' ' }.endsWith("2")) {
        "Met Gepaste Spoed"
    } else if (localPrio.trim { it <= ' ' }.endsWith("3")) {
        "Zonder Spoed"
    } else if (localPrio.uppercase(Locale.getDefault()).trim { it <= ' ' } == "B") {
        "Besteld Vervoer"
    } else { // fallback
        "Met Gepaste Spoed"
    }
}

fun PagerMessageViewModel.getPrio(): String {
    val localPrio = prio ?: return "Gepaste spoed"

    // The order of checks matches prioMet, but this function also maps a trailing "0" to "Hoge
    // Spoed". prioMet sends "A0" to its fallback instead.
    return if (localPrio.trim { it <= ' ' }.uppercase(Locale.getDefault()).startsWith("B")
        && !localPrio.trim { it <= ' ' }.uppercase(Locale.getDefault()).startsWith("BR")) {
        "Besteld vervoer"
    } else if (localPrio.trim { it <= ' ' }.endsWith("0")) {
        "Hoge Spoed"
    } else if (localPrio.trim { it <= ' ' }.endsWith("1")) {
        "Spoed"
    } else if (localPrio.trim { it <= ' ' }.endsWith("2")) {
        "Gepaste spoed"
    } else if (localPrio.trim { it <= ' ' }.endsWith("3")) {
        "Geen spoed"
    } else if (localPrio.uppercase(Locale.getDefault()).trim { it <= ' ' } == "B") {
        "Besteld vervoer"
    } else { // fallback
        "Gepaste spoed"
    }
}

fun PagerMessageViewModel.getDienst(): String {
    // isLifeLiner is checked first, so a matching cap code wins over any dienst value. Unknown
    // codes are returned unchanged.
    return when {
        isLifeLiner -> "Traumahelikopter (Lifeliner)"
        dienst == "BRA" || dienst == "B" -> "Brandweer"
        dienst == "POL" || dienst == "P" -> "Politie"
        dienst == "AMB" || dienst == "A" -> "Ambulance"
        dienst == "KNRM" || dienst == "K" -> "KNRM"
        else -> dienst
    }
}

val PagerMessageViewModel.isLifeLiner: Boolean get() {
    // True when any one of these five cap codes is in the message's list.
    return 120988L in capCodes || 120901L in capCodes || 1420059L in capCodes || 923993L in capCodes || 320908L in capCodes
}

fun PagerMessageViewModel.getAddress(alwaysIncludeZip: Boolean): String {
    val city = region
    val street = straat

    val hasCity = city != null && city != "" && city != "null"
    val hasStreet = street != null && street != "" && street != "null"
    val hasZip = zip != null && zip != "" && zip != "null"

    var result = ""

    if (hasCity) {
        result += city
    }

    // The street is appended only after a city. With a street but no city, the street never
    // appears.
    if (hasCity && hasStreet) {
        result += ", $street"
    }

    // With region "X", straat "Y" and zip "1234AB", the result is "X, Y" when alwaysIncludeZip is
    // false, and "X, Y, 1234AB" when it is true.
    if (hasZip && (!hasStreet || alwaysIncludeZip)) {
        if (hasCity) {
            result += ", "
        }

        result += zip
    }

    return result
}

/**
 * Street and city (region) only. No zip code shown.
 */
fun PagerMessageViewModel.getStreetCity(): String {
    val city = region
    val street = straat

    val hasCity = city != null && city != "" && city != "null"
    val hasStreet = street != null && street != "" && street != "null"

    val strBuilder = StringBuilder()

    // Street comes before city here, which is the reverse of getAddress.
    if (hasStreet) {
        strBuilder.append(street)
    }

    if (hasCity && hasStreet) {
        strBuilder.append(", ")
    }

    if (hasCity) {
        strBuilder.append(city)
    }

    return strBuilder.toString()
}

fun PagerMessageViewModel.getNotificationId(): Long {
    // Gives an odd number per id, for example id 5 gives 9.
    return (id * 2) - 1
}

val PagerMessageViewModel.databaseId: Long get() {
    // Inverts getNotificationId through integer division. For example, 9 / 2 = 4, plus 1 gives id
    // 5.
    return (notificationId / 2) + 1
}
