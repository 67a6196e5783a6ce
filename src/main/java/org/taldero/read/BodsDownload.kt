package org.taldero.read

import java.net.URL

/** BODS data published for download from [url]. */
class BodsDownload(val url: URL) {
    /** Hands the block the download's statements, read lazily, and closes the stream. */
    fun useStatementSequence(block: (Sequence<BodsStatement>) -> Unit) = url.openStream().useBodsStatements(block)
}
