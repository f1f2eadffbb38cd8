/*
 * Turns a JSON object with "name" and "adData" fields into a GoogleAdditionalProvider. It returns
 * null when a field is missing or the name is unknown, so unsupported providers are skipped
 * instead of failing the parse.
 */
package fi.selbenix.googleads

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class GoogleAdditionalProviderDeserializer : JsonDeserializer<GoogleAdditionalProvider?> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GoogleAdditionalProvider? {
        val jsonObject = json.asJsonObject ?: return null
        val type = jsonObject["name"]?.asString ?: return null
        val adData = jsonObject["adData"] ?: return null
        return when (type) {
            "amazon" -> {
                // adData is parsed with a fresh Gson instance rather than the context, so adapters
                // registered on the outer Gson are not applied here.
                Gson().fromJson(adData, GoogleAdditionalProvider.Amazon::class.java)
            }
            else -> {
                null
            }
        }
    }
}
