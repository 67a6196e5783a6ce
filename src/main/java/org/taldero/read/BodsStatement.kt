package org.taldero.read

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.InputStream

/** One BODS statement: its id and its JSON text. */
class BodsStatement(val id: String, val jsonString: String)

/** Hands the block the statements of a JSON array or JSON Lines, read lazily, and closes the stream. */
fun InputStream.useBodsStatements(block: (Sequence<BodsStatement>) -> Unit) = use {
    /**
     * Iterates a top-level array's elements or consecutive root values.
     */
    val nodes = ObjectMapper().readerFor(JsonNode::class.java).readValues<JsonNode>(it)
    /**
     * Consume the sequence inside the block; the stream closes afterwards.
     */
    block(nodes.asSequence().map { node ->
        BodsStatement((node["statementID"] ?: node["statementId"]).asText(), node.toString())
    })
}
