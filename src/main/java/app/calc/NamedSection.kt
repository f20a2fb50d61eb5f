/*
 * Gives a JsonBuilder a name, which JsonTableSection uses as its JSON key.
 */
package app.calc

import android.os.Bundle

abstract class NamedSection(val name: String, dataBundle: Bundle) : JsonBuilder(dataBundle)
