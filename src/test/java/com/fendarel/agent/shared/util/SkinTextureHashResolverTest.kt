/*
 * Checks that SkinTextureHashResolver finds the textures property in an array or list of objects,
 * decodes its Base64 JSON, and returns the last path part of the SKIN URL. It returns null for
 * every malformed or missing case.
 */
package com.fendarel.agent.shared.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.util.Base64

/**
 * Has name and value members for the resolver to read reflectively; value is Any? so that wrong
 * types can be passed in.
 */
class LoginProperty(val name: String, val value: Any?)

class SkinTextureHashResolverTest {
    /**
     * Wraps JSON as a textures property with a Base64 value.
     */
    private fun textures(json: String) =
        LoginProperty("textures", Base64.getEncoder().encodeToString(json.toByteArray()))

    private fun resolve(properties: Any?) = SkinTextureHashResolver.fromReflectivePropertyCollection(properties)

    @Test
    fun theHashComesFromTheSkinUrlOfTheTexturesPropertyOnly() {
        // The CAPE URL comes first and the SKIN URL uses escaped slashes and spaces, so the
        // resolver has to parse the JSON rather than take the first URL.
        val skin = textures(
            """{"textures":{"CAPE":{"url":"http://host/texture/cape1"},""" +
                """"SKIN" : {"url":"http:\/\/host\/texture\/abc123","metadata":{"model":"slim"}}}}""",
        )
        val other = LoginProperty("other", "x")
        assertEquals("abc123", resolve(arrayOf(other, skin)))
        // Arrays and lists are both accepted, and null elements are skipped.
        assertEquals("abc123", resolve(listOf(null, other, skin)))

        assertNull(resolve(listOf(other)), "no textures property")
        assertNull(resolve(listOf(textures("""{"textures":{"CAPE":{"url":"http://host/texture/cape1"}}}"""))), "no skin")
        // A value that is not Base64, or not a string at all, gives null rather than an exception.
        assertNull(resolve(listOf(LoginProperty("textures", "not base64!"))))
        assertNull(resolve(listOf(LoginProperty("textures", 42))))
        // A URL ending in "/" leaves an empty hash, which counts as none.
        assertNull(resolve(listOf(textures("""{"textures":{"SKIN":{"url":"http://host/texture/"}}}"""))), "empty hash")
        // A bare string or null is not a property collection, so nothing is found.
        assertNull(resolve("textures"))
        assertNull(resolve(null))
    }
}
