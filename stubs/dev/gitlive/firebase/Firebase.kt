// Stand-in for dev.gitlive.firebase.Firebase, the Firebase SDK's entry point (the real SDK needs Google's
// servers): the receiver of the service accessors Firebase.firestore, Firebase.auth and so on.
package dev.gitlive.firebase

object Firebase
