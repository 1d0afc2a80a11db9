package go.id.lapan.firehotspot

/**
 * Intent extra key for the comma-joined hotspot detail string passed to DetailHotspot.
 */
const val IDHS = "go.id.lapan.firehotspot.MESSAGE"
