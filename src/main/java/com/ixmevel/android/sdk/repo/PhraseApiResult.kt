package com.ixmevel.android.sdk.repo

internal sealed class PhraseApiResult {
    /** New translations were stored in the disk cache. */
    class Data(val version: String) : PhraseApiResult()

    /** The server has nothing newer than the version the client sent. */
    object NotModified : PhraseApiResult()

    /**
     * Covers status codes other than 200 and 304, and any exception while fetching or storing.
     */
    object Error : PhraseApiResult()
}
