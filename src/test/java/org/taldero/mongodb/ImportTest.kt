/*
 * Tests importing BODS statements into an in-memory MongoDB collection, from JSON Lines files,
 * array downloads and failing streams, by reading back each stored document's _id and n fields.
 */
package org.taldero.mongodb

import com.mongodb.MongoBulkWriteException
import com.mongodb.client.MongoClients
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.taldero.read.BodsDownload

class ImportTest {
    /**
     * Each test class instance starts its own in-memory server, so tests start from an empty
     * collection.
     */
    private val collection = MongoClients.create(MongoServer(MemoryBackend()).bindAndGetConnectionString())
        .getDatabase("bods").getCollection("statements")

    /**
     * A document without n maps to null.
     */
    private fun stored() = collection.find().map { it["_id"] to it["n"] }.toList()

    private fun file(text: String) = File.createTempFile("bods", null).apply { writeText(text) }

    @Test
    fun importsFileInBatches() {
        // Batch size 2 over five statements leaves a final batch of one, which must still be
        // stored.
        collection.importBodsStatements(file((1..5).joinToString("\n") { """{"statementID":"s$it","n":$it}""" }), 2)
        assertEquals((1..5).map { "s$it" to it }, stored())
    }

    @Test
    fun importsDownload() {
        // Uses the statementId spelling; the second statement has no n.
        BodsDownload(file("""[{"statementId":"a","n":1},{"statementId":"b"}]""").toURI().toURL()).import(collection, 9)
        assertEquals(listOf("a" to 1, "b" to null), stored())
    }

    @Test
    fun failsOnBadBatchSizeOrRepeatedId() {
        assertFailsWith<IllegalArgumentException> { collection.importBodsStatements("{}".byteInputStream(), 0) }
        assertEquals(0, collection.countDocuments())
        val stream = """[{"statementID":"a"},{"statementID":"a"},{"statementID":"b"}]""".byteInputStream()
        // Only the first "a" is expected to remain: the "b" after the duplicate in the same batch
        // is not stored.
        assertFailsWith<MongoBulkWriteException> { collection.importBodsStatements(stream, 3) }
        assertEquals(listOf("a" to null), stored())
    }
}
