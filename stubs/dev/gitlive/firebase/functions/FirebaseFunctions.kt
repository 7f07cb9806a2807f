// Stand-in for dev.gitlive.firebase.functions (the real SDK needs Google's servers): the handle the app passes
// around; nothing calls a function through it.
package dev.gitlive.firebase.functions

import dev.gitlive.firebase.Firebase

val Firebase.functions: FirebaseFunctions
    get() = defaultFunctions

private val defaultFunctions = FirebaseFunctions()

class FirebaseFunctions
