// Stand-in for de.smf.setup.SmfSentry (private Sentry setup library): records the tags in memory.
package de.smf.setup

object SmfSentry {
    private val _tags = mutableMapOf<String, String>()

    /** The tags set so far, by key. */
    val tags: Map<String, String> get() = _tags.toMap()

    fun setTag(key: String, value: String) {
        _tags[key] = value
    }
}
