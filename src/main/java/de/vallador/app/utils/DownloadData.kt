/*
 * Groups the metadata of one download, and any field may be null.
 */
package de.vallador.app.utils

data class DownloadData(
    val url: String?,
    val userAgent: String?,
    val contentDisposition: String?,
    val mimetype: String?,
    val contentLength: Long?
)
