package de.vallador.shared.data.preferences

import java.util.regex.Matcher
import java.util.regex.Pattern

object EncryptionChecker {

    // Precompiled pattern matching a string made only of Base64 characters
    private val BASE64_PATTERN: Pattern =
        Pattern.compile("^[A-Za-z0-9+/=]+$")

    /**
     * Checks if the provided [content] string is encrypted.
     * Null or empty content counts as encrypted; otherwise the content is considered
     * encrypted if any whitespace-separated token matches the Base64 pattern.
     *
     * @param content The string to check.
     * @return True if the content is considered encrypted, false otherwise.
     */
    fun isEncrypted(content: String?): Boolean {
        // Null means the file does not exist, so there is nothing to migrate.
        if (content.isNullOrEmpty()) {
            return true
        }

        // A single token made only of Base64 characters is enough, so plain words without spaces
        // or punctuation also count as encrypted.
        val lines = content.split("\\s+".toRegex())
        for (line in lines) {
            val matcher: Matcher = BASE64_PATTERN.matcher(line)
            if (matcher.matches()) {
                return true
            }
        }

        return false
    }
}
