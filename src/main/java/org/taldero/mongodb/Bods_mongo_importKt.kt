package org.taldero.mongodb

import com.mongodb.client.MongoCollection
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.bson.Document
import org.taldero.read.BodsDownload
import org.taldero.read.BodsStatement
import org.taldero.read.useBodsStatements

/**
 * Imports BODS statements from a [BodsDownload] to MongoDB.
 * @receiver The BODS download.
 * @param collection A MongoDB collection
 * @param batchSize The batch size (the number of statements to write at a time)
 */
fun BodsDownload.import(collection: MongoCollection<Document>, batchSize: Int) {
    // chunked throws IllegalArgumentException unless batchSize is positive. Each chunk becomes one
    // insertMany call, so 1000 statements with batchSize 300 make four writes: 300, 300, 300, 100.
    useStatementSequence { it.chunked(batchSize).forEach { collection.writeBodsStatements(it) } }
}

/**
 * Imports the content of a file containing BODS statements to MongoDB.
 * @receiver A MongoDB collection
 * @param file The file containing the BODS statements
 * @param batchSize The batch size (the number of statements to write at a time)
 */
fun MongoCollection<Document>.importBodsStatements(file: File, batchSize: Int) {
    // use closes the stream even when an insert fails.
    FileInputStream(file).use { importBodsStatements(it, batchSize) }
}

/**
 * Imports the content of a stream containing BODS statements to MongoDB.
 * @receiver A MongoDB collection
 * @param inputStream The stream containing the BODS statements
 * @param batchSize The batch size (the number of statements to write at a time)
 */
fun MongoCollection<Document>.importBodsStatements(inputStream: InputStream, batchSize: Int) {
    inputStream.useBodsStatements { it.chunked(batchSize).forEach { writeBodsStatements(it) } }
}

/**
 * Inserts a batch of statements, using each statement's id as the document's `_id`.
 */
fun MongoCollection<Document>.writeBodsStatements(batch: List<BodsStatement>) {
    // Document.parse turns each statement's JSON into a document, then "_id" is set to the
    // statement id. insertMany is ordered by default, so a repeated id within a batch or already
    // stored fails at that document and the rest of the batch is not written.
    insertMany(batch.map { Document.parse(it.jsonString).append("_id", it.id) })
}
