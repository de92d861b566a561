/*
 * Launch screen that waits one second and then routes the user based on intent extras. A
 * chatUserId, profileUserId or postId extra is honoured only when the user is logged in, and they
 * are checked in that order. Otherwise a logged-in user goes to MainActivity and anyone else to
 * LoginActivity. Each deep route starts MainActivity without animation and then the target screen
 * on top, so backing out of the target lands in MainActivity. The chat and profile routes first
 * load the user document and fall back to the default route if that fails.
 */
package com.example.bottom_nav

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.example.bottom_nav.login.LoginActivity
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Handler() with no argument binds to the current thread's looper, which in onCreate is
        // the main thread, so the routing runs on the UI thread after 1000 ms.
        Handler().postDelayed({
            // Branch order sets priority: if both chatUserId and postId are present, the chat
            // route wins and postId is ignored.
            if(intent.extras!=null && intent.extras!!.getString("chatUserId") !=null && FirebaseUtil.isLoggedIn()){
                chatNextIntent()
            }else if(intent.extras!=null && intent.extras!!.getString("profileUserId") !=null && FirebaseUtil.isLoggedIn()){
                profileNextIntent()
            } else if (intent.extras != null && intent.extras!!.getString("postId")!= null && FirebaseUtil.isLoggedIn()){
                postNextIntent()
            }else{
                defaultNextIntent()
            }
        },1000)

    }

    private fun defaultNextIntent() {
        // Also reached from the fetch fallbacks, so a failed deep link still ends on a normal
        // screen.
        startActivity(if (FirebaseUtil.isLoggedIn()) Intent(this, MainActivity::class.java) else Intent(this,LoginActivity::class.java))
        finish()
    }

    private fun postNextIntent() {
        // The double-bang is backed by the branch condition, which already checked postId for
        // null.
        val postId = intent.extras!!.getString("postId")!!
        val mainIntent = Intent(this, MainActivity::class.java)
        // MainActivity starts first so it sits beneath PostActivity in the back stack.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(mainIntent)

        val postIntent = Intent(this, PostActivity::class.java)
        postIntent.putExtra("postId", postId)
        startActivity(postIntent)
        finish()
    }

    private fun profileNextIntent() {
        val userId = intent.extras!!.getString("profileUserId")!!
        // The user document is fetched first. If the fetch fails or toObject returns null, as for
        // a missing document, the default route is taken instead.
        FirebaseUtil.allUserCollectionReference().document(userId).get().addOnCompleteListener{
            task->
            if(task.isSuccessful){
                val model = task.result.toObject(UserModel::class.java)
                if(model!=null){
                    val mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(mainIntent)

                    val profileIntent = Intent(this, ProfileActivity::class.java)
                    // The fetched model is put into the intent so ProfileActivity receives the
                    // user data.
                    AndroidUtil.passUserModelAsIntent(profileIntent, model)
                    startActivity(profileIntent)
                    finish()
                }else{
                    defaultNextIntent()
                }
            }else{
                defaultNextIntent()
            }
        }
    }

    private fun chatNextIntent() {
        val userId = intent.extras!!.getString("chatUserId")!!
        // Same flow as the profile route, with ChatActivity as the target; the splash stays on
        // screen until the fetch completes.
        FirebaseUtil.allUserCollectionReference().document(userId).get().addOnCompleteListener{
                task->
            if(task.isSuccessful){
                val model = task.result.toObject(UserModel::class.java)
                if(model!=null){
                    val mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(mainIntent)

                    val chatIntent = Intent(this, ChatActivity::class.java)
                    AndroidUtil.passUserModelAsIntent(chatIntent, model)
                    startActivity(chatIntent)
                    finish()
                }else{
                    defaultNextIntent()
                }
            }else{
                defaultNextIntent()
            }
        }
    }
}
