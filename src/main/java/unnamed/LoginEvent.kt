package unnamed

/** The user signed in or bound an account ([type] 1: phone bound). */
class LoginEvent(val type: Int)
