// Stand-in for the JDK's internal sun.misc.BASE64Decoder, which Android lacks: java.util.Base64's
// MIME decoder reads the same text.
package unnamed

import java.util.Base64

class BASE64Decoder {
    fun decodeBuffer(text: String): ByteArray = Base64.getMimeDecoder().decode(text)
}
