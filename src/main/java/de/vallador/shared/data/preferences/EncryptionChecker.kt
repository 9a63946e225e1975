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
     * encrypted if it has whitespace-separated tokens and every one matches the Base64 pattern.
     *
     * @param content The string to check.
     * @return True if the content is considered encrypted, false otherwise.
     */
    fun isEncrypted(content: String?): Boolean {
        // Null means the file does not exist, so there is nothing to migrate.
        if (content.isNullOrEmpty()) {
            return true
        }

        // Encrypted files hold only Base64 texts (keysets and values), so one token with other
        // characters, such as a plain URL or sentence, marks the file as plaintext.
        val lines = content.split("\\s+".toRegex()).filter { it.isNotEmpty() }
        for (line in lines) {
            val matcher: Matcher = BASE64_PATTERN.matcher(line)
            if (!matcher.matches()) {
                return false
            }
        }

        return lines.isNotEmpty()
    }
}
