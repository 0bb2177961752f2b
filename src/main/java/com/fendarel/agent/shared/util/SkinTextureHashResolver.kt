package com.fendarel.agent.shared.util

import java.util.Base64

/**
 * Reads the skin texture hash from a login profile's properties, reached by reflection because the
 * property type belongs to the proxy's implementation.
 */
object SkinTextureHashResolver {
    private const val TEXTURES_PROPERTY = "textures"

    /**
     * The skin URL in the textures value, e.g. ..."SKIN":{"url":"http://host/texture/<hash>"}...
     */
    private val SKIN_URL = Regex(""""SKIN"\s*:\s*\{.*?"url"\s*:\s*"([^"]*)"""", RegexOption.DOT_MATCHES_ALL)

    /**
     * [properties] is an array or an iterable of properties with getName() and getValue(). The
     * "textures" value is base64 JSON whose skin URL ends in the texture hash. Null when there is no
     * such property, or it has no skin or cannot be read.
     */
    fun fromReflectivePropertyCollection(properties: Any?): String? {
        val items = when (properties) {
            is Array<*> -> properties.asIterable()
            is Iterable<*> -> properties
            else -> return null
        }
        val textures = items.firstOrNull { it != null && invoke(it, "getName") == TEXTURES_PROPERTY }
            ?.let { invoke(it, "getValue") as? String }
            ?: return null
        val json = try {
            String(Base64.getDecoder().decode(textures.trim()), Charsets.UTF_8)
        } catch (error: IllegalArgumentException) {
            return null
        }
        val url = SKIN_URL.find(json)?.groupValues?.get(1)?.replace("\\/", "/") ?: return null
        return url.substringAfterLast('/').ifBlank { null }
    }

    private fun invoke(target: Any, getter: String): Any? = target.javaClass.getMethod(getter).invoke(target)
}
