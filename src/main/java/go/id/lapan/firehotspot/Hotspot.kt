/*
 * Holds one hotspot record, with every field kept as a string.
 */
package go.id.lapan.firehotspot

data class Hotspot(val ids: String, val lat: String, val lon: String, val waktu: String, val satelit : String, val conflvl : String, val gs : String, val lokasi: String)
